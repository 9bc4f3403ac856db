// Stand-in for Umeng's analytics SDK (com.umeng.analytics), which no registry serves: it counts and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
