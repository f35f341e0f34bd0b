/*
 * Keeps one lazily created data-access object for AccountBean rows and hands deletes, saves and
 * reads to BaseProvide's generic helpers. saveAccountsToDb replaces the current user's stored
 * accounts on a pool thread: it first removes that user's rows except the logged-in member's, then
 * saves each bean with its id set to its memberid.
 */
package tv.garvoza.professional.model.database.provide;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.database.base.BaseProvide;
import tv.garvoza.professional.utils.executor.ExtendedAsyncTask;
import tv.garvoza.professional.utils.executor.PoolManager;

public class AccountProvide extends BaseProvide{
	private static AccountProvide accountProvide;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static AccountProvide getInstance() {
		if (accountProvide == null)
			accountProvide = new AccountProvide();
		return accountProvide;
	}
	
	public void deleteByName(Context context, String domainName){
		super.delBeans(AccountBean.class, context,"testName",domainName);
	}
	
	public void addBean(Context context, AccountBean account){
		super.saveOrUpdateBean(AccountBean.class, context, account);
	}
	
	public List<AccountBean> getAllBeans(Context context){
		return super.getAllBeans(AccountBean.class, context);
	}
	
	public List<AccountBean> getSelectBeans(Context context,String key,String value){
		return super.getBeansByAttribute(AccountBean.class, context, key, value);
	}

	public void saveAccountsToDb(final Context context,
			final List<AccountBean> beans) 
	{
		// The delete and the saves run later on a pool thread, so this method returns at once and
		// the list is read only when the task runs.
		PoolManager.getInstance().applyPool(new ExtendedAsyncTask() {
			@Override
			protected Object doInBackground(Object... params) throws IOException {
				// Deleting before the loop keeps the freshly saved rows from being removed.
				delAccountsFromDb(context);
				for (AccountBean bean : beans) {
					// The row key is taken from memberid, so the stored id matches the member
					// number.
					bean.setId(bean.getMemberid());
					AccountProvide.getInstance().addBean(context, bean);
				}
				return null;
			}
		});
	}
	
	void delAccountsFromDb(Context context) {
		try {
			Dao<AccountBean, String> dao = getDao(AccountBean.class, context);
			DeleteBuilder<AccountBean, String> deleteBuilder = dao.deleteBuilder();
			// Limits the delete to the current user's rows whose memberid differs from that of the
			// account WeiboLiveApplication now holds, so that account's row survives.
			Where<AccountBean, String> where = deleteBuilder.where();
			where.eq(CURRENT_USER_STR, currentUser);
			where.and();
			where.notIn("memberid", WeiboLiveApplication.instance.getAccount().getMemberid());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			// SQL errors are only printed, and the task goes on with the saves.
			e.printStackTrace();
		}
	}

	public void deleteBeans(Context context) {
		super.delBeans(AccountBean.class, context);
	}
}
