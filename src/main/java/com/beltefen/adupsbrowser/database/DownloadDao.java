/*
 * Storage contract for download thread records: insert returns the new record id as a string, and
 * delete, updateProgress and exists select a record by that id, the last two together with its
 * address.
 */
package com.beltefen.adupsbrowser.database;

import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;

import java.util.List;

public interface DownloadDao {
	 String insert(ThreadInfo info);
	 void delete(String _id);
	 void updateProgress(String url, String _id, String downloadPath, long finished);
	 boolean exists(String url, String _id);
	 List<ThreadInfo> query(String urlstring);
	 void  updateInfo(ThreadInfo info);

}
