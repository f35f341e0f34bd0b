/*
 * Shows a short toast through the application instance's context and skips null or empty messages.
 */
package tv.garvoza.professional.utils;

import android.text.TextUtils;
import android.widget.Toast;

import tv.garvoza.professional.WeiboLiveApplication;

public class ToastUtils {
	public static final void showToast(String msg){
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(WeiboLiveApplication.instance.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
