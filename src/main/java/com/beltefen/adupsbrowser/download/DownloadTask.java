/*
 * Downloads one file over HTTP into a temporary file in ranged blocks, and renames it to its final
 * name once every byte has arrived. run() first calls prepare(), which inserts a database record
 * if none exists and registers the task in DownloadService.downloadTasks. It then calls
 * download(), which picks or restores the temporary name through BeanCache, finds the length, and
 * tries downloadBlock() up to maxRetries times. Progress, the temporary and final paths and the
 * finish time go to the DownloadDao as bytes arrive, and each state change goes to the
 * DownloadListener. cancelled is volatile, so a cancel() from another thread is seen by the read
 * loop.
 */
package com.beltefen.adupsbrowser.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beltefen.adupsbrowser.bean.DownloadThreadInfoBean;
import com.beltefen.adupsbrowser.bean.DownloadThreadListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.database.DownloadDao;
import com.beltefen.adupsbrowser.database.DownloadDaoImpl;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;
import com.beltefen.adupsbrowser.service.DownloadRegistry;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.beltefen.adupsbrowser.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask extends Thread {
	private static final String TAG = String.valueOf(new char[]{'D', 'o', 'w', 'n', 'T',
			'a', 's', 'k'});
	private String url;
	private String savePath;
	private String fileName;		// temporary file name
	/**
	 * Name given to the finished file; when it is empty, download() falls back to the temporary
	 * name.
	 */
	private String finalName;
	private String title;
	/**
	 * Expected byte count; 0 until download() takes it from the record or the server, and -1 if
	 * the server gave none.
	 */
	private long totalLength;
	/**
	 * Bytes already in the temporary file; the next Range request starts here.
	 */
	private long downloadedLength;
	private boolean running;
	private volatile boolean cancelled;
	private boolean resumed = false;
	private long blockStart;
	private long blockEnd;
	private FileInfo fileInfo = null;
	private DownloadDao dbStore = null;
	private Context context = null;
	private ThreadInfo downloadInfo = null;
	private DownloadListener listener;
	/**
	 * Applied after the default User-Agent, so an entry with that key replaces it.
	 */
	private HashMap<String, String> headers;
	private long blockSize = 10 * 1024 * 1024;	// 10M the block size of the download
	private int maxRetries = 3;		// max retry times

	public DownloadTask(Context context, FileInfo info) {
		// The default folder ends with a separator because every path is built by plain
		// concatenation with the file name.
		this.savePath = "/sdcard/";
		this.context = context;
		this.fileInfo = info;
		dbStore = new DownloadDaoImpl(this.context );
	}

	public DownloadTask setListener(DownloadListener l) {
		this.listener = l;
		return this;
	}

	public DownloadTask setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Only sets a flag. The read loop sees it on the next buffer and stops after saving progress; a
	 * task still waiting in the pool's queue does not start.
	 */
	public void cancel() {
		this.cancelled = true;
		// The listener hears of a pause, not a failure, at once, before the worker thread stops.
		notifyListener(3001, 0, "");
	}

	public DownloadTask setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * A new record's id from the database replaces the id in fileInfo before the task is put into
	 * downloadTasks under that id, in place of the id it was queued under.
	 */
	public void prepare() {
		long end = fileInfo.getLength();
		// The record covers bytes 0 to the file length known so far, with none finished yet.
		downloadInfo = new ThreadInfo(fileInfo.getId(), fileInfo.getUrl(), fileInfo.getFileName(), fileInfo.getId(), 0/* start */, end, 0 /* finished */);
		// When a record with this url and id already exists, it and its id are kept as they are.
		if(!dbStore.exists(downloadInfo.getUrl(), downloadInfo.getId())) {
			String id = dbStore.insert(downloadInfo);
			// Removed under the old id before the id changes, so the map does not hold the task
			// under both ids.
			DownloadService.downloadTasks.remove(fileInfo.getId());
			fileInfo.setId(id);
			downloadInfo.setId(id);
			if(!DownloadRegistry.containsInfo(downloadInfo.getId()))
				DownloadRegistry.addInfo(downloadInfo);
		}
		DownloadService.downloadTasks.put(fileInfo.getId(), this);
	}

	public DownloadTask setSavePath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	public boolean download() {
		boolean complete = false;

		File saveFileFolder = new File(savePath);
		if (!saveFileFolder.exists()) {
			saveFileFolder.mkdirs();
		}

		// A cached entry with this record's id means the download was started before, and its
		// partial file is reused.
		DownloadThreadListBean infoBean = BeanCache.load(context, "DownloadThread");
		
		if (infoBean != null ) {
			List<DownloadThreadInfoBean> list = infoBean.getList();
			for (int i = 0; i < list.size(); i++) {
				// There is no break, so if several entries share the id, the last one's name is
				// used.
				if(downloadInfo.getId().equals("" + list.get(i).getId())){
					resumed = true;
					fileName = list.get(i).getDownload_file_name();
				}
			}
		}

		// a new download gets a temporary file name made from its id
		if(!resumed){
			// The id is appended to the given name, e.g. "file" and id "12" give "file12", and the
			// name FileUtils.resolveFile returns is kept.
			fileName += downloadInfo.getId();
			fileName = FileUtils.resolveFile(context, savePath, fileName).getName();
			List<DownloadThreadInfoBean> list;
			if (infoBean != null) {
				list = infoBean.getList();
			} else {
				infoBean = new DownloadThreadListBean();
				list = new ArrayList<>();
			}

			// save the file name before download
			DownloadThreadInfoBean downloadThreadInfoBean = new DownloadThreadInfoBean();
			downloadThreadInfoBean.setDownload_file_name(fileName);
			downloadThreadInfoBean.setId(downloadInfo.getId());
			downloadThreadInfoBean.setUrl(downloadInfo.getUrl());
			list.add(downloadThreadInfoBean);
			infoBean.setList(list);

			// save the download bean
			BeanCache.save(context,"DownloadThread", infoBean);
		}

		File file = new File(savePath + fileName);
		long fileLength = 0;
		if(file.exists())
			fileLength = file.length();

		// The temporary path is stored before any transfer starts.
		saveFilePath(file.getAbsolutePath());
		// totalLength is still 0 on a first call, so this matches only when download() runs again
		// on the same object; it reports completion under finalName without renaming.
		if(fileLength > 0 && fileLength == totalLength){
			downloadedLength = totalLength;
			finishDownload(savePath + finalName);
			notifyListener(1001, 0, "");
			complete = true;
			return complete;
		}
		// A stored record end is preferred over a network request; e.g. an end of 5000 makes no
		// request.
		if (totalLength <= 0) { // if length of the file not fetched
			if(downloadInfo.getEnd() <= 0){
				totalLength = fetchContentLength(url);
			} else{
				totalLength = downloadInfo.getEnd();
			}
		}

		// An unknown length, such as -1 from fetchContentLength, ends the task as failed with code
		// 0 and an empty message.
		if(totalLength <= 0) {
			notifyListener(3000, 0, "");
			return complete;
		}

		// Stores the length, so a resumed run can skip fetchContentLength.
		updateDownloadInfo();
		if(TextUtils.isEmpty(finalName))
			finalName = fileName;
		// An existing file that is already complete is renamed to a free form of the final name
		// and reported as done.
		if(totalLength > 0 && totalLength == fileLength){
			downloadedLength = totalLength;
			finalName = FileUtils.resolveFile(context, savePath, finalName).getName();
			renameTempFile(savePath + finalName);
			finishDownload(savePath + finalName);
			notifyListener(1001, 0, "");
			complete = true;
			return complete;
		}
		// This is the resume offset: a 4 MiB partial file makes the first Range start at byte
		// 4194304.
		downloadedLength = fileLength;

		running = true;
		notifyListener(1000, 0, "");

		// a retry is only counted when a block download is attempted
		int i = 0;
		// With maxRetries 3, attempts run with i = 1, 2 and 3. An exception after either of the
		// first two sleeps 1.5 s and retries; one after the third reports failure with the
		// exception's code.
		while (i < maxRetries) {
			try {
				// A cancel seen before an attempt stores progress and leaves the loop without
				// counting an attempt.
				if (cancelled) {
					saveProgress();
				} else {
					i++;
					// false means downloadedLength stopped being below totalLength without
					// matching it at a check, so another attempt is spent with no pause.
					if (!downloadBlock()) {
						continue;
					}
				}
			} catch (DownloadException e) {
				// i was already incremented for this attempt.
				if (i < maxRetries) {
					SystemClock.sleep(1500L);
					continue;
				}
				notifyListener(3000, e.getCode(), e.getMessage());
				saveProgress();
			}
			// Reached after success, after a cancel, or after the final failure.
			break;
		}
		running = false;
		// Cleared so that download() on this object can run again after a pause.
		cancelled = false;
		// The result depends on bytes alone, so it is false after a pause or a failure.
		if(downloadedLength == totalLength){
			complete = true;
		}

		return complete;
	}

	/**
	 * Maps an event code to one listener method; codes not listed are ignored. The paths passed
	 * are savePath plus the temporary name, except for the complete event, which gets the final
	 * name.
	 */
	private void notifyListener(int what, int code, String msg) {
		if (listener == null) return;

		switch (what) {
			case 1000: // started
				listener.onStarted(title, totalLength, downloadedLength, savePath+fileName);
				break;
			case 3001: // cancelled
				listener.onPaused(savePath+fileName, totalLength, downloadedLength, savePath+fileName);
				break;
			case 1001: // complete
				listener.onComplete(title, savePath+finalName,
					totalLength, downloadInfo.getFinishedDate());
				break;
			case 3000: // failed
				listener.onFailed(savePath+fileName, code, msg, savePath+finalName);
				break;
			case 2000: // progress
				listener.onProgress(title, totalLength, downloadedLength, savePath+fileName);
				break;
		}
	}

	/**
	 * Requests the file one Range at a time, appending each answer, until downloadedLength reaches
	 * totalLength. It returns true when the file is complete or cancelled, and false when the loop
	 * ends any other way. Errors become DownloadException with codes 3006 to 3010.
	 */
	private boolean downloadBlock() throws DownloadException {
		HttpURLConnection conn = null;
		InputStream fis = null;
		FileOutputStream fos = null;
		boolean complete = false;
		while (downloadedLength < totalLength) {
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);

				conn.setRequestProperty( "User-Agent","Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				blockStart = downloadedLength;
				// Range ends are inclusive, so a full block asks for blockSize + 1 bytes. E.g.
				// start 0 with 25 MiB total gives bytes=0-10485760, and the next block starts at
				// 10485761 because downloadedLength counts what actually arrived.
				if(totalLength - blockStart - blockSize > 0){
					blockEnd = blockStart + blockSize;
				} else{
					blockEnd = totalLength;
				}

				String sProperty = "bytes=" + blockStart + "-" + blockEnd;
				conn.setRequestProperty("Range", sProperty);
				byte[] buffer = new byte[8192];
				int offset = 0;

				fis = conn.getInputStream();
				File dl = new File(savePath+fileName);
				// Append mode keeps earlier blocks, so the file size stays equal to the resume
				// offset. A server that ignores the range answers 200 with the whole file, which
				// is then written from the start.
				boolean partial = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (!partial) downloadedLength = 0;
				fos = new FileOutputStream(dl, partial);

				long checkUpdate = 0L;
				while ( (offset = fis.read(buffer)) > 0 ) {
					if (cancelled) {
						saveProgress();
						// true makes download() leave its retry loop without another attempt.
						return true;
					}
					fos.write(buffer, 0, offset);
					downloadedLength = downloadedLength + offset;
					long now = System.currentTimeMillis();
					// Progress goes to the listener and the database at most every 600 ms;
					// checkUpdate starts at 0, so the first buffer reports at once.
					if (now - checkUpdate >= 600) {

						notifyListener(2000, 0, null);
						updateProgress();
						checkUpdate = now;
					}
				}
				fos.flush();
				fos.close();
				fis.close();
				// Otherwise the outer loop opens a new connection for the next block.
				if(downloadedLength == totalLength){
					String name = FileUtils.resolveFile(context, savePath, finalName).getName();
					finalName = name;
					renameTempFile(savePath + name);
					finishDownload(savePath + name);
					// A last progress event with the full count comes before the complete event,
					// because throttling may have skipped it.
					notifyListener(2000, 0, null);
					notifyListener(1001, 0, "");
					complete = true;
					break;
				}
			} catch (UnknownHostException e) {
				// UnknownHostException and MalformedURLException are IOExceptions, so their
				// handlers must stay above the IOException one, or the compiler rejects them.
				throw new DownloadException(3006,
					e.getMessage());
			} catch (MalformedURLException e) {
				throw new DownloadException(3007,
					e.getMessage());
			} catch (IOException e) {
				throw new DownloadException(3008,
					e.getMessage());
			} catch (IllegalArgumentException e) {
				throw new DownloadException(
					3009, e.getMessage());
			} catch (Exception e) {
				throw new DownloadException(3010,
					e.getMessage());
			} finally {
				// Reached on every path, including the cancel return and thrown exceptions.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return complete;
	}

	/**
	 * Stores the known length and fileInfo's name before the first byte is requested.
	 */
	private void updateDownloadInfo(){
		downloadInfo.setEnd(totalLength);
		downloadInfo.setFileName(fileInfo.getFileName());
		dbStore.updateInfo(downloadInfo);
	}

	private void saveProgress(){
		updateProgress();
	}

	private void renameTempFile(String finalPath){
		if(!TextUtils.isEmpty(finalPath)){
			FileUtils.renameFile(savePath+fileName, finalPath);
		}
	}

	/**
	 * Called on pause or failure and every 600 ms while reading; it stores the byte count together
	 * with the temporary path.
	 */
	private void updateProgress(){
		downloadInfo.setFinished(downloadedLength);
		dbStore.updateProgress(downloadInfo.getUrl(), downloadInfo.getId(), savePath + fileName, downloadInfo.getFinished());
	}

	/**
	 * Stores the final name and path, the byte counts and a millisecond timestamp as text; the
	 * complete event reads that timestamp back.
	 */
	private void finishDownload(String finalPath){
		downloadInfo.setFileName(new File(finalPath).getName());
		downloadInfo.setFinished(downloadedLength);
		downloadInfo.setEnd(totalLength);
		downloadInfo.setFinishedDate(System.currentTimeMillis()+"");
		downloadInfo.setDownloadPath(finalPath);
		dbStore.updateInfo(downloadInfo);
	}

	private void saveFilePath(String filePath){
		downloadInfo.setDownloadPath(filePath);
		dbStore.updateInfo(downloadInfo);
	}

	/**
	 * Identity encoding makes Content-Length count raw bytes, not a compressed body.
	 * getContentLength gives -1 when the header is missing or above Integer.MAX_VALUE, and any
	 * exception also leaves -1, which download() treats as failure.
	 */
	private long fetchContentLength(String destUrl) {
		URL url;
		HttpURLConnection conn;
		long length = -1;
		try {
			url = new URL(destUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			length = conn.getContentLength();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	public DownloadTask setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public DownloadTask setFinalName(String finalName) {
		this.finalName = finalName;
		return this;
	}

	@Override
	public void run() {
		super.run();
		if (cancelled) return;	// stopped while waiting in the pool's queue
		// prepare() must come first, because download() reads the downloadInfo that it creates.
		prepare();
		download();
	}
}
