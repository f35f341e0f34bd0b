package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendServer;
import standin.backend.BackendState;
import tv.garvoza.professional.ffmpeg.LiveVideoView;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.PlayFinishActivity;
import tv.garvoza.professional.ui.activity.controlroom.ActorView;
import tv.garvoza.professional.ui.activity.controlroom.ChainSDKHelper;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomBean;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomHeartBeatService;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView;

@RunWith(RobolectricTestRunner.class)
public class ControlRoomJobTest {
    private BackendServer backend;
    private BackendState.Group group;
    private ControlRoomActivity room;
    private DirectorView director;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        AppTestSupport.grantPermissions();
        System.clearProperty("streamer.stub.refuse");
        System.clearProperty("streamer.stub.delay");
        AppTestSupport.signIn("1000000001");
        // Signed in, the app is in the chat too before any streamer answers.
        AppTestSupport.waitUntil("the chat sign-in", () -> WeiboLiveApplication.instance.getChainSDKHelper().getCurrentStatus()
                >= ChainSDKHelper.STATUS_LOGIN);
    }

    /** Creates the group on the backend, invites the members and opens the control room on it, as WriteInformationActivity does. */
    private void open(String... memberIds) {
        group = backend.state.createGroup("10001", "夜跑直播", "http://127.0.0.1/cover.jpg");
        ArrayList<User> users = new ArrayList<>();
        for (String id : memberIds) {
            User user = new User();
            user.memberid = id;
            user.nickname = backend.state.member(id).get("nickname").getAsString();
            user.inviteid = backend.state.invite(group, id);
            users.add(user);
        }
        Application app = RuntimeEnvironment.getApplication();
        ControlRoomHeartBeatService service = Robolectric.buildService(ControlRoomHeartBeatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ControlRoomHeartBeatService.class),
                new ComponentName(app, ControlRoomHeartBeatService.class), service.onBind(null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ControlRoomActivity.jumpToThis(host, new Group(group.id, users, group.name, group.cover), false);
        room = AppTestSupport.follow(host, ControlRoomActivity.class).get();
        director = room.findViewById(R.id.director_view);
        // The host hands each tile's video view its surface once laid out.
        for (int i = 0; i < director.getChildCount(); i++) {
            ((LiveVideoView) director.getChildAt(i).findViewById(R.id.live_video_view))
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        }
    }

    private ActorView tile(String memberId) {
        for (int i = 0; i < director.getChildCount(); i++) {
            ActorView tile = (ActorView) director.getChildAt(i);
            if (tile.getData() != null && memberId.equals(tile.getData().getUser().memberid)) {
                return tile;
            }
        }
        return null;
    }

    private boolean playing(String memberId) {
        for (ActorView.IData data : director.getLivingActors()) {
            if (memberId.equals(data.getUser().memberid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void liveWithTwoStreamersSwitchRemoveStop() throws Exception {
        open("20001", "20002");
        AppTestSupport.waitUntil("both streamers playing", () -> playing("20001") && playing("20002"));
        AppTestSupport.waitUntil("the start button", () -> room.findViewById(R.id.start_living_btn).isEnabled());
        room.findViewById(R.id.start_living_btn).performClick();
        AppTestSupport.waitUntil("the live", () -> room.findViewById(R.id.start_living_btn).getVisibility() != android.view.View.VISIBLE);

        ActorView backup = tile("20002");
        backup.performClick();
        backup.findViewById(R.id.switch_actor).performClick();
        AppTestSupport.waitUntil("20002 in the main picture", () -> tile("20002") != null && tile("20002").getData().getNumber() == 0
                && tile("20001").getData().getNumber() == 1);

        ActorView old = tile("20001");
        old.performClick();
        old.findViewById(R.id.remove_actor).performClick();
        AppTestSupport.waitUntil("20001 removed", () -> tile("20001") == null);
        assertFalse(group.inviteIds.containsKey("20001"));

        room.findViewById(R.id.stop_living_btn).performClick();
        AppTestSupport.waitUntil("the finish screen", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals(PlayFinishActivity.class.getName(), finish.getComponent().getClassName());
        ControlRoomBean.PStopLiving figures = (ControlRoomBean.PStopLiving) finish.getSerializableExtra("data");
        assertNotNull(figures.data.totaltime);
        assertEquals("3", figures.data.max_online);
        assertTrue(room.isFinishing());
        assertFalse(group.open);
    }
}
