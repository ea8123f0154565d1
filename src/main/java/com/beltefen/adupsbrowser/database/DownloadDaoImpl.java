/*
 * Stores download thread records in the thread_info table of the database opened by
 * DownloadDbHelper, turning ThreadInfo objects into ContentValues and back. One helper is shared
 * through getInstance; insert opens its own handle on each call, while the other methods reuse one
 * handle cached by ensureDatabase. Row ids travel as strings: insert returns the new _id, and
 * delete, updateProgress, exists and updateInfo match rows by _id, the last three also by url.
 */
package com.beltefen.adupsbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDaoImpl implements DownloadDao {
	private DownloadDbHelper dbHelper = null;
	private SQLiteDatabase database = null;

	public DownloadDaoImpl(Context context) {
		dbHelper = DownloadDbHelper.getInstance(context);
	}

	/**
	 * Opens the handle once and keeps it in the field, so later calls on this instance reuse the
	 * same connection.
	 */
	private void ensureDatabase() {
		if (database == null) {
			database = dbHelper.getReadableDatabase();
		}
	}

	@Override
	public synchronized String insert(ThreadInfo info) {
		// This local handle shadows the field, so insert neither fills nor uses the cached one.
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put("thread_id", info.getId());
		values.put("url", info.getUrl());
		values.put("fileName", info.getFileName());
		values.put("start", info.getStart());
		values.put("end", info.getEnd());
		values.put("finished", info.getFinished());
		values.put("date", info.getFinishedDate());
		values.put("downloadPath", info.getDownloadPath());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the string
		// concatenation turns either into a String, so a failure comes back as "-1".
		return database.insert("thread_info", null, values) + "";
	}

	@Override
	public synchronized void delete(String _id) {
		ensureDatabase();
		database.delete("thread_info", "_id = ?", new String[] { _id });
	}

	@Override
	public synchronized void updateProgress(String url, String _id, String downloadPath, long finished) {
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		values.put("downloadPath", downloadPath);
		database.update("thread_info", values, " url = ? and _id = ?",
				new String[] { url, _id });
	}

	@Override
	public boolean exists(String url, String _id) {
		ensureDatabase();
		Cursor cursor = database.query("thread_info", null,
				"url = ? and _id = ?", new String[] { url, _id + "" }, null,
				null, null);
		// moveToNext is true only when at least one row matched, so the result says whether any
		// row has both this url and _id.
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
	}

	@Override
	public List<ThreadInfo> query(String urlstring) {
		ensureDatabase();
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		// The argument is passed as the table name with no selection, so every row of that table
		// is mapped into a ThreadInfo object.
		Cursor cursor = database.query(urlstring, null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			ThreadInfo info = new ThreadInfo();
			// The id is read from the _id column, not thread_id, so ids passed back to update
			// and delete match the row id.
			info.setId(cursor.getString(cursor.getColumnIndex("_id")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setFileName(cursor.getString((cursor.getColumnIndex("fileName"))));
			info.setStart(cursor.getInt(cursor.getColumnIndex("start")));
			info.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
			info.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
			info.setFinishedDate(cursor.getString(cursor.getColumnIndex("date")));
			info.setDownloadPath(cursor.getString(cursor.getColumnIndex("downloadPath")));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	@Override
	public void updateInfo(ThreadInfo info) {
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("start", info.getStart());
		values.put("end", info.getEnd());
		values.put("finished", info.getFinished());
		values.put("fileName", info.getFileName());
		values.put("date", info.getFinishedDate());
		values.put("downloadPath", info.getDownloadPath());
		// url and thread_id are not rewritten. They only select the row through getUrl and
		// getId.
		database.update("thread_info", values, " url = ? and _id = ?",
				new String[] { info.getUrl(), info.getId() });
	}
}
