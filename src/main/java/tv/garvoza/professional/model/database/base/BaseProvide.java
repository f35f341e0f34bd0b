/*
 * Provides generic create, read, update and delete operations over ORMLite DAOs for any BaseBean
 * subclass, scoped to the uid held in the static currentUser field. Each public method gets a DAO
 * through getDao, builds a query, delete or update statement, runs it, and on any exception prints
 * the stack trace and returns an empty list, null or nothing instead of propagating. Every method
 * except getBeanById and delBean adds equality on the currentUser column to its where clause.
 * currentUser is read at call time, both for that filter and for stamping in saveOrUpdateBean, so
 * it must be set before these calls.
 */
package tv.garvoza.professional.model.database.base;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.model.bean.BaseBean;

/**
 * 对实体执行curd，实体必须继承自{@link BaseBean}
 * 
 */
public class BaseProvide {

	/**
	 * Single shared instance, created by getInstance on its first call and returned on every later
	 * call.
	 */
	private static BaseProvide baseProvide = null;

	public static BaseProvide getInstance() {
		if (baseProvide == null) {
			baseProvide = new BaseProvide();
		}
		return baseProvide;
	}

	/**
	 * 当前用户的uid
	 */
	public static String currentUser;

	/**
	 * Column name compared against currentUser in every user-scoped where clause, so each bean
	 * table needs a column of this name.
	 */
	protected String CURRENT_USER_STR = "currentUser";

	protected BaseProvide() {
		
	}

	/**
	 * Fetches the DAO for cls from the OrmLite helper registered for mContext. On SQLException it
	 * returns null, so the caller's next DAO call throws and lands in that caller's catch
	 * (Exception) block, giving an empty list, null or no change.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BaseBean> Dao<T, String> getDao(Class<T> cls,
			Context mContext) {
		Dao<T, String> dao = null;
		DBOpenHelper dbOpenHelper = OpenHelperManager.getHelper(mContext,
				DBOpenHelper.class);
		try {
			dao = dbOpenHelper.getDao(cls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dao;
	}

	/**
	 * 保存或更新一个实体
	 * 
	 * @param cls
	 * @param mContext
	 * @param bean
	 */
	public <T extends BaseBean> void saveOrUpdateBean(Class<T> cls,
			Context mContext, T bean) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			// Overwrites the bean's owner with the current uid before writing, so the saved row
			// matches the user filter of the queries below.
			bean.setCurrentUser(currentUser);
			// Chooses update for an existing primary key and create otherwise; a bean whose id
			// belongs to another user's row is updated and reassigned to the current user.
			if (dao.idExists(bean.getId())) {
				dao.update(bean);
			} else {
				dao.create(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据特定的一个属性值进行分页
	 * 
	 * @param cls
	 * @param mContext
	 * @param pageNo
	 * @param pageSize
	 * @param attributeName
	 * @param attributeValue
	 * @return
	 */
	public <T extends BaseBean> List<T> getPageBeansByAttribute(Class<T> cls,
			Context mContext, int pageNo, int pageSize, String attributeName,
			String attributeValue, String orderName, boolean isAsc) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// pageNo is zero-based, and pageNo*pageSize rows are skipped. countOf() counts every
			// row in the table, not only rows matching the attribute or user. Example: 25 rows,
			// pageSize 10, pageNo 2 gives diff 5, so ps 5, offset 20, limit 5; pageNo 3 gives diff
			// -5 and the empty list is returned without querying.
			long diff = dao.countOf() - pageNo * pageSize;
			if (diff > 0) {
				// Limit is the smaller of pageSize and the rows left after the offset by that
				// count.
				long ps = diff > pageSize ? pageSize : diff;
				// Sorted by orderName (isAsc true means ascending), then restricted to rows matching
				// both the attribute and the current uid.
				qb.orderBy(orderName, isAsc).offset(pageNo * pageSize).limit(ps)
						.where().eq(attributeName, attributeValue).and()
						.eq(CURRENT_USER_STR, currentUser);
				result = dao.query(qb.prepare());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 分页
	 * 
	 * @param cls
	 * @param mContext
	 * @param pageNo
	 * @param pageSize
	 * @param orderName
	 * @param isAsc
	 * @return
	 */
	public <T extends BaseBean> List<T> getPageBeans(Class<T> cls,
			Context mContext, int pageNo, int pageSize, String orderName,
			boolean isAsc) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Same page arithmetic as getPageBeansByAttribute, with only the user filter; with 10
			// rows and pageSize 10, pageNo 1 gives diff 0 and an empty list.
			long diff = dao.countOf() - pageNo * pageSize;
			if (diff > 0) {
				long ps = diff > pageSize ? pageSize : diff;
				qb.orderBy(orderName, isAsc).offset(pageNo * pageSize)
						.limit(ps).where().eq(CURRENT_USER_STR, currentUser);
				result = dao.query(qb.prepare());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取当前用户的所有数据
	 * 
	 * @param cls
	 * @param mContext
	 * @return
	 */
	public <T extends BaseBean> List<T> getAllBeans(Class<T> cls,
			Context mContext) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// No ordering is applied, so rows come back in whatever order the database returns
			// them.
			qb.where().eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据id查找对象
	 * 
	 * @param cls
	 * @param mContext
	 * @param id
	 * @return
	 */
	public <T extends BaseBean> T getBeanById(Class<T> cls, Context mContext,
			String id) {
		T result = null;
		// A null or empty id returns null without opening a DAO; an id with no row also yields
		// null from queryForId.
		if (!TextUtils.isEmpty(id)) {
			try {
				// Looked up by primary key only, with no currentUser filter, so a row owned by
				// another user is returned too.
				result = getDao(cls, mContext).queryForId(id);
			} catch (SQLException e) {
				e.printStackTrace();
				result = null;
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 按属性值查找当前用户的纪录
	 * 
	 * @param cls
	 * @param mContext
	 * @param attributeName
	 * @param attributeValue
	 * @return
	 */
	public <T extends BaseBean> List<T> getBeansByAttribute(Class<T> cls,
			Context mContext, String attributeName, String attributeValue) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Attribute equality and owner equality are combined with AND, so a row matching the
			// attribute for another user is left out.
			qb.where().eq(attributeName, attributeValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按属性值查找当前用户的纪录
	 * 
	 * @param cls
	 * @param mContext
	 * @param attributeName
	 * @param attributeValue
	 * @return
	 */
	public <T extends BaseBean> List<T> getBeansByAttribute(Class<T> cls,
			Context mContext, String attributeName, int attributeValue) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Same query as the String overload, with an int compared against attributeName.
			qb.where().eq(attributeName, attributeValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T extends BaseBean> List<T> getBeansByAttribute(Class<T> cls,
			Context mContext, String attributeName, String attributeValue,
			String orderName, boolean isAsc) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Unpaged variant: every matching row of the current user, sorted by orderName.
			qb.orderBy(orderName, isAsc);
			qb.where().eq(attributeName, attributeValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T extends BaseBean> List<T> getOrderBeansByAttribute(
			Class<T> cls, Context mContext, String attributeName,
			int attributeValue, String orderName, boolean isAsc) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Same as the sorted String overload above but compares an int value.
			qb.orderBy(orderName, isAsc);
			qb.where().eq(attributeName, attributeValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T extends BaseBean> List<T> getOrderBeans(Class<T> cls,
			Context mContext, String orderName, boolean isAsc) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			qb.orderBy(orderName, isAsc);
			// Every row of the current user, sorted by orderName, with no paging.
			qb.where().eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T extends BaseBean> List<T> getBeansByAttributes(Class<T> cls,
			Context mContext, String attName1, String attValue1,
			String attName2, String attVaule2) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Three equalities joined by AND: both attributes and the owner column.
			qb.where().eq(attName1, attValue1).and().eq(attName2, attVaule2)
					.and().eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T extends BaseBean> List<T> getBeansByAttributes(Class<T> cls,
			Context mContext, String attName1, String attValue1,
			String attName2, int attVaule2) {
		List<T> result = new ArrayList<T>();
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			qb.where().eq(attName1, attValue1).and().eq(attName2, attVaule2)
					.and().eq(CURRENT_USER_STR, currentUser);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据id删除一个对象
	 * 
	 * @param cls
	 * @param mContext
	 * @param id
	 */
	public <T extends BaseBean> void delBean(Class<T> cls, Context mContext,
			String id) {
		// Deletes by primary key without checking the owner; a null or empty id does nothing.
		if (!TextUtils.isEmpty(id)) {
			try {
				Dao<T, String> dao = getDao(cls, mContext);
				dao.deleteById(id);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据特定属性值删除当前用户的数据
	 * 
	 * @param cls
	 * @param mContext
	 * @param attributeName
	 * @param attributeValue
	 */
	public <T extends BaseBean> void delBeans(Class<T> cls, Context mContext,
			String attributeName, String attributeValue) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			DeleteBuilder<T, String> deleteBuild = dao.deleteBuilder();
			// Removes only the current user's rows whose attributeName equals attributeValue; when
			// none match, nothing is deleted.
			deleteBuild.where().eq(attributeName, attributeValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			dao.delete(deleteBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T extends BaseBean> void delBeans(Class<T> cls, Context mContext,
			String attName1, String attValue1, String attName2, String attValue2) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			DeleteBuilder<T, String> deleteBuild = dao.deleteBuilder();
			// Both attribute matches and the owner match must hold for a row to be deleted.
			deleteBuild.where().eq(attName1, attValue1).and()
					.eq(attName2, attValue2).and()
					.eq(CURRENT_USER_STR, currentUser);
			dao.delete(deleteBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T extends BaseBean> void delBeans(Class<T> cls, Context mContext,
			String attName1, String attValue1, String attName2, int attValue2) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			DeleteBuilder<T, String> deleteBuild = dao.deleteBuilder();
			deleteBuild.where().eq(attName1, attValue1).and()
					.eq(attName2, attValue2).and()
					.eq(CURRENT_USER_STR, currentUser);
			dao.delete(deleteBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除当前用户下的所有数据
	 * 
	 * @param cls
	 * @param mContext
	 */
	public <T extends BaseBean> void delBeans(Class<T> cls, Context mContext) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			DeleteBuilder<T, String> deleteBuild = dao.deleteBuilder();
			// The owner filter alone empties the current user's rows of this table and leaves
			// other users' rows in place.
			deleteBuild.where().eq(CURRENT_USER_STR, currentUser);
			dao.delete(deleteBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新当前用户的数据
	 * 
	 * @param cls
	 * @param mContext
	 * @param attName
	 * @param attValue
	 * @param colName
	 * @param colValue
	 */
	public <T extends BaseBean> void updateBeans(Class<T> cls,
			Context mContext, String attName, String attValue, String colName,
			String colValue) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			UpdateBuilder<T, String> updateBuild = dao.updateBuilder();
			// The where clause selects the current user's rows with attName equal to attValue;
			// updateColumnValue then sets colName to colValue on each of them in a single UPDATE
			// statement.
			updateBuild.where().eq(attName, attValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			updateBuild.updateColumnValue(colName, colValue);
			dao.update(updateBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T extends BaseBean> void updateBeans(Class<T> cls,
			Context mContext, String attName, String attValue, String colName,
			int colValue) {
		try {
			Dao<T, String> dao = getDao(cls, mContext);
			UpdateBuilder<T, String> updateBuild = dao.updateBuilder();
			// Int overload: colValue is written as an int to colName on the same selected rows.
			updateBuild.where().eq(attName, attValue).and()
					.eq(CURRENT_USER_STR, currentUser);
			updateBuild.updateColumnValue(colName, colValue);
			dao.update(updateBuild.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
