package tv.garvoza.professional.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import tv.garvoza.professional.utils.AppLog;

/**
 * Work for PoolManager: doInBackground runs on a pool thread, then onPostExecute gets its result
 * on the main thread. A doInBackground that throws gives onPostExecute a null result.
 */
public abstract class ExtendedAsyncTask<Params, Progress, Result> implements Runnable {
    private static final String TAG = ExtendedAsyncTask.class.getSimpleName();
    private static Handler mainHandler;

    protected abstract Result doInBackground(Params... params) throws IOException;

    protected void onPostExecute(Result result) {
        AppLog.verbose(TAG, getClass().getName() + " finished -> " + result);
    }

    @Override
    public final void run() {
        Result result = null;
        try {
            result = doInBackground((Params[]) null);
        } catch (IOException | RuntimeException e) {
            AppLog.error(TAG, getClass().getName() + " failed -> " + e);
        }
        final Result posted = result;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(posted);
            }
        });
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
