/*
 * Hosts the home screen, playing a GIF intro while the login outcome is decided and then acting on
 * it. parseIntent either starts an automatic login, whose result arrives as a Handler message
 * code, or marks a first login directly; the code is stored in mResponseCode. parseResponseCode
 * acts on that code when the GIF finishes, or when a message arrives after it has finished, so
 * whichever comes later decides. Success unlocks the sliding menu and the main button, syncs fans
 * and may show first-run or recover-room dialogs; expired, fast-login and timeout codes send the
 * user to a login screen and close this one. Any other code shows a loading dialog until a real
 * code arrives.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.model.database.provide.UserProvide;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.info.SearchFollowsActivity;
import tv.garvoza.professional.ui.activity.views.SlidingLeftFragment;
import tv.garvoza.professional.ui.activity.welcome.CustomAlertDialog;
import tv.garvoza.professional.ui.activity.welcome.LoginActivity;
import tv.garvoza.professional.ui.view.BtSure;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;
import tv.garvoza.professional.ui.view.slideMenu.BaseSlidingFragmentActivity;
import tv.garvoza.professional.ui.view.slideMenu.SlidingMenu;
import tv.garvoza.professional.utils.AppVersion;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.PrefsUtils;

public class SlidingMenuHomeActivity extends BaseSlidingFragmentActivity {

    private static final String TAG = SlidingMenuHomeActivity.class.getSimpleName();

    private SlidingMenu mSlidingMenu;
    private ImageView mSlidingSetting;
    private BtSure mGifMainButton;
    private SlidingLeftFragment mFrag;
    GifDrawable mAnimationBackground;
    /**
     * 0 until set, either by parseIntent for a first login or by the handler when login answers.
     */
    private int mResponseCode;

    LoadingDialog loadingDialog;

    /**
     * The first four are Handler message codes delivered by the login call; MODE_FIRST_LOGIN is
     * only set locally by parseIntent.
     */
    public static final int MSG_LOGIN_SUCCESS = 1001;
    public static final int MSG_LOGIN_EXPIRED = 1002;
    public static final int MSG_FAST_LOGIN = 1003;
    public static final int MSG_TIME_OUT = 1004;
    public static final int MODE_FIRST_LOGIN = 1005;
    /**
     * Intent actions read by parseIntent to choose between starting a login and treating the visit
     * as a first login.
     */
    public static final String ACTION_DO_AUTOLOGIN = "tv.garvoza.professional.leadactivity.ACTIONAUTOLOGIN";
    public static final String ACTION_FIRSTLOGIN = "tv.garvoza.professional.leadactivity.ACITONFIRSTLOGIN";

    /**
     * Starts with no action, so parseIntent starts no login and mResponseCode stays 0.
     */
    public static void show(Activity activity) {
        Intent i = new Intent(activity, SlidingMenuHomeActivity.class);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sliding is switched off here and only switched back on by parseResponseCode for a
        // successful or first login.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliding_menu_main_center_layout);
        mSlidingMenu = getSlidingMenu();
        initSlidingMenu();
        initLeftMenu();
        mSlidingMenu.setSlidingEnabled(false);
        parseIntent(getIntent());

        mSlidingSetting = (ImageView) findViewById(R.id.sliding_setting_img);
        mSlidingSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingMenu.isShown()) {
                    mSlidingMenu.toggle(true);
                } else {
                    mSlidingMenu.toggle(false);
                }
            }
        });

        mGifMainButton = (BtSure) findViewById(R.id.search_follow_button);
        // Square button of 296 scaled units. Example: screen 1920px high with a 72px status bar
        // gives (1920 - 72) / 2208 ≈ 0.837, so 296 × 0.837 ≈ 247px after the int cast.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(zoomScale()*296),(int)(zoomScale()*296));
        params.gravity=Gravity.CENTER_HORIZONTAL;
        mGifMainButton.setLayoutParams(params);
        mGifMainButton.setVisibility(View.VISIBLE);
        mGifMainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result for this request code is not handled in onActivityResult, which
                // reacts only to ControlRoomActivity's request code.
                startActivityForResult(new Intent(SlidingMenuHomeActivity.this, SearchFollowsActivity.class), SEARCH_FOLLOW_LIST);
                overridePendingTransition(R.anim.slide_bottom_in, 0);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The behind view must be set before the fragment transaction, because the fragment is placed
     * into its left_menu_fragment container; mFrag is kept for onUpdateInfo after login.
     */
    public void initLeftMenu() {
        setBehindContentView(R.layout.sliding_menu_left_menu);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 创建左侧Menu的Fragment
        mFrag = new SlidingLeftFragment();
        mFragmentTransaction.replace(R.id.left_menu_fragment, mFrag);
        mFragmentTransaction.commit();
    }

    public void initSlidingMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // Example: a 1080px-wide screen gives a 10px shadow and a 216px behind offset (1080 × 5 /
        // 25), leaving one fifth of the content visible when the menu is open.
        mSlidingMenu.setShadowWidth(screenW / 100);
        mSlidingMenu.setBehindOffset(screenW * 5 / 25);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowDrawable(R.mipmap.leftside_shadow);
        mSlidingMenu.setFadeEnabled(true);
    }

    /**
     * The action chosen here is what parseIntent later reads to pick the login path.
     */
    public static void jumpToThis(Context context, String action) {
        Intent intent = new Intent(context, SlidingMenuHomeActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    public static void jumpToThisAutologin(Context context) {
        jumpToThis(context, ACTION_DO_AUTOLOGIN);
    }

    public static void jumpToThisFirstLogin(Context context) {
        jumpToThis(context, ACTION_FIRSTLOGIN);
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread. The
     * code is always recorded; it is acted on only if the GIF has already finished, otherwise the
     * completion listener will act on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mResponseCode = msg.what;

            // If the GIF failed to load, the code is stored but nothing acts on it.
            if (mAnimationBackground == null) return;

            if (mAnimationBackground.isAnimationCompleted()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                parseResponseCode();
            }
        }
    };

    /**
     * Login, when requested, is started before the GIF is loaded, so its reply can arrive either
     * before or after the animation ends.
     */
    private void parseIntent(Intent intent) {
        final String action = intent.getAction();
        AppLog.verbose(TAG, "Action -> " + action);

        if (ACTION_DO_AUTOLOGIN.equals(action)) {
            LoginManager.login(this, true, handler);
        } else if (ACTION_FIRSTLOGIN.equals(action)) {
            // A first login skips the request; this code is handled like a successful login when
            // the GIF completes.
            mResponseCode = SlidingMenuHomeActivity.MODE_FIRST_LOGIN;
        }

        GifImageView imageview = (GifImageView) findViewById(R.id.gif_background);

        try {
            // An IOException leaves mAnimationBackground null, so no completion listener is
            // registered.
            mAnimationBackground = new GifDrawable(getResources(), R.mipmap.home_animation);
            imageview.setImageDrawable(mAnimationBackground);
            AppLog.error(TAG, mAnimationBackground.getDuration() + " dddd");
            mAnimationBackground.addAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationCompleted() {
                    SlidingMenuHomeActivity.this.parseResponseCode();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseResponseCode() {
        // Any loading dialog shown by an earlier call with a pending code is closed before the new
        // code is handled.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (mResponseCode) {
        case MSG_LOGIN_SUCCESS:
        case MODE_FIRST_LOGIN:
            // A failure in any of these steps skips the rest of them but still lets the dialogs
            // below run.
            try {
                mGifMainButton.setVisibility(View.VISIBLE);
                getMutualFollowsRequest();
                mSlidingSetting.setVisibility(View.VISIBLE);
                mSlidingMenu.setSlidingEnabled(true);
                mFrag.onUpdateInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shown on a first launch or after an app update; confirming records the current
            // version and clears the "is_first_in" preference so it is not shown again.
            if (LoginManager.isFirstLaunch() || AppVersion.isUpdateNeeded()) {

                CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);
                builder.setTitleResId(R.string.prompt_first_in_title);
                builder.setMessageResId(R.string.prompt_first_in_message);
                builder.setNeutralButtonResId(R.string.prompt_first_in_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppVersion.saveVersionCode();
                        PrefsUtils.putBoolean("is_first_in", false);
                        dialog.cancel();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            // The account flag must be exactly "1"; confirming reopens the control room, and
            // discarding cancels the restore on the server side via doCancelRestore.
            if ("1".equals(WeiboLiveApplication.instance.getAccount().getIs_recover_daobo_group())) {
                CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);
                builder.setTitle("是否恢复意外退出的导播间");
                builder.setConfirmButton(R.string.prompt_recover_room_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ControlRoomActivity.jumpToThis(SlidingMenuHomeActivity.this, null, false);
                        dialog.cancel();
                    }
                });
                builder.setCancelButton(R.string.prompt_recover_room_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelRestore();
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            break;
        // An expired login goes to the auth login screen; the controls are hidden and locked
        // first, and this activity finishes.
        case MSG_LOGIN_EXPIRED:
            mGifMainButton.setVisibility(View.INVISIBLE);
            mSlidingSetting.setVisibility(View.INVISIBLE);
            mSlidingMenu.setSlidingEnabled(false);
            LoginActivity.jumpToThisWeiboAuth(this);
            finish();
            break;
        // Fast-login and timeout codes share the retry-login screen.
        case MSG_FAST_LOGIN:
        case MSG_TIME_OUT:
            mGifMainButton.setVisibility(View.INVISIBLE);
            mSlidingSetting.setVisibility(View.INVISIBLE);
            mSlidingMenu.setSlidingEnabled(false);
            LoginActivity.jumpToThisRetryLogin(this);
            finish();
            break;
        // Any other code, including 0 before login has answered, lands here: the loading dialog
        // shows until the login answers.
        default:
            // A new dialog is created on each such call; the next call to parseResponseCode or
            // onStop dismisses it.
            loadingDialog = new LoadingDialog(SlidingMenuHomeActivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            break;
        }
    }

    private void doCancelRestore() {
        AppLog.verbose(TAG, "doCancelRestore");
        ControlRoomActivity.doCancelRestore(SlidingMenuHomeActivity.this);
    }

    /**
     * 获取所有互相关注的人
     */
    void getMutualFollowsRequest() {
        RequestParams params = new RequestParams();
        // Only the first page of up to 20 entries is requested.
        params.put("page", 1);
        params.put("limit", 20);

        HttpClientHelper.get(this, ApiUrls.defaultBaseUrl + "yidaobo/follow_api/get_fans", params, true, new HttpClientHelper.StringResultCallback() {
            @Override
            public void onStringResult(int stateCode, int httpStatusCode, String str) {
                AppLog.warnMessage(TAG, "\t" + " getMutualFollowsRequest" + " onSuccess" + " responseCode->" + httpStatusCode + "\t" + " str->\n" + JsonUtils.toPrettyString(str));

                // Users are saved only for HTTP 200 with result "1"; a missing "data" object
                // throws on optJSONArray and is caught below.
                if (httpStatusCode == 200) {
                    try {
                        JSONObject o = new JSONObject(str);
                        String result = o.optString("result");
                        if ("1".equals(result)) {
                            JSONObject data = o.optJSONObject("data");
                            JSONArray list = data.optJSONArray("list");
                            ArrayList<User> userList = JsonUtils.fromJsonArray(list, User.class);
                            UserProvide.getInstance().saveUsersToDb(SlidingMenuHomeActivity.this, userList, true);

                        } else {
                            AppLog.error(TAG, "getMutualFollowsRequest" + " result->" + result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(int stateCode, int httpStatusCode, String str) {
                AppLog.error(TAG, "\t" + " getMutualFollowsRequest" + " onFailed" + " responseCode->" + httpStatusCode + "\t" + " str->\n" + JsonUtils.toPrettyString(str));
            }
        });

    }

    /**
     * Request code for the search-follows screen opened by the main button.
     */
    private static final int SEARCH_FOLLOW_LIST = 2000;
    /**
     * Returns (screen height − status bar) / 2208; the status bar counts as 0 when the platform
     * dimension is not found.
     */
    private double zoomScale() {
        DisplayMetrics dm =getResources().getDisplayMetrics();
        double w_screen = dm.widthPixels;
        double h_screen = dm.heightPixels;
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        double c = (h_screen-statusBarHeight)/(736.0*3);
        AppLog.verbose(TAG, "h_screen -> " + h_screen + " scale -> " + c);
        return c;
    }

    // 按屏幕缩放比例缩放图片
    private Bitmap getScaledBitmap(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap b = bd.getBitmap();
        int d = (int) Math.round(296 * zoomScale());
        return Bitmap.createScaledBitmap(b, d, d, true);
    }

    public Drawable getSelectorDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // The negative attribute matches any state without pressed, so the two entries cover every
        // state.
        selector.addState(new int[] { -android.R.attr.state_pressed },
                normal);
        selector.addState(new int[] { android.R.attr.state_pressed },
                pressed);
        return selector;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( ControlRoomActivity.REQUEST_CODE == requestCode && ControlRoomActivity.RESULT_RESTORE_FAILED ==resultCode) {
            doCancelRestore();
            CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);
            builder.setMessage("恢复直播间失败");
            builder.setNeutralButton("我知道了",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }
}
