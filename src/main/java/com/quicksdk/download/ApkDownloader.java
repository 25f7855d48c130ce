/*
 * Downloads an APK over HTTP on a background thread into a per-product directory and reports
 * progress to the caller's Handler through numbered messages. The constructor fixes the save
 * directory. startDownload streams the body into a temporary file named by timestamp and renames
 * it to the requested name only when the stream ends, while cancelDownload sets a flag the loop
 * polls. The getters expose whole-megabyte counters that the Handler's receiver can read when
 * messages 2 and 3 arrive.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader {
	private static final String TAG = "BaseLib U";
	
	/**
	 * Lets only one download thread run at a time; the finally block clears it even after a
	 * failure, so a later call is accepted.
	 */
	private boolean isDownloading = false;
	/**
	 * Reset once a cancellation has been handled, so the same object can download again.
	 */
	private boolean isCancelled = false;
	private Activity activity;
	private Handler handler;
	/**
	 * Temporary name of the file being written; deleteApkFile relies on it to find the partial
	 * file.
	 */
	public String apkFileName = "";
	private String savePath = "";
	
	/**
	 * Sizes are truncated to whole megabytes: a 5,000,000-byte body gives 5000000/1024/1024 = 4,
	 * and an unknown length of -1 gives 0.
	 */
	private int totalMb = 0;
	private int downloadedMb = 0;

	public ApkDownloader(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// Runs after activity is assigned because buildSavePath falls back to the activity's cache
		// directory.
		this.savePath = this.buildSavePath();
	}
	
	public final void startDownload(final String downloadUrl, final String apkName) {
		if(!this.isDownloading) {
			this.isDownloading = true;
			new Thread() {
				@Override
				public final void run() {
					HttpURLConnection urlConn = null;
					InputStream inputStream = null;
					FileOutputStream outputStream = null;
					try {
						URL url = new URL(downloadUrl);
						urlConn = (HttpURLConnection) url.openConnection();
						// Requests an uncompressed body, so the reported content length matches
						// the bytes actually read.
						urlConn.setRequestProperty("Accept-Encoding", "identity");
						
						urlConn.connect();
						
						final int contentLength = urlConn.getContentLength();
						totalMb = contentLength / 1024 / 1024;
						// 2: download started, total size known
						handler.sendMessage(handler.obtainMessage(2));
						
						inputStream = urlConn.getInputStream();
						// A timestamp name keeps an unfinished download from ever carrying the
						// final apkName.
						apkFileName = String.valueOf(System.currentTimeMillis()) + ".apk";
						File apkFile = new File(savePath, apkFileName);
						outputStream = new FileOutputStream(apkFile);
						byte[] buff = new byte[512];
						int size = 0;
						
						int readTotal = 0;
						
						do {
							size = inputStream.read(buff);
							
							readTotal += size;
							downloadedMb = readTotal / 1024 / 1024;
							// 3: progress update
							handler.sendMessage(handler.obtainMessage(3));
							
							// End of stream: the temporary file takes the requested apkName.
							if (size <= 0) {
								apkFile.renameTo(new File(savePath, apkName));
								// 5: download finished
								handler.sendEmptyMessage(5);
								break;
							}
							
							outputStream.write(buff, 0, size);
						} while (!isCancelled);
						
						// Reached after the final chunk or after cancellation; only cancellation
						// deletes the partial file.
						if(isCancelled) {
							deleteApkFile();
							isCancelled = false;
							// 6: download cancelled
							handler.sendEmptyMessage(6);
						}
						
						outputStream.close();
						inputStream.close();
					} catch (Exception ex) {
						Log.e(TAG, "beginDownload ex");
						ExUtils.printThrowableInfo(ex);
						// 4: download failed
						handler.sendMessage(handler.obtainMessage(4, ex.getMessage()));
						deleteApkFile();
					} finally {
						Log.d(TAG, "download finish");
						isDownloading = false;
						try {
							if (outputStream != null) outputStream.close();
							if (inputStream != null) inputStream.close();
						} catch (IOException e) {
							ExUtils.printThrowableInfo(e);
						}
						if (urlConn != null) urlConn.disconnect();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Takes effect only after the read in progress returns and its chunk is written.
	 */
	public final void cancelDownload() {
		this.isCancelled = true;
	}
	
	public final int getDownloadedMb() {
		return downloadedMb;
	}

	public final int getTotalMb() {
		return totalMb;
	}
	
	/**
	 * After a successful rename the temporary file no longer exists, so nothing is deleted.
	 */
	private void deleteApkFile() {
		File apkFile = new File(this.savePath, this.apkFileName);
		if(apkFile.isFile()) {
			apkFile.delete();
		}
	}

	public final String buildSavePath() {
		String product = AppConfig.getInstance().getProductCode();
    	
    	String savePath = "/gameApk/" + product;
    	
    	// Uses shared external storage when it is mounted, otherwise the app's private cache; both
    	// end in /gameApk/<product code>.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		savePath = Environment.getExternalStorageDirectory() + savePath;
    	} else {
    		savePath = activity.getCacheDir() + savePath;
    	}
    	
    	File saveDir = new File(savePath);
    	
    	if(!saveDir.exists()) {
    		saveDir.mkdirs();
    	}
    	
    	Log.e("quicksdk", "path:" + savePath);
    	
    	return savePath;
    }
}
