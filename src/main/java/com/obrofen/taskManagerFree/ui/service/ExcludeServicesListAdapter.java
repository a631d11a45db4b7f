/*
 * Keeps a SQLite table of service component names that the service list treats as excluded.
 * DatabaseHelper creates the table on first open and rebuilds it on a version change; open must
 * run before any insert, delete or query, since mDb stays null until then, and close releases it.
 * Rows are added by name and removed by name or row id, and fetchList hands its cursor to the
 * caller.
 */
package com.obrofen.taskManagerFree.ui.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExcludeServicesListAdapter {


	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPONENT_NAME = "componentName";
	public static final String KEY_ISCHECKED = "isChecked";
	private static final String DATABASE_TABLE = "servicesExcludeList";
	
	private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    private static final String DATABASE_NAME = "serviceData";
    private static final int DATABASE_VERSION = 1;
    
    /**
     * isChecked defaults to 0 and createNewExcludedItem sets only the name, so rows it adds keep
     * 0.
     */
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, " + KEY_ISCHECKED +" BOOLEAN default 0,"+KEY_COMPONENT_NAME + " text not null);";

    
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
            // Dropping before recreating means any raise of DATABASE_VERSION deletes all stored
            // exclusions.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
    
    
    public ExcludeServicesListAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    

    public ExcludeServicesListAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // On first use this creates the database file and runs DatabaseHelper.onCreate.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }


    /**
     * Add a component name to the exclude list.
     * 
     * @param componentName the component name to exclude
     * @return rowId or -1 if failed
     */
    public long createNewExcludedItem(String componentName) {
        ContentValues initialValues = new ContentValues();
        // The table has no unique constraint on the name, so adding one twice gives two rows;
        // removal by name deletes both.
        initialValues.put(KEY_COMPONENT_NAME, componentName);
        
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    
    public boolean removeExcludedItem(String componentName) {
    	
    		if(componentName!=null){
    			return mDb.delete(DATABASE_TABLE, KEY_COMPONENT_NAME + "=?", new String[]{componentName})>0;
    		}else{
    			return false;
    		}    	        
    }

    public boolean exists(String componentName) {    	
    	Cursor c=null;
    	try{
    		// Any exception from the query is reported as false, the same as no match; the cursor
    		// is closed either way.
    		c=mDb.query(DATABASE_TABLE, new String[]{KEY_COMPONENT_NAME}, KEY_COMPONENT_NAME + "=?", new String[]{componentName}, null, null, null);    		
    		return c.getCount()>0;
    	}catch(Exception exp){
    		return false;
    	}finally{
    		if(c!=null){
    			c.close();
    		}
    	}    	        
    }
    
    
    
    /**
     * Delete the excluded item with the given rowId
     * 
     * @param rowId id of the item to delete
     * @return true if deleted, false otherwise
     */
    public boolean removeExcludedItem(int rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over all excluded items in the database
     * 
     * @return Cursor over all excluded items
     */
    public Cursor fetchList() {
    	// Columns come back as _id, componentName, isChecked, so index 1 is the name; the caller
    	// must close the cursor.
    	return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_COMPONENT_NAME,KEY_ISCHECKED}, 
    			null, null, null, null, null);
              
    }
    
}
