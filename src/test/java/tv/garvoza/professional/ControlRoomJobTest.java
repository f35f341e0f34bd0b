/*
 * Drives the control-room screen end to end under Robolectric against the shared local backend.
 * Each test signs in, waits until the chat client has logged in, opens the room on a freshly
 * created backend group, and then polls view state while the main looper is advanced. The helpers
 * invite members on the backend, find tiles by member id, read the chat message list and locate
 * the add button. Tests that want invites refused or left unanswered set the streamer.stub.refuse
 * or streamer.stub.delay system properties. setUp clears both properties and tearDown disconnects
 * the chat, so no test inherits the previous one's settings or chat session.
 */
package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendServer;
import standin.backend.BackendState;
import tv.garvoza.professional.ffmpeg.LiveVideoView;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.PlayFinishActivity;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.ui.activity.controlroom.ActorView;
import tv.garvoza.professional.ui.activity.controlroom.BlurFairy;
import tv.garvoza.professional.ui.activity.controlroom.ChainSDKHelper;
import tv.garvoza.professional.ui.activity.controlroom.ChatMsgView;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView;

@RunWith(RobolectricTestRunner.class)
public class ControlRoomJobTest {
    private BackendServer backend;
    /**
     * Set together with the three fields below by open(), so any helper that reads the room, its
     * director view or the group needs open() to have run first.
     */
    private BackendState.Group group;
    private ActivityController<ControlRoomActivity> roomController;
    private ControlRoomActivity room;
    private DirectorView director;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the process starts the server and sets the app's URL properties;
        // later calls return the same instance, so backend state such as groups and invites
        // carries over between tests.
        backend = AppTestSupport.backend();
        AppTestSupport.grantPermissions();
        // System properties are process-wide, so a refuse or delay value set by an earlier test
        // would otherwise still steer this test's streamers.
        System.clearProperty("streamer.stub.refuse");
        System.clearProperty("streamer.stub.delay");
        AppTestSupport.signIn("1000000001");
        // Signed in, the app is in the chat too before any streamer answers.
        AppTestSupport.waitUntil("the chat sign-in", () -> WeiboLiveApplication.instance.getChainSDKHelper().getCurrentStatus()
                >= ChainSDKHelper.STATUS_LOGIN);
    }

    /** Signs out of the chat, as the app does, so the next test's app connects afresh (the IM client is one per process). */
    @After
    public void tearDown() throws Exception {
        // Captured before disconnecting so the wait below polls the same helper instance that was
        // told to disconnect.
        ChainSDKHelper sdk = WeiboLiveApplication.instance.getChainSDKHelper();
        sdk.disConnect();
        AppTestSupport.waitUntil("the chat sign-out", () -> sdk.getCurrentStatus() == ChainSDKHelper.STATUS_INIT);
    }

    /** Creates the group on the backend, invites the members and opens the control room on it, as WriteInformationActivity does. */
    private void open(String... memberIds) {
        // The group must exist before invitees() runs on the next lines, because that method reads
        // this field to register each invite on the backend.
        group = backend.state.createGroup("10001", "夜跑直播", backend.http.baseUrl() + "files/cover.jpg");
        // Bound before the room is launched, so the room's bind request is answered with the real
        // service binder instead of nothing.
        AppTestSupport.bindHeartBeatService();
        // A bare host activity to launch from; follow() takes the intent it started last and
        // builds the room from exactly that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ControlRoomActivity.jumpToThis(host, new Group(group.id, invitees(memberIds), group.name, group.cover), false);
        roomController = AppTestSupport.follow(host, ControlRoomActivity.class);
        room = roomController.get();
        director = room.findViewById(R.id.director_view);
        // The tiles exist only after setup, and their players need a surface before any stream can
        // start.
        AppTestSupport.giveSurfaces(director);
    }

    /** The members, invited into the group on the backend. */
    private ArrayList<User> invitees(String... memberIds) {
        ArrayList<User> users = new ArrayList<>();
        for (String id : memberIds) {
            User user = NewGroupJobTest.user(id);
            // The backend returns the invite id, which the app later needs to match answers and
            // removals to this member.
            user.inviteid = backend.state.invite(group, id);
            users.add(user);
        }
        return users;
    }

    /** Taps the add tile and picks the members on the follows screen it opens. */
    private void invite(String... memberIds) throws Exception {
        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand the found button back.
        View[] add = new View[1];
        AppTestSupport.waitUntil("the add button", () -> (add[0] = addButton()) != null);
        add[0].performClick();
        // Feeds the follows screen's result straight back to the room as if members had been
        // picked; invitees() also registers each pick on the backend first.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("living_members_result", invitees(memberIds)));
    }

    private View addButton() {
        for (int i = 0; i < director.getChildCount(); i++) {
            ActorView tile = (ActorView) director.getChildAt(i);
            // Returns the first visible tile whose add button shows; null when none does, which
            // waitUntil keeps polling on.
            if (tile.getVisibility() == View.VISIBLE && tile.getAddButton().getVisibility() == View.VISIBLE) {
                return tile.getAddButton();
            }
        }
        return null;
    }

    private ActorView tile(String memberId) {
        return AppTestSupport.tile(director, memberId);
    }

    private boolean playing(String memberId) {
        // A member counts as playing only once its data is among the director's living actors, not
        // merely when its tile exists.
        for (ActorView.IData data : director.getLivingActors()) {
            if (memberId.equals(data.getUser().memberid)) {
                return true;
            }
        }
        return false;
    }

    /** The lines the message list shows. */
    private String messages() {
        View chat = room.findViewById(R.id.chat_msg_view);
        ListView list = chat.findViewById(R.id.listview);
        StringBuilder lines = new StringBuilder();
        // Checking visibility in the loop condition makes a hidden message view read as empty, so
        // waits on a message succeed only while the list is shown.
        for (int i = 0; chat.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            lines.append(((ChatMsgView.Message) list.getAdapter().getItem(i)).mMsg).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void liveWithTwoStreamersSwitchRemoveStop() throws Exception {
        open("20001", "20002");
        AppTestSupport.waitUntil("both streamers playing", () -> playing("20001") && playing("20002"));
        // Told to hide its logo, the main tile keeps it hidden.
        tile("20001").showMainLogo(false);
        assertEquals(View.GONE, tile("20001").findViewById(R.id.main_logo).getVisibility());
        AppTestSupport.waitUntil("the start button", () -> room.findViewById(R.id.start_living_btn).isEnabled());
        room.findViewById(R.id.start_living_btn).performClick();
        AppTestSupport.waitUntil("the live", () -> room.findViewById(R.id.start_living_btn).getVisibility() != View.VISIBLE);

        ActorView backup = tile("20002");
        backup.performClick();
        backup.findViewById(R.id.switch_actor).performClick();
        // Number 0 marks the main picture and 1 the backup; the swap is complete only when the new
        // main tile also plays its high stream.
        AppTestSupport.waitUntil("20002 in the main picture", () -> tile("20002") != null && tile("20002").getData().getNumber() == 0
                && tile("20001").getData().getNumber() == 1 && tile("20002").getData().getRtmpHigh().equals(videoUrl(tile("20002"))));

        // A quick message to the backup goes out, and shows in the message list.
        room.findViewById(R.id.quick_msg_btn).performClick();
        ListView quick = room.findViewById(R.id.quick_msg_view).findViewById(R.id.listview);
        // The row is built through the adapter, not found on screen, so its click listener is
        // attached exactly as the list would attach it.
        quick.getAdapter().getView(0, null, quick).findViewById(R.id.textview).performClick();
        AppTestSupport.waitUntil("the message shown", () -> messages().contains("小鹿，准备切换到你"));
        // Advancing the looper's clock by 30 seconds lets the message view's hide timer run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(View.GONE, room.findViewById(R.id.chat_msg_view).getVisibility());

        ActorView old = tile("20001");
        old.performClick();
        old.findViewById(R.id.remove_actor).performClick();
        AppTestSupport.waitUntil("20001 removed", () -> tile("20001") == null);
        // Removing the tile also withdraws the member's invite on the backend.
        assertFalse(group.inviteIds.containsKey("20001"));

        room.findViewById(R.id.stop_living_btn).performClick();
        AppTestSupport.waitUntil("the finish screen", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals(PlayFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish screen receives the stop-living response as a serializable extra under
        // "data"; its figures come from the backend.
        ControlRoomBean.PStopLiving figures = (ControlRoomBean.PStopLiving) finish.getSerializableExtra("data");
        assertNotNull(figures.data.totaltime);
        assertEquals("3", figures.data.max_online);
        assertTrue(room.isFinishing());
        assertFalse(group.open);
        // Out of the live's chat room, the app is still signed in to the chat.
        roomController.pause().stop().destroy();
        assertEquals(ChainSDKHelper.STATUS_LOGIN, WeiboLiveApplication.instance.getChainSDKHelper().getCurrentStatus());
    }

    @Test
    public void refusedInviteLeavesTheRoomWithTheOthers() throws Exception {
        // Only member 20004 is set to refuse; 20003 answers normally.
        System.setProperty("streamer.stub.refuse", "20004");
        open("20003", "20004");
        AppTestSupport.waitUntil("the refusal", () -> messages().contains("大熊 拒绝了邀请"));
        AppTestSupport.waitUntil("its tile gone", () -> tile("20004") == null && playing("20003"));
        assertFalse(group.inviteIds.containsKey("20004"));
        // One refusal leaves the group open and the room running with the remaining streamer.
        assertTrue(group.open);
        assertFalse(room.isFinishing());
    }

    @Test
    public void unansweredInviteTimesOutAndClosesTheRoom() throws Exception {
        // 600000 ms is ten minutes, far longer than the minute idled below, so the invite stays
        // unanswered for the whole test.
        System.setProperty("streamer.stub.delay", "600000");
        open("20005");
        // Moves the main looper's clock on by a minute so the room's wait for an answer can expire
        // without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        AppTestSupport.waitUntil("the room left", () -> room.isFinishing());
        assertEquals(ControlRoomActivity.RESULT_INVITE_FAILED, shadowOf(room).getResultCode());
        assertFalse(group.inviteIds.containsKey("20005"));
        assertFalse(group.open);
    }

    @Test
    public void switchWhilePreviewing() throws Exception {
        open("20006", "20007");
        AppTestSupport.waitUntil("both streamers playing", () -> playing("20006") && playing("20007"));
        ActorView backup = tile("20007");
        backup.performClick();
        // Opening the preview makes the backup the previewing tile and switches its video to the
        // high stream.
        backup.findViewById(R.id.preview_btn1).performClick();
        // The previewed backup fills the screen with its high stream.
        AppTestSupport.waitUntil("the preview", () -> director.getPreviewingActorView() == backup
                && backup.getData().getRtmpHigh().equals(videoUrl(backup)));
        backup.findViewById(R.id.switch_actor_big).performClick();
        AppTestSupport.waitUntil("20007 in the main picture", () -> director.getPreviewingActorView() == null
                && tile("20007").getData().getNumber() == 0 && tile("20006").getData().getNumber() == 1);
        // After the swap the new main tile plays its high stream and the old one drops to its low
        // stream.
        AppTestSupport.waitUntil("the streams swapped", () -> tile("20007").getData().getRtmpHigh().equals(videoUrl(tile("20007")))
                && tile("20006").getData().getRtmpLow().equals(videoUrl(tile("20006"))));
    }

    @Test
    public void previewTapDuringASwitch() throws Exception {
        open("20015", "20016");
        AppTestSupport.waitUntil("both streamers playing", () -> playing("20015") && playing("20016"));
        ActorView backup = tile("20016");
        // Opened again while a switch waits for its answer, the controls offer switch and remove, no cancel.
        ActorView.ActorControlView controls = backup.getControlView();
        controls.setVisibility(View.VISIBLE);
        // The controls are forced into cancel-switch mode directly, as if a switch were still
        // awaiting its answer.
        controls.setViewMode(ActorView.ActorControlView.VIEW_MASK_CANCEL_SWITCH_MODE);
        controls.show();
        assertEquals(View.GONE, backup.findViewById(R.id.cancel_switch).getVisibility());
        assertTrue(controls.isAbortSwitch());
        backup.findViewById(R.id.switch_actor).performClick();
        AppTestSupport.waitUntil("the switch answered", () -> controls.getVisibility() != View.VISIBLE);
        // The tiles settle for 300 ms, then move for 400 ms: the preview tap comes as they move.
        director.postDelayed(() -> tile("20015").findViewById(R.id.preview_btn1).performClick(), 450);
        AppTestSupport.waitUntil("the preview", () -> director.getPreviewingActorView() == tile("20015"));
        // A further second lets the move and any delayed steps finish before the backup's big info
        // view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The switch still ended for the new main picture, which shows big.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.extra_info_big).getVisibility());
    }

    @Test
    public void tileVideoStartsAgainAndStops() throws Exception {
        open("20017");
        AppTestSupport.waitUntil("the streamer playing", () -> playing("20017"));
        ActorView main = tile("20017");
        LiveVideoView video = main.findViewById(R.id.live_video_view);
        String url = video.getCurrentPlayUrl();
        // Started again while playing, and again once its surface has gone and come back, it plays its stream.
        assertTrue(video.startPlayback());
        // Losing the surface must stop playback starting: the next call returns false until
        // giveSurfaces hands a new one over.
        video.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertFalse(video.startPlayback());
        AppTestSupport.giveSurfaces(director);
        assertTrue(video.hasPlayer());
        // The player comes back on the same URL it used before the surface was lost.
        assertEquals(url, video.getCurrentPlayUrl());
        // The player's events that come after the tile let go of its streamer are dropped.
        video.startPlayback();
        main.stop();
        // Idling after stop lets any late player events run; the test passes only if none of them
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void emptyRoomInvitesThenTakesARefusalAndAnInviteTogether() throws Exception {
        System.setProperty("streamer.stub.delay", "600000");
        // No members, so the room starts with only the add tile.
        open();
        invite("20012", "20013");
        AppTestSupport.waitUntil("both tiles", () -> tile("20012") != null && tile("20013") != null);
        // A refusal and a new invitee within the tiles' settling time: the refused tile goes.
        backend.chat.pushDirector("10001", (byte) 1, "{\"from\":20013,\"to\":\"10001\",\"agree\":0}");
        AppTestSupport.waitUntil("the refusal", () -> messages().contains("南风 拒绝了邀请"));
        invite("20014");
        AppTestSupport.waitUntil("the new tile", () -> tile("20014") != null);
        // A second of idling covers the tiles' settling time, after which the refused tile must
        // still be gone.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(tile("20013"));
    }

    @Test
    public void blurTwiceKeepsTheCallersPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 16 by 16 picture built from an int array, so it is a bitmap the caller owns.
        Bitmap picture = Bitmap.createBitmap(new int[16 * 16], 16, 16, Bitmap.Config.ARGB_8888);
        BlurFairy fairy = new BlurFairy();
        fairy.blur(activity, picture);
        fairy.blur(activity, picture);
        // Two blurs of the same picture must leave the caller's bitmap unrecycled.
        assertFalse(picture.isRecycled());
    }

    private static String videoUrl(ActorView tile) {
        return ((LiveVideoView) tile.findViewById(R.id.live_video_view)).getCurrentPlayUrl();
    }

    @Test
    public void heartbeatPassesOnOnlyChangedStatus() throws Exception {
        open("20008");
        // beats[0] counts heartbeat requests started and beats[1] heartbeat responses reported as
        // successes; an array because the anonymous callback cannot reassign outer locals.
        int[] beats = new int[2];
        room.getMode().addCallback(new SimpleBaseActivity.RequestCallback() {
            public void onRequestStart(SimpleBaseActivity.SimpleRequestParams request) {
                beats[0] += request instanceof ControlRoomBean.QHeartBeat ? 1 : 0;
            }
            public void onResponseSuccess(SimpleBaseActivity.SimpleRequestParams request, org.json.JSONObject json) {
                beats[1] += request instanceof ControlRoomBean.QHeartBeat ? 1 : 0;
            }
            public void onResponseFailed(SimpleBaseActivity.SimpleRequestParams request, org.json.JSONObject json) {
            }
            public void onResponseError(SimpleBaseActivity.SimpleRequestParams request, int code, String body) {
            }
        });
        // Waiting, then streaming: the change got through to the tile.
        AppTestSupport.waitUntil("the streamer playing", () -> playing("20008"));
        int passed = beats[1];
        int started = beats[0];
        AppTestSupport.waitUntil("three more heartbeats", () -> beats[0] >= started + 3);
        // Three more heartbeats with the streamer's status unchanged must add no reported
        // successes.
        assertEquals(passed, beats[1]);
    }

    @Test
    public void directorPacketMatchedToItsInvite() throws Exception {
        System.setProperty("streamer.stub.delay", "600000");
        open("20009", "20010");
        // 20011 was never invited, so its agreement has to be ignored rather than matched to a
        // waiting tile.
        backend.chat.pushDirector("10001", (byte) 1, "{\"from\":20011,\"to\":\"10001\",\"agree\":1}");
        backend.chat.pushDirector("10001", (byte) 1, "{\"from\":20010,\"to\":\"10001\",\"agree\":1}");
        AppTestSupport.waitUntil("20010 agreed", () -> messages().contains("豆豆 接受了邀请") && tile("20009") != null && tile("20010") != null);
        assertEquals(ActorView.IData.STATUS_JOIN_AGREED, tile("20010").getData().getUserStatus());
        // Only the answer from 20010 changed a status; 20009 is still waiting.
        assertEquals(ActorView.IData.STATUS_JOIN_WAITING, tile("20009").getData().getUserStatus());
        backend.chat.pushDirector("10001", (byte) 1, "{\"from\":20009,\"to\":\"10001\",\"agree\":0}");
        // A refusal removes both the tile and the member's invite on the backend.
        AppTestSupport.waitUntil("20009 refused", () -> tile("20009") == null && !group.inviteIds.containsKey("20009"));
        // The refusal from 20009 leaves the earlier agreement from 20010 unchanged.
        assertEquals(ActorView.IData.STATUS_JOIN_AGREED, tile("20010").getData().getUserStatus());
    }
}
