package tv.garvoza.professional.net;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.Header;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.LoginManager;

/**
 * Sends the app's HTTP requests through one shared client. Each request gets its own task id,
 * which both callbacks receive first. Results arrive on the thread that sent the request when it
 * has a looper.
 */
public class HttpClientHelper {
    private static final String TAG = HttpClientHelper.class.getSimpleName();
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final AtomicInteger taskIds = new AtomicInteger();

    /**
     * GET with the parameters in the query string.
     */
    public static void get(Context context, String url, RequestParams params, boolean withPublicParams,
                           StringResultCallback callback) {
        request(context, url, params, withPublicParams, true, callback);
    }

    /**
     * isGet false sends a POST, as a form or as multipart when params hold a file.
     */
    public static void request(Context context, String url, RequestParams params, boolean withPublicParams,
                               boolean isGet, final StringResultCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        if (withPublicParams) {
            new PublicParams().putInto(params);
        }
        final int taskId = taskIds.incrementAndGet();
        AppLog.debug(TAG, "task " + taskId + (isGet ? " GET " : " POST ") + url);
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (callback != null) {
                    callback.onStringResult(taskId, statusCode, responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppLog.error(TAG, "task " + taskId + " failed -> " + statusCode + " " + throwable);
                if (callback != null) {
                    callback.onResult(taskId, statusCode, responseString);
                }
            }
        };
        if (isGet) {
            client.get(context, url, params, handler);
        } else {
            client.post(context, url, params, handler);
        }
    }

    /**
     * Cancels every request in flight; their callbacks are not called.
     */
    public static void cancelAll() {
        client.cancelAllRequests(true);
    }

    /**
     * Parameters sent with every request: the signed-in member and its access token. Their names
     * differ from every request's own parameters, so neither side overwrites the other.
     */
    public static class PublicParams {
        public String account;
        /**
         * Transient, so printing these parameters leaves the token out.
         */
        public transient String accesstoken;

        public PublicParams() {
            AccountBean bean = WeiboLiveApplication.instance == null ? null : WeiboLiveApplication.instance.getAccount();
            account = bean == null ? null : bean.getMemberid();
            WeiboToken weiboToken = LoginManager.getToken();
            accesstoken = weiboToken == null ? null : weiboToken.getAccess_token();
        }

        void putInto(RequestParams params) {
            if (!TextUtils.isEmpty(account)) {
                params.put("account", account);
            }
            if (!TextUtils.isEmpty(accesstoken)) {
                params.put("accesstoken", accesstoken);
            }
        }
    }

    /**
     * onStringResult gets every answer the server gave with a 2xx status; onResult gets the rest,
     * with status 0 when no answer came.
     */
    public static abstract class StringResultCallback {
        public abstract void onStringResult(int taskId, int httpStatus, String body);

        public abstract void onResult(int taskId, int httpStatus, String body);
    }
}
