/*
 * Walks the whole app once under Robolectric as a scripted user. Each screen is reached through
 * the intents the app itself starts, so a step only works if the step before left the expected
 * activity or dialog behind. show is the common output step: it idles the main looper, prints the
 * visible texts and saves a PNG numbered by the shots counter, so file names keep the visit order.
 * drag, end and picture supply a finger gesture, an activity teardown and a gallery image.
 * AppTestSupport supplies the backend, the waits and the following of started activities.
 */
package tv.garvoza.professional;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import tv.garvoza.professional.model.database.provide.UserProvide;
import tv.garvoza.professional.ui.activity.PlayFinishActivity;
import tv.garvoza.professional.ui.activity.PlayHistoryActivity;
import tv.garvoza.professional.ui.activity.PlayHistoryListActivity;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView;
import tv.garvoza.professional.ui.activity.info.SearchFollowsActivity;
import tv.garvoza.professional.ui.activity.info.WriteInformationActivity;
import tv.garvoza.professional.ui.activity.info.picselect.ImageProcessingActivity;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.activity.welcome.SplashActivity;

/**
 * The host's part, and no more: starts the backend stand-in and the app's launcher under
 * Robolectric, grants what the app asks, follows the app's own flow (the Weibo stand-in signs in
 * the account that -Dweibo.stub.uid names) and prints each screen reached with its visible texts,
 * saving a screenshot of each under target/screens: sign-in, the play history, a new group, its
 * control room, the finish screen and its share, logout. The host hands back the gallery's picture,
 * binds the room's service and gives the players their surfaces. The screen is a phone's, tall
 * enough for the finish screen's row of members. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Counts screenshots over the run; prefixing each file name with it keeps the files in visit
     * order.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        AppTestSupport.backend();
        System.out.println("backend stand-in: " + AppTestSupport.backend.http.baseUrl());
        AppTestSupport.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash.getWindow().getDecorView(), "Splash");
        // Advances three seconds of main-looper time, so whatever the splash schedules has run and
        // peekNextStartedActivity has an intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // The next activity is whichever class the splash's intent names: LoginActivity is handled
        // just below, and anything else must be SlidingMenuHomeActivity for the cast further down.
        Activity next = AppTestSupport.follow(splash, Class.forName(shadowOf(splash).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class)).get();
        if (next instanceof LoginActivity) {
            show(next.getWindow().getDecorView(), "Login");
            next.findViewById(R.id.login_button).performClick();
            // A separate variable, because next is reassigned and the lambda needs an effectively
            // final one.
            Activity login = next;
            AppTestSupport.waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
            next = AppTestSupport.follow(login, SlidingMenuHomeActivity.class).get();
        }
        SlidingMenuHomeActivity home = (SlidingMenuHomeActivity) next;
        TextView nickname = (TextView) home.findViewById(R.id.user_nickname);
        // The nickname stays empty until the side menu has been filled with the signed-in user's
        // data.
        AppTestSupport.waitUntil("the side menu", () -> nickname.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("fans saved: " + UserProvide.getInstance().getAllBeans(home).size());
        // The dialog is handled only when one exists and is showing, so a run without it goes
        // straight on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(dialog.getWindow().getDecorView(), "Home: first-launch dialog");
            dialog.findViewById(R.id.neutral_btn).performClick();
        }
        show(home.getWindow().getDecorView(), "Home");
        home.findViewById(R.id.sliding_setting_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        show(home.getWindow().getDecorView(), "Home: side menu");

        // Play history: the first page, a finger up the list to the next, one row deleted, one played back.
        home.findViewById(R.id.play_history_layout).performClick();
        ActivityController<PlayHistoryListActivity> history = AppTestSupport.follow(home, PlayHistoryListActivity.class);
        ListView rows = history.get().findViewById(R.id.listview);
        AppTestSupport.waitUntil("the first page", () -> rows.getChildCount() > 1);
        show(history.get().getWindow().getDecorView(), "Play history");
        int firstPage = rows.getCount();
        // Dragging up three list heights pulls in the next page; firstPage is taken beforehand so
        // the wait can tell that the count grew.
        drag(rows, -3 * rows.getHeight());
        AppTestSupport.waitUntil("the next page", () -> rows.getCount() > firstPage);
        show(history.get().getWindow().getDecorView(), "Play history: next page");
        // Pressed before the delete and again after it, bracketing the row deletion.
        history.get().findViewById(R.id.right_text).performClick();
        int listed = rows.getCount();
        rows.getChildAt(0).findViewById(R.id.delete_img).performClick();
        AppTestSupport.waitUntil("the row deleted", () -> rows.getCount() == listed - 1);
        show(history.get().getWindow().getDecorView(), "Play history: one deleted");
        history.get().findViewById(R.id.right_text).performClick();
        // The device's player: each video runs a minute.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(60000, 0);
        video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Every data source gets the same one-minute video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> video);
        // The first visible position rather than 0, since the drag scrolled the top rows away.
        shadowOf(rows).performItemClick(rows.getFirstVisiblePosition());
        ActivityController<PlayHistoryActivity> player = AppTestSupport.follow(history.get(), PlayHistoryActivity.class);
        TextView played = player.get().findViewById(R.id.current_time);
        // The clock leaving 00:00:00 shows that playback time advanced.
        AppTestSupport.waitUntil("the playback", () -> !"00:00:00".equals(played.getText().toString()));
        show(player.get().getWindow().getDecorView(), "Play history: playback");
        player.get().findViewById(R.id.control_img).performClick();
        show(player.get().getWindow().getDecorView(), "Play history: playback paused");
        player.get().findViewById(R.id.close_img).performClick();
        // close_img makes the activity finish itself, and end then drives its remaining lifecycle
        // through the controller.
        end(player);
        history.get().findViewById(R.id.back_img).performClick();
        end(history);
        home.findViewById(R.id.sliding_setting_img).performClick();
        show(home.getWindow().getDecorView(), "Home");

        // New group: two fans picked, a third searched, a title, a cover handed back by the picker and cropped.
        Robolectric.setupContentProvider(NewGroupJobTest.MediaRows.class, "media");
        home.findViewById(R.id.search_follow_button).performClick();
        SearchFollowsActivity search = AppTestSupport.follow(home, SearchFollowsActivity.class).get();
        NewGroupJobTest.pick(search, "小鹿");
        NewGroupJobTest.pick(search, "阿杰");
        NewGroupJobTest.search(search, "20003");
        ListView found = search.findViewById(R.id.search_listview);
        AppTestSupport.waitUntil("the search result", () -> found.getChildCount() > 0);
        show(search.getWindow().getDecorView(), "New group: two picked, one searched");
        // The first search result becomes the third pick.
        shadowOf(found).performItemClick(0);
        search.findViewById(R.id.next_tv).performClick();
        WriteInformationActivity write = AppTestSupport.follow(search, WriteInformationActivity.class).get();
        ((EditText) write.findViewById(R.id.title_et)).setText("周末三人行");
        show(write.getWindow().getDecorView(), "New group: title");
        write.findViewById(R.id.live_pic).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        show(source.getWindow().getDecorView(), "New group: cover from");
        // Item 1 of the source dialog starts a request for a picture, which is answered by hand
        // with a file uri to the generated photo.
        shadowOf((ListView) source.findViewById(R.id.listview)).performItemClick(1);
        IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The picked photo leads to a crop request, so the host builds ImageProcessingActivity
        // from that request's intent itself.
        IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
        ActivityController<ImageProcessingActivity> clip = Robolectric.buildActivity(ImageProcessingActivity.class, crop.intent).setup();
        // Lets main-thread work queued during setup run before the crop screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        show(clip.get().getWindow().getDecorView(), "New group: crop");
        clip.get().findViewById(R.id.select_tv).performClick();
        // The crop activity's own result code and intent are handed back to write as the answer to
        // the crop request.
        shadowOf(write).receiveResult(crop.intent, shadowOf(clip.get()).getResultCode(), shadowOf(clip.get()).getResultIntent());
        end(clip);
        show(write.getWindow().getDecorView(), "New group: title and cover");
        // Clears earlier starts so the wait below sees only the activity the confirm click starts.
        shadowOf(write).clearNextStartedActivities();
        // Bound before confirming, so the control room finds its service as soon as it starts.
        AppTestSupport.bindHeartBeatService();
        write.findViewById(R.id.confirm_tv).performClick();
        AppTestSupport.waitUntil("the control room", () -> shadowOf(write).peekNextStartedActivity() != null);

        // Control room: the streamers agree; live, switch the main picture, remove one, a quick message, stop.
        ActivityController<ControlRoomActivity> room = AppTestSupport.follow(write, ControlRoomActivity.class);
        View roomView = room.get().getWindow().getDecorView();
        DirectorView director = room.get().findViewById(R.id.director_view);
        // The players need surfaces before any streamer can show a picture.
        AppTestSupport.giveSurfaces(director);
        // Three streamers: the two picked fans plus the searched one.
        AppTestSupport.waitUntil("three streamers on", () -> director.getLivingActors().size() == 3);
        AppTestSupport.waitUntil("the start button", () -> room.get().findViewById(R.id.start_living_btn).isEnabled());
        show(roomView, "Control room");
        room.get().findViewById(R.id.start_living_btn).performClick();
        AppTestSupport.waitUntil("the live", () -> room.get().findViewById(R.id.start_living_btn).getVisibility() != View.VISIBLE);
        show(roomView, "Control room: live");
        // A tile is selected first, and its switch button is clicked after that.
        AppTestSupport.tile(director, "20002").performClick();
        AppTestSupport.tile(director, "20002").findViewById(R.id.switch_actor).performClick();
        // The switched streamer's tile reaching number 0 is taken as the sign that it holds the
        // main picture.
        AppTestSupport.waitUntil("the main picture switched", () -> AppTestSupport.tile(director, "20002").getData().getNumber() == 0);
        show(roomView, "Control room: main picture switched");
        AppTestSupport.tile(director, "20001").performClick();
        AppTestSupport.tile(director, "20001").findViewById(R.id.remove_actor).performClick();
        // tile returns null once no tile shows that member.
        AppTestSupport.waitUntil("one removed", () -> AppTestSupport.tile(director, "20001") == null);
        show(roomView, "Control room: one removed");
        room.get().findViewById(R.id.quick_msg_btn).performClick();
        show(roomView, "Control room: quick messages");
        ListView said = room.get().findViewById(R.id.chat_msg_view).findViewById(R.id.listview);
        // The message count is taken before sending, so the wait can see it grow.
        int before = said.getAdapter().getCount();
        ListView quick = room.get().findViewById(R.id.quick_msg_view).findViewById(R.id.listview);
        quick.getChildAt(0).findViewById(R.id.textview).performClick();
        AppTestSupport.waitUntil("the message sent", () -> said.getAdapter().getCount() > before);
        show(roomView, "Control room: message sent");
        room.get().findViewById(R.id.stop_living_btn).performClick();
        AppTestSupport.waitUntil("the finish screen", () -> shadowOf(room.get()).peekNextStartedActivity() != null);

        // Finish: the figures, the share panel with no app installed, then with Weibo, WeChat and QQ
        // installed, a share to WeChat through the ShareSDK stand-in, close.
        ActivityController<PlayFinishActivity> finish = AppTestSupport.follow(room.get(), PlayFinishActivity.class);
        // The room is ended only after the finish screen has been followed from it.
        end(room);
        ImageView blurred = finish.get().findViewById(R.id.bg_image);
        // The background image is set asynchronously, so the screenshot waits for it.
        AppTestSupport.waitUntil("the cover", () -> blurred.getDrawable() != null);
        show(finish.get().getWindow().getDecorView(), "Finish");
        finish.get().findViewById(R.id.share_layout).performClick();
        show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finish: share, no app installed");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
        // Installing these packages makes the next share panel offer those targets.
        AppTestSupport.install("com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq");
        finish.get().findViewById(R.id.share_layout).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        show(share.getWindow().getDecorView(), "Finish: share");
        share.findViewById(R.id.weixin_layout).performClick();
        // The dialog closing marks that the share's answer came back.
        AppTestSupport.waitUntil("the share's answer", () -> !share.isShowing());
        Platform.ShareParams sent = ShareSDK.lastParams;
        System.out.println("ShareSDK stand-in sent to " + ShareSDK.lastPlatform.getName() + ": " + sent.getTitle() + " / "
                + sent.getText() + " / " + sent.getUrl() + "; toast: " + ShadowToast.getTextOfLatestToast());
        finish.get().findViewById(R.id.close_img).performClick();
        // the home screen is singleTask: the host brings the existing one back to the front
        Intent again = shadowOf(finish.get()).getNextStartedActivity();
        System.out.println("finish closed, back to " + again.getComponent().getShortClassName());
        end(finish);
        show(home.getWindow().getDecorView(), "Home again");
        home.findViewById(R.id.sliding_setting_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        show(home.getWindow().getDecorView(), "Home again: side menu");

        home.findViewById(R.id.logout_layout).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        show(choose.getWindow().getDecorView(), "Logout dialog");
        // Item 1 of the logout dialog leads back to the splash.
        shadowOf((ListView) choose.findViewById(R.id.listview)).performItemClick(1);
        SplashActivity back = AppTestSupport.follow(home, SplashActivity.class).get();
        show(back.getWindow().getDecorView(), "Splash (" + back.getIntent().getAction() + ")");
        AppTestSupport.backend.close();
    }

    /** A finger drawn up (negative dy) or down the view, slowly, then lifted. */
    private static void drag(View view, int dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts one pixel inside the edge the finger moves away from: the bottom row for an
        // upward drag, the top row for a downward one.
        float y = dy < 0 ? view.getHeight() - 1 : 1;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 50 ms apart split dy evenly; dy -1500 gives steps of -75 px each.
        for (int step = 1; step <= 20; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * step, MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
        }
        // The finger lifts at y + dy, 1100 ms after the down event, and the looper then idles a
        // second so any scroll and load can finish.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The host ends an activity that finished itself. */
    private static void end(ActivityController<?> activity) {
        // Runs pause, stop and destroy on the controller in lifecycle order.
        activity.pause().stop().destroy();
    }

    /** A photo in the device's gallery. */
    private static File picture() throws Exception {
        // A 480×320 blue image with a yellow circle gives the crop screen a visible, non-uniform
        // picture.
        Bitmap photo = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 110, 170));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(250, 200, 60));
        canvas.drawCircle(300, 120, 70, paint);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void show(View root, String screen) throws Exception {
        // Idles first, so posted updates appear in both the text dump and the picture.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + screen + ": " + texts);
        // A view not yet laid out reports a size of 0, and createBitmap rejects 0, so 1 is the
        // floor.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Runs of non-letters collapse to one underscore, so "Home: side menu" saved as the
        // seventh shot becomes 07-Home_side_menu.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.replaceAll("[^A-Za-z]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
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
