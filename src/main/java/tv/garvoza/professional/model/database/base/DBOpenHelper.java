/*
 * Opens the app's SQLite database through ORMLite and manages its schema: on first creation it
 * creates the TestBean, User and AccountBean tables, and on a version increase it runs that
 * creation again. BaseProvide obtains this helper through OpenHelperManager and takes from it the
 * DAOs used for all queries.
 */
package tv.garvoza.professional.model.database.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import tv.garvoza.professional.model.bean.AccountBean;
import tv.garvoza.professional.model.bean.TestBean;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.utils.AppLog;

public class DBOpenHelper extends OrmLiteSqliteOpenHelper {
	// name of the database file for your application
	public static String DATABASE_NAME = "";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	public static final int DATABASE_VERSION = 100;
	private final Context mContext;
	static {
		DATABASE_NAME = "weibolive.db";
	}

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists leaves existing tables untouched, which lets onUpgrade rerun
			// this method safely on an existing database.
			TableUtils.createTableIfNotExists(connectionSource, TestBean.class);
            TableUtils.createTableIfNotExists(connectionSource,User.class);
            TableUtils.createTableIfNotExists(connectionSource, AccountBean.class);
			sqLiteDatabase.setVersion(DATABASE_VERSION);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection,
			int oldVersion, int newVersion) {
		// Only a higher version acts: missing tables are created, while tables already present
		// keep their old columns.
		if (newVersion > oldVersion) {
			try {
				onCreate(db, connection);
				db.setVersion(newVersion);
			} catch (Exception e) {
				AppLog.error("camera",e.toString());
			}
		}
	}

	private void update2Version(SQLiteDatabase db, int oldversion)
			throws SQLException {
	}

	@SuppressWarnings("unused")
	private boolean checkColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names; any
			// failure, such as a missing table, leaves result false.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	public void clearTable(Class<?> cls) {
		try {
			// Deletes every row of cls's table for all users; the table itself remains.
			TableUtils.clearTable(getConnectionSource(), cls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
