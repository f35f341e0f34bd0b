/*
 * Login screen that shows either a first-time sign-in button or a retry button, chosen from the
 * action of the launching Intent. Sign-in starts through the WeiboManager singleton, whose SSO
 * handler must then receive onActivityResult so authorization can complete. Retry hands off to the
 * home screen's auto-login path and closes this screen, and the register link opens a registration
 * page in SimpleWebViewActivity. The static jumpTo helpers build the Intent with the action
 * strings that parseIntent checks.
 */
package tv.garvoza.professional.ui.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.utils.PrefsUtils;
import tv.garvoza.professional.utils.WeiboManager;

public class LoginActivity extends Activity implements View.OnClickListener{

    private SsoHandler ssoHandler;

    private Button loginButton,retryLoginButton;

    private TextView registerButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
        // All three views must be looked up before parseIntent runs, since it toggles their
        // visibility.
        loginButton = (Button)findViewById(R.id.login_button);
        retryLoginButton = (Button)findViewById(R.id.retry_login_button);
        registerButton = (TextView)findViewById(R.id.register_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        retryLoginButton.setOnClickListener(this);
		parseIntent(getIntent());
		PrefsUtils.getString("key");
			
	}
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.login_button:
                WeiboManager.getInstance(this).login();
                break;
            case R.id.retry_login_button:
                SlidingMenuHomeActivity.jumpToThisAutologin(this);
                // Closed so that pressing back on the home screen does not return here.
                finish();
                break;
            case R.id.register_button:
                SimpleWebViewActivity.jumpToThis(this,"http://m.weibo.cn/reg","注册");
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is fetched from the manager singleton at result time. If none exists the
        // result is ignored; otherwise it is passed on so SSO authorization can finish.
        ssoHandler = WeiboManager.getInstance(this).getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	
	public  static void jumpToThisWeiboAuth(Context context)
	{
		jumpToThis(context,"tv.garvoza.professional.LoginActivity.ACTIONWEIBOAUTH");
	}

	public  static void jumpToThisRetryLogin(Context context)
	{
		jumpToThis(context,"tv.garvoza.professional.LoginActivity.ACTIONRETRYLOGIN");
	}

	public  static void jumpToThis(Context context,String goActionString)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		//在非 activity *context中，需要添加该标志位
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(goActionString);
		context.startActivity(intent);
	}

	private void parseIntent(Intent intent)
	{

		String target=intent.getAction();
		
		// Only the exact retry action shows the retry button. Any other action, including the
		// Weibo-auth one from jumpToThisWeiboAuth, shows the normal login button.
		if(target.equals("tv.garvoza.professional.LoginActivity.ACTIONRETRYLOGIN"))
		{
            loginButton.setVisibility(View.GONE);
            retryLoginButton.setVisibility(View.VISIBLE);
		}
		else
		{
            loginButton.setVisibility(View.VISIBLE);
            retryLoginButton.setVisibility(View.GONE);
		}
	}





}
