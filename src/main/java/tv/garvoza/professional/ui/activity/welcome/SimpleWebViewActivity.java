/*
 * In-app browser screen: callers start it with a URL and an optional title in the "URL" and
 * "key_title" extras. It loads that URL into a WebView with JavaScript and DOM storage on, shows a
 * progress bar driven by the chrome client, and walks the WebView history on back before closing
 * the screen. Links whose scheme does not start with "http", and any download, are handed to other
 * apps through ACTION_VIEW. The BaseActivity hooks onParsingBundle and onParsingURIIfExits also
 * fill url and title from a saved bundle or from a launching URI's "address" and "title" query
 * parameters.
 */
package tv.garvoza.professional.ui.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.BaseActivity;
import tv.garvoza.professional.ui.activity.views.ActionBar;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.ToastUtils;

/**
 * A Simple WebView Activity.
 */
public class SimpleWebViewActivity extends BaseActivity {

	public static final boolean isHttpUrl(String url) {
		return (!TextUtils.isEmpty(url)) &&
				(url.startsWith("http://") || url.startsWith("https://"));
	}

	public static void jumpToThis(final Activity a, final String url) {
		// Passes an empty title, so the opened screen falls back to the application name.
		jumpToThis(a, url, "");
	}

	public static void jumpToThis(final Activity a,
								  final String url, String title) {
		// A null activity or an empty URL silently starts nothing.
		if (null != a && !TextUtils.isEmpty(url)) {
			final Bundle bundle = new Bundle();
			bundle.putString("URL", url);
			bundle.putString("key_title", title);
			final Intent intent = new Intent(a, SimpleWebViewActivity.class);
			intent.putExtras(bundle);
			a.startActivity(intent);
		}
	}

	public static void jumpToSystemBrowser(final Activity a, final String url) {
		if (null != a && !TextUtils.isEmpty(url)) {
			final Uri u = Uri.parse(url);
			final Intent itn = new Intent(Intent.ACTION_VIEW, u);
			a.startActivity(itn);
		}
	}

	private ProgressBar progressBar;

	private WebView webView;

	private String url;

	private ActionBar actionBar;

	/**
	 * Self reference used by the anonymous WebViewClient to start activities for non-http links.
	 */
	private SimpleWebViewActivity activity;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_webview);
		activity = this;
		// Read before initViews because initViews puts the title on the action bar.
		title = getIntent().getExtras().getString("key_title");
		initViews();
		url = getIntent().getExtras().getString("URL");
		if(TextUtils.isEmpty(title))
			title=getApplicationInfo().name;
		// Passing false selects a fresh load of url rather than a reload.
		doGetData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean webviewOnPause() {
		return invokeWebviewHiddenMethod("onPause", webView);
	}

	private boolean webviewOnResume() {
		return invokeWebviewHiddenMethod("onResume", webView);
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it on the webView field.
	 * Returns true only when the call goes through. An empty name or a null view returns false,
	 * and any reflection exception is printed and also gives false.
	 */
	private boolean invokeWebviewHiddenMethod(final String method, final WebView webView) {
		if (!TextUtils.isEmpty(method) && webView != null) {
			try {
				final Method m = WebView.class.getMethod(method);
				if (m != null) {
					m.invoke(this.webView);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from its parent layout before it is destroyed; any exception
			// here is printed and ignored.
			final RelativeLayout rl = (RelativeLayout) findViewById(R.id.simple_webview);
			rl.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys as the launch extras, so onParsingBundle can restore them.
		outState.putString("URL", url);
		outState.putString("key_title", title);
	}

	@Override
	protected void onParsingBundle(final Bundle bundle) {
		super.onParsingBundle(bundle);
		url = bundle.getString("URL");
		title = bundle.getString("key_title");
		if(TextUtils.isEmpty(title))
			title=getApplicationInfo().name;
			
		AppLog.verbose("SimpleWebViewActivity", "sLastPageUrl -> " + url);
	}

	@Override
	protected void onParsingURIIfExits(Bundle bundle) {
		super.onParsingURIIfExits(bundle);
		// For a query like ?title=Help&address=a%20b, key_title becomes "Help" and URL becomes the
		// decoded "a b". Without a non-empty address, the screen shows an error toast and closes.
		Uri uri = getIntent().getData();
		AppLog.error("SimpleWebViewActivity", "\t uri -> " + uri);
		final String t = uri.getQueryParameter("title");
		final String u = uri.getQueryParameter("address");

		if (!TextUtils.isEmpty(t)) {
			bundle.putString("key_title", t);
		}

		if (!TextUtils.isEmpty(u)) {
			bundle.putString("URL", Uri.decode(u));
		} else {
			onError("Invalid uri -> " + u, true);
		}
	}

	private void onError(String msg, boolean isFinish) {
		ToastUtils.showToast(msg);
		finish();
	}

	private void initViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		
		actionBar.setTitle(title);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);

		webView = (WebView) findViewById(R.id.simple_webview_webview);
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Removes any JavaScript interface registered under this name.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 hides the bar; any other value, such as 40, shows the bar at that
				// value.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs not starting with "http", such as mailto: or tel: links, go to another app
				// through ACTION_VIEW, and a failure there is only printed. Other URLs load in
				// this same WebView. Both paths return true.
				if (!url.startsWith("http")) {
					try {
						final Intent inn = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						inn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity.startActivity(inn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		
	}

	@Override
	public void onActionBarLeftButtonClick(final View v) {
		super.onActionBarLeftButtonClick(v);
		// Steps back in the page history first and closes the screen only when there is no
		// history.
		if (!goback()) {
			finish();
		}
	}

	/**
	 * Passing true reloads the current page. Passing false loads url, or shows an error toast and
	 * closes when url is empty.
	 */
	private void doGetData(final boolean isPullToRefresh) {
		if (null != webView) {
			if (isPullToRefresh) {
				webView.reload();
			} else {
				if (TextUtils.isEmpty(url)) {
					onError("Invalid passed url ...", false);
				} else {
					webView.loadUrl(url);
					AppLog.error("SimpleWebViewActivity", "\t loaded -> " + url);
				}
			}
		}
	}

	private class ExternalDownloadListener implements DownloadListener {

		/**
		 * Any download is handed to another app with ACTION_VIEW on the download URL.
		 */
		public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype,final long contentLength) {
			final Uri u = Uri.parse(url);
			final Intent inn = new Intent(Intent.ACTION_VIEW, u);
			startActivity(inn);
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// The back key is consumed while the WebView has history; otherwise the default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && goback()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean goback() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
