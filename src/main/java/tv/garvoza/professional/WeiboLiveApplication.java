package tv.garvoza.professional;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.obtetia.helper.YiChainSDKHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.ui.activity.controlroom.ChainSDKHelper;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.CryptoUtil;
import tv.garvoza.professional.utils.LoginManager;
import tv.garvoza.professional.utils.PrefsUtils;

/**
 * The application: holds the signed-in account, the chat SDK helper and the draft of the group
 * being written. instance is set in the constructor, before any utility class that reads it at
 * load time.
 */
public class WeiboLiveApplication extends Application {
    private static final String TAG = WeiboLiveApplication.class.getSimpleName();

    public static WeiboLiveApplication instance;

    private AccountBean account;
    private ChainSDKHelper chainSDKHelper;

    private String editImagePath;
    private String title;
    private String coverUrl;
    private String accessToken;
    private String refreshToken;
    private String deviceId;

    public WeiboLiveApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the main thread: its request ticker posts to this thread's looper.
        chainSDKHelper = new ChainSDKHelper(this);
    }

    public AccountBean getAccount() {
        return account;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    public ChainSDKHelper getChainSDKHelper() {
        return chainSDKHelper;
    }

    /**
     * Connects the chat helper to the chat server (ApiUrls.chatServer) and signs the account in
     * there with its memberid and access token.
     */
    public void onLoginSuccess(AccountBean account) {
        if (account == null) {
            return;
        }
        final String memberId = account.getMemberid();
        WeiboToken token = LoginManager.getToken();
        final String sdkToken = token == null ? null : token.getAccess_token();
        chainSDKHelper.loginAndCheckConnection(Uri.parse("tcp://" + ApiUrls.chatServer), new YiChainSDKHelper.ISDKUser() {
            @Override
            public String getSDKUserId() {
                return memberId;
            }

            @Override
            public String getSDKAccessToken() {
                return sdkToken;
            }
        });
    }

    /**
     * Without a signed-in account the chat connection is dropped.
     */
    public void onLoginFailed() {
        chainSDKHelper.disConnect();
    }

    public void onLogOut(AccountBean account) {
        AppLog.verbose(TAG, "onLogOut -> " + (account == null ? null : account.getMemberid()));
        chainSDKHelper.cancelAll();
        chainSDKHelper.disConnect();
    }

    /**
     * Records the SHA-1 of the APK's secondary dex files (classes2.dex, classes3.dex, ...) under
     * "dex_sha1", once MultiDex has installed them.
     */
    public void saveDexSha1(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            for (int i = 2; (entry = apk.getEntry("classes" + i + ".dex")) != null; i++) {
                try (InputStream in = apk.getInputStream(entry)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        digest.update(buffer, 0, n);
                    }
                }
            }
            PrefsUtils.putString("dex_sha1", CryptoUtil.bytesToHex(digest.digest()).toLowerCase(Locale.ROOT));
        } catch (IOException | NoSuchAlgorithmException e) {
            AppLog.error(TAG, "saveDexSha1 -> " + e);
        }
    }

    public String getEditImagePath() {
        return editImagePath;
    }

    public void setEditImagePath(String editImagePath) {
        this.editImagePath = editImagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
