/*
 * Opens an SQLite database file named yxsdk.db inside a caller-supplied directory, creating that
 * directory first when it is absent; the open-helper callbacks define no schema here.
 */
package com.weldatra.paysdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class YXBaseDbHelper extends SQLiteOpenHelper {
	// 数据库名
	public static final String DB_NAME = "yxsdk.db";
	//数据库版本
	public static final int VERSION = 1;

	public YXBaseDbHelper(Context context,String DB_PATH) {
		super(context, getMyDatabaseName(context,DB_PATH), null, VERSION);
		Log.i("youxin","创建数据库2");
	}
	
	/**
	 * DB_PATH is joined directly to DB_NAME, so it must end with a separator: "dir/" yields
	 * "dir/yxsdk.db".
	 */
	private static String getMyDatabaseName(Context context,String DB_PATH){
		Log.i("youxin","创建数据库3");
		File dbf=new File(DB_PATH);
		if(!dbf.exists()){
			dbf.mkdirs();
			Log.i("youxin","创建数据库4");
		}
		return DB_PATH+DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
