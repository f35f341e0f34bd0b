/*
 * Exercises the one shared IMClient against a local ChatServer, observing every callback through a
 * Recorder proxy. With name-ascending order, the budget test runs first: it points the client at a
 * port nothing listens on and waits until the reconnect attempts end in STATUS_HOST_INVALID. The
 * second test checks that sends made before connecting are dropped or reported as failed. It then
 * checks the login, room join, comment and private chat round trips.
 */
package com.obtetia.chat.im.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtetia.chat.im.Recorder;
import com.obtetia.chat.im.client.handle.ChatServiceListener;
import com.obtetia.chat.im.packet.client.in.CommentReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginReplyPacket;

import java.net.ServerSocket;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.backend.ChatServer;

/** IMClient is one shared instance: the reconnection budget runs first, while no channel is open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IMClientTest {

    /**
     * Builds a loopback config; the port is whatever the caller's server or freed socket was
     * given.
     */
    private static SocketConfig config(int port) {
        SocketConfig config = new SocketConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        return config;
    }

    @Test
    public void connectLoginJoinCommentAndChatReachTheListener() throws Exception {
        // Port 0 lets the system choose a free port, read back with getPort, and
        // try-with-resources closes the server even when an assertion fails.
        try (ChatServer server = new ChatServer(0).start()) {
            Recorder recorder = new Recorder();
            IMClient client = IMClient.getInstance(config(server.getPort()), recorder.listener(ChatServiceListener.class));

            // sends before connecting go nowhere
            client.login("42", "42_token");
            client.joinLive("room-1");
            client.comment("too early", 1L);
            // ...and a chat that cannot be written is reported as a failure
            client.chat("too early", "42");
            // Following Recorder's [name, args...] layout, index 2 is the callback's second
            // argument; true there marks the chat as failed.
            assertEquals(true, recorder.await("onChatResponse")[2]);

            client.connect();
            recorder.await("onServiceStatusConnectChanged");
            assertEquals(IMClient.STATUS_CONNECT_SUCCESS, client.getState());
            // names waits 300 ms, so a late reply to the early login or comment would already have
            // arrived before the check that none did.
            List<String> early = recorder.names(300);
            assertFalse(early.contains("onLoginResponse"));
            assertFalse(early.contains("onCommentResponse"));

            client.login("42", "42_token");
            LoginReplyPacket login = (LoginReplyPacket) recorder.await("onLoginResponse")[1];
            assertEquals(1, login.getResponseCode());
            // The login reply's access key ends up in the client's chat info, 32 characters long
            // here.
            assertEquals(32, client.getChatInfo().getLoginMemberAccessKey().length());

            client.joinLive("room-1");
            LoginLiveReplyPacket join = (LoginLiveReplyPacket) recorder.await("onLoginLiveResponse")[1];
            // The member info bytes are decoded as UTF-8, and the room id appears as a quoted JSON
            // string.
            assertTrue(new String(join.getMemberInfo(), "UTF-8").contains("\"room-1\""));

            client.comment("你好", 7L);
            CommentReplyPacket comment = (CommentReplyPacket) recorder.await("onCommentResponse")[1];
            String info = new String(comment.getCommentInfo(), "UTF-8");
            assertTrue(info, info.contains("你好") && info.contains("\"memberid\":\"42\""));

            // a short private message reaches the member it names; its frame counts the gzipped text
            client.chat("hi", "42");
            String pushed = (String) recorder.await("onChat")[1];
            assertTrue(pushed, pushed.contains("\"from\":\"42\"") && pushed.contains("\"content\":\"hi\""));
            // false at index 2 marks this chat as delivered.
            assertEquals(false, recorder.await("onChatResponse")[2]);

            // a chat to a member who is not online is answered as a failure
            client.chat("hi", "99");
            assertEquals(true, recorder.await("onChatResponse")[2]);

            client.disconnect(false);
        }
    }

    @Test
    public void budgetOfReconnectionsEndsInHostInvalid() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        IMClient client = IMClient.getInstance(config(closedPort), recorder.listener(ChatServiceListener.class));
        client.connect();
        // Polls every 100 ms for up to 30 s, stopping early once the state reaches
        // STATUS_HOST_INVALID.
        long end = System.currentTimeMillis() + 30000;
        while (client.getState() != IMClient.STATUS_HOST_INVALID && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(IMClient.STATUS_HOST_INVALID, client.getState());
        // names(0) drains what has been recorded without any extra wait.
        assertTrue(recorder.names(0).contains("onServiceStatusConnectChanged"));
    }
}
