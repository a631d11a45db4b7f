package com.obrofen.taskManagerFree.ui.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database adapter for the list of excluded packages.
 */
public class ExcludedListAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ISCHECKED = "isChecked";
	public static final String KEY_PACKAGE_NAME = "packageName";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * There is no unique constraint, so a package can be stored twice. isChecked defaults to 0.
	 */
	private static final String DATABASE_CREATE = "create table excludeList (_id integer primary key autoincrement, "
			+ "isChecked BOOLEAN default 0," + "packageName text not null);";


	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "excludeList";
	/**
	 * Raising this number runs onUpgrade, which discards every stored exclusion.
	 */
	private static final int DATABASE_VERSION = 2;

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

			// On any upgrade the table is dropped and recreated empty, with no data carried over.
			db.execSQL("DROP TABLE IF EXISTS excludeList");
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ExcludedListAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the exclude list database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public ExcludedListAdapter open() throws SQLException {
		// open must be called before any query, insert or delete, because mDb is null until then.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Add a package to the exclude list. If the item is
	 * successfully created return the new rowId for that item, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param packageName
	 *            the package to exclude
	 * @return rowId or -1 if failed
	 */
	public long createNewExcludedItem(String packageName) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PACKAGE_NAME, packageName);

		// SQLiteDatabase.insert returns -1 on failure.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the excluded item with the given package name
	 * 
	 * @param packageName
	 *            package name of the item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean removeExcludedItem(String packageName) {

		if (packageName != null) {
			// Deletes every row for the package, duplicates included. A bound argument keeps the
			// name out of the SQL text. A null name returns false without touching the database.
			return mDb.delete(DATABASE_TABLE, KEY_PACKAGE_NAME + "=?", new String[] { packageName }) > 0;
		}
		return false;
	}

	public boolean exists(String packageName) {
		boolean exists = false;

		Cursor mCursor = null;
		try {
			mCursor =
					mDb.query(DATABASE_TABLE, new String[] { KEY_PACKAGE_NAME }, KEY_PACKAGE_NAME
							+ "=?", new String[] { packageName },
							null, null, null);
			// Any query failure is reported as "not excluded". The cursor is closed on every path.
			exists = mCursor.getCount() > 0;
		} catch (Exception exp) {
			exists = false;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return exists;
	}

	/**
	 * Delete the excluded item with the given row id
	 * 
	 * @param id
	 *            row id of the item to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean removeExcludedItem(int id) {

		// The id is an int, so concatenating it can only produce a number in the SQL.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + id, null) > 0;

	}

	/**
	 * Return a Cursor over the list of all excluded items in the database
	 * 
	 * @return Cursor over all excluded items
	 */
	public Cursor fetchList() {
		// Keep this column order, because callers read packageName by index 1. The _id column is
		// needed by the cursor-backed list in the exclusion dialog.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PACKAGE_NAME, KEY_ISCHECKED }, null,
				null, null, null, null);
	}
}
