/*
 * Downloads an APK named after the intent's versionName into AppConfig.SDCARD_APK_ROOT, then opens
 * the system installer on it. onStartCommand checks the target path, reuses an existing file that
 * parses as a package, or else starts the FileDownloader singleton with this service as its
 * callback. The callbacks update the shared downloadCompleted state and send "almelix.download"
 * broadcasts whose "type" extra marks each stage: 0 started, 1 progress, 2 service destroyed, 3
 * finished, 4 existing file reused. Opening the installer stops the service, and onDestroy then
 * stops the downloader.
 */
package com.almelix.gkp.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.almelix.gkp.AppConfig;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class DownloadService extends Service implements
		FileDownloader.FileDownloadCallBack {
	FileDownloader downloader;
	/** 文件下载状态 0:未下载 1:下载中 2:下载完成 */
	private int downloadCompleted = 0;
	DecimalFormat format = new DecimalFormat("0.00");
	File file;
	String versionName;
	private static final int NOTIFY_ID = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request that arrives while a download is running (state 1) is ignored, so a
		// second url cannot start a parallel download.
		if (intent != null && downloadCompleted != 1) {
			String url = intent.getStringExtra("url");
			versionName = intent.getStringExtra("versionName");

			file = new File(AppConfig.SDCARD_APK_ROOT + "/" + versionName
					+ ".apk");

			File filePath = new File(AppConfig.SDCARD_APK_ROOT);
			// Canonical paths resolve any "../" in versionName, so a name that escapes the APK
			// root ends the request without downloading.
			if (!isInDirectory(filePath, file)) {
				this.downloadCompleted = 0;
				return 0;
			}
			if (!filePath.isFile()) {
				filePath.mkdirs();
			}

			// isValid reads the file field, so file must be set first; an existing file that does
			// not parse as a package is downloaded again over the old one.
			if (file.exists() && isValid()) {
				Intent mIntent = new Intent("almelix.download");
				mIntent.putExtra("type", 4);
				sendBroadcast(mIntent);
				gotoInstallApk();
				return 1;
			}
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				this.downloadCompleted = 0;
				return 0;
			}
			// 发送广播
			Intent mIntent = new Intent("almelix.download");
			mIntent.putExtra("type", 0);
			sendBroadcast(mIntent);
			// 开线程下载
			downloader = FileDownloader.getInstance();
			downloader.setOnDownloadCallBack(this);
			downloader.download(url, file);
			return 1;
		}

		return 0;
	}

	private boolean isInDirectory(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isValid() {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void progress(String threadKey, long fileSize, long downloadSize) {
		// 设置下载中
		downloadCompleted = 1;

		// Truncated whole percent: 512 of 2048 bytes gives 25.
		int percent = (int) (downloadSize * 100 / fileSize);

		Intent mIntent = new Intent("almelix.download");
		mIntent.putExtra("type", 1);
		mIntent.putExtra("progress", percent);
		sendBroadcast(mIntent);
		// Only exact equality of the sizes counts as finished; it sends type 3 and opens the
		// installer.
		if (downloadSize == fileSize) {
			Intent endIntent = new Intent("almelix.download");
			endIntent.putExtra("type", 3);
			sendBroadcast(endIntent);

			// 设置下载完成
			downloadCompleted = 2;
			gotoInstallApk();
		}
	}

	private void gotoInstallApk() {
		// 安装
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// Stopping the service runs onDestroy, which sends type 2 even after a successful
		// download.
		stopService(new Intent(this,DownloadService.class));
	}

	@Override
	public void onDestroy() {
		if (downloader != null) {
			downloader.destroy();
		}

		Intent mIntent = new Intent("almelix.download");
		mIntent.putExtra("type", 2);
		sendBroadcast(mIntent);
		super.onDestroy();
	}

	@Override
	public void statusChange(String threadKey, int status) {
		// 状态 4：删除文件并重置下载标志
		if (status == FileDownloader.STATUS_FAILED) {
			// Removing the partial file and resetting the state to 0 lets the next start request
			// download again.
			file.delete();
			// 重置下载标志
			downloadCompleted = 0;
		}
	}
}
