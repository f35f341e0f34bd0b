/*
 * Keeps one lazily created data-access object for User rows, with queries and deletes limited to
 * the current user through the CURRENT_USER_STR column. getAllBeansWithPage and searchKeyWithLike
 * return that user's matching rows, or an empty list after a database error. saveUsersToDb runs on
 * a pool thread, optionally clearing that user's rows before saving each user with id set to
 * memberid.
 */
package tv.garvoza.professional.model.database.provide;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.model.database.base.BaseProvide;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.executor.ExtendedAsyncTask;
import tv.garvoza.professional.utils.executor.PoolManager;

public class UserProvide extends BaseProvide {
	private static UserProvide userProvide;

	public static UserProvide getInstance() {
		if (userProvide == null)
			userProvide = new UserProvide();
		return userProvide;
	}

 	public void deleteByName(Context context, String domainName) {
 		super.delBeans(User.class, context, "testName", domainName);
 	}
 	
	public void addBean(Context context, User user) {
		super.saveOrUpdateBean(User.class, context, user);
	}

	public List<User> getAllBeans(Context context) {
		return super.getAllBeans(User.class, context);
	}

	public List<User> getSelectBeans(Context context, String key, String value) {
		return super.getBeansByAttribute(User.class, context, key, value);
	}

	/**
	 * Returns null when no current user is set but an empty list when the query fails, so the two
	 * results mean different things.
	 */
	public List<User> getAllBeansWithPage(Context context, int p) {
		if (currentUser == null) {
			AppLog.errorDefault("getAllBeansWithoutMyself:\tcurrentUser is null");
			return null;
		}
		List<User> users = new ArrayList<User>();
		try {
			Dao<User, String> dao = getDao(User.class, context);
			QueryBuilder<User, String> queryBuilder = dao.queryBuilder();
			// p caps the row count with no offset: p = 20 yields at most the first 20 matching
			// rows, and p = 40 repeats those 20 before the next ones.
			queryBuilder.limit(p);
			Where<User, String> where = queryBuilder.where();
			where.eq(CURRENT_USER_STR, currentUser);
			users = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Wraps value in % so it matches anywhere in the column: value "an" matches "Diana". field is
	 * used as the column name.
	 */
	public List<User> searchKeyWithLike(Context context, String field, String value) {
		List<User> users = new ArrayList<User>();
		try {
			Dao<User, String> dao = getDao(User.class, context);
			QueryBuilder<User, String> queryBuilder = dao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			// 关键字作为参数绑定，避免引号等字符破坏查询语句
			where.like(field, new SelectArg("%" + value + "%"))
						.and()
						.eq(CURRENT_USER_STR, currentUser);
			users = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 向数据库中存储用户列表
	 * 
	 * @param context
	 * @param list
	 *            新的用户数据
	 * @param delLast
	 *            是否删除旧的数据
	 */
	public void saveUsersToDb(final Context context, final List<User> list,
			final boolean delLast) {
		// With a null list nothing is deleted, even when delLast is true.
		if (list == null) {
			return;
		}
		PoolManager.getInstance().applyPool(new ExtendedAsyncTask() {

			@Override
			protected Object doInBackground(Object... params) throws IOException {
				// Old rows go before the loop so the new ones are not removed with them.
				if (delLast) {
					delUsersFromDb(context);
				}
				for (User user : list) {
					// The member number becomes the row key.
					user.setId(user.memberid);
					UserProvide.getInstance().addBean(context, user);
				}
				return null;
			}

		});
	}

	void delUsersFromDb(Context context) {
		try {
			Dao<User, String> dao = getDao(User.class, context);
			DeleteBuilder<User, String> deleteBuilder = dao.deleteBuilder();
			// Unlike the account cleanup, this removes every row of the current user and keeps no
			// member.
			Where<User, String> where = deleteBuilder.where();
			where.eq(CURRENT_USER_STR, currentUser);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteBeans(Context context) {
		super.delBeans(User.class, context);
	}
}
