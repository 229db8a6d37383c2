package com.vallera.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database copied from assets, directly at DB_PATH. onCreate and onUpgrade are
 * empty, so the schema comes only from that copied file.
 */
public class GFDB extends SQLiteOpenHelper{
	
	//The folder of the application's databases, taken from the context in createDataBase.
    private static String DB_PATH = "/data/data/com.vallera/databases/";
    public static String DB_NAME = "phlocal.db";
    private SQLiteDatabase myDataBase=null;
    private Context myContext=null;
    
    private final String DB_CACHE_TABLE = "phdblinks";
	private final String DB_CACHE_LINK = "link";
	private final String DB_CACHE_DATA = "data";
	private final String DB_CACHE_CREATED_TIME="created";
    
     /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public GFDB(Context context) {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
        // The copy must finish before the open. An open failure is only logged and leaves
        // myDataBase null, which every query method checks.
        this.createDataBase();
    	try {
			this.openDataBase();
		} catch (Exception e) {
			Log.i("vallera", "error opening " + e.getMessage());
		}
    }
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
	public GFDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.myContext = context;
		this.createDataBase();
		try {
			this.openDataBase();
		} catch (Exception e) {
			Log.i("vallera", "error opening " + e.getMessage());
		}
	}
	
	/**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    private void createDataBase(){
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
    	boolean dbExist = this.checkDataBase();
    	if(dbExist){
    		Log.i("vallera", "database already exist");
    	}else{
    		// This makes the helper create the databases folder and an empty file, so
    		// FileOutputStream has a directory to write into. The helper's connection is closed
    		// before the copy overwrites that file.
    		this.getReadableDatabase();
    		this.close();
    		this.copyDataBase();
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// Opening read-only serves as an existence test. A missing or unreadable file throws
    		// SQLiteException, which counts as "not there".
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
    		Log.i("vallera", "database does't exist yet " + e.getMessage());
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	return checkDB != null ? true : false;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase(){
    	String outFileName = DB_PATH + DB_NAME;
    	// Both streams are closed on every path, an error too.
    	try (InputStream myInput = myContext.getAssets().open(DB_NAME);
    			OutputStream myOutput = new FileOutputStream(outFileName)){
 
    		byte[] buffer = new byte[1024];
    		int length;
    		// read returns -1 at end of stream, which ends the loop; each pass writes only the
    		// bytes actually read.
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}
 
    		myOutput.flush();
    		myOutput.close();
    		myInput.close();
    	}catch (Exception e) {
			Log.i("vallera", "Error copying database " + e.getMessage());
		}
    }
    
    private void openDataBase() {
    	this.myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }
	
	@Override
	public synchronized void close() {
		// myDataBase is a connection separate from the helper's own, so both are closed.
		if (this.myDataBase != null) {
			this.myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public boolean hasLinkBeenSaved(String link){
		boolean isLinkedSaved = false;
		if (this.myDataBase != null) {
			String sql = "select count (*)  from  " + DB_CACHE_TABLE
					+ " where " + DB_CACHE_LINK + " = ?";
			Cursor c = this.myDataBase.rawQuery(sql, new String[] { link });
			if (c != null) {
				// The cursor starts at position -1, so the first pass reads nothing and the row is
				// read after moveToNext. count(*) always yields one row, which is 0 for an unknown
				// link.
				do {
					int position = c.getPosition();
					if (position != -1) {
						int cnt = c.getInt(0);
						if (cnt > 0) {
							isLinkedSaved = true;
						}
					}
				} while (c.moveToNext());
				c.close();
			}
		}else{
			Log.i("vallera", "database instance is null");
		}
		return isLinkedSaved;
	}
	
	public void saveLinkWithData(String link, String textData) {
		if (this.myDataBase != null) {
			// created is filled by SQLite's own clock as UTC text. Insert errors are only logged.
			String sql = "insert into " + DB_CACHE_TABLE + " ("+DB_CACHE_LINK + "," + DB_CACHE_DATA +"," + DB_CACHE_CREATED_TIME + ") values (?,?,DATETIME('NOW'))";
			try {
				this.myDataBase.execSQL(sql, new String[] { link, textData });
			} catch (Exception e) {
				Log.i("vallera", "unable to insert new link with data " + e.getMessage());
			}
		}else{
			Log.i("vallera", "database instance is null");
		}
	}

	/**
	 * Returns "" when there is no row or no open database. With several rows for one link, the
	 * last row read wins.
	 */
	public String textDataForLink(String link) {
		String dataForLink = "";
		if (this.myDataBase != null) {
			String sql = "select " + DB_CACHE_DATA + " from " + DB_CACHE_TABLE + " where "+ DB_CACHE_LINK +" = ?";
			Cursor c = this.myDataBase.rawQuery(sql, new String[] { link });
			if (c != null) {
				do {
					int position = c.getPosition();
					if (position != -1) {
						dataForLink = c.getString(0);
					}
				} while (c.moveToNext());
				c.close();
			}
		}else{
			Log.i("vallera", "database instance is null");
		}
		return dataForLink;
	}
}
