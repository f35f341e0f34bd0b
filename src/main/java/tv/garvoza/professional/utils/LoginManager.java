/*
 * Runs login, registration, logout and permission checks against the server, using a static token
 * cache alongside the account held by WeiboLiveApplication. Login takes the token from memory or
 * from preferences through AccountHelper and sends it to the register endpoint with method "login"
 * or "register". The reply's "result" field then selects one branch: store the account and
 * navigate, register and retry, or tell a Handler to show fast login or an expired session.
 * Failures reach callers through LoginCallback, onLoginFailed and Handler messages, and a failed
 * request sends the user to the retry login screen. Logout clears memory, preferences and the
 * provider's current user without waiting for the server reply.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;

public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * Shared by all callers. Null means the token isn't loaded yet or the user logged out, and
     * getToken refills it lazily from preferences.
     */
    private static WeiboToken token;

    interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Requires both an in-memory account and a cached token. Because getToken isn't called here, a
     * token that exists only in preferences counts as logged out until restoreToken or getToken
     * runs.
     */
    public static boolean isLoggedIn() {
        return WeiboLiveApplication.instance.getAccount() != null && token != null;
    }

    public static void restoreToken() {
        setToken(AccountHelper.loadToken());
    }

    public static void setToken(WeiboToken token) {
        LoginManager.token = token;
    }

    /**
     * After the first call the result is non-null until setToken(null) runs, because loadToken
     * always builds a new object.
     */
    public static WeiboToken getToken() {
        if (token == null) {
            restoreToken();
        }
        return token;
    }

    public static void logout(Context context) {
        logout(context, null);
    }

    /**
     * The request callbacks are empty, so local state is cleared right away whatever the server
     * answers.
     */
    public static void logout(Context context, final LoginCallback callback) {
        HttpClientHelper.get(context, ApiUrls.defaultBaseUrl + "yidaobo/api/logout", null, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onStringResult(int resultCode, int statusCode, String str) {
            }

            @Override
            public void onResult(int resultCode, int statusCode, String str) {
            }
        });

        // The account is captured before it is cleared, so onLogOut still receives the one that
        // was signed in.
        AccountBean account = WeiboLiveApplication.instance.getAccount();
        setToken(null);
        WeiboLiveApplication.instance.setAccount(null);
        AccountHelper.clearToken();
        AccountHelper.setCurrentUserId(null);
        // Resets the same preference key that AccountHelper.getCurrentUser reads.
        PrefsUtils.putString("current_account", "");
        // The order is callback.onSuccess, then navigation to the no-login splash, then the
        // application's onLogOut hook.
        if (callback != null) {
            callback.onSuccess();
        }
        SplashActivity.jumpToThisNoLogin(context);
        WeiboLiveApplication.instance.onLogOut(account);
    }

    public static void login(Context context, boolean isInForeground) {
        login(context, isInForeground, null);
    }

    public static void login(Context context, boolean isInForeground, Handler handler) {
        login(context, isInForeground, handler, null);
    }

    public static void login(Context context, boolean isInForeground, Handler handler, LoginCallback callback) {
        loginOrRegister(context, isInForeground, handler, callback, false);
    }

    /**
     * isRegister only changes the "method" parameter, and both modes call the same register URL.
     * The reply is handled in two steps: the result string picks a flag, and the flag picks the
     * action.
     */
    public static void loginOrRegister(final Context context, final boolean isInForeground, final Handler handler, final LoginCallback callback, boolean isRegister) {
        RequestParams params = new RequestParams();
        token = getToken();
        params.put("openid", token.getUid());
        params.put("refreshtoken", token.getRefresh_token());
        params.put("refreshtime", token.getExpires_in());
        params.put("token", token.getAccess_token());
        params.put("method", isRegister ? "register" : "login");

        HttpClientHelper.get(context, ApiUrls.defaultBaseUrl + "yidaobo/api/register", params, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onStringResult(int resultCode, int statusCode, String str) {
                try {
                    AppLog.verbose(TAG, "str -> \n" + JsonUtils.toPrettyString(str));
                    JSONObject response = new JSONObject(str);
                    String result = response.optString("result");
                    // The mapping is "1" to 0 (success), "404" to 1, "4003" to 2 and "4000" to 3
                    // (register). Any other result keeps -1 and takes the default branch.
                    int flag = -1;
                    switch (result) {
                        case "1":// 登陆成功
                            flag = 0;
                            break;
                        case "4003":
                            flag = 2;
                            break;
                        case "4000": // 用户不存在
                            flag = 3;
                            break;
                        case "404":
                            flag = 1;
                            break;
                    }
                    switch (flag) {
                        case 0:// 登陆成功
                            AppLog.verbose(TAG, "========[Login Success]========");
                            // getJSONObject throws when "data" is missing; the catch then reports
                            // failure before any account state is changed.
                            AccountBean account = AccountBean.parseFromJSON(response.getJSONObject("data"));
                            AppLog.verbose(TAG, "Account -> " + account);
                            //保存到内存 保存用户信息到偏好设置
                            WeiboLiveApplication.instance.setAccount(account);
                            AccountHelper.saveCurrentAccount(account);
                            // Updates BaseProvide.currentUser in memory, while saveCurrentAccount
                            // above wrote only the preference.
                            AccountHelper.setCurrentUserId(account.getCurrentUser());
                            AccountHelper.saveAccountToDb(account);
                            WeiboLiveApplication.instance.onLoginSuccess(account);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            // In background mode this opens the home screen and finishes a calling
                            // Activity. In foreground mode it broadcasts the
                            // "access_token_overdue" action instead.
                            if (!isInForeground) {
                                SlidingMenuHomeActivity.jumpToThisFirstLogin(context);
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            } else {
                                context.sendBroadcast(new Intent("android.intent.action.access_token_overdue"));
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(SlidingMenuHomeActivity.MSG_LOGIN_SUCCESS);
                            }
                            break;
                        case 3:
                            // Registers by calling this method again with isRegister true and
                            // isInForeground false, so a successful registration opens the home
                            // screen. The inner handler is null, so the outer handler gets no
                            // message from it. The outer callback is told only through the inner
                            // callback.
                            final LoadingDialog dialog = new LoadingDialog(context);
                            dialog.show();
                            loginOrRegister(context, false, null, new LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    AppLog.verbose(TAG, "新用户注册成功");
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.showToast("注册失败");
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }, true);
                            break;
                        // "404" and "4003" both ask the handler for fast login. The check below
                        // then also calls onLoginFailed and the callback's onFailure.
                        case 1:
                        case 2:
                            if (handler != null) {
                                handler.sendEmptyMessage(SlidingMenuHomeActivity.MSG_FAST_LOGIN);
                            }
                            break;
                        default:
                            if (handler != null) {
                                handler.sendEmptyMessage(SlidingMenuHomeActivity.MSG_LOGIN_EXPIRED);
                            }
                            break;
                    }
                    // 4000 hands the outcome to the registration started above
                    if (!"1".equals(result) && flag != 3) {
                        WeiboLiveApplication.instance.onLoginFailed();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } catch (JSONException e) {
                    // Handles unparseable replies and success replies without "data" like a
                    // fast-login failure.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(SlidingMenuHomeActivity.MSG_FAST_LOGIN);
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                    WeiboLiveApplication.instance.onLoginFailed();
                }
            }

            @Override
            public void onResult(int resultCode, int statusCode, String str) {
                if (callback != null) {
                    callback.onFailure();
                }
                WeiboLiveApplication.instance.onLoginFailed();
                ToastUtils.showToast("登录超时，请检查网络连接");
                LoginActivity.jumpToThisRetryLogin(context);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Queries the auth_permission endpoint and parses the reply only on HTTP 200. "500" opens the
     * retry login screen. "4003" reruns login in foreground mode, so a successful login broadcasts
     * the token-overdue action instead of navigating. "1" and any other result do nothing.
     */
    public static void checkAuthPermission(final Context context) {
        HttpClientHelper.get(context, ApiUrls.defaultBaseUrl + "yidaobo/api/auth_permission", null, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onStringResult(int resultCode, int statusCode, String str) {
                AppLog.warnMessage(TAG, "\t getAuthPermission onSuccess responseCode->" + statusCode
                        + "\t str-> \n" + JsonUtils.toPrettyString(str));
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject response = new JSONObject(str);
                        String result = response.optString("result");
                        String msg = response.optString("msg");

                        if ("500".equals(result)) {
                            LoginActivity.jumpToThisRetryLogin(context);
                        } else if ("4003".equals(result)) {
                            login(context, true);
                        } else if ("1".equals(result)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(int resultCode, int statusCode, String str) {
                AppLog.error(TAG, "\t getAuthPermission onFailed responseCode->" + statusCode
                        + "\t str-> \n" + JsonUtils.toPrettyString(str));
            }
        });
    }

    /**
     * Returns true when "is_first_in" has never been written.
     */
    public static boolean isFirstLaunch() {
        return PrefsUtils.getBoolean("is_first_in", true);
    }

}
