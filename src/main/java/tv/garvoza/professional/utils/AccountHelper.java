/*
 * Keeps login state for the app: the current-account key and the token fields go to PrefsUtils
 * preferences, and account records go to the AccountProvide database on a pooled background task.
 * getCurrentAccount first pushes the stored current user into BaseProvide.currentUser and only
 * then queries the provider, so that static is set before the read. LoginManager calls saveToken,
 * loadToken, clearToken and setCurrentUserId to keep preferences and the provider in step.
 */
package tv.garvoza.professional.utils;

import java.io.IOException;
import java.util.List;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.model.database.base.BaseProvide;
import tv.garvoza.professional.model.database.provide.AccountProvide;
import tv.garvoza.professional.utils.text.StringUtils;
import tv.garvoza.professional.utils.executor.ExtendedAsyncTask;
import tv.garvoza.professional.utils.executor.PoolManager;

public class AccountHelper {
    private static final String TAG = AccountHelper.class.getSimpleName();

    /**
     * Returns the first bean AccountProvide yields once BaseProvide.currentUser is set, or null
     * when the list is empty.
     */
    public static AccountBean getCurrentAccount() {
        setCurrentUserId(getCurrentUser());
        List<AccountBean> accountBeans = AccountProvide.getInstance().getAllBeans(WeiboLiveApplication.instance);
        return accountBeans.size() > 0 ? accountBeans.get(0) : null;
    }

    public static String getCurrentUser() {
        return PrefsUtils.getString("current_account");
    }

    /**
     * Stores only the bean's getCurrentUser() value under "current_account". getCurrentUser reads
     * this key and LoginManager.logout resets it to "".
     */
    public static void saveCurrentAccount(AccountBean mAccountBean) {
        PrefsUtils.putString("current_account", mAccountBean.getCurrentUser());
    }

    /**
     * Returns at once and the insert runs later on a PoolManager thread, so the row may not exist
     * yet when this method returns.
     */
    public static void saveAccountToDb(final AccountBean mAccountBean) {
        // 保存账号到db
        PoolManager.getInstance().applyPool(new ExtendedAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) throws IOException {
                // Copies the member id into the row id before the insert.
                mAccountBean.setId(mAccountBean.getMemberid());
                AccountProvide.getInstance().addBean(WeiboLiveApplication.instance, mAccountBean);
                AppLog.verbose(TAG, "Save account to db -> " + mAccountBean.toString());
                return null;
            }
        });
    }

    /**
     * A null token is ignored, and the previously stored values stay in place.
     */
    public static void saveToken(WeiboToken token) {
        if (token != null) {
            PrefsUtils.putString("uid", token.getUid());
            PrefsUtils.putString("access_token", token.getAccess_token());
            PrefsUtils.putString("refresh_token", token.getRefresh_token());
            PrefsUtils.putLong("expires_in", token.getExpires_in());
            AppLog.verbose(TAG, "Save weibo token to SP -> " + token.getUid());
        }
    }

    /**
     * Always builds and returns a new non-null token, even when nothing was saved; its fields then
     * hold whatever PrefsUtils returns for missing keys.
     */
    public static WeiboToken loadToken() {
        WeiboToken token = new WeiboToken();
        token.setUid(PrefsUtils.getString("uid"));
        token.setAccess_token(PrefsUtils.getString("access_token"));
        token.setRefresh_token(PrefsUtils.getString("refresh_token"));
        token.setExpires_in(PrefsUtils.getLong("expires_in"));
        return token;
    }

    public static void clearToken() {
        PrefsUtils.remove("uid");
        PrefsUtils.remove("access_token");
        PrefsUtils.remove("refresh_token");
        PrefsUtils.remove("expires_in");
    }

    /**
     * Null and empty ids both become "", so this never sets BaseProvide.currentUser to null.
     */
    public static void setCurrentUserId(String currentUserId) {
        BaseProvide.currentUser = StringUtils.isEmpty(currentUserId) ? "" : currentUserId;
    }
}
