package tv.garvoza.professional.share;

/**
 * 分享回调接口
 * <p/>
 */
public abstract class ShareResponseListener {
    /**
     * 分享成功
     */
    void onComplete() {

    }

    /*
     * The callbacks below do nothing by default, like onComplete. They are package-private, so
     * only subclasses in this package can override them.
     */

    /**
     * 分享出现错误
     */
    void onError() {

    }

    /**
     * 取消分享
     */
    void onCancel() {

    }

    /**
     * 分享失败
     */
    void onFail() {

    }
}
