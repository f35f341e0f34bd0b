/*
 * Robolectric tests of the play-history list and its player, run against the test backend with
 * HistoryApi registered before each test. The list tests open PlayHistoryListActivity, wait for
 * its first page, then scroll to the footer to make the activity load the next page, counting rows
 * without the footer. One test swaps the get_history_group route for failing handlers and
 * registers HistoryApi again to restore it. The player tests give ShadowMediaPlayer the media info
 * or exception for a URL before the player opens. The helpers idle the main looper by hand, so
 * posted callbacks and loaded covers land before each assertion.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.backend.HistoryApi;
import standin.backend.HttpApi;
import tv.garvoza.play.IjkVideoView;
import tv.garvoza.professional.ui.activity.PlayHistoryActivity;
import tv.garvoza.professional.ui.activity.PlayHistoryListActivity;
import tv.garvoza.professional.ui.view.avatar.RoundedImageView;

/** Play history: the list pages through the director's past lives, deletes them and plays one back. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryJobTest {
    /**
     * Runs before every test, so a test that overrides a backend route does not leave that route
     * for the next one.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.grantPermissions();
        AppTestSupport.signIn("1000000001");
        new HistoryApi(AppTestSupport.backend.state).register(AppTestSupport.backend.http);
    }

    @Test
    public void listLoadMoreDeleteAndPlay() throws Exception {
        PlayHistoryListActivity activity = openList();
        ListView list = activity.findViewById(R.id.listview);
        // The first page holds 10 rows; the second page adds 2 more, giving the 12 counted below.
        assertEquals(10, rows(activity));
        assertEquals("晨间瑜伽", text(list.getChildAt(0), R.id.name_text));
        assertEquals("橙子、豆豆、可乐、星星", text(list.getChildAt(0), R.id.member_text));
        // The duration is split across three text views, so they are joined as hh:mm:ss before
        // comparing.
        assertEquals("01:30:07", text(list.getChildAt(0), R.id.hour_text) + ":" + text(list.getChildAt(0), R.id.minute_text)
                + ":" + text(list.getChildAt(0), R.id.second_text));
        // the rows show their lives' seeded covers, served by the backend
        AppTestSupport.waitUntil("the covers", () -> coversShown(list));
        // Scrolling to the footer and settling there makes the activity fetch the next page,
        // growing the list from 10 to 12 rows.
        scrollToEnd(activity);
        AppTestSupport.waitUntil("the second page", () -> rows(activity) == 12);

        // Back at the top, child 1 is the second row once the layout has run, so the name read
        // below belongs to the row being deleted.
        list.setSelection(0);
        idle();
        // The right_text button toggles edit mode, and its label becomes 完成 while the delete
        // buttons are active.
        activity.findViewById(R.id.right_text).performClick();
        assertEquals("完成", text(activity.getWindow().getDecorView(), R.id.right_text));
        String deleted = text(list.getChildAt(1), R.id.name_text);
        list.getChildAt(1).findViewById(R.id.delete_img).performClick();
        // The delete goes through the backend, so the count falls from 12 to 11 and a different
        // row moves up to index 1.
        AppTestSupport.waitUntil("the row removed", () -> rows(activity) == 11);
        assertFalse(deleted.equals(text(list.getChildAt(1), R.id.name_text)));
        activity.findViewById(R.id.right_text).performClick();
        // A new list fetches again from the backend, so the deleted life must be gone from the
        // backend's state, not only from the adapter.
        PlayHistoryListActivity reopened = openList();
        ListView reopenedList = reopened.findViewById(R.id.listview);
        for (int i = 0; i < reopenedList.getChildCount(); i++) {
            assertFalse(deleted.equals(text(reopenedList.getChildAt(i), R.id.name_text)));
        }

        // The click goes through the original list, whose row 0 was not deleted, and starts the
        // player with a video_path extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        String url = started.getStringExtra("video_path");
        assertEquals(AppTestSupport.backend.http.baseUrl() + "files/history/9012.mp4", url);
        // 60000 ms of duration, so the total time reads 00:01:00; the rendering-start info at
        // offset 1 ms lets playback begin. The info is registered before the player opens because
        // the data source is matched by URL.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(60000, 0);
        video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), video);
        PlayHistoryActivity player = AppTestSupport.follow(activity, PlayHistoryActivity.class).get();
        AppTestSupport.waitUntil("the time texts following playback", () -> !"00:00:00".equals(text(player.getWindow().getDecorView(), R.id.current_time)));
        assertEquals("00:01:00", text(player.getWindow().getDecorView(), R.id.total_time));
        SeekBar seekBar = player.findViewById(R.id.progress);
        assertTrue(seekBar.isEnabled() && seekBar.getProgress() > 0);
        // control_img pauses playback, so 2 seconds of looper time later the position has not
        // moved.
        player.findViewById(R.id.control_img).performClick();
        IjkVideoView videoView = player.findViewById(R.id.play_video_view);
        int paused = videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(paused, videoView.getCurrentPosition());
        player.findViewById(R.id.close_img).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theLastPageStopsLoadingMore() throws Exception {
        PlayHistoryListActivity activity = openList();
        scrollToEnd(activity);
        AppTestSupport.waitUntil("the second page", () -> rows(activity) > 10);
        int all = rows(activity);
        scrollToEnd(activity);
        // On the last page the footer layout is hidden, and a further scroll adds no rows even
        // after 2 seconds.
        assertEquals(View.GONE, activity.findViewById(R.id.layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(all, rows(activity));
    }

    @Test
    public void aFailedPageIsRetriedAndItsFooterOpensNothing() throws Exception {
        PlayHistoryListActivity activity = openList();
        // A handler that throws makes the page fail, and the toast carries the exception's
        // message.
        AppTestSupport.backend.http.on("yidaobo/group_api/get_history_group", call -> {
            throw new IllegalStateException("服务暂不可用");
        });
        scrollToEnd(activity);
        AppTestSupport.waitUntil("the failure shown", () -> "服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = activity.findViewById(R.id.listview);
        // Scrolling one list height brings the footer into view, then its centre is tapped: the
        // footer is an item of the list, yet tapping it must start no activity.
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View footer = list.getChildAt(list.getChildCount() - 1);
        tap(list, footer.getLeft() + footer.getWidth() / 2, footer.getTop() + footer.getHeight() / 2);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // an answer without its data is a failed page too
        AppTestSupport.backend.http.on("yidaobo/group_api/get_history_group", call -> HttpApi.reply(500, "服务器忙", null));
        scrollToEnd(activity);
        AppTestSupport.waitUntil("the footer hidden", () -> activity.findViewById(R.id.layout).getVisibility() == View.GONE);

        // Registering HistoryApi again brings back the normal handler, so the next scroll to the
        // end loads the second page.
        new HistoryApi(AppTestSupport.backend.state).register(AppTestSupport.backend.http);
        scrollToEnd(activity);
        AppTestSupport.waitUntil("the second page on retry", () -> rows(activity) > 10);
    }

    @Test
    public void aBadVideoWarnsOrCloses() throws Exception {
        // An empty video_path shows a warning dialog instead of starting playback.
        Robolectric.buildActivity(PlayHistoryActivity.class, player("")).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("播放地址有误！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.warn_tv));

        String missing = AppTestSupport.backend.http.baseUrl() + "files/history/none.mp4";
        // The media player throws IOException for this URL, so the player toasts 播放失败 and
        // finishes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(missing)),
                new IOException("404"));
        ActivityController<PlayHistoryActivity> failed = Robolectric.buildActivity(PlayHistoryActivity.class, player(missing)).setup();
        idle();
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.get().isFinishing());
    }

    private static Intent player(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayHistoryActivity.class).putExtra("video_path", path);
    }

    /**
     * Waits until at least one row has arrived, then idles so the list lays out its children
     * before the caller reads them.
     */
    private static PlayHistoryListActivity openList() throws Exception {
        PlayHistoryListActivity activity = Robolectric.buildActivity(PlayHistoryListActivity.class).setup().get();
        AppTestSupport.waitUntil("the first page", () -> rows(activity) > 0);
        idle();
        return activity;
    }

    private static int rows(PlayHistoryListActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        // getCount includes the footer view, so it is subtracted to count only the history rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Scrolls to the footer and lets the list settle there, as a finger lifted at the end does. A
     * cover arriving after a layout lays the list out again, so the scroll is repeated until the
     * rows in view show their covers and the footer is in view.
     */
    private static void scrollToEnd(PlayHistoryListActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listview);
        AppTestSupport.waitUntil("the end in view", () -> {
            // Each attempt selects the last row again, because a cover loading late can lay the
            // list out and move it away from the end.
            list.setSelection(rows(activity) - 1);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return coversShown(list) && list.getLastVisiblePosition() == list.getCount() - 1;
        });
        // setSelection moves the list without a touch scroll, so the idle scroll state that starts
        // loading more is delivered to the activity by hand.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Whether each row in view shows a cover scaled to its 64 px, not the default picture (96 px). */
    private static boolean coversShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RoundedImageView cover = list.getChildAt(i).findViewById(R.id.image);
            // A child without an image view, such as the footer, is skipped; a row passes only if
            // its drawable is a RoundedDrawable built from a 64 px wide bitmap.
            if (cover != null && !(cover.getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) cover.getDrawable()).getSourceBitmap().getWidth() == 64)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A down and an up at the same point 50 ms apart form a tap; idling for 1 second runs whatever
     * click the up posted.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view has that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
