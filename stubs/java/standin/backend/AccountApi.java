/*
 * Part of the backend stand-in (see BackendServer): sign-in, sign-out, the token check, the
 * fans list and feedback, answered from BackendState.
 */
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AccountApi {
    static final int NO_SUCH_USER = 4000;
    static final int LOG_IN_AGAIN = 4003;

    private final BackendState state;
    /** Feedback received, as "memberid: text". */
    final List<String> feedback = new ArrayList<>();

    public AccountApi(BackendState state) {
        this.state = state;
    }

    /** The answer to a call whose token is missing or stale. */
    static JsonObject signInAgain() {
        return HttpApi.reply(LOG_IN_AGAIN, "请重新登录", null);
    }

    public void register(HttpApi api) {
        api.on("yidaobo/api/register", this::register)
                .on("yidaobo/api/logout", this::logout)
                .on("yidaobo/api/auth_permission", this::authPermission)
                .on("yidaobo/follow_api/get_fans", this::fans)
                .on("yidaobo/common_api/feedback", this::feedback);
    }

    /** method=login signs a known Weibo uid in; method=register creates its account first. */
    JsonObject register(HttpApi.Call call) {
        String openId = call.param("openid");
        String token = call.param("token");
        long expires;
        try {
            expires = Long.parseLong(call.param("refreshtime"));
        } catch (NumberFormatException e) {
            expires = 0;
        }
        if (openId.isEmpty() || token.isEmpty() || expires < System.currentTimeMillis()) {
            return HttpApi.reply(LOG_IN_AGAIN, "授权已过期，请重新登录", null);
        }
        synchronized (state) {
            String memberId = state.accounts.get(openId);
            if (memberId == null) {
                if (!"register".equals(call.param("method"))) {
                    return HttpApi.reply(NO_SUCH_USER, "用户不存在", null);
                }
                memberId = state.register(openId);
            }
            state.tokens.put(memberId, token);
            JsonObject account = state.member(memberId).deepCopy();
            // "1" while a group of this director is still open (its control room closed unexpectedly)
            boolean open = false;
            for (BackendState.Group group : state.groups.values()) {
                open |= group.open && group.director.equals(memberId);
            }
            account.addProperty("is_recover_daobo_group", open ? "1" : "0");
            return HttpApi.ok(account);
        }
    }

    JsonObject logout(HttpApi.Call call) {
        synchronized (state) {
            String memberId = state.signedIn(call);
            if (memberId == null) {
                return HttpApi.reply(LOG_IN_AGAIN, "未登录", null);
            }
            state.tokens.remove(memberId);
            return HttpApi.ok(null);
        }
    }

    JsonObject authPermission(HttpApi.Call call) {
        return state.signedIn(call) == null ? signInAgain() : HttpApi.ok(null);
    }

    JsonObject fans(HttpApi.Call call) {
        String memberId = state.signedIn(call);
        if (memberId == null) {
            return signInAgain();
        }
        return HttpApi.ok(state.fansPage(memberId, call.intParam("page", 1), call.intParam("limit", 20)));
    }

    synchronized JsonObject feedback(HttpApi.Call call) {
        String memberId = state.signedIn(call);
        if (memberId == null) {
            return signInAgain();
        }
        if (call.param("content").trim().isEmpty()) {
            return HttpApi.reply(400, "反馈内容不能为空", null);
        }
        feedback.add(memberId + ": " + call.param("content"));
        System.out.println("[http] feedback from " + memberId + ": " + call.param("content"));
        return HttpApi.ok(null);
    }
}
