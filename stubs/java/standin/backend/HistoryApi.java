/*
 * Part of the backend stand-in (see BackendServer): the play history. get_history_group pages
 * through the signed-in director's past lives in BackendState.history, newest first;
 * del_history_group removes them.
 *
 * Each item of BackendState.history (the data file's "history" seeds, and each live finished
 * through the control room) is a JSON object in get_history_group's item shape, all values
 * strings: id (unique), name, cover, videourl (absolute, or relative to this stand-in's base URL),
 * createtime ("yyyy-MM-dd HH:mm"), totaltime_hour, totaltime_minute, totaltime_second (two
 * digits), members (array of {memberid, nickname, avatar}), plus director (the director's memberid; only
 * that member's lives are listed, and the field is not sent).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryApi {
    private final BackendState state;
    private String baseUrl = "";

    public HistoryApi(BackendState state) {
        this.state = state;
    }

    public void register(HttpApi api) {
        baseUrl = api.baseUrl();
        api.on("yidaobo/group_api/get_history_group", this::list)
                .on("yidaobo/group_api/del_history_group", this::delete);
    }

    /**
     * One page of the director's lives: the ones after sinceid (the last id of the page before),
     * or, without a known sinceid, the page-th page of limit items.
     */
    JsonObject list(HttpApi.Call call) {
        String memberId = state.signedIn(call);
        if (memberId == null) {
            return AccountApi.signInAgain();
        }
        int limit = Math.max(call.intParam("limit", 10), 1);
        String sinceId = call.param("sinceid");
        synchronized (state) {
            List<JsonObject> mine = new ArrayList<>();
            for (int i = state.history.size() - 1; i >= 0; i--) {
                if (memberId.equals(text(state.history.get(i), "director"))) {
                    mine.add(state.history.get(i));
                }
            }
            int from = Math.max(call.intParam("page", 1) - 1, 0) * limit;
            for (int i = 0; i < mine.size() && !sinceId.isEmpty(); i++) {
                if (sinceId.equals(text(mine.get(i), "id"))) {
                    from = i + 1;
                }
            }
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(from + limit, mine.size()); i++) {
                JsonObject item = mine.get(i).deepCopy();
                item.remove("director");
                String url = text(item, "videourl");
                if (!url.contains("://")) {
                    item.addProperty("videourl", baseUrl + url);
                }
                list.add(item);
                sinceId = text(item, "id");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("sinceid", sinceId);
            data.addProperty("have_next_page", from + limit < mine.size() ? "1" : "0");
            return HttpApi.ok(data);
        }
    }

    /** Removes the director's lives named in ids (comma-separated). */
    JsonObject delete(HttpApi.Call call) {
        String memberId = state.signedIn(call);
        if (memberId == null) {
            return AccountApi.signInAgain();
        }
        List<String> ids = Arrays.asList(call.param("ids").split(","));
        synchronized (state) {
            state.history.removeIf(item -> memberId.equals(text(item, "director")) && ids.contains(text(item, "id")));
        }
        return HttpApi.reply(HttpApi.OK, "删除成功", null);
    }

    private static String text(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
