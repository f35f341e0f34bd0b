/*
 * Checks how LoginManager.login reports its outcome and what the splash does when every permission
 * is refused. The anonymous Handler on the main looper records each message's what in answers, and
 * loginAndWait clears that list, starts a login and waits for the first answer. useToken installs
 * a WeiboToken for a uid with an absolute expiry time in milliseconds. resultCodesOfTheLogin runs
 * four logins in order against shared state: a valid token, an expired one, an unknown account and
 * a closed backend. The splash test denies everything the splash asked for and expects it to
 * finish.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;
import tv.garvoza.professional.utils.LoginManager;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * Filled on the main thread by handler and read by the waitUntil predicate in loginAndWait.
     */
    private final List<Integer> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Called only for its effect before any login; the returned backend is not used here.
        AppTestSupport.backend();
        // The login screen is built but not set up; it only serves as the context passed to login
        // and as the activity whose started intents are inspected.
        screen = Robolectric.buildActivity(LoginActivity.class).get();
    }

    /**
     * expires is an absolute time in milliseconds, not a duration: the tests pass now plus
     * 3,600,000 ms for a token valid one hour, and now minus 1,000 ms for one already expired.
     */
    private static void useToken(String uid, long expires) {
        WeiboToken token = new WeiboToken();
        token.setUid(uid);
        token.setAccess_token("token-" + uid);
        token.setExpires_in(expires);
        LoginManager.setToken(token);
    }

    private LoginActivity screen;

    private void loginAndWait() throws InterruptedException {
        // The same list serves successive logins in one test, so without clearing it
        // answers.get(0) would read an earlier login's result.
        answers.clear();
        LoginManager.login(screen, true, handler);
        AppTestSupport.waitUntil("login answer", () -> !answers.isEmpty());
    }

    @Test
    public void resultCodesOfTheLogin() throws Exception {
        long inAnHour = System.currentTimeMillis() + 3600000L;
        useToken("1000000001", inAnHour);
        loginAndWait();
        // A token that expires in an hour for the known account yields the success message.
        assertEquals(SlidingMenuHomeActivity.MSG_LOGIN_SUCCESS, (int) answers.get(0));

        // 4003: the backend refuses a token past its expiry, the app asks for a new sign-in
        useToken("1000000001", System.currentTimeMillis() - 1000);
        loginAndWait();
        assertEquals(SlidingMenuHomeActivity.MSG_FAST_LOGIN, (int) answers.get(0));

        // 4000: an unknown Weibo account is registered, then signed in as a new member
        useToken("2000000002", inAnHour);
        // The account is cleared so that the wait below passes only once this login sets a new
        // account.
        WeiboLiveApplication.instance.setAccount(null);
        LoginManager.login(screen, true, handler);
        AppTestSupport.waitUntil("registered account", () -> WeiboLiveApplication.instance.getAccount() != null);
        // The registered account must receive a member id other than "10001".
        assertNotEquals("10001", WeiboLiveApplication.instance.getAccount().getMemberid());

        // no answer from the server: back to the login screen to retry
        AppTestSupport.backend.http.close();
        // Earlier starts are cleared so that peekNextStartedActivity only sees what the failed
        // login starts.
        shadowOf(screen).clearNextStartedActivities();
        LoginManager.login(screen, true, handler);
        AppTestSupport.waitUntil("retry screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("tv.garvoza.professional.LoginActivity.ACTIONRETRYLOGIN", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedPermissionsCloseTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permissions the splash requested during setup are read back so that the refusal
        // answers exactly those.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        // Every requested permission is marked denied.
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The requester's own requestCode is passed so that the splash treats this as the answer
        // to its request.
        splash.onRequestPermissionsResult(tv.garvoza.professional.utils.PermissionRequester.requestCode, asked, refused);
        assertTrue(splash.isFinishing());
    }
}
