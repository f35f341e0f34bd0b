/*
 * Launch screen that first gets permissions on API levels above 22 (older levels skip this). It
 * then restores the cached account and login token, sets up image loading and the crash handler,
 * and schedules a delayed message. When the delay ends, the handler routes to the home screen's
 * auto-login if a login is present, otherwise to LoginActivity, and finishes this screen. If
 * permission is denied, the screen closes.
 */
package tv.garvoza.professional.ui.activity.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.ui.activity.BasePermissionActivity;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.utils.AccountHelper;
import tv.garvoza.professional.utils.AppUtils;
import tv.garvoza.professional.utils.CrashHandler;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.PermissionRequester;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

public class SplashActivity extends BasePermissionActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Delay in milliseconds before routing.
	 */
	private static long splashDelayMillis = 2000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		setHost();
	}


    private void setHost()
    {

        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Above API 22 the runtime permission request runs first, and init() waits for
		// permissionSuccess(); older levels initialise at once.
		if(AppUtils.getSdkVersion()>22)

			doPermission(PermissionRequester.requestCode);

			else
					init();
	}
	protected void initData() {
		// firstLaunch only selects message 1000 or 1001, and the handler treats both the same way.
		firstLaunch= LoginManager.isFirstLaunch();

		if(!firstLaunch) {
			handler.sendEmptyMessageDelayed(1000,splashDelayMillis);
		}
		else
		{
			handler.sendEmptyMessageDelayed(1001,splashDelayMillis);
		}

	}

	private boolean checkLoginState() {
		return false;
	}

	boolean firstLaunch=false;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1000:
			case 1001:

				doLoginOrAutoLogin();
				break;
			default:
				break;
			}
		}
	};



	public  static void jumpToThis(Context context,String goActionString)
	{
		Intent intent = new Intent(context, SplashActivity.class);
		// No NEW_TASK flag is added here, so callers need an Activity context to start this
		// screen.
		intent.setAction(goActionString);
		context.startActivity(intent);
	}
	public  static void jumpToThisNoLogin(Context context)
	{
		jumpToThis(context,"tv.garvoza.professional.actionnoaccount");
	}

	private void doLoginOrAutoLogin()
	{
		if (LoginManager.isLoggedIn()) {
			SlidingMenuHomeActivity.jumpToThisAutologin(this);
		}
		else
		{
			LoginActivity.jumpToThisWeiboAuth(this);
		}
		finish();
	}


	@Override
	public void permissionSuccess() {
		init();
	}

	/**
	 * The cached account and token are restored before initData schedules the message whose
	 * handling checks LoginManager.isLoggedIn().
	 */
	public void init() {
		// 获取缓存的账号信息
		WeiboLiveApplication.instance.setAccount(AccountHelper.getCurrentAccount());
		// 获取登录状态
		LoginManager.restoreToken();
		initData();
		ImageLoaderManager.initImageLoader(WeiboLiveApplication.instance);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	@Override
	public void permissionFailue() {
		finish();
	}
}
