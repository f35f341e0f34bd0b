/*
 * Screen where the user types feedback and posts it to the server. onCreate wires the send and
 * back buttons to onClick. Send trims the text, refuses an empty one with a toast, and then posts
 * it through HttpClientHelper with the send button disabled until a callback answers. A JSON reply
 * whose result is "1" shows a success toast and closes the screen. Any other reply, or a failed
 * request, turns the button back on and toasts either the server's msg or a generic
 * network-failure text.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.ToastUtils;

/**
 * The user writes a feedback text and sends it to yidaobo/common_api/feedback (param content).
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEt;
    private TextView sendTv;

    /**
     * Starts the screen with a plain intent and no extras, so BaseActivity hands onParsingBundle
     * an empty bundle.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        contentEt = (EditText) findViewById(R.id.feedback_content);
        sendTv = (TextView) findViewById(R.id.feedback_send);
        sendTv.setOnClickListener(this);
        findViewById(R.id.feedback_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_send:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        // Because of the trim, a text of only spaces counts as empty and is never sent.
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getString(R.string.feedback_empty));
            return;
        }
        // Disabled while the request is out, so one text is sent once.
        sendTv.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("content", content);
        // Both callbacks below turn the send button back on, so the user can retry whatever the
        // outcome.
        HttpClientHelper.request(this, ApiUrls.defaultBaseUrl + "yidaobo/common_api/feedback", params, true, false,
                new HttpClientHelper.StringResultCallback() {
                    @Override
                    public void onStringResult(int stateCode, int httpStatusCode, String str) {
                        sendTv.setEnabled(true);
                        // Starts as the generic failure text and is replaced only by a non-empty
                        // msg from the reply.
                        String msg = getString(R.string.net_work_fail);
                        try {
                            JSONObject object = new JSONObject(str);
                            // Only result "1" counts as success. For example, {"result":"1"}
                            // toasts and finishes, while {"result":"0","msg":"too short"} toasts
                            // "too short" and keeps the screen with the text still entered.
                            if ("1".equals(object.optString("result"))) {
                                ToastUtils.showToast(getString(R.string.feedback_success));
                                finish();
                                return;
                            }
                            if (!TextUtils.isEmpty(object.optString("msg"))) {
                                msg = object.optString("msg");
                            }
                        } catch (JSONException e) {
                            // An unparsable body ends here and falls through to the generic
                            // failure toast.
                            e.printStackTrace();
                        }
                        ToastUtils.showToast(msg);
                    }

                    @Override
                    public void onResult(int stateCode, int httpStatusCode, String str) {
                        // Reached when the request itself fails; it logs the HTTP status and body,
                        // then shows the generic failure text.
                        AppLog.error("FeedBackActivity", "feedback failed -> " + httpStatusCode + " " + str);
                        sendTv.setEnabled(true);
                        ToastUtils.showToast(getString(R.string.net_work_fail));
                    }
                });
    }
}
