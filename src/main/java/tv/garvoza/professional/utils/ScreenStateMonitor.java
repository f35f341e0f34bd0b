/*
 * Infers foreground and background from screen-off, screen-on and user-present broadcasts, and
 * announces each change by broadcasting AppConstants.backgroundAction or foregroundAction. The
 * single instance is created lazily and registers its receiver from the constructor with the
 * application context. The receiver reads and writes the instance's inBackground and screenOn
 * flags, and entering the foreground also starts LoginManager.checkAuthPermission.
 */
package tv.garvoza.professional.utils;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {
    private static ScreenStateMonitor instance;
    /**
     * Static so the receiver is built once; being an anonymous inner class, it keeps the instance
     * that created it.
     */
    private static BroadcastReceiver screenReceiver;
    private static final String TAG = "beyond\t" + ScreenStateMonitor.class.getSimpleName();
    private NotificationManager notificationManager;
    private KeyguardManager keyguardManager;
    /**
     * Starts true, so the first screen-on or unlock while the app is on top counts as a move to
     * the foreground.
     */
    private boolean inBackground = true;
    private Context appContext;
    private boolean screenOn = true;
    private String pendingAction = "";

    private ScreenStateMonitor(Context context) {
        appContext = context.getApplicationContext();
        keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        registerScreenReceiver();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static ScreenStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateMonitor(context);
        }
        return instance;
    }

    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    AppLog.verbose(TAG, "---action : screen off-- back : " + inBackground);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        screenOn = false;
                        // Switches state only when AppUtils.isAppOnTop reports this app on top,
                        // and only from foreground to background.
                        if (AppUtils.isAppOnTop(appContext) && !inBackground) {
                            enterBackground();
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        AppLog.verbose(TAG, "---action : screen on-- back : " + inBackground);
                        // While the keyguard still blocks input, screen-on changes nothing, and
                        // USER_PRESENT after unlock does the switch. For example: screen off while
                        // on top gives background, screen on at the lock screen gives no change,
                        // and unlock gives foreground.
                        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                            screenOn = true;
                            if (AppUtils.isAppOnTop(appContext) && inBackground) {
                                enterForeground();
                            }
                        }
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        AppLog.verbose(TAG, "---action : user present-- back : " + inBackground);
                        screenOn = true;
                        if (AppUtils.isAppOnTop(appContext) && inBackground) {
                            enterForeground();
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(screenReceiver, intentFilter);
        AppLog.verbose(TAG, "----registerreceiver--");
    }

    /**
     * The flag guard means repeated calls send only one broadcast per transition.
     */
    public void enterBackground() {
        if (!inBackground) {
            appContext.sendBroadcast(new Intent(AppConstants.backgroundAction));
            inBackground = true;
        }
    }

    public void enterForeground() {
        if (inBackground) {
            release();
            inBackground = false;
            appContext.sendBroadcast(new Intent(AppConstants.foregroundAction));
            // Each background-to-foreground switch starts a server permission check with the
            // application context.
            LoginManager.checkAuthPermission(appContext);
        }
    }

    public void release() {
    }

}
