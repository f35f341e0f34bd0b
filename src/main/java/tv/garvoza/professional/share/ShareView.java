/*
 * A share panel that inflates a row of share targets, greys out each icon whose app is not
 * installed, and forwards taps to two listeners supplied by the host. All three constructors run
 * initView, which wires the click handlers and then checks installs once. onClick sends the cancel
 * tap to the cancel listener and every other tap through click, which reports a ShareEnum only for
 * an installed app. Install state is read only at construction, so an app installed or removed
 * later is not reflected until a new view is built.
 */
package tv.garvoza.professional.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.utils.AppUtils;

/**
 * 分享View
 * <p/>
 */
public class ShareView extends LinearLayout implements View.OnClickListener {
    private ImageView weiboImg;
    private ImageView weixinImg;
    private ImageView wxMomentsImg;
    private ImageView qqImg;
    private ImageView qzoneImg;
    /**
     * These package names are passed to the install check. One WeChat check covers both the chat
     * and moments targets, and one QQ check covers both QQ and Qzone.
     */
    private String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    private String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    private String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    private ShareClickListener cl;
    private OnClickListener onClickListener;
    /**
     * These flags are set once by initShareStatus and read by click to drop taps on apps that are
     * missing.
     */
    private boolean isInstalledWeibo = false;
    private boolean isInstalledQQ = false;
    private boolean isInstalledWeiXin = false;

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflates through the application instance's inflater and attaches the layout as children
        // of this LinearLayout.
        LayoutInflater.from(WeiboLiveApplication.instance).inflate(R.layout.share_view, this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        findViewById(R.id.weibo_layout).setOnClickListener(this);
        findViewById(R.id.weixin_layout).setOnClickListener(this);
        findViewById(R.id.wx_moments_layout).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.qzone_layout).setOnClickListener(this);

        weiboImg = (ImageView) findViewById(R.id.weibo_image);
        weixinImg = (ImageView) findViewById(R.id.weixin_image);
        wxMomentsImg = (ImageView) findViewById(R.id.wx_moments_image);
        qqImg = (ImageView) findViewById(R.id.qq_image);
        qzoneImg = (ImageView) findViewById(R.id.qzone_image);
        // This must follow the findViewById calls above, because initShareStatus sets images on
        // those views.
        initShareStatus();

    }

    private void initShareStatus() {
        //检测微博
        isInstalledWeibo = AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIBO);
        weiboImg.setImageResource(isInstalledWeibo ? R.mipmap.sns_weibo : R.mipmap.sns_weibo_gray);
        //检测微信
        isInstalledWeiXin = AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIXIN);
        weixinImg.setImageResource(isInstalledWeiXin ? R.mipmap.sns_weixin : R.mipmap.sns_weixin_gray);
        wxMomentsImg.setImageResource(isInstalledWeiXin ? R.mipmap.sns_weixin_friend_circle : R.mipmap.sns_weixin_friend_circle_gray);
        //检测QQ
        isInstalledQQ = AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_QQ);
        qqImg.setImageResource(isInstalledQQ ? R.mipmap.sns_qq : R.mipmap.sns_qq_gray);
        qzoneImg.setImageResource(isInstalledQQ ? R.mipmap.sns_qzone : R.mipmap.sns_qzone_gray);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_text) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        } else {
            // With no share listener set, taps on the share targets are ignored entirely, although
            // the cancel tap still works.
            if (cl != null) {
                click(v);
            }
        }
    }

    private void click(View v) {
        switch (v.getId()) {
            case R.id.weibo_layout:
                //微博分享
                if (isInstalledWeibo) {
                    // This line is reached only when the flag is true, so isInstalled is always
                    // true in any callback from click, and taps on a greyed-out target produce no
                    // callback at all.
                    cl.onClick(ShareEnum.SHARE_WEIBO, isInstalledWeibo);
                }
                break;
            case R.id.weixin_layout:
                if (isInstalledWeiXin) {
                    cl.onClick(ShareEnum.SHARE_WEIXIN, isInstalledWeiXin);
                }
                break;
            case R.id.wx_moments_layout:
                if (isInstalledWeiXin) {
                    cl.onClick(ShareEnum.SHARE_WEIXIN_FRIENDS, isInstalledWeiXin);
                }
                break;
            case R.id.qq_layout:
                if (isInstalledQQ) {
                    cl.onClick(ShareEnum.SHARE_QQ, isInstalledQQ);
                }
                break;
            case R.id.qzone_layout:
                if (isInstalledQQ) {
                    cl.onClick(ShareEnum.SHARE_QQZONE, isInstalledQQ);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cancel listener receives the cancel_text view itself in its onClick.
     */
    public void setCancelClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 设置分享点击监听
     */
    public void setShareClickListener(ShareClickListener cl) {
        this.cl = cl;
    }


    /**
     * Callback for the share targets, where shareType names which of the five targets was tapped.
     */
    public interface ShareClickListener {
        void onClick(ShareEnum shareType, boolean isInstalled);
    }
}
