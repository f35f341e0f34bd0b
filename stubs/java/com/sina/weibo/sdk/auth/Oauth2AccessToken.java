// Stand-in for the Weibo SDK (not served by any registry): the token a sign-in gives, read from
// the Bundle that WeiboAuthListener.onComplete receives (uid, access_token, refresh_token and
// expires_in, in seconds from now).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) return null;
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = bundle.getString("uid");
        t.token = bundle.getString("access_token");
        t.refreshToken = bundle.getString("refresh_token");
        try {
            t.expiresTime = System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in", "0")) * 1000L;
        } catch (NumberFormatException e) {
            t.expiresTime = 0;
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
