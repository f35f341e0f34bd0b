/*
 * Part of the backend stand-in (see BackendServer): the follows list (get_follows), answered from
 * BackendState. The app's follows screens list the director's fans (SearchFollowsActivity reads
 * get_fans), so a member's follows here are its fans, one page at a time, with the list at the top
 * of the answer, where ActorSelectActivity's parser reads it.
 */
package standin.backend;

import com.google.gson.JsonObject;

public class FollowsApi {
    private final BackendState state;

    public FollowsApi(BackendState state) {
        this.state = state;
    }

    public void register(HttpApi api) {
        api.on("get_follows", this::follows);
    }

    JsonObject follows(HttpApi.Call call) {
        String memberId = state.signedIn(call);
        if (memberId == null) {
            return AccountApi.signInAgain();
        }
        JsonObject reply = HttpApi.ok(null);
        reply.add("list", state.fansPage(memberId, call.intParam("page", 1), call.intParam("limit", 20)).get("list"));
        return reply;
    }
}
