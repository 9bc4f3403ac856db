/*
 * Downloads an update APK and hands it to the system package installer, reporting progress in a
 * status-bar notification. The constructor records the installed version code and name.
 * showUpdateDialog asks the user to confirm. On confirm it creates the notification objects, sets
 * the file name and extension, starts AsyncDownLoadFile, and shows an indeterminate progress
 * dialog. The task streams the file to external storage, publishes percentages to the
 * notification, and then either switches the notification to open the installer and launches it,
 * or reports failure. The confirm handler must set up the shared fields before execute, because
 * the task reads them.
 */
package com.braretix.shops.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.braretix.shops.MainTab;
import com.braretix.shops.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AutoUpdate {
	private static final String TAG = "AutoUpdate";
	/**
	 * Public and static, so callers can change the download location before showUpdateDialog
	 * starts the task.
	 */
	public static String strURL = "http://updates.example/app_android";

	public Activity activity = null;
	/**
	 * Filled in by getCurrentVersion; if the package lookup fails it stays 0, and versionName
	 * stays "".
	 */
	public int versionCode = 0;
	public String versionName = "";

	private String currentFilePath = "";
	private String currentTempFilePath = "";
	private String fileExtension = "";
	private String fileName = "";

	/**
	 * Created by showWaitDialog and closed in onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * These four are null until the confirm button runs; the download task uses them without
	 * checks.
	 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	public AutoUpdate(Activity activity) {
		this.activity = activity;

		getCurrentVersion();
	}

	/**
	 * Only the connectivity test is done here: when offline it shows a toast and returns.
	 */
	public void check() {

		if (!AutoUpdate.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "您的网络出错，请检查网络", Toast.LENGTH_SHORT).show();

			return;
		}

	}
	
	/**
	 * The result is 0 when the file was fully written and -1 on a bad URL or any exception.
	 */
	private class AsyncDownLoadFile extends AsyncTask<String, Integer, Integer> {
		String strPath = "";
		/**
		 * Holds the written file so that onPostExecute can build the install intent from it.
		 */
		File f = null;

		@Override
		protected void onPreExecute() {
			// The first tap target reopens MainTab, and notification id 0 is reused so that every
			// later notify replaces this same entry.
			updateIntent = new Intent(activity, MainTab.class);
			updatePendingIntent = PendingIntent.getActivity(activity, 0,
					updateIntent, 0);
			updateNotification.icon = R.drawable.icon;
			updateNotification.tickerText = "找铺通开始下载";
			updateNotification.setLatestEventInfo(activity, "找铺通", "0%",
					updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... urls) {
			int totalSize = 0;
			try {
				strPath = urls[0];

				Log.i(TAG, "getDataSource()");

				// Only http and https URLs are fetched; anything else falls through to the -1
				// result.
				if (URLUtil.isNetworkUrl(strPath)) {
					URL myURL = new URL(strPath);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					// Is -1 when the server sends no length.
					int updateTotalSize = conn.getContentLength();
					if (is == null) {
						throw new RuntimeException("stream is null");
					} else {
						// With the names set in the confirm handler, the target is
						// Shops/app/shopsearcher.apk under external storage.
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Shops/app", fileName + "." + fileExtension);
						// An old copy is deleted so the new download replaces it; otherwise the
						// parent directories are created so that FileOutputStream can open the
						// path.
						if (file.exists()) {
							file.delete();
						} else {

							file.getParentFile().mkdirs();
						}

						f = file;

						FileOutputStream fos = new FileOutputStream(file);
						byte buf[] = new byte[4096];
						int numread = 0;

						do {
							numread = is.read(buf);
							// read returns -1 at end of stream, which ends the loop.
							if (numread <= 0)
								break;
							fos.write(buf, 0, numread);
							// The percentage uses long arithmetic, so 1048576 of 4194304 bytes
							// gives 25, and totalSize*100 cannot overflow int on files larger than
							// about 21 MB.
							totalSize += numread;

							// A reply without a length (-1) gives no percentage.
							if (updateTotalSize > 0)
								publishProgress((int) (totalSize * 100L / updateTotalSize));
						} while (true);
						fos.close();

						Log.i(TAG, "getDataSource() Download  ok...");
						is.close();
						return 0;
					}
				} else {
					Log.i(TAG, "getDataSource() It's a wrong URL!");
				}
			} catch (Exception ex) {
				// Any exception, including a failed connection or write, ends in the -1 result
				// below.
				ex.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateNotification.setLatestEventInfo(activity, "正在下载",
					values[0] + "%", updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the download, so it can close the dialog and start
			// activities.
			switch (result) {
			case 0:
				dialog.cancel();
				dialog.dismiss();
				// The notification's tap target is replaced with the installer intent, so tapping
				// the completed notification installs the file; openFile also launches the
				// installer right away.
				Uri uri = Uri.fromFile(f);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(activity, 0,
						installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.tickerText = "找铺通下载完成";
				updateNotification.setLatestEventInfo(activity, "找铺通", "下载完成,点击安装。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				openFile(f);

				break;
			case -1:
			default:
				dialog.dismiss();
				// A null content intent leaves the failure notice with no tap action.
				updateNotification.setLatestEventInfo(activity, "找铺通", "下载失败。",
						null);
				updateNotificationManager.notify(0, updateNotification);
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns true only when an active network exists and is connected; any exception, such as a
	 * missing service, yields false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean ret = false;

		try {

			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			ret = info != null && info.isConnected();
		}

		catch (Exception e) {

			e.printStackTrace();

		}

		return ret;

	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("检测到新版本")
				.setMessage("您确定要更新到新版本吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// These must be set before execute, because onPreExecute runs
						// synchronously inside execute and uses the notification, and
						// doInBackground builds the path from fileName and fileExtension.
						updateNotificationManager = (NotificationManager) activity
								.getSystemService(Context.NOTIFICATION_SERVICE);
						updateNotification = new Notification();
						fileExtension = "apk";
						fileName = "shopsearcher";

						new AsyncDownLoadFile().execute(strURL);
						// The dialog is created right after execute; onPostExecute is posted later
						// to the UI thread, so the dialog exists by the time it is closed.
						showWaitDialog();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();

					}
				}).show();
	}

	public void showWaitDialog() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("正在下载更新...");
		// Because the dialog is indeterminate it shows no percentage, and progress appears only in
		// the notification. Cancelling the dialog closes it but does not stop the download task.
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.show();
	}

	/**
	 * Reads the version of this app's own package; if the lookup fails, the defaults are kept.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task; the MIME type, derived from
	 * the file name, chooses which app opens it.
	 */
	private void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String type = getMIMEType(f);
		// 设置intent的data和Type属性。
		intent.setDataAndType(/* uri */Uri.fromFile(f), type);
		// 跳转
		activity.startActivity(intent);

	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		// 非apk文件使用通配子类型
		if (!end.equals("apk")) {
			// Only the apk type is a complete type; every other branch gets a wildcard subtype.
			type += "/*";
		}
		return type;
	}
}
