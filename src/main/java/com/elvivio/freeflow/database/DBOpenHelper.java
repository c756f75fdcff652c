/*
 * Opens one process-wide SQLite database, elvivio.db at schema version 1, and on first creation
 * builds its seven tables from statements held in Const. Access goes through getInstance, which
 * builds the helper only once.
 */
package com.elvivio.freeflow.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.elvivio.freeflow.utils.Const;

import java.io.File;

public class DBOpenHelper extends SQLiteOpenHelper{
	private static final String DB_NAME="elvivio.db"; 
	private static DBOpenHelper instance=null;
	/**
	 * The first context passed is kept; later calls return the same helper whatever context they
	 * pass.
	 */
	public static synchronized DBOpenHelper getInstance(Context context){
		if(null==instance){
			instance=new DBOpenHelper(context);
		}
		return instance;
	}
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	};
	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(Const.hotsql);   
		db.execSQL(Const.recommendsql);
		db.execSQL(Const.homehotapp);
		db.execSQL(Const.homerecommentapp);
		db.execSQL(Const.homebeanersql);
		db.execSQL(Const.downloadsql);
		db.execSQL(Const.subjectentity);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Picks a directory under external storage when it is mounted, otherwise under the app's files
	 * directory, creates it if absent, and appends the database name.
	 */
	private static String getMyDatabaseName(Context context){
   	 String DB_PATH=null;  
   	 boolean isSdcardEnable=false;
   	 boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());   		
	 if (sdCardExist){
		 isSdcardEnable=true;
	 }   	 
	if(isSdcardEnable){      
	    DB_PATH=Environment.getExternalStorageDirectory().getPath()+"/elvivio/database/";  
	}else{    
	    DB_PATH=context.getFilesDir().getPath()+"/database/";  
	} 
	File dbp = new File(DB_PATH);  
	if(!dbp.exists()){  
		dbp.mkdirs();  
	}  
	return DB_PATH+DB_NAME;   
}
}
