/*
 * Wraps one SQLite table of package names. open builds a helper for the database named at
 * construction and keeps a writable handle, which the insert, delete and query methods use until
 * close releases it. The database name is the only thing that differs between instances. No method
 * here writes isChecked, so every inserted row takes its default 0.
 */
package com.obrofen.taskManagerFree.ui.application.preferences.runningapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database adapter for the packages the auto-end service must not end. Each subclass keeps its
 * list in a database of its own name.
 */
public class ExcludeRunningAppsAdapterForAutoEndService {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ISCHECKED = "isChecked";
	public static final String KEY_PACKAGE_NAME = "packageName";

	private static final String DATABASE_CREATE = "create table autoEndList (_id integer primary key autoincrement, "
			+ "isChecked BOOLEAN default 0," + "packageName text not null);";

	private static final String DATABASE_NAME = "autoEndExcludeData";
	private static final String DATABASE_TABLE = "autoEndList";
	/**
	 * Raising this runs onUpgrade, which drops and recreates the table and loses every stored
	 * package.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;
	private final String mDatabaseName;
	private SQLiteOpenHelper mDbHelper;
	private SQLiteDatabase mDb;

	public ExcludeRunningAppsAdapterForAutoEndService(Context ctx) {
		this(ctx, DATABASE_NAME);
	}

	protected ExcludeRunningAppsAdapterForAutoEndService(Context ctx, String databaseName) {
		this.mCtx = ctx;
		this.mDatabaseName = databaseName;
	}

	/**
	 * Opens the list's database, creating it on first use; must be called before any other
	 * method.
	 */
	public ExcludeRunningAppsAdapterForAutoEndService open() throws SQLException {
		mDbHelper = new SQLiteOpenHelper(mCtx, mDatabaseName, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(DATABASE_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS autoEndList");
				onCreate(db);
			}
		};
		// On first use this creates the database and its table through the helper's onCreate.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * @return rowId or -1 if failed
	 */
	public long createNewItem(String packageName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PACKAGE_NAME, packageName);
		// The table has no uniqueness rule, so adding a package twice stores two rows.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Deletes every row of the package.
	 */
	public boolean removeItem(String packageName) {
		// The name is passed as a bound argument, and the result is true when at least one row
		// matched.
		return mDb.delete(DATABASE_TABLE, KEY_PACKAGE_NAME + "=?", new String[] { packageName }) > 0;
	}

	/**
	 * Keep this column order: ProcessCollectorUtil.getCursorItems reads packageName by index 2.
	 */
	public Cursor fetchList() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ISCHECKED, KEY_PACKAGE_NAME }, null,
				null, null, null, null);
	}
}
