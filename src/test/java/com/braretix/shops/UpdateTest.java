/*
 * Checks the update path. Splash compares the installed version with the server's and offers an
 * update. A confirmed update downloads the package to external storage, reports its result in
 * notification 0, then starts the installer. Each download test sets AutoUpdate.strURL to choose
 * the source, and confirmUpdate opens MainTab with canUpdate so its dialog can be confirmed.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Environment;

import com.braretix.shops.util.AutoUpdate;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerServerVersionOffersTheUpdateAndTheInstalledOneDoesNot() throws Exception {
		MainTab main = Host.launch(Robolectric.buildActivity(Splash.class).setup().get());
		// With the default installed version, the new-version dialog appears.
		assertEquals("检测到新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		main.finish();

		// Clearing the dialog first means a later null really shows none was offered; with
		// versionName 1.1 installed, no dialog appears.
		ShadowAlertDialog.reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Host.launch(Robolectric.buildActivity(Splash.class).setup().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void confirmedUpdateDownloadsThePackageAndStartsTheInstaller() throws Exception {
		AutoUpdate.strURL = "http://updates.example/app_android";
		MainTab main = confirmUpdate();
		File apk = new File(Environment.getExternalStorageDirectory(), "Shops/app/shopsearcher.apk");
		Host.waitFor(() -> "下载完成,点击安装。".equals(notificationText()));
		// The saved file must have the stub package's byte count. The installer intent must view
		// that same file as an Android package archive.
		assertEquals(new File("stubs/api/app_android.apk").length(), apk.length());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void downloadWithoutALengthIsSavedToo() throws Exception {
		byte[] apk = Files.readAllBytes(Paths.get("stubs/api/app_android.apk"));
		// Port 0 takes any free port, which is read back for the URL. sendResponseHeaders with
		// length 0 makes HttpServer send the body chunked, with no Content-Length, so the download
		// must cope with an unknown size.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		chunked.start();
		try {
			AutoUpdate.strURL = "http://updates.example:" + chunked.getAddress().getPort() + "/app_android";
			confirmUpdate();
			Host.waitFor(() -> "下载完成,点击安装。".equals(notificationText()));
			assertEquals(apk.length, new File(Environment.getExternalStorageDirectory(), "Shops/app/shopsearcher.apk").length());
		} finally {
			// Stops the server even when the wait or an assertion fails.
			chunked.stop(0);
		}
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		// A URL with no package behind it ends with the failure text in the notification.
		AutoUpdate.strURL = "http://updates.example/no_such_package";
		confirmUpdate();
		Host.waitFor(() -> "下载失败。".equals(notificationText()));
	}

	private MainTab confirmUpdate() {
		// canUpdate makes MainTab show the update dialog during setup; its positive button starts
		// the download.
		Intent intent = new Intent().putExtra("canUpdate", true);
		MainTab main = Robolectric.buildActivity(MainTab.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return main;
	}

	private static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null until notification 0 is posted, so the waits keep waiting instead of
		// throwing.
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : String.valueOf(shadowOf(n).getContentText());
	}
}
