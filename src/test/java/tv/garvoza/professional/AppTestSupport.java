package tv.garvoza.professional;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.backend.BackendServer;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.ui.activity.controlroom.ActorView;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomHeartBeatService;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView;
import tv.garvoza.professional.utils.AccountHelper;
import tv.garvoza.professional.utils.LoginManager;

/** Runs the app the way the host does, against one backend stand-in on free loopback ports. */
public class AppTestSupport {
    public static BackendServer backend;

    /** Starts the backend once and points the app's settings at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0, 0, Paths.get("stubs/data/backend.json"));
            System.setProperty("api.base.url", backend.http.baseUrl());
            System.setProperty("chat.server", "127.0.0.1:" + backend.chat.getPort());
        }
        return backend;
    }

    public static void grantPermissions() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds, letting background work (HTTP, pools) answer. */
    public static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Signs the Weibo account in through LoginManager and the backend, as the login screen does. */
    public static AccountBean signIn(String weiboUid) throws Exception {
        backend();
        WeiboToken token = new WeiboToken();
        token.setUid(weiboUid);
        token.setAccess_token(UUID.randomUUID().toString());
        token.setRefresh_token(UUID.randomUUID().toString());
        token.setExpires_in(System.currentTimeMillis() + 3600000L);
        token.setId(weiboUid);
        LoginManager.setToken(token);
        AccountHelper.saveToken(token);
        WeiboLiveApplication.instance.setAccount(null);
        LoginManager.login(RuntimeEnvironment.getApplication(), true);
        waitUntil("the signed-in account", () -> WeiboLiveApplication.instance.getAccount() != null);
        return WeiboLiveApplication.instance.getAccount();
    }

    /** Installs these apps on the device. */
    public static void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    /** The host binds the control room's heartbeat service when the room asks. */
    public static void bindHeartBeatService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ControlRoomHeartBeatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(ControlRoomHeartBeatService.class, bind).create().get().onBind(bind));
    }

    /** The host hands each tile's video view its surface once laid out. */
    public static void giveSurfaces(DirectorView director) {
        for (int i = 0; i < director.getChildCount(); i++) {
            TextureView surface = director.getChildAt(i).findViewById(R.id.live_video_view);
            surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), surface.getWidth(), surface.getHeight());
        }
    }

    /** The control room's tile of a member, or null. */
    public static ActorView tile(DirectorView director, String memberId) {
        for (int i = 0; i < director.getChildCount(); i++) {
            ActorView tile = (ActorView) director.getChildAt(i);
            if (tile.getData() != null && memberId.equals(tile.getData().getUser().memberid)) {
                return tile;
            }
        }
        return null;
    }

    /** Starts the activity that the given one asked for last, as the host would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
