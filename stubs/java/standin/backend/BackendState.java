/*
 * Part of the backend stand-in (see BackendServer): its own state, kept in memory. Members,
 * director accounts (by Weibo uid) and each account's fans start from a JSON data file
 * (stubs/data/backend.json by default, with the members' avatars and the history's covers beside
 * it); sign-ins and registrations change it while it runs.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendState {
    /** Members by member id, each a JSON object with memberid, nickname and avatar. */
    final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** Director accounts: Weibo uid to member id. */
    final Map<String, String> accounts = new HashMap<>();
    /** Each member's fans, as member ids in the data file's order. */
    final Map<String, List<String>> fans = new HashMap<>();
    /** The Weibo token each signed-in member last logged in with. */
    final Map<String, String> tokens = new HashMap<>();
    private long nextMemberId = 90000001L;

    /** A director's group: its members in order, each with the invite id they were invited under. */
    public static class Group {
        public final String id;
        public final String director;
        public String name;
        public String cover;
        public final Map<String, String> inviteIds = new LinkedHashMap<>();
        /** Closed by record_close_group or when its live is finished. */
        public boolean open = true;

        Group(String id, String director) {
            this.id = id;
            this.director = director;
        }
    }

    /** Called for each member a director invites (the streamers' stand-in answers them). */
    public interface InviteListener {
        void onInvited(Group group, String memberId, String inviteId);
    }

    /** Groups by id. */
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** The play history: finished lives (and the data file's seeds), newest last, as get_history_group lists them. */
    final List<JsonObject> history = new ArrayList<>();
    final List<InviteListener> inviteListeners = new ArrayList<>();
    private long nextGroupId = 1;
    private long nextInviteId = 1;

    public synchronized Group createGroup(String director, String name, String cover) {
        Group group = new Group(String.valueOf(nextGroupId++), director);
        group.name = name;
        group.cover = cover;
        groups.put(group.id, group);
        return group;
    }

    /** Invites a member into a group; a member already in it keeps its invite id and is not asked again. */
    public String invite(Group group, String memberId) {
        String inviteId;
        List<InviteListener> listeners;
        synchronized (this) {
            inviteId = group.inviteIds.get(memberId);
            if (inviteId != null) {
                return inviteId;
            }
            inviteId = String.valueOf(nextInviteId++);
            group.inviteIds.put(memberId, inviteId);
            listeners = new ArrayList<>(inviteListeners);
        }
        for (InviteListener listener : listeners) {
            listener.onInvited(group, memberId, inviteId);
        }
        return inviteId;
    }

    public synchronized void addInviteListener(InviteListener listener) {
        inviteListeners.add(listener);
    }

    public static BackendState load(Path file) throws IOException {
        BackendState state = new BackendState();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement member : data.getAsJsonArray("members")) {
            JsonObject m = member.getAsJsonObject();
            state.members.put(m.get("memberid").getAsString(), m);
        }
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            state.accounts.put(a.get("openid").getAsString(), a.get("memberid").getAsString());
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("fans").entrySet()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : entry.getValue().getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            state.fans.put(entry.getKey(), ids);
        }
        if (data.has("history")) {
            for (JsonElement item : data.getAsJsonArray("history")) {
                state.history.add(item.getAsJsonObject());
            }
        }
        return state;
    }

    /**
     * Serves each member's avatar and each history seed's cover that the data file names relative
     * to this stand-in (files/NAME, read from NAME beside the data file) and gives the member, the
     * history seeds' entries of that member and the seed the address it is served at.
     */
    public synchronized void serveImages(HttpApi http, Path dataDir) throws IOException {
        Map<String, String> served = new HashMap<>();
        for (JsonObject member : members.values()) {
            serve(member, "avatar", http, dataDir, served);
        }
        for (JsonObject item : history) {
            serve(item, "cover", http, dataDir, served);
            for (JsonElement entry : item.getAsJsonArray("members")) {
                JsonObject member = members.get(entry.getAsJsonObject().get("memberid").getAsString());
                if (member != null) {
                    entry.getAsJsonObject().add("avatar", member.get("avatar"));
                }
            }
        }
    }

    private static void serve(JsonObject object, String key, HttpApi http, Path dataDir, Map<String, String> served)
            throws IOException {
        String image = object.get(key).getAsString();
        if (image.startsWith("files/")) {
            String name = image.substring("files/".length());
            if (!served.containsKey(name)) {
                served.put(name, http.serveFile(name, Files.readAllBytes(dataDir.resolve(name))));
            }
            object.addProperty(key, served.get(name));
        }
    }

    /** The member id the call's public parameters sign in as, or null for a missing or stale token. */
    public synchronized String signedIn(HttpApi.Call call) {
        String memberId = call.param("account");
        String token = tokens.get(memberId);
        return token != null && token.equals(call.param("accesstoken")) ? memberId : null;
    }

    public synchronized JsonObject member(String memberId) {
        return members.get(memberId);
    }

    synchronized String register(String openId) {
        String memberId = String.valueOf(nextMemberId++);
        JsonObject member = new JsonObject();
        member.addProperty("memberid", memberId);
        member.addProperty("nickname", "导播" + memberId.substring(memberId.length() - 4));
        member.addProperty("avatar", "");
        members.put(memberId, member);
        accounts.put(openId, memberId);
        fans.put(memberId, new ArrayList<>());
        return memberId;
    }

    /** One page (from 1) of a member's fans. */
    synchronized JsonObject fansPage(String memberId, int page, int limit) {
        List<String> all = fans.getOrDefault(memberId, new ArrayList<>());
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * limit;
        for (int i = from; i < Math.min(from + limit, all.size()); i++) {
            list.add(members.get(all.get(i)));
        }
        boolean more = from + limit < all.size();
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("have_next_page", more ? "1" : "0");
        data.addProperty("next_page", more ? page + 1 : page);
        return data;
    }

    /** A group by id, or null. */
    public synchronized Group group(String id) {
        return groups.get(id);
    }

    /** The director's open group by id, or null. */
    synchronized Group openGroup(String director, String id) {
        Group group = groups.get(id);
        return group != null && group.open && group.director.equals(director) ? group : null;
    }
}
