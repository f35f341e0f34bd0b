/*
 * Robolectric tests of the share screen and the WeChat callback activity. The share test installs
 * the Weibo, WeChat and QQ client packages, opens ShareActivity with a title per channel, then
 * taps each channel through shareThrough and reads the request that the SDK class last recorded.
 * The callback test starts WXEntryActivity with a show request, which toasts its extra info and
 * finishes, and then with a get request, which starts SplashActivity.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import tv.garvoza.professional.share.ShareActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;
import tv.garvoza.professional.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityJobTest {
    private static void shareThrough(Activity share, int channel) {
        // Clearing earlier toasts makes the success check depend only on this channel's share.
        ShadowToast.reset();
        share.findViewById(channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesThroughWeiboWechatAndQq() {
        AppTestSupport.install("com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // One title each for Weibo, WeChat, Moments, QQ and Qzone, then the cover image and the
        // link that is shared.
        ShareActivity.show(from, "微博标题", "微信标题", "朋友圈标题", "QQ标题", "空间标题",
                "http://img.example/cover.png", "http://live.example/v/7");
        ShareActivity share = AppTestSupport.follow(from, ShareActivity.class).get();

        shareThrough(share, R.id.weibo_layout);
        assertEquals("微博标题", ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text);
        shareThrough(share, R.id.weixin_layout);
        SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals("微信标题", wechat.message.title);
        // WeChat receives the link as a webpage object, not just text.
        assertEquals("http://live.example/v/7", ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);
        shareThrough(share, R.id.qq_layout);
        assertEquals("qq", Tencent.lastTarget);
        assertEquals("QQ标题", Tencent.lastParams.getString("title"));
    }

    @Test
    public void wechatCallbackShowsItsMessageOrOpensTheApp() {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, "show").putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "live=7");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        assertEquals("live=7", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Copies the show intent, keeping its ext info, and changes only the request type to get.
        Intent get = new Intent(show).putExtra(WechatHandlerActivity.EXTRA_REQUEST, "get");
        entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
