/*
 * Holds static helpers. checkNetwork delegates to AutoUpdate.check. The file helpers read and
 * write UTF-8 text under a directory on external storage, both building the path the same way.
 */
package com.braretix.shops.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	/**
	 * 检查网络，没有网络时提示用户
	 */
	public static void checkNetwork(Activity activity) {
		new AutoUpdate(activity).check();
	}

	/**
	 * 读取存储卡上的文件，没有文件时返回null
	 */
	public static String readFileData(Context context, String dir, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + "/" + dir, fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			// Reads the whole file into one buffer sized from its length. readFully throws if
			// fewer bytes arrive, and any IOException leads to a null return.
			byte[] buf = new byte[(int) file.length()];
			dis.readFully(buf);
			dis.close();
			return new String(buf, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 写入存储卡上的文件
	 */
	public static void writeFileData(Context context, String dir, String fileName, String data) {
		File file = new File(Environment.getExternalStorageDirectory() + "/" + dir, fileName);
		// Creates the directory chain before writing. Write errors are only printed, so callers
		// get no result.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
