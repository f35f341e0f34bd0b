/*
 * Shows the share sheet as a dialog and posts through ShareSDK platforms rather than through each
 * platform's own SDK. setShareValues stores the image and link and copies the per-platform titles
 * and texts from the shareText bean. onCreate sizes the dialog, builds the common result listener
 * and then wires ShareView clicks to shareContent, which picks one of five share methods. Each
 * method fills Platform.ShareParams and hands the result to that listener, and only a success
 * dismisses the dialog.
 */
package tv.garvoza.professional.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.ui.view.dialog.BaseDialog;
import tv.garvoza.professional.utils.ToastUtils;

public class ShareDialog extends BaseDialog {

	/**
	 * 分享和取消分享的view
	 */
	private ShareView shareView;

	/**
	 * 微博分享的title和内容
	 */
	private String weiboTitle = " ";
	private String weiboContent = " ";
	/**
	 * 微信好友的title和内容
	 */
	private String weixinFriendTitle = " ";
	private String weixinFriendContent = " ";
	/**
	 * qq好友的title和内容
	 */
	private String QQTitle = " ";
	private String QQContent = " ";
	/**
	 * qq空间的title和内容
	 */
	private String QQZoneTitle = " ";
	private String QQZoneContent = " ";

	/**
	 * 微信朋友圈的title和内容
	 */
	private String weixinCircleTitle = " ";
	private String weixinCircleContent = " ";
	/**
	 * 微信分享的图片数据
	 */
	private Bitmap shareBitmap = null;
	/**
	 * 分享的图片地址
	 */
	private String shareImageUrl = " ";

	private String webURL = " ";

	/**
	 * Shared by all five share methods; built in initListener during onCreate.
	 */
	private PlatformActionListener platformActionListener;

	/**
	 * 传递过来的分享字段
	 */
	private ControlRoomBean.PStartLiving.PStartLivingData.PStartLivingShareText shareText;

	/**
	 * 传递的上下文
	 */
	private Activity activity;

	/**
	 * context must be an Activity, or the cast throws ClassCastException; ShareSDK platforms are
	 * looked up with it.
	 */
	public ShareDialog(Context context) {
		super(context, R.style.share_activity_style);
		activity = (Activity) context;
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	/**
	 * 必须的接口设置分享字段
	 */
	public void setShareValues(
			ControlRoomBean.PStartLiving.PStartLivingData.PStartLivingShareText shareText,
			String shareImageUrl, String webURL) {
		// initShareValue runs here, so the per-platform texts are ready before a click; a null
		// shareText leaves the previous texts in place.
		this.shareText = shareText;
		this.shareImageUrl = shareImageUrl;
		this.webURL = webURL;
		initShareValue();
	}

	/**
	 * 创建分享对话框的元素
	 */
	@Override
	protected View onInitiateView(LayoutInflater paramLayoutInflater) {
		View view = paramLayoutInflater.inflate(R.layout.dialog_share, null);
		// Keeps the ShareView from the inflated layout so onCreate can attach its listeners.
		shareView = (ShareView) view.findViewById(R.id.share_view);
		return view;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setDialogSize(1.0f);
		// The result listener is built before the click listeners are attached, so no share can
		// start with platformActionListener still null.
		initListener();
		shareView.setShareClickListener(new ShareView.ShareClickListener() {
			@Override
			public void onClick(ShareEnum se, boolean isCancel) {
				shareContent(se);
			}
		});
		shareView.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});

	}


	/**
	 * 分享到微博
	 */
	private void shareWeibo() {
		// 使用sharesdk分享到微博
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo gets only the title text, with no link, image or content.
		sp.setText(weiboTitle);
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		// When a valid Weibo authorization is stored, it is removed first, so the share starts
		// without the earlier session.
		if (weibo.isAuthValid()) {
			weibo.removeAccount(true);
			ShareSDK.removeCookieOnAuthorize(true);
		}
		// 监听回调执行操作
		weibo.setPlatformActionListener(platformActionListener);
		// 执行分享
		weibo.share(sp);
	}

	/**
	 * 分享到qqzone空间
	 */
	private void shareQzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(QQZoneTitle);
		// QQ and Qzone carry the link as the title URL, while both WeChat shares use setUrl.
		sp.setTitleUrl(webURL);
		sp.setText(QQZoneContent);
		sp.setImageUrl(shareImageUrl);
		Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
		qzone.setPlatformActionListener(platformActionListener); // 设置分享事件回调

		// 执行分享
		qzone.share(sp);
	}

	// 使用QQ分享
	private void shareQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(QQTitle);
		sp.setTitleUrl(webURL);
		sp.setText(QQContent);
		sp.setImageUrl(shareImageUrl);
		Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
		qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调

		// 执行分享
		qq.share(sp);
	}

	/**
	 * 分享到微信好友
	 */
	private void shareWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(weixinFriendTitle);
		sp.setText(weixinFriendContent);
		sp.setImageUrl(shareImageUrl);
		sp.setUrl(webURL);
		// Both WeChat shares pass the same share type and differ only in platform and texts.
		sp.setShareType(6);

		Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
		wechat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		// 执行图文分享
		wechat.share(sp);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareWeixinFriends() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(weixinCircleTitle);
		sp.setText(weixinCircleContent);
		sp.setImageUrl(shareImageUrl);
		sp.setUrl(webURL);
		sp.setShareType(6);

		Platform wechatMoments = ShareSDK.getPlatform(activity, WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		// 执行图文分享
		wechatMoments.share(sp);

	}

	/**
	 * SHARE_DEFAULT, or any value not listed, starts no share.
	 */
	private void shareContent(ShareEnum se) {
		if (se == ShareEnum.SHARE_WEIBO) {
			shareWeibo();
		} else if (se == ShareEnum.SHARE_WEIXIN) {
			shareWeixin();
		} else if (se == ShareEnum.SHARE_WEIXIN_FRIENDS) {
			shareWeixinFriends();
		} else if (se == ShareEnum.SHARE_QQ) {
			shareQQ();
		} else if (se == ShareEnum.SHARE_QQZONE) {
			shareQzone();
		}
	}

	private void initListener() {
		// 分享结果的公共回调
		platformActionListener = new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// 操作失败的处理代码
				ToastUtils.showToast("分享失败");
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				// 分享成功的代码区域
				ToastUtils.showToast("分享成功");
				dismiss();
			}

			@Override
			public void onCancel(Platform plat, int action) {
				// 操作取消的处理代码
				ToastUtils.showToast("分享已取消");
			}
		};
	}

	/**
	 * 设置分享的值
	 */
	private void initShareValue() {
		// Each bean field is copied as it is, so a null there replaces the " " default with null.
		if (shareText != null) {
			weiboTitle = shareText.weibo;
			weiboContent = shareText.weibo_content;
			weixinFriendTitle = shareText.weixin_friend;
			weixinFriendContent = shareText.weixin_friend_content;
			weixinCircleTitle = shareText.weixin_room;
			weixinCircleContent = shareText.weixin_room_content;
			QQTitle = shareText.qq_friend;
			QQContent = shareText.qq_friend_content;
			QQZoneTitle = shareText.qq_room;
			QQZoneContent = shareText.qq_room_content;
		}
	}

}
