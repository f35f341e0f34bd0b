/*
 * Splash screen whose background task installs MultiDex for the application and saves the dex
 * SHA-1 through WeiboLiveApplication, then finishes and ends the process. An exception in either
 * step is only logged, and onPostExecute still runs. Back presses are ignored while this runs.
 */
package tv.garvoza.professional.ui.activity.welcome;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.utils.AppLog;

public class NodexSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

		new LoadDexTask().execute();
    }


    class LoadDexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
				MultiDex.install(NodexSplashActivity.this.getApplication());
                AppLog.debug("loadDex", "install finish");
				WeiboLiveApplication weiboLiveApplication = (WeiboLiveApplication) getApplication();
				weiboLiveApplication.saveDexSha1(NodexSplashActivity.this.getApplication());
            } catch (Exception e) {
                AppLog.error("loadDex", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
			AppLog.debug("loadDex", "get install finish");
            finish();
            // Ends the whole process after finish(), rather than leaving it running with this
            // screen gone.
            System.exit(0);
        }
    }
    @Override
    public void onBackPressed() {
    }
}
