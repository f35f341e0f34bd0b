/*
 * Robolectric tests of SimpleWebViewActivity opened two ways: through jumpToThis with a URL and a
 * title, and through a VIEW intent whose URI holds address and title query parameters. Each test
 * checks the action bar title and the URL the WebView loaded. ShadowWebView keeps no history, so
 * the first test pushes entries by hand to make the back key step back before the activity
 * finishes.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import tv.garvoza.professional.ui.activity.welcome.SimpleWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    private static String title(Activity web) {
        return ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void byExtrasBackWalksTheHistoryThenFinishes() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebViewActivity.jumpToThis(from, "http://help.example/a", "帮助");
        SimpleWebViewActivity web = AppTestSupport.follow(from, SimpleWebViewActivity.class).get();
        WebView page = web.findViewById(R.id.simple_webview_webview);
        assertEquals("帮助", title(web));
        assertEquals("http://help.example/a", page.getUrl());

        // The shadow keeps no history of its own: each page that loads is pushed as WebView does.
        ShadowWebView shadow = shadowOf(page);
        shadow.pushEntryToHistory("http://help.example/a");
        // The activity's WebViewClient loads the link in the same WebView, which records it as the
        // last loaded URL.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://help.example/b");
        assertEquals("http://help.example/b", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://help.example/b");
        // With two entries in history, the back key goes back to page a and reports the key
        // handled, so the activity stays open.
        assertTrue(web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://help.example/a", page.getUrl());
        assertFalse(web.isFinishing());
        // The action bar's left button finishes the activity even though history remains.
        web.findViewById(R.id.actionbar_left_btn).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void byUriWithAddressAndTitle() {
        // The address is encoded so its own ?q=1 stays inside the one parameter, and the activity
        // must decode it back to the original.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("garvoza://web?address="
                + Uri.encode("http://help.example/faq?q=1") + "&title=" + Uri.encode("常见问题")))
                .setClass(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class);
        SimpleWebViewActivity web = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        assertEquals("常见问题", title(web));
        assertEquals("http://help.example/faq?q=1", shadowOf((WebView) web.findViewById(R.id.simple_webview_webview)).getLastLoadedUrl());
    }
}
