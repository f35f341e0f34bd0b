/*
 * Shows a share sheet and sends a link with per-platform titles to Weibo, WeChat friends, WeChat
 * Moments, QQ or Qzone through each platform's own SDK. show() packs the texts and URLs into
 * intent extras, and onCreate creates the SDK clients and reads the extras back through getValues.
 * share() records the chosen target in share_type, which onActivityResult checks before routing QQ
 * and Qzone results to QQShareListener, while Weibo results arrive through onNewIntent and
 * onResponse. Each result path resets share_type to SHARE_DEFAULT and ends in onShareSuccess,
 * onShareError or onShareCancel; of these, only a cancel closes the activity.
 */
package tv.garvoza.professional.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.KeyboardUtils;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.wxapi.BaseWXShareActivity;

public class ShareActivity extends BaseWXShareActivity implements
		View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Which platform's share is pending; SHARE_DEFAULT means none, and onActivityResult forwards
	 * results only while this is QQ or Qzone.
	 */
	private ShareEnum share_type = ShareEnum.SHARE_DEFAULT;
	/**
	 * 微博对外开放的接口,通过这个对象,开发者可使用新浪微博 SDK 提供的所有功能 (包括分享、登录、账户管理和社交API 接口)
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * 微博分享的title
	 */
	private String weiboTitle = " ";
	/**
	 * 微信好友的title
	 */
	private String weixinFriendTitle = " ";
	/**
	 * qq好友的title
	 */
	private String QQTitle = " ";
	/**
	 * qq空间的title
	 */
	private String QQZoneTitle = " ";

	/**
	 * 微信朋友圈的title
	 */
	private String weixinCircleTitle = " ";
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
	 * 腾讯开发对象
	 */
	public Tencent mTencent;

	/**
	 * 支持微博api的sdk版本号
	 */
	private int supportApiLevel = 0;
	private ShareView shareView;
	
	
	/**
	 * Used by shareToQQFriends, shareToQQZone and onActivityResult; each callback resets
	 * share_type first, so a later activity result is not passed to the Tencent SDK again.
	 */
	IUiListener QQShareListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {
			share_type = ShareEnum.SHARE_DEFAULT;
			onShareSuccess();
		}

		@Override
		public void onError(UiError uiError) {
			share_type = ShareEnum.SHARE_DEFAULT;
			onShareError();
		}

		@Override
		public void onCancel() {
			share_type = ShareEnum.SHARE_DEFAULT;
			onShareCancel();
		}
	};

	/**
	 * The extra keys must match those read in getValues; a null argument is stored as null and
	 * later replaces that field's " " default.
	 */
	public static void show(Activity context, String weiboTitle,
			String weixinFriendTitle, String weixinCircleTitle, String QQTitle,
			String QQZoneTitle, String shareImageUrl, String webUrl) {
		Intent intent = new Intent(context, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("weibo_title", weiboTitle);
		bundle.putString("weixin_friend_title", weixinFriendTitle);
		bundle.putString("weixin_circle_title", weixinCircleTitle);
		bundle.putString("qq_title", QQTitle);
		bundle.putString("qq_zone_title", QQZoneTitle);
		bundle.putString("share_image_url", shareImageUrl);
		bundle.putString("web_url", webUrl);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		// Both SDK clients are created before ShareView gets its click listener, so share() never
		// runs with them unset.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		shareView = (ShareView) findViewById(R.id.share_view);
		shareView.setCancelClickListener(this);
		shareView.setShareClickListener(new ShareView.ShareClickListener() {
			@Override
			public void onClick(ShareEnum se, boolean isInstalled) {
				share(se);
			}
		});
		// Stretches the window to full width and height after the layout is set.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// With an intent, its extras replace the " " defaults; otherwise a toast is shown and the
		// defaults stay.
		if (getIntent() != null) {
			// 得到传递过来的值
			getValues(getIntent());
		} else {
			ToastUtils.showToast("分享的内容不能为空");
		}
	}

	/**
	 * The field is set before each SDK call so the result path knows the target; the parameter
	 * shadows it, hence this.share_type. SHARE_DEFAULT matches no branch and does nothing.
	 */
	private void share(ShareEnum share_type) {

		if (share_type == ShareEnum.SHARE_WEIBO) {
			this.share_type = ShareEnum.SHARE_WEIBO;
			shareToWeibo();
		} else if (share_type == ShareEnum.SHARE_WEIXIN) {
			this.share_type = ShareEnum.SHARE_WEIXIN;
			// The resource overload decodes the app's logo anew for each share (the bitmap is recycled).
			ShareWXUtil.shareWebPage(wxApi, webURL, false, R.mipmap.logo,
					weixinFriendTitle, "");
		} else if (share_type == ShareEnum.SHARE_WEIXIN_FRIENDS) {
			this.share_type = ShareEnum.SHARE_WEIXIN_FRIENDS;
			// Moments gets a bitmap decoded here from a different drawable, while the friend share
			// above passes a resource id.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.choose_empty);
			ShareWXUtil.shareWebPage(wxApi, webURL, true, bitmap,
					weixinCircleTitle, "");
		} else if (share_type == ShareEnum.SHARE_QQ) {
			this.share_type = ShareEnum.SHARE_QQ;
			// QQ and Qzone get an empty summary and use the remote image URL instead of a local
			// drawable.
			shareToQQFriends(QQTitle, "", shareImageUrl, webURL);
		} else if (share_type == ShareEnum.SHARE_QQZONE) {
			this.share_type = ShareEnum.SHARE_QQZONE;
			shareToQQZone(QQZoneTitle, "", shareImageUrl, webURL);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns its result as a new intent, and handleWeiboResponse passes it
		// on to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// peekDecorView returns null until the window's view exists, so the keyboard is hidden
		// only once there is a view.
		if (getWindow().peekDecorView() != null) {
			KeyboardUtils.hideKeyboard(this);
		}
	}

	/**
	 * 得到传递过来的值
	 * 
	 * @param intent
	 */
	private void getValues(Intent intent) {
		// A missing key yields null for that field.
		Bundle bundle = intent.getExtras();
		weiboTitle = bundle.getString("weibo_title");
		weixinFriendTitle = bundle.getString("weixin_friend_title");
		weixinCircleTitle = bundle.getString("weixin_circle_title");
		QQTitle = bundle.getString("qq_title");
		QQZoneTitle = bundle.getString("qq_zone_title");
		shareImageUrl = bundle.getString("share_image_url");
		webURL = bundle.getString("web_url");

	}

	/**
	 * 分享到微博
	 */
	public void shareToWeibo() {
		// Does nothing when the API object is null; when the Weibo client lacks SDK support, only
		// a toast is shown.
		if (mWeiboShareAPI != null) {
			if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {// 判断微博客户端是否支持 SDK
					ToastUtils.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
				} else {
					if (supportApiLevel >= 10351) {
					}
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博消息体
					weiboMessage.textObject = ShareWBUtil.getTextObj(weiboTitle); // 设置文本对象
					// The link is sent as a video object built from webURL, next to the title
					// text.
					weiboMessage.mediaObject = ShareWBUtil.getVideoObj(this, webURL);
					// 初始化微博的分享消息
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the request's transaction id.
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;

					// 发送请求消息到微博，唤起微博分享界面
					mWeiboShareAPI.sendRequest(this, request);

				}
			}

		
	}

	/**
	 * 分享到qq好友
	 * 
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	private void shareToQQFriends(String title, String content,
			String imageUrl, String url) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// A null or empty title is sent as an empty string.
		params.putString("title", TextUtils.isEmpty(title) ? ""
				: title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imageUrl);
		params.putString("appName",
				getString(R.string.app_name));
		params.putInt("cflag", 2);
		mTencent.shareToQQ(ShareActivity.this, params, QQShareListener);
	}

	/**
	 * 分享到qq空间
	 * 
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	public void shareToQQZone(String title, String content, String imageUrl,
			String url) {
		try {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", TextUtils.isEmpty(title) ? ""
					: title);
			params.putString("summary", content);
			params.putString("targetUrl", url);
			params.putString("appName",
					getString(R.string.app_name));
			ArrayList<String> urls = new ArrayList<String>();
			// Qzone takes the image as a list, so the single URL is wrapped in one; an exception
			// from building or sending is only printed.
			urls.add(imageUrl);
			params.putStringArrayList("imageUrl", urls);
			AppLog.warnDefault("params" + params);
			mTencent.shareToQzone(this, params, QQShareListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onShareSuccess() {
		ToastUtils.showToast("分享成功");
	}

	@Override
	public void onShareError() {
		ToastUtils.showToast("分享失败");
	}

	@Override
	public void onShareCancel() {
		ToastUtils.showToast("分享已取消");
		// Only a cancel closes the activity; after success or failure the sheet stays open for
		// another target.
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel_text) {
			finish();
		}
	}

	/**
	 * QQ and Qzone results come back through here; while another target or none is pending, the
	 * result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注意：在qq登录，QQ分享和qq空间分享这里回调这个方法;
		if (share_type == ShareEnum.SHARE_QQ
				|| share_type == ShareEnum.SHARE_QQZONE)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					QQShareListener);

	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// share_type is cleared before dispatch; error codes other than OK, cancel and fail
		// produce no toast.
		share_type = ShareEnum.SHARE_DEFAULT;
		if(baseResponse != null){
			switch (baseResponse.errCode) {
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:// "分享成功", 
				onShareSuccess();
				break;
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:// "取消分享",
				onShareCancel();
				break;

			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:// "分享失败: %s",
				onShareError();
				break;

			}
		}
	}
}
