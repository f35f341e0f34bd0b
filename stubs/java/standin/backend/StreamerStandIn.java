/*
 * Part of the backend stand-in (see BackendServer): the invited streamers, who in the product answer
 * from the streaming app on their own phones. An invite waits until the director's control room
 * is open on the group (its first status poll, get_live_video_status), then, after a short delay,
 * the streamer answers the director over the chat server with the invite reply, director packet
 * type 1 {"from": member id as a number, "to": director, "agree": 1 or 0}, and when it agreed starts
 * streaming into the group (LiveApi.stream).
 * Settings (system properties, read at each invite): streamer.stub.refuse=memberid,... (these refuse,
 * the others agree); streamer.stub.delay=ms from the room's poll to the answer (default 1000).
 */
package standin.backend;

import com.google.gson.JsonObject;
import com.obtetia.chat.im.helper.TIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamerStandIn implements BackendState.InviteListener {
    private final LiveApi live;
    private final ChatServer chat;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "streamers");
        thread.setDaemon(true);
        return thread;
    });

    public StreamerStandIn(LiveApi live, ChatServer chat) {
        this.live = live;
        this.chat = chat;
    }

    /** Answers waiting for the group's room to open, by group id. */
    private final Map<String, List<Runnable>> waiting = new HashMap<>();

    @Override
    public synchronized void onInvited(BackendState.Group group, String memberId, String inviteId) {
        boolean agree = !Arrays.asList(System.getProperty("streamer.stub.refuse", "").split(",")).contains(memberId);
        long delay = Long.parseLong(System.getProperty("streamer.stub.delay", "1000"));
        waiting.computeIfAbsent(group.id, g -> new ArrayList<>())
                .add(() -> timer.schedule(() -> answer(group, memberId, agree), delay, TimeUnit.MILLISECONDS));
    }

    /** The director's control room polls the group: the invites waiting on it are answered. */
    synchronized void roomOpen(BackendState.Group group) {
        List<Runnable> answers = waiting.remove(group.id);
        if (answers != null) {
            answers.forEach(Runnable::run);
        }
    }

    private void answer(BackendState.Group group, String memberId, boolean agree) {
        JsonObject reply = new JsonObject();
        reply.addProperty("from", Long.parseLong(memberId));
        reply.addProperty("to", group.director);
        reply.addProperty("agree", agree ? 1 : 0);
        if (!chat.pushDirector(group.director, TIM.TIM_DIRECTOR_INVITE_RESPONSE, reply.toString())) {
            ChatServer.log("invite reply of " + memberId + " dropped: director " + group.director + " not online");
        }
        if (agree) {
            live.stream(group, memberId);
        }
    }
}
