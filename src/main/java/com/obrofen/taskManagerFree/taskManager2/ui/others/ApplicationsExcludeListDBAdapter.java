/*
 * Keeps a list of package names in the SQLite table excludeList inside the database "data", with
 * add, remove, lookup and full-listing operations. open() must run before any other call, because
 * it is the only place mDb is assigned; close() then releases the helper's connection. Rows are
 * keyed by an autoincrement _id. isChecked takes its default of 0 on insert and is only read back,
 * by fetchList. Nothing stops the same package name from being stored more than once.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationsExcludeListDBAdapter {
	public static final String KEY_PACKAGE_NAME = "packageName";
	public static final String KEY_ISCHECKED = "isChecked";
	public static final String KEY_ROWID = "_id";

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "excludeList";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the table and
	 * every stored entry.
	 */
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_CREATE = "create table excludeList (_id integer primary key autoincrement, "
					+ "isChecked BOOLEAN default 0,"
					+ "packageName text not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades discard the old rows instead of migrating them, so any version bump empties
			// the exclude list.
			db.execSQL("DROP TABLE IF EXISTS excludeList");
			onCreate(db);
		}
	}

	public ApplicationsExcludeListDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public ApplicationsExcludeListDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// getWritableDatabase creates the table through onCreate on first use, or upgrades it when
		// the stored version differs.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Add a package to the exclude list. Returns the new row id, or -1 on failure.
	 */
	public long createNewExcludedItem(String packageName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PACKAGE_NAME, packageName);
		// No duplicate check is made, so adding "com.a" twice gives two rows;
		// removeExcludedItem(String) later deletes both.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Remove the entry with the given package name
	 */
	public boolean removeExcludedItem(String packageName) {
		if (packageName == null)
			return false;

		// The name is bound as a parameter, and every row with that name is deleted; the result is
		// true if at least one row went.
		return mDb.delete(DATABASE_TABLE, KEY_PACKAGE_NAME + "=?", new String[] {
			packageName
		}) > 0;
	}

	public boolean exists(String packageName) {
		Cursor cursor = null;
		try {
			cursor =
				mDb.query(DATABASE_TABLE, new String[] {
					KEY_PACKAGE_NAME
				}, KEY_PACKAGE_NAME + "=?", new String[] {
					packageName
				}, null, null, null);

			// Any exception from the query is swallowed, and the method then returns false, so a
			// failure reads the same as "not in the list".
			return cursor.getCount() > 0;
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	/**
	 * Remove the entry with the given id (_id)
	 */
	public boolean removeExcludedItem(int id) {
		// The id is concatenated into the where clause; since it is an int, only digits and a sign
		// can appear there.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + id, null) > 0;
	}

	/**
	 * Return a Cursor over all entries of the exclude list
	 * @return Cursor over all entries
	 */
	public Cursor fetchList() {
		// The cursor is returned open, so the caller owns it and must close it; rows come back
		// with no ordering clause.
		return mDb.query(DATABASE_TABLE, new String[] {
												KEY_ROWID, KEY_PACKAGE_NAME,
												KEY_ISCHECKED
												}, null, null, null, null, null);
	}

}
