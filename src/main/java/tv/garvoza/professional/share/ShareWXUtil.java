/*
 * Sends text, image and web page messages to WeChat through an IWXAPI supplied by the caller. Each
 * share method wraps its payload in a WXMediaMessage, builds a SendMessageToWX.Req with an id from
 * buildTransaction, picks the timeline or chat scene from isTimeline, and calls sendReq. For
 * images and web pages, thumbnails are scaled to THUMB_SIZE and turned into JPEG bytes by the
 * two-argument bmpToByteArray, which recycles the bitmaps it is given.
 */
package tv.garvoza.professional.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.utils.ToastUtils;

/**
 * 微信APP分享
 */
public class ShareWXUtil {
    private ShareBean shareBean;
    // 缩略图的宽与高
    private static final int THUMB_SIZE = 150;

    private ShareWXUtil() {
        init();
    }

    private void init() {
        shareBean = new ShareBean();

        shareBean.setDesc("测试分享描述");
        shareBean.setImage_path("http://www.image.com");
        shareBean.setTitle("测试分享title");
        shareBean.setUser_name("测试分享user_name");
        shareBean.setWeb_url("http://www.web.com");
    }

    /**
     * 微信文本分享
     */
    public static void shareText(IWXAPI api, String text, boolean isTimeline) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text also serves as the message description.
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // True sends the message to the timeline scene, and false sends it to the chat session
        // scene.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 微信图片分享
     */
    public static void shareImg(IWXAPI api, Bitmap bitmap, boolean isTimeline) {
        // 初始化 WXImageObject 和 WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap imgBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = bmpToByteArray(imgBitmap, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 微信网页分享
     */
    public static void shareWebPage(IWXAPI api, String webpageUrl, boolean isTimeline, int bitmResId,String title,String description) {
        // The resource is decoded through the application instance. The overload below recycles
        // this bitmap once its thumbnail is made.
        Bitmap bitmap = BitmapFactory.decodeResource(WeiboLiveApplication.instance.getResources(), bitmResId);
        shareWebPage(api, webpageUrl, isTimeline, bitmap, title, description);
    }

    public static void shareWebPage(IWXAPI api, String webpageUrl, boolean isTimeline, Bitmap bitmap,String title,String description) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is scaled down to THUMB_SIZE, as shareImg does, to stay within WeChat's
        // thumbnail size limit. The caller's bitmap is recycled, so it must not be drawn or reused
        // after this call.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap can return the same object when the size already matches. The source
        // is therefore freed here only when a new copy was made, and bmpToByteArray then frees the
        // thumbnail.
        if (thumbBmp != bitmap) bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        boolean b = api.sendReq(req);
        // Shows the raw boolean returned by sendReq to the user on every web page share.
        ToastUtils.showToast("调用分享的返回结果: " + b);
    }




    /**
     * Bitmap转PNG字节数组
     */
    private static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The close call sits in a try
        // block because close is declared to throw IOException.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        int i;
        int j;
        // The shorter side is used for both dimensions, so the result is a square crop of the
        // top-left corner. For example, a 400 by 300 bitmap gives a 300 by 300 image holding its
        // leftmost 300 columns.
        if (bmp.getHeight() > bmp.getWidth()) {
            i = bmp.getWidth();
            j = bmp.getWidth();
        } else {
            i = bmp.getHeight();
            j = bmp.getHeight();
        }

        Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);

        while (true) {
            localCanvas.drawBitmap(bmp, new Rect(0, 0, i, j), new Rect(0, 0, i, j), null);
            // The source is recycled as soon as it has been drawn, so with needRecycle set the
            // caller must not use it afterwards.
            if (needRecycle)
                bmp.recycle();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
            // The working copy is recycled once its JPEG bytes are in the stream.
            localBitmap.recycle();
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            try {
                // Closing a ByteArrayOutputStream has no effect, so the return is reached on the
                // first pass of the loop.
                localByteArrayOutputStream.close();
                return arrayOfByte;
            } catch (Exception e) {
            }
            i = bmp.getHeight();
            j = bmp.getHeight();
        }
    }

    private static String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, so type img at 12345 ms gives img12345,
        // and a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
