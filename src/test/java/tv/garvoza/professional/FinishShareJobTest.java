/*
 * Drives the finish screen shown after a broadcast ends, checking what it displays, how its share
 * dialog behaves and where it leads afterwards. setUp signs an account in, installs the Weibo,
 * WeChat and QQ packages and clears ShareSDK.lastPlatform, so each test can tell whether a share
 * was sent. finishScreen then builds the group the control room would hand over: two backend
 * members, a served PNG cover, the edited image file and the parsed share texts. It passes that
 * group with a stop answer to PlayFinishActivity.show and returns the activity that call started.
 * The tests cover the shown stats and member strip, a successful WeChat share, a greyed channel
 * for an uninstalled app, a failing Weibo share, and the close and Back routes home.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.PlayFinishActivity;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.utils.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class FinishShareJobTest {
    /**
     * JSON template for the start-living response; String.format puts the test's Weibo text into
     * the weibo field. shareErrorReachesTheListener passes an empty string here and expects the
     * failure toast, while the other tests pass non-empty text.
     */
    private static final String SHARE_TEXTS = "{\"share_txt\":{\"view_url\":\"http://live.example/v/7\","
            + "\"weibo\":\"%s\",\"weixin_friend\":\"导播老王的直播\",\"weixin_friend_content\":\"快来看\","
            + "\"weixin_room\":\"朋友圈标题\",\"weixin_room_content\":\"朋友圈内容\",\"qq_friend\":\"QQ标题\","
            + "\"qq_friend_content\":\"QQ内容\",\"qq_room\":\"空间标题\",\"qq_room_content\":\"空间内容\"}}";

    /**
     * Kept so a test can uninstall one of the sharing apps before the finish screen opens.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signIn("1000000001");
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        AppTestSupport.install("com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq");
        // lastPlatform is static and outlives a test, so it is reset here; it stays null unless a
        // share call is made, which channelOfMissingAppIsGreyedAndSendsNothing relies on.
        ShareSDK.lastPlatform = null;
    }

    /** Starts the finish screen with the group and stop answer the control room hands it. */
    private PlayFinishActivity finishScreen(String weiboText) throws Exception {
        // A blank 64×48 RGB image is encoded to PNG once; the same bytes become both the edited
        // image file and the cover the backend serves.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        File edited = File.createTempFile("edit", ".png");
        Files.write(edited.toPath(), png.toByteArray());
        ArrayList<User> members = new ArrayList<>();
        // Each member is read from the backend's state and converted through its JSON form into a
        // User, the shape the finish screen receives.
        for (String id : new String[]{"20001", "20002"}) {
            members.add(JsonUtils.fromJsonString(AppTestSupport.backend().state.member(id).toString(), User.class));
        }
        // The served URL is used both as the account avatar and as the group cover, so the
        // director's head image and the blurred background load from one file.
        String cover = AppTestSupport.backend().http.serveFile("cover.png", png.toByteArray());
        WeiboLiveApplication.instance.getAccount().avatar = cover;
        Group group = new Group("7", members, "周末夜聊", cover);
        group.setEditImagePath(edited.getPath());
        group.saveStartLivingResp(JsonUtils.fromJsonString(String.format(SHARE_TEXTS, weiboText),
                ControlRoomBean.PStartLiving.PStartLivingData.class));
        // The stop answer supplies the total time and peak online count that the screen shows in
        // time_text and count_text.
        ControlRoomBean.PStopLiving stop = JsonUtils.fromJsonString(
                "{\"result\":1,\"data\":{\"totaltime\":\"01:02:03\",\"max_online\":\"128\"}}", ControlRoomBean.PStopLiving.class);
        // A plain, set-up Activity plays the caller, since show needs a context to start the
        // finish screen from.
        Activity controlRoom = Robolectric.buildActivity(Activity.class).setup().get();
        PlayFinishActivity.show(controlRoom, group, stop);
        return AppTestSupport.follow(controlRoom, PlayFinishActivity.class).get();
    }

    @Test
    public void finishScreenSharesToWechatThenGoesHome() throws Exception {
        PlayFinishActivity finish = finishScreen("微博文字");
        assertEquals("周末夜聊", ((TextView) finish.findViewById(R.id.title_text)).getText().toString());
        assertEquals("01:02:03", ((TextView) finish.findViewById(R.id.time_text)).getText().toString());
        assertEquals("128", ((TextView) finish.findViewById(R.id.count_text)).getText().toString());
        LinearLayout people = finish.findViewById(R.id.peoples_layout);
        // Two members plus one more head make three children; only the first head shows the
        // daobo_image marker, and the second hides it.
        assertEquals(3, people.getChildCount());
        assertEquals(View.VISIBLE, people.getChildAt(0).findViewById(R.id.daobo_image).getVisibility());
        assertEquals(View.GONE, people.getChildAt(1).findViewById(R.id.daobo_image).getVisibility());
        ImageView background = finish.findViewById(R.id.bg_image);
        ImageView director = people.getChildAt(0).findViewById(R.id.user_head);
        // The images load asynchronously, so the test waits until the background has a drawable
        // and the first head's drawable no longer comes from the logo placeholder resource.
        AppTestSupport.waitUntil("the blurred cover and the director's avatar", () -> background.getDrawable() != null
                && director.getDrawable() != null && shadowOf(director.getDrawable()).getCreatedFromResId() != R.mipmap.logo);

        // Tapping the share area opens the channel dialog, which is then taken as the latest
        // dialog.
        finish.findViewById(R.id.share_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.weixin_layout).performClick();
        // The title, text and URL come from the weixin_friend entries and view_url in SHARE_TEXTS;
        // the share type is asserted as the value 6.
        assertEquals("Wechat", ShareSDK.lastPlatform.getName());
        assertEquals("导播老王的直播", ShareSDK.lastParams.getTitle());
        assertEquals("快来看", ShareSDK.lastParams.getText());
        assertEquals("http://live.example/v/7", ShareSDK.lastParams.getUrl());
        assertEquals(6, ShareSDK.lastParams.getShareType());
        // On success the dialog closes once the share's answer arrives, and only then is the
        // success toast checked.
        AppTestSupport.waitUntil("the share's answer", () -> !dialog.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Closing starts the home activity rather than simply finishing.
        finish.findViewById(R.id.close_img).performClick();
        ComponentName home = shadowOf(finish).getNextStartedActivity().getComponent();
        assertEquals(SlidingMenuHomeActivity.class.getName(), home.getClassName());
        // the home is singleTask: returning to it clears the finish screen above it
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, finish.getPackageManager().getActivityInfo(home, 0).launchMode);
    }

    @Test
    public void channelOfMissingAppIsGreyedAndSendsNothing() throws Exception {
        // The QQ package is removed before the screen opens, so the dialog draws the grey QQ icon
        // while Weibo, still installed, keeps its coloured one.
        packages.removePackage("com.tencent.mobileqq");
        finishScreen("微博文字").findViewById(R.id.share_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qq = dialog.findViewById(R.id.qq_image);
        assertEquals(R.mipmap.sns_qq_gray, shadowOf(qq.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.sns_weibo, shadowOf(((ImageView) dialog.findViewById(R.id.weibo_image)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.qq_layout).performClick();
        // A tap on the greyed channel sends nothing, so lastPlatform keeps the null set in setUp.
        assertNull(ShareSDK.lastPlatform);
    }

    @Test
    public void shareErrorReachesTheListener() throws Exception {
        // An empty Weibo text makes the Weibo share fail.
        finishScreen("").findViewById(R.id.share_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.weibo_layout).performClick();
        AppTestSupport.waitUntil("the share's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Unlike the WeChat success path, a failed share leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backGoesHome() throws Exception {
        PlayFinishActivity finish = finishScreen("微博文字");
        // The Back key is delivered straight to onKeyDown, and it too must start the home
        // activity.
        finish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SlidingMenuHomeActivity.class.getName(),
                shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }
}
