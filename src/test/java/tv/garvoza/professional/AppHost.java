package tv.garvoza.professional;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tv.garvoza.professional.model.database.provide.UserProvide;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;

/**
 * The host's part, and no more: starts the backend stand-in and the app's launcher under
 * Robolectric, grants what the app asks, follows the app's own flow (the Weibo stand-in signs in
 * the account that -Dweibo.stub.uid names) and prints each screen reached with its visible texts,
 * saving a screenshot of each under target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private int shots;

    @Test
    public void run() throws Exception {
        AppTestSupport.backend();
        System.out.println("backend stand-in: " + AppTestSupport.backend.http.baseUrl());
        AppTestSupport.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash.getWindow().getDecorView(), "Splash");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        Activity next = AppTestSupport.follow(splash, Class.forName(shadowOf(splash).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class)).get();
        if (next instanceof LoginActivity) {
            show(next.getWindow().getDecorView(), "Login");
            next.findViewById(R.id.login_button).performClick();
            Activity login = next;
            AppTestSupport.waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
            next = AppTestSupport.follow(login, SlidingMenuHomeActivity.class).get();
        }
        SlidingMenuHomeActivity home = (SlidingMenuHomeActivity) next;
        TextView nickname = (TextView) home.findViewById(R.id.user_nickname);
        AppTestSupport.waitUntil("the side menu", () -> nickname.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("fans saved: " + UserProvide.getInstance().getAllBeans(home).size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(dialog.getWindow().getDecorView(), "Home: first-launch dialog");
            dialog.findViewById(R.id.neutral_btn).performClick();
        }
        show(home.getWindow().getDecorView(), "Home");
        home.findViewById(R.id.sliding_setting_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        show(home.getWindow().getDecorView(), "Home: side menu");

        home.findViewById(R.id.logout_layout).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        show(choose.getWindow().getDecorView(), "Logout dialog");
        shadowOf((ListView) choose.findViewById(R.id.listview)).performItemClick(1);
        SplashActivity back = AppTestSupport.follow(home, SplashActivity.class).get();
        show(back.getWindow().getDecorView(), "Splash (" + back.getIntent().getAction() + ")");
        AppTestSupport.backend.close();
    }

    private void show(View root, String screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + screen + ": " + texts);
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.replaceAll("[^A-Za-z]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
