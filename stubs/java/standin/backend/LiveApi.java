/*
 * Part of the backend stand-in (see BackendServer): a director's live, answered from its own state.
 * create_live_video starts a group's live (room id, push URL, share texts, covers);
 * get_live_video_status gives each member's stream as the streamers' stand-in (StreamerStandIn)
 * started it; switch_live_video moves the main picture; finish_live_video ends the live with its
 * figures, closes the group and appends the live to BackendState.history; kick_daobo_group and
 * record_group_member (a refused or unanswered invite) take a member out of the group, with its
 * stream; record_close_group closes the group; send_broadcast_message keeps the messages sent to the
 * streamers. No viewers' app stands behind it, so the viewers' figures (hits, praises, comments,
 * gifts, diamonds, goldcoins, incr_fans) count none; max_online is the most members on the air at
 * once, the director included.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveApi {
    static final int BAD_PARAMS = 400;
    static final int NO_SUCH_GROUP = 404;
    static final int NOT_STREAMING = 406;
    static final String STREAMING = "10";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";

    /** A group's live: its room, when it started, who holds the main picture. */
    static class Live {
        final BackendState.Group group;
        final String scid;
        final long start = System.currentTimeMillis();
        final JsonObject data;
        String main;
        int maxOnline;

        Live(BackendState.Group group, String scid, JsonObject data) {
            this.group = group;
            this.scid = scid;
            this.data = data;
        }
    }

    private final BackendState state;
    private final SecureRandom random = new SecureRandom();
    private String host = "127.0.0.1";
    private String baseUrl = "";
    private StreamerStandIn streamers;
    /** Lives by group id, while they run. */
    final Map<String, Live> lives = new HashMap<>();
    /** Each group's streams on the air: member id to its status item. */
    final Map<String, Map<String, JsonObject>> streams = new HashMap<>();
    /** The messages sent to the streamers: content and memberids, oldest first. */
    final List<JsonObject> messages = new ArrayList<>();

    public LiveApi(BackendState state) {
        this.state = state;
    }

    /** Registers the endpoints, and the streamers' stand-in as the invites' listener. */
    public void register(HttpApi api, ChatServer chat) {
        baseUrl = api.baseUrl();
        host = baseUrl.replaceFirst("^https?://([^:/]+).*$", "$1");
        api.on("yidaobo/live_api/create_live_video", this::create)
                .on("yidaobo/live_api/get_live_video_status", this::status)
                .on("yidaobo/live_api/switch_live_video", this::switchMain)
                .on("yidaobo/live_api/finish_live_video", this::finish)
                .on("yidaobo/group_api/kick_daobo_group", this::kick)
                .on("yidaobo/group_api/record_group_member", this::record)
                .on("yidaobo/group_api/record_close_group", this::close)
                .on("yidaobo/group_api/send_broadcast_message", this::broadcast);
        streamers = new StreamerStandIn(this, chat);
        state.addInviteListener(streamers);
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    private interface GroupCall {
        JsonObject answer(String director, BackendState.Group group);
    }

    /** Answers a call about one of the signed-in director's open groups (groupid), under the state's lock. */
    private JsonObject inGroup(HttpApi.Call call, GroupCall answer) {
        synchronized (state) {
            String director = state.signedIn(call);
            if (director == null) {
                return AccountApi.signInAgain();
            }
            BackendState.Group group = state.openGroup(director, call.param("groupid"));
            return group == null ? noGroup() : answer.answer(director, group);
        }
    }

    private static JsonObject noGroup() {
        return HttpApi.reply(NO_SUCH_GROUP, "群组不存在或已关闭", null);
    }

    /** A member who agreed starts streaming into the group (called by the streamers' stand-in). */
    void stream(BackendState.Group group, String memberId) {
        synchronized (state) {
            if (!group.open || !group.inviteIds.containsKey(memberId)) {
                return;
            }
            String scid = newId();
            JsonObject item = state.member(memberId).deepCopy();
            item.addProperty("scid", scid);
            item.addProperty("status", STREAMING);
            for (String prefix : new String[]{"", "s_"}) {
                String name = prefix.isEmpty() ? scid : scid + "_s";
                item.addProperty(prefix + "rtmpurl", "rtmp://" + host + "/live/" + name);
                item.addProperty(prefix + "flvurl", "http://" + host + "/live/" + name + ".flv");
                item.addProperty(prefix + "playurl", baseUrl + "v/" + name);
                item.addProperty(prefix + "m3u8url", "http://" + host + "/live/" + name + ".m3u8");
            }
            streams.computeIfAbsent(group.id, g -> new LinkedHashMap<>()).put(memberId, item);
            Live live = lives.get(group.id);
            if (live != null) {
                live.maxOnline = Math.max(live.maxOnline, streams.get(group.id).size() + 1);
            }
        }
    }

    /** Takes a member out of a group, with its stream. */
    private void leave(BackendState.Group group, String memberId) {
        group.inviteIds.remove(memberId);
        Map<String, JsonObject> onAir = streams.get(group.id);
        if (onAir != null) {
            onAir.remove(memberId);
        }
    }

    /** Closes a group, with its live and streams. */
    private void end(BackendState.Group group) {
        group.open = false;
        lives.remove(group.id);
        streams.remove(group.id);
    }

    JsonObject create(HttpApi.Call call) {
        return inGroup(call, (director, group) -> {
            Live live = lives.get(group.id);
            if (live != null) {
                return HttpApi.ok(live.data);
            }
            String main = null;
            for (Map.Entry<String, String> invite : group.inviteIds.entrySet()) {
                if (invite.getValue().equals(call.param("inviteid"))) {
                    main = invite.getKey();
                }
            }
            Map<String, JsonObject> onAir = streams.get(group.id);
            if (main == null || onAir == null || !onAir.containsKey(main)) {
                return HttpApi.reply(NOT_STREAMING, "主画面的主播还没有开始直播", null);
            }
            if (!call.param("groupname").isEmpty()) {
                group.name = call.param("groupname");
            }
            if (!call.param("cover").isEmpty()) {
                group.cover = call.param("cover");
            }
            String scid = newId();
            String link = baseUrl + "v/" + scid;
            JsonObject data = new JsonObject();
            JsonObject account = state.member(director);
            data.addProperty("scid", scid);
            data.addProperty("memberid", director);
            data.addProperty("nickname", account.get("nickname").getAsString());
            data.addProperty("avatar", account.get("avatar").getAsString());
            data.addProperty("cover", group.cover);
            data.addProperty("title", group.name);
            data.addProperty("status", STREAMING);
            data.addProperty("rtmpurl", "rtmp://" + host + "/live/" + scid);
            data.addProperty("m3u8url", "http://" + host + "/live/" + scid + ".m3u8");
            data.addProperty("linkurl", link);
            data.addProperty("createtime", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject share = new JsonObject();
            String text = account.get("nickname").getAsString() + "正在导播「" + group.name + "」";
            for (String channel : new String[]{"weibo", "weixin_friend", "weixin_room", "qq_friend", "qq_room"}) {
                share.addProperty(channel, text);
                share.addProperty(channel + "_content", text + "，快来看 " + link);
            }
            share.addProperty("view_url", link);
            data.add("share_txt", share);
            JsonObject covers = new JsonObject();
            for (String size : new String[]{"m", "b", "s"}) {
                covers.addProperty(size, group.cover);
            }
            data.add("covers", covers);
            data.addProperty("is_sync_wb", call.param("is_sync_wb"));
            live = new Live(group, scid, data);
            live.main = main;
            live.maxOnline = onAir.size() + 1;
            lives.put(group.id, live);
            return HttpApi.ok(data);
        });
    }

    JsonObject status(HttpApi.Call call) {
        return inGroup(call, (director, group) -> {
            streamers.roomOpen(group);
            Map<String, JsonObject> onAir = streams.getOrDefault(group.id, new HashMap<>());
            JsonArray list = new JsonArray();
            for (String memberId : call.param("memberids").split(",")) {
                if (!group.inviteIds.containsKey(memberId)) {
                    continue;
                }
                JsonObject item = onAir.get(memberId);
                if (item == null) {
                    item = state.member(memberId).deepCopy();
                    item.addProperty("status", "0");
                }
                list.add(item);
            }
            return HttpApi.ok(list);
        });
    }

    JsonObject switchMain(HttpApi.Call call) {
        synchronized (state) {
            String director = state.signedIn(call);
            if (director == null) {
                return AccountApi.signInAgain();
            }
            Live live = null;
            for (Live each : lives.values()) {
                if (each.scid.equals(call.param("daobo_scid")) && each.group.director.equals(director)) {
                    live = each;
                }
            }
            if (live == null) {
                return HttpApi.reply(NO_SUCH_GROUP, "直播不存在或已结束", null);
            }
            String in = call.param("backup_memberid");
            JsonObject stream = streams.getOrDefault(live.group.id, new HashMap<>()).get(in);
            if (stream == null || !stream.get("scid").getAsString().equals(call.param("switch_scid"))
                    || !call.param("backup_inviteid").equals(live.group.inviteIds.get(in))) {
                return HttpApi.reply(NOT_STREAMING, "该主播没有在直播", null);
            }
            if (!live.main.equals(call.param("main_memberid"))) {
                return HttpApi.reply(BAD_PARAMS, "主画面已经换过了", null);
            }
            live.main = in;
            return HttpApi.ok(null);
        }
    }

    JsonObject finish(HttpApi.Call call) {
        synchronized (state) {
            String director = state.signedIn(call);
            if (director == null) {
                return AccountApi.signInAgain();
            }
            BackendState.Group group = state.openGroup(director, call.param("groupid"));
            Live live = group == null ? null : lives.get(group.id);
            if (live == null || !live.scid.equals(call.param("daobo_scid"))) {
                return HttpApi.reply(NO_SUCH_GROUP, "直播不存在或已结束", null);
            }
            long seconds = (System.currentTimeMillis() - live.start) / 1000;
            String hour = String.format("%02d", seconds / 3600);
            String minute = String.format("%02d", seconds / 60 % 60);
            String second = String.format("%02d", seconds % 60);
            JsonObject figures = new JsonObject();
            figures.addProperty("scid", live.scid);
            figures.addProperty("totaltime", hour + ":" + minute + ":" + second);
            figures.addProperty("max_online", String.valueOf(live.maxOnline));
            for (String none : new String[]{"hits", "diamonds", "goldcoins", "praises", "comments", "gifts", "incr_fans"}) {
                figures.addProperty(none, "0");
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", live.scid);
            item.addProperty("videourl", "files/replay/" + live.scid + ".m3u8");
            item.addProperty("name", group.name);
            item.addProperty("cover", group.cover);
            item.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(live.start)));
            item.addProperty("totaltime_hour", hour);
            item.addProperty("totaltime_minute", minute);
            item.addProperty("totaltime_second", second);
            JsonArray members = new JsonArray();
            for (String memberId : group.inviteIds.keySet()) {
                members.add(state.member(memberId));
            }
            item.add("members", members);
            item.addProperty("director", director);
            state.history.add(item);
            end(group);
            return HttpApi.ok(figures);
        }
    }

    JsonObject kick(HttpApi.Call call) {
        return inGroup(call, (director, group) -> {
            String memberId = call.param("memberid");
            if (!call.param("inviteid").equals(group.inviteIds.get(memberId))) {
                return HttpApi.reply(BAD_PARAMS, "该主播不在群组中", null);
            }
            leave(group, memberId);
            return HttpApi.ok(null);
        });
    }

    JsonObject record(HttpApi.Call call) {
        synchronized (state) {
            if (state.signedIn(call) == null) {
                return AccountApi.signInAgain();
            }
            int status = call.intParam("invitestatus", 0);
            String inviteId = call.param("inviteid");
            if (status < 1 || status > 3) {
                return HttpApi.reply(BAD_PARAMS, "邀请不存在", null);
            }
            for (BackendState.Group group : state.groups.values()) {
                for (Map.Entry<String, String> invite : group.inviteIds.entrySet()) {
                    if (invite.getValue().equals(inviteId)) {
                        // 1 agreed; 2 refused and 3 not answered in time leave the group
                        if (status != 1) {
                            leave(group, invite.getKey());
                        }
                        return HttpApi.ok(null);
                    }
                }
            }
            return HttpApi.reply(BAD_PARAMS, "邀请不存在", null);
        }
    }

    JsonObject close(HttpApi.Call call) {
        return inGroup(call, (director, group) -> {
            end(group);
            return HttpApi.ok(null);
        });
    }

    JsonObject broadcast(HttpApi.Call call) {
        synchronized (state) {
            if (state.signedIn(call) == null) {
                return AccountApi.signInAgain();
            }
            if (call.param("content").isEmpty() || call.param("memberids").isEmpty()) {
                return HttpApi.reply(BAD_PARAMS, "消息或接收人为空", null);
            }
            JsonObject message = new JsonObject();
            message.addProperty("content", call.param("content"));
            message.addProperty("memberids", call.param("memberids"));
            messages.add(message);
            return HttpApi.ok(null);
        }
    }
}
