/*
 * Builds share parameter bundles for the Tencent SDK and hands them over. The constructor creates
 * one Tencent instance and keeps the caller's listener. Each share method fills a fresh Bundle and
 * passes it to the SDK with that listener, casting the stored context to Activity, so the context
 * must be an Activity before either share method runs.
 */
package tv.garvoza.professional.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppLog;

/**
 * QQ授权分享工具类
 *
 */
public class ShareQQUtil {
    private Tencent mTencent;
    private Context context;
    private IUiListener QQShareListener;

    public ShareQQUtil(Context context, IUiListener QQShareListener) {
        this.context = context;
        // One SDK instance is created per utility object and reused by both share targets.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        this.QQShareListener = QQShareListener;
    }

    /**
     * QQ授权的分享
     */
    public void shareToQQFriends(String title, String summary, String imageUrl, String targetUrl) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        // A null or empty title is sent as an empty string, while summary, targetUrl and imageUrl
        // go through unchanged, null included.
        bundle.putString("title", TextUtils.isEmpty(title) ? "" : title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", context.getString(R.string.app_name));
        // 分享的额外标志
        bundle.putInt("cflag", 2);
        // This call is not inside a try block, so a context that is not an Activity makes the cast
        // throw to the caller.
        mTencent.shareToQQ((Activity) context, bundle, QQShareListener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQQZone(String title, String summary, String imageUrl, String targetUrl) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", TextUtils.isEmpty(title) ? "" : title);
            bundle.putString("summary", summary);
            bundle.putString("targetUrl", targetUrl);
            bundle.putString("appName", context.getString(R.string.app_name));
            final ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(imageUrl);
            // The Qzone bundle takes the image as a list, so the single URL is wrapped in a
            // one-element list under the same key.
            bundle.putStringArrayList("imageUrl", arrayList);
            AppLog.warnDefault("params" + bundle);
            mTencent.shareToQzone((Activity) context, bundle, QQShareListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
