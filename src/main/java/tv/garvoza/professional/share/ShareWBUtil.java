/*
 * Shares to Weibo through the Weibo SDK share API, which the constructor obtains from
 * WeiboManager. shareToWeibo checks that the client supports the API, packs a text object and a
 * video object into one multi-message, and sends it with a transaction id. The static builders
 * produce the message objects, using the app logo resource as the image or thumbnail. The
 * constructor casts the context it is given, so that context must be an Activity.
 */
package tv.garvoza.professional.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.utils.WeiboManager;

public class ShareWBUtil {
    private IWeiboShareAPI mWeiboShareAPI;
    private Activity context;

    public ShareWBUtil(Context context) {
        this.context = (Activity) context;
        // The API is fetched once here. shareToWeibo uses this field directly, while
        // getWeiboShareAPI asks WeiboManager again whenever the field is null.
        mWeiboShareAPI = WeiboManager.getInstance(this.context).getShareApi();
    }

    public IWeiboShareAPI getWeiboShareAPI() {
        if (mWeiboShareAPI != null) {
            return mWeiboShareAPI;
        } else {
            return WeiboManager.getInstance(context).getShareApi();
        }
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo(String content, String url) {
        // With no share API, the method returns silently and the toast below is not shown.
        if (null != mWeiboShareAPI) {
            // 检查微博客户端环境是否正常
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                // 第一步，创建消息实体
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                // 设置文本
                weiboMessage.textObject = getTextObj(content);
                // 视频对象
                weiboMessage.mediaObject = getVideoObj(context, url);

                // 第二步，创建消息请求
                SendMultiMessageToWeiboRequest message = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds becomes the transaction id, so two requests
                // made in the same millisecond get the same id.
                message.transaction = String.valueOf(System.currentTimeMillis());
                message.multiMessage = weiboMessage;
                // 第三步，发送请求
                mWeiboShareAPI.sendRequest(context, message);
            } else {
                ToastUtils.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
            }
        }
    }


    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    public static TextObject getTextObj(String content) {
        // The content is stored as given, null included.
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    public static ImageObject getImageObj(Context context) {
        ImageObject imageObject = new ImageObject();
        // Decodes the logo resource on every call, so each image object gets its own bitmap.
        imageObject.setImageObject(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    public static WebpageObject getWebPageObj(Context context) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh GUID as its identifier. The remaining fields are fixed strings,
        // so only the thumbnail depends on the context.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "APP下载地址：";
        mediaObject.description = "getWebPageObj desc";
        mediaObject.actionUrl = "http://download.example/app.html";
        mediaObject.defaultText = "getWebPageObj 默认文案";
        mediaObject.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
        return mediaObject;
    }

    /**
     * 创建多媒体（视频）消息对象。
     *
     * @return 多媒体（视频）消息对象。
     */
    public static VideoObject getVideoObj(Context context, String url) {
        VideoObject videoObject = new VideoObject();
        // Each call gets a fresh GUID. Only actionUrl comes from the caller, and every other field
        // is fixed.
        videoObject.identify = Utility.generateGUID();
        videoObject.title = "videoTitle";
        videoObject.description = "videoDesc";
        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Compresses the logo to JPEG at quality 85 into a byte stream and prints that
            // stream's length. The thumbnail set below is the decoded bitmap, not these bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            System.out.println("kkkkkkk    size  " + baos.toByteArray().length);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
        }finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        videoObject.setThumbImage(bmp);
        videoObject.actionUrl = url;
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = "Vedio 默认文案";
        return videoObject;
    }
}
