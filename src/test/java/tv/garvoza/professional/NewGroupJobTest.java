/*
 * Walks through making a live group and checks each step against the backend's recorded state. The
 * main test goes from the home screen to the follows search, picks three members, gives a title,
 * takes a cover through the picker and the crop screen, confirms and expects ControlRoomActivity
 * with a group whose name, cover and invite ids match the backend. Other tests check the crop
 * frame's geometry, cropping with no size or an unreadable file, the four-member limit, search
 * warnings, the required cover and title, that the last picked cover wins, and append mode
 * returning only new invitees. The helpers find a fan row by nickname, submit a search and read
 * the warning dialog. MediaRows, registered under the media store's authority, lets
 * cropped-picture URIs resolve back to file paths.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendState;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.info.SearchFollowsActivity;
import tv.garvoza.professional.ui.activity.info.WriteInformationActivity;
import tv.garvoza.professional.ui.activity.info.picselect.ImageProcessingActivity;
import tv.garvoza.professional.ui.activity.info.picselect.view.ClipRectView;
import tv.garvoza.professional.ui.activity.info.picselect.view.ClipView;
import tv.garvoza.professional.ui.view.refreshListview.PullToRefreshListView;
import tv.garvoza.professional.utils.bitmap.ProcessingBitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class NewGroupJobTest {
    @Before
    public void setUp() throws Exception {
        // Permissions are granted up front so that picking and cropping are not stopped by
        // permission requests.
        AppTestSupport.grantPermissions();
        AppTestSupport.signIn("1000000001");
    }

    @Test
    public void pickNameCropCreateAndEnterTheRoom() throws Exception {
        // The media store's authority is answered by MediaRows, so the cropped URI that comes back
        // to the write screen can be queried for its file path.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        ActivityController<SlidingMenuHomeActivity> home = Robolectric.buildActivity(SlidingMenuHomeActivity.class).setup();
        home.get().findViewById(R.id.search_follow_button).performClick();
        SearchFollowsActivity search = AppTestSupport.follow(home.get(), SearchFollowsActivity.class).get();
        // Two members are picked from the fans list, and the third is found by ID search.
        pick(search, "小鹿");
        pick(search, "阿杰");
        search(search, "20003");
        ListView results = search.findViewById(R.id.search_listview);
        AppTestSupport.waitUntil("the search result", () -> results.getAdapter().getCount() == 1);
        // Tapping the only search result adds that user as the third member.
        results.performItemClick(null, 0, 0);
        search.findViewById(R.id.next_tv).performClick();

        WriteInformationActivity write = AppTestSupport.follow(search, WriteInformationActivity.class).get();
        ((EditText) write.findViewById(R.id.title_et)).setText("周末三人行");
        write.findViewById(R.id.live_pic).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        IntentForResult picker = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(write).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, 300))));

        IntentForResult crop = shadowOf(write).getNextStartedActivityForResult();
        // The crop screen is built from the very intent the write screen started for result, so it
        // receives the picked URI.
        ImageProcessingActivity clip = Robolectric.buildActivity(ImageProcessingActivity.class, crop.intent).setup().get();
        // The main looper is advanced 300 ms so that delayed loading and layout work runs before
        // the select tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        clip.findViewById(R.id.select_tv).performClick();
        // The crop screen answers with result code 6, which is passed back to the write screen
        // unchanged.
        assertEquals(6, shadowOf(clip).getResultCode());
        shadowOf(write).receiveResult(crop.intent, 6, shadowOf(clip).getResultIntent());
        // Earlier starts are cleared so that the next started activity is the one the confirm
        // leads to.
        shadowOf(write).clearNextStartedActivities();
        write.findViewById(R.id.confirm_tv).performClick();

        AppTestSupport.waitUntil("the control room", () -> shadowOf(write).peekNextStartedActivity() != null);
        Intent room = shadowOf(write).getNextStartedActivity();
        assertEquals(ControlRoomActivity.class.getName(), room.getComponent().getClassName());
        Group group = (Group) room.getSerializableExtra("group");
        BackendState.Group made = AppTestSupport.backend.state.group(group.getGroupid());
        assertEquals("周末三人行", made.name);
        assertEquals(group.cover, made.cover);
        for (User user : group.getUserList()) {
            // Each user carried to the control room holds the invite id the backend recorded for
            // that member.
            assertEquals(made.inviteIds.get(user.memberid), user.inviteid);
        }
        assertEquals(Arrays.asList("20001", "20002", "20003"), ids(group.getUserList()));
        // The backend's invite ids keep the same order as the group's users.
        assertEquals(ids(group.getUserList()), new ArrayList<>(made.inviteIds.keySet()));
        // The cover is downloaded from the URL the backend stored; it is expected to be square
        // because the crop keeps 1:1 even from a 400×300 source.
        BufferedImage cover = ImageIO.read(new URL(made.cover));
        assertEquals(cover.getWidth(), cover.getHeight());
    }

    @Test
    @Config(qualifiers = "land")
    public void theCropFrameFollowsACornerAndStaysSquare() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageProcessingActivity.class)
                .putExtra("URI", Uri.fromFile(picture(400, 300)));
        ImageProcessingActivity clip = Robolectric.buildActivity(ImageProcessingActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        View screen = clip.getWindow().getDecorView();
        // The whole window is drawn once into an offscreen bitmap sized to it, so draw-time code
        // has run before the frame is queried.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ClipRectView frame = clip.findViewById(R.id.clip_frame);
        // Touches start at the top-left corner of the frame's area.
        int x = frame.getAreaPosition().x, y = frame.getAreaPosition().y;
        // The top-left corner in, back out while the frame stays on the picture, in again, let go.
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, MotionEvent.ACTION_MOVE, x + 40, y + 40);
        touch(frame, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        // With the corner pulled back to 10 px in, the area is 292 square.
        assertEquals(new Point(292, 292), frame.getAreaSize());
        touch(frame, MotionEvent.ACTION_MOVE, x + 40, y + 40);
        touch(frame, MotionEvent.ACTION_UP, x + 40, y + 40);
        // Out past the screen's edge: the crop keeps its 1:1.
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, MotionEvent.ACTION_MOVE, x - 20, y - 20);
        touch(frame, MotionEvent.ACTION_UP, x - 20, y - 20);
        // Dragging the corner 20 px out past the edge leaves a 320 square, still 1:1.
        assertEquals(new Point(320, 320), frame.getAreaSize());
    }

    /**
     * Builds one event with the same down time and event time and no meta state, and dispatches it
     * straight to the view.
     */
    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropOpensWithNoSizeOrAnUnreadablePicture() throws Exception {
        // no size given yet: the picture keeps its own
        Bitmap own = ProcessingBitmapHolder.getInstance().getBitmap(RuntimeEnvironment.getApplication(), null, Uri.fromFile(picture(40, 30)));
        // With a null size, the decoded bitmap keeps the file's own 40 px width.
        assertEquals(40, own.getWidth());
        // a missing file decodes to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent missing = new Intent().putExtra("URI", Uri.fromFile(new File("missing.png")));
        ImageProcessingActivity clip = Robolectric.buildActivity(ImageProcessingActivity.class, missing).setup().get();
        assertFalse(((ClipView) clip.findViewById(R.id.clip_view)).hasImage());
    }

    @Test
    public void atMostFourAreChosenAndATappedHeadLeavesTheStrip() throws Exception {
        // Five picks against a limit of four: the fifth raises the limit dialog and is not added.
        SearchFollowsActivity search = Robolectric.buildActivity(SearchFollowsActivity.class).setup().get();
        LinearLayout heads = search.findViewById(R.id.member_container);
        for (String name : new String[]{"小鹿", "阿杰", "糖糖", "大熊", "七七"}) {
            pick(search, name);
        }
        assertEquals("参与直播的用户已达上限", dialogText());
        // The strip holds one child besides the four chosen heads.
        assertEquals(1 + 4, heads.getChildCount());
        // Tapping the head at index 1, the first chosen member (20001), removes it; re-picking the
        // fifth fan then appends 20005, which gives 20002 to 20005 in that order.
        heads.getChildAt(1).findViewById(R.id.user_head).performClick();
        assertEquals(1 + 3, heads.getChildCount());
        pick(search, "七七");
        search.findViewById(R.id.next_tv).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(Arrays.asList("20002", "20003", "20004", "20005"), ids((List<User>) next.getSerializableExtra("LIVE_MEMBER")));
    }

    @Test
    public void searchTellsNotFoundFromNotAFan() throws Exception {
        SearchFollowsActivity search = Robolectric.buildActivity(SearchFollowsActivity.class).setup().get();
        TextView warn = search.findViewById(R.id.warn_des);
        // 99999 matches no member; 10001 exists but does not follow the account, so each search
        // gets its own warning.
        search(search, "99999");
        AppTestSupport.waitUntil("not found", () -> "未找到该主播，请确保ID正确".equals(warn.getText().toString()));
        search(search, "10001");
        AppTestSupport.waitUntil("not a fan", () -> "主播还不是你的粉丝，快让主播关注你吧".equals(warn.getText().toString()));
    }

    @Test
    public void aGroupNeedsACoverAndATitle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteInformationActivity.class)
                .putExtra("LIVE_MEMBER", new ArrayList<>(Arrays.asList(user("20001"))));
        WriteInformationActivity write = Robolectric.buildActivity(WriteInformationActivity.class, intent).setup().get();
        // Without a cover, confirming first reports the missing cover.
        write.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请添加直播封面", dialogText());
        // A new screen is built after the edit image path is set, so the cover is present and only
        // the title is missing.
        WeiboLiveApplication.instance.setEditImagePath(picture(300, 300).getPath());
        write = Robolectric.buildActivity(WriteInformationActivity.class, intent).setup().get();
        write.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请填写直播标题", dialogText());
        // A second is idled through to show that the failed confirm starts nothing later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void theCoverPickedLastIsTheOneUsed() throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteInformationActivity.class)
                .putExtra("LIVE_MEMBER", new ArrayList<>(Arrays.asList(user("20001"))));
        WriteInformationActivity write = Robolectric.buildActivity(WriteInformationActivity.class, intent).setup().get();
        write.findViewById(R.id.live_pic).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        IntentForResult picker = shadowOf(write).getNextStartedActivityForResult();
        shadowOf(write).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 300))));
        Intent crop = shadowOf(write).getNextStartedActivityForResult().intent;
        // the second cover is picked while the first one still uploads
        shadowOf(write).receiveResult(crop, 6, cropped(picture(300, 300)));
        shadowOf(write).receiveResult(crop, 6, cropped(picture(200, 200)));
        shadowOf(write).clearNextStartedActivities();
        ((EditText) write.findViewById(R.id.title_et)).setText("换了封面");
        write.findViewById(R.id.confirm_tv).performClick();
        AppTestSupport.waitUntil("the control room", () -> shadowOf(write).peekNextStartedActivity() != null);
        Group group = (Group) shadowOf(write).getNextStartedActivity().getSerializableExtra("group");
        assertEquals(200, ImageIO.read(new URL(AppTestSupport.backend.state.group(group.getGroupid()).cover)).getWidth());
        // nor is a second group made with the earlier cover
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void appendModeReturnsOnlyTheNewInvitees() throws Exception {
        BackendState state = AppTestSupport.backend.state;
        // A group owned by 10001 already exists with 20001 invited, and it is passed in as the
        // living group.
        BackendState.Group made = state.createGroup("10001", "老队伍", "cover");
        User live = user("20001");
        live.inviteid = state.invite(made, "20001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFollowsActivity.class)
                .setAction("intent_action_append")
                .putExtra("living_group", new Group(made.id, new ArrayList<>(Arrays.asList(live)), made.name, made.cover));
        ActivityController<SearchFollowsActivity> controller = Robolectric.buildActivity(SearchFollowsActivity.class, intent).setup();
        // The screen is recreated before picking, so the append action and group must survive
        // recreation.
        SearchFollowsActivity search = controller.recreate().get();
        for (String name : new String[]{"阿杰", "糖糖", "大熊"}) {
            pick(search, name);
        }
        search.findViewById(R.id.next_tv).performClick();
        // In append mode the next tap sends invites and finishes the screen with the result,
        // rather than starting another screen.
        AppTestSupport.waitUntil("the invite answer", search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        List<User> invited = (List<User>) shadowOf(search).getResultIntent().getSerializableExtra("living_members_result");
        // Only the three new invitees come back, each with its backend invite id.
        assertEquals(Arrays.asList("20002", "20003", "20004"), ids(invited));
        for (User user : invited) {
            assertEquals(made.inviteIds.get(user.memberid), user.inviteid);
        }
        // The backend keeps all four invites in invite order, the existing one first.
        assertEquals(Arrays.asList("20001", "20002", "20003", "20004"), new ArrayList<>(made.inviteIds.keySet()));
    }

    /** Taps the row of the fan (or past invitee) with this nickname, once the lists are loaded. */
    static void pick(SearchFollowsActivity search, String nickname) throws InterruptedException {
        // The fans list sits inside the pull-to-refresh wrapper as an ExpandableListView.
        PullToRefreshListView pull = search.findViewById(R.id.pull_listview);
        ExpandableListView list = (ExpandableListView) pull.getRefreshableView();
        // Loading is asynchronous; it counts as done when the last group header is the fans-list
        // title.
        AppTestSupport.waitUntil("the fans list", () -> list.getExpandableListAdapter().getGroupCount() > 0
                && "粉丝列表".equals(list.getExpandableListAdapter().getGroup(list.getExpandableListAdapter().getGroupCount() - 1)));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Every group is scanned, so a past invitee listed in an earlier group can be picked as
        // well as a fan.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (nickname.equals(((User) adapter.getChild(g, c)).nickname)) {
                    // The child's packed position is turned into a flat list position, which
                    // performItemClick expects.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        // Failing here shows which nickname was never listed.
        throw new AssertionError(nickname + " is not listed");
    }

    static void search(SearchFollowsActivity search, String key) {
        EditText box = search.findViewById(R.id.search_edittext);
        box.setText(key);
        // Only a key-down Enter is sent, which submits the text as the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String dialogText() {
        // Reads the message view of the most recent dialog, where the screens put their warnings.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warn_tv)).getText().toString();
    }

    static List<String> ids(List<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.memberid);
        }
        return ids;
    }

    static User user(String memberId) {
        User user = new User();
        user.memberid = memberId;
        // The nickname comes from the backend's member record so that pick can match it.
        user.nickname = AppTestSupport.backend.state.member(memberId).get("nickname").getAsString();
        return user;
    }

    /** The crop screen's answer: the cropped picture, kept in the media store. */
    static Intent cropped(File picture) {
        // The row's _data column holds the file path; the URI returned by the insert is what the
        // crop screen's answer carries under PIC_SELECT.
        ContentValues row = new ContentValues();
        row.put("_data", picture.getPath());
        return new Intent().putExtra("PIC_SELECT", RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** A picture file, as a gallery would hold one. */
    static File picture(int width, int height) throws Exception {
        // A black RGB PNG of the given size, written to the app's cache directory.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The device's media store: keeps the rows inserted into it and answers queries by row id. */
    public static class MediaRows extends ContentProvider {
        /**
         * Row ids are 1-based: the n-th insert is stored at index n−1.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // For example, the first insert returns the URI ending in /1, and rows.size() is then
            // 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The URI's id, less one, selects the row, so /1 reads the first inserted values.
            ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
            MatrixCursor.RowBuilder values = cursor.newRow();
            for (String column : projection) {
                // One cursor row is built with the requested columns in projection order, taken
                // from the stored values.
                values.add(row.get(column));
            }
            return cursor;
        }

        /**
         * The other operations do nothing: getType yields null, and delete and update report zero
         * rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
