/*
 * Handles Weibo sign-in and holds the share API. getInstance keeps one shared instance but rebinds
 * it to the given activity, and creates and registers a new share API on every call. login starts
 * SSO authorisation. AuthListener then parses the token, saves it through AccountHelper and
 * LoginManager, and runs the app login while a loading dialog is shown.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;

import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;

public class WeiboManager {
    private static final String TAG = WeiboManager.class
            .getSimpleName();
    private Activity activity;
    /**
     * Public and assigned only in getInstance; login and AuthListener use the activity passed in
     * the most recent getInstance call.
     */
    public static WeiboManager instance;
    private IWeiboShareAPI shareApi;
    private Oauth2AccessToken accessToken;
    private SsoHandler ssoHandler;
    private AuthInfo authInfo;

    private WeiboManager() {
    }

    public static WeiboManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeiboManager();
        }

        instance.activity = activity;
        instance.shareApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        instance.shareApi.registerApp();
        return instance;
    }

    public IWeiboShareAPI getShareApi() {
        return shareApi;
    }

    public void login() {

        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(activity, authInfo);
        // The handler is kept so the hosting activity can reach it through getSsoHandler once
        // authorisation returns.
        ssoHandler.authorize(new AuthListener());
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    /**
     * Inner class, so it reads the outer instance's activity when the callback fires, not the one
     * current when login was called.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            // Dismissed by either login callback, or at once for an invalid token. Touching outside
            // does not cancel it.
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // only the keys are logged, the values hold the access token
            LogUtil.v(TAG, "AuthListener.onComplete -> keys: " + bundle.keySet());
            // A valid token is stored with AccountHelper and set on LoginManager before
            // LoginManager.login runs.
            if (accessToken.isSessionValid()) {
                WeiboToken token = WeiboToken.parseFromToken(accessToken);
                AccountHelper.saveToken(token);
                LoginManager.setToken(token);
                LoginManager.login(activity, false, null, new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
            } else {
                String code = bundle.getString("code", "");
                // Logs only whether an authorisation code arrived, not the code itself.
                LogUtil.v(TAG, "AuthListener.onComplete -> code present: " + !code.isEmpty());
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Only logs the exception; no dialog is shown on this path.
            LogUtil.v(TAG, "AuthListener.onComplete -> code: " + e);
        }

        @Override
        public void onCancel() {

        }
    }
}
