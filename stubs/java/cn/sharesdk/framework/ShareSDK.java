// Stand-in for ShareSDK (not served by any registry): hands out one stand-in Platform per name and
// keeps the last share any of them was asked to send (lastPlatform, lastParams) for a caller or
// test to read.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static volatile Platform lastPlatform;
    public static volatile Platform.ShareParams lastParams;

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            switch (name) {
                case SinaWeibo.NAME: platform = new SinaWeibo(); break;
                case QQ.NAME: platform = new QQ(); break;
                case QZone.NAME: platform = new QZone(); break;
                case Wechat.NAME: platform = new Wechat(); break;
                case WechatMoments.NAME: platform = new WechatMoments(); break;
                default: return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The stand-in signs in with no web page, so it keeps no cookies to remove. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
