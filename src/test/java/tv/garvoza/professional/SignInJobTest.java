/*
 * Robolectric tests of signing in and out. They follow splash to login to home, check the Weibo
 * sign-in's loading dialog when the token is invalid and when registration has to run, check the
 * descending order of the database's ordered queries, and check that home keeps its loading dialog
 * open while a delayed auto-login is still unanswered. setUp resets the backend and registers
 * AccountApi on it, clears the current account and the token, and sets the weibo.stub.uid
 * property. State shared between steps lives in WeiboLiveApplication.instance, PrefsUtils,
 * LoginManager and system properties.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.makeramen.roundedimageview.RoundedDrawable;

import standin.backend.AccountApi;
import standin.backend.HttpApi;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.model.database.base.BaseProvide;
import tv.garvoza.professional.model.database.provide.UserProvide;
import tv.garvoza.professional.ui.activity.FeedBackActivity;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;
import tv.garvoza.professional.ui.view.avatar.RoundedImageView;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;
import tv.garvoza.professional.utils.AccountHelper;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        new AccountApi(AppTestSupport.backend.state).register(AppTestSupport.backend.http);
        // With no current account stored, the splash leads to the login screen.
        PrefsUtils.putString("current_account", "");
        System.setProperty("weibo.stub.uid", "1000000001");
        AppTestSupport.grantPermissions();
        // Clearing the token keeps a session from an earlier test from skipping the login.
        LoginManager.setToken(null);
    }

    @Test
    public void splashLoginHomeLogout() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash waits on the looper clock, so 3 seconds are idled before it starts the login
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        ActivityController<LoginActivity> login = AppTestSupport.follow(splash.get(), LoginActivity.class);

        login.get().findViewById(R.id.login_button).performClick();
        // The login answer arrives off the main thread, so the test waits until the next activity
        // has been started.
        AppTestSupport.waitUntil("home", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        SlidingMenuHomeActivity home = AppTestSupport.follow(login.get(), SlidingMenuHomeActivity.class).get();
        assertEquals("10001", WeiboLiveApplication.instance.getAccount().getMemberid());

        // the GIF ends, the fans are fetched and saved, the side menu shows the account
        AppTestSupport.waitUntil("fans saved", () -> UserProvide.getInstance().getAllBeans(home).size() == 20);
        assertEquals("导播老王", ((TextView) home.findViewById(R.id.user_nickname)).getText().toString());
        // the account's avatar (48 px, the default head is 96) replaces the default head and its blur
        RoundedImageView avatar = (RoundedImageView) home.findViewById(R.id.avatar_image);
        AppTestSupport.waitUntil("avatar", () -> ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == 48);
        // The blurred background is made from the same 48 px avatar, not from the 96 px default
        // head.
        assertEquals(48, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.bg_image)).getDrawable()).getBitmap().getWidth());
        Dialog firstLaunch = ShadowDialog.getLatestDialog();
        assertTrue(firstLaunch.isShowing());
        // The neutral button closes the first-launch dialog and clears the first-launch flag.
        firstLaunch.findViewById(R.id.neutral_btn).performClick();
        assertFalse(LoginManager.isFirstLaunch());

        // side menu: feedback is sent to the backend and the screen closes
        home.findViewById(R.id.feedback_layout).performClick();
        FeedBackActivity feedback = AppTestSupport.follow(home, FeedBackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("画面很清楚");
        feedback.findViewById(R.id.feedback_send).performClick();
        AppTestSupport.waitUntil("feedback sent", feedback::isFinishing);

        // side menu: logout through the choose dialog goes back to the splash without an account
        home.findViewById(R.id.logout_layout).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 1 of the choose dialog is the logout choice.
        shadowOf(choices).performItemClick(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("tv.garvoza.professional.actionnoaccount", next.getAction());
        assertNull(WeiboLiveApplication.instance.getAccount());
        assertFalse(LoginManager.isLoggedIn());
    }

    @Test
    public void theWeiboLoadingEndsWithTheSignIn() throws Exception {
        Intent auth = new Intent("tv.garvoza.professional.LoginActivity.ACTIONWEIBOAUTH");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auth).setup().get();
        // a token that is not a valid session: the loading closes at once
        System.setProperty("weibo.stub.expiresIn", "0");
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("weibo.stub.expiresIn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 4000: the loading stays until the registration has signed the new account in
        System.setProperty("weibo.stub.uid", "2000000005");
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time while the dialog shows, sleeping 10 ms whenever the
        // looper is idle so background replies can post; the loop gives up after 15 seconds of
        // wall time.
        for (long end = System.currentTimeMillis() + 15000; loading.isShowing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
        assertNotNull(WeiboLiveApplication.instance.getAccount());
        // signed out once the account is stored, so the splash above starts without it
        AppTestSupport.waitUntil("the account stored", () -> AccountHelper.getCurrentAccount() != null);
        LoginManager.logout(login);
    }

    @Test
    public void orderedQueriesSortByTheColumn() {
        // Three users named a, b and c share the avatar 7; sorting by nickname with false gives
        // descending order, so c comes first in each query.
        BaseProvide.currentUser = "1";
        for (String name : new String[]{"a", "b", "c"}) {
            User user = new User();
            user.setId(name);
            user.nickname = name;
            user.avatar = "7";
            UserProvide.getInstance().addBean(RuntimeEnvironment.getApplication(), user);
        }
        BaseProvide db = BaseProvide.getInstance();
        assertEquals("c", db.getOrderBeans(User.class, RuntimeEnvironment.getApplication(), "nickname", false).get(0).nickname);
        assertEquals("c", db.getBeansByAttribute(User.class, RuntimeEnvironment.getApplication(), "avatar", "7", "nickname", false).get(0).nickname);
        // This query gets the attribute value as the int 7 rather than the string, and must still
        // match the rows stored with 7.
        assertEquals("c", db.getOrderBeansByAttribute(User.class, RuntimeEnvironment.getApplication(), "avatar", 7, "nickname", false).get(0).nickname);
    }

    @Test
    public void homeWaitsWithItsLoadingDialogForALateAutoLogin() throws Exception {
        AppTestSupport.signIn("1000000001");
        CompletableFuture<Void> answer = new CompletableFuture<>();
        // The register handler blocks until the future completes, then answers 4003, so the login
        // stays unanswered while the dialog is checked.
        AppTestSupport.backend.http.on("yidaobo/api/register", call -> {
            answer.join();
            return HttpApi.reply(4003, "请重新登录", null);
        });
        Intent auto = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuHomeActivity.class)
                .setAction(SlidingMenuHomeActivity.ACTION_DO_AUTOLOGIN);
        Robolectric.buildActivity(SlidingMenuHomeActivity.class, auto).setup();
        // the intro animation ends before the login answers
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Dialog waiting = ShadowDialog.getLatestDialog();
        try {
            assertTrue(waiting instanceof LoadingDialog && waiting.isShowing());
        } finally {
            // Completing in finally releases the blocked backend handler even when the assertion
            // fails.
            answer.complete(null);
        }
        AppTestSupport.waitUntil("the login answered", () -> !waiting.isShowing());
    }
}
