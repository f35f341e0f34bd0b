package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        System.setProperty("weibo.stub.uid", "1000000001");
        AppTestSupport.grantPermissions();
        LoginManager.setToken(null);
    }

    @Test
    public void splashLoginHomeLogout() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        ActivityController<LoginActivity> login = AppTestSupport.follow(splash.get(), LoginActivity.class);
        login.get().findViewById(R.id.login_button).performClick();
        AppTestSupport.waitUntil("home", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        ActivityController<SlidingMenuHomeActivity> home = AppTestSupport.follow(login.get(), SlidingMenuHomeActivity.class);
        assertNotNull(home.get());
        assertEquals("10001", WeiboLiveApplication.instance.getAccount().getMemberid());
    }
}
