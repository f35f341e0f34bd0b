/*
 * Part of the backend stand-in (see BackendServer): building a director's group. The invite
 * history, the fan search, cover uploads (served back by HttpApi), group creation and later
 * invites, answered from BackendState.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupApi {
    static final int NOT_A_FAN = 503;
    static final int NOT_FOUND = 500;
    static final int NO_INVITEES = 501;
    static final int BAD_FILE = 400;
    static final int BAD_GROUP = 502;

    private final BackendState state;
    private HttpApi api;
    private int uploads;

    public GroupApi(BackendState state) {
        this.state = state;
    }

    public void register(HttpApi api) {
        this.api = api;
        api.on("yidaobo/group_api/get_invited_list", this::invitedList)
                .on("yidaobo/so_api/search_member_byfans", this::searchFan)
                .on("yidaobo/group_api/send_invite_message", this::inviteMore)
                .on("yidaobo/common_api/upload_file", this::upload)
                .on("yidaobo/group_api/create_group", this::createGroup);
    }

    /** The members the director invited before, newest group first, each once. */
    JsonObject invitedList(HttpApi.Call call) {
        String director = state.signedIn(call);
        if (director == null) {
            return AccountApi.signInAgain();
        }
        int limit = call.intParam("limit", 50);
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<BackendState.Group> groups = new ArrayList<>(state.groups.values());
            Set<String> seen = new LinkedHashSet<>();
            for (int i = groups.size() - 1; i >= 0 && seen.size() < limit; i--) {
                if (groups.get(i).director.equals(director)) {
                    for (String memberId : groups.get(i).inviteIds.keySet()) {
                        if (seen.size() < limit && seen.add(memberId)) {
                            list.add(state.members.get(memberId));
                        }
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return HttpApi.ok(data);
    }

    /** key is a member id or a nickname; only the director's own fans are found. */
    JsonObject searchFan(HttpApi.Call call) {
        String director = state.signedIn(call);
        if (director == null) {
            return AccountApi.signInAgain();
        }
        String key = call.param("key").trim();
        synchronized (state) {
            JsonObject found = state.members.get(key);
            for (JsonObject member : state.members.values()) {
                if (found == null && key.equals(member.get("nickname").getAsString())) {
                    found = member;
                }
            }
            if (found == null) {
                return HttpApi.reply(NOT_FOUND, "未找到该主播", null);
            }
            if (!state.fans.getOrDefault(director, new ArrayList<>()).contains(found.get("memberid").getAsString())) {
                return HttpApi.reply(NOT_A_FAN, "主播还不是你的粉丝", null);
            }
            return HttpApi.ok(found);
        }
    }

    /** Invites more members into one of the director's open groups. */
    JsonObject inviteMore(HttpApi.Call call) {
        String director = state.signedIn(call);
        if (director == null) {
            return AccountApi.signInAgain();
        }
        BackendState.Group group = state.openGroup(director, call.param("groupid"));
        if (group == null) {
            return HttpApi.reply(BAD_GROUP, "导播间不存在", null);
        }
        List<String> memberIds = knownMembers(call.param("memberids"));
        if (memberIds.isEmpty()) {
            return HttpApi.reply(NO_INVITEES, "邀请人不能为空", null);
        }
        return HttpApi.ok(invited(group, memberIds));
    }

    /** Keeps an uploaded picture (JPEG or PNG, by its bytes) and answers the URL it is served at. */
    JsonObject upload(HttpApi.Call call) {
        if (state.signedIn(call) == null) {
            return AccountApi.signInAgain();
        }
        byte[] file = call.files.get("file");
        String type = file == null ? null : imageType(file);
        if (type == null) {
            return HttpApi.reply(BAD_FILE, "上传文件无效", null);
        }
        String name;
        synchronized (this) {
            name = "cover" + (++uploads) + "." + type;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", api.serveFile(name, file));
        return HttpApi.ok(data);
    }

    JsonObject createGroup(HttpApi.Call call) {
        String director = state.signedIn(call);
        if (director == null) {
            return AccountApi.signInAgain();
        }
        String name = call.param("groupname").trim();
        String cover = call.param("cover");
        if (name.isEmpty() || cover.isEmpty()) {
            return HttpApi.reply(BAD_GROUP, name.isEmpty() ? "请填写直播标题" : "请添加直播封面", null);
        }
        List<String> memberIds = knownMembers(call.param("memberids"));
        if (memberIds.isEmpty()) {
            return HttpApi.reply(NO_INVITEES, "邀请人不能为空", null);
        }
        return HttpApi.ok(invited(state.createGroup(director, name, cover), memberIds));
    }

    /** The comma-separated ids that name known members, each once. */
    private List<String> knownMembers(String memberIds) {
        Set<String> ids = new LinkedHashSet<>();
        synchronized (state) {
            for (String id : memberIds.split(",")) {
                if (state.members.containsKey(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /** Invites each member and answers the group id with each member's invite id. */
    private JsonObject invited(BackendState.Group group, List<String> memberIds) {
        JsonArray list = new JsonArray();
        for (String memberId : memberIds) {
            JsonObject member = state.member(memberId).deepCopy();
            member.addProperty("inviteid", state.invite(group, memberId));
            list.add(member);
        }
        JsonObject data = new JsonObject();
        data.addProperty("groupid", group.id);
        data.add("list", list);
        return data;
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        return null;
    }
}
