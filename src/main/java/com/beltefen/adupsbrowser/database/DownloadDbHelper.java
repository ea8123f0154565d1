/*
 * Creates and versions the download.db SQLite file that holds the thread_info table, and hands out
 * one shared helper through getInstance.
 */
package com.beltefen.adupsbrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
	private static DownloadDbHelper instance = null;

	private DownloadDbHelper(Context context) {
		super(context, "download.db", null, 1);
	}
	/**
	 * Builds the helper on the first call and returns that same instance afterwards, so the
	 * context passed in the first call is the one the helper keeps.
	 */
	public static DownloadDbHelper getInstance(Context context){
		if(instance==null){
			instance = new DownloadDbHelper(context);
		}
		
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table thread_info(_id integer primary key autoincrement, thread_id txt,date text,url text, downloadPath txt,fileName txt,start integer, end integer, finished integer)";
		db.execSQL(sql);
	}

	/**
	 * Drops thread_info and recreates it empty, so every stored download record is lost when the
	 * version number rises above 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists thread_info");
		String sql = "create table thread_info(_id integer primary key autoincrement, thread_id txt,date text,url text, downloadPath txt,fileName txt,start integer, end integer, finished integer)";
		db.execSQL(sql);
		
	}
}
