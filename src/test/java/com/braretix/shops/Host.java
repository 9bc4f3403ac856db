package com.braretix.shops;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's screens in Robolectric as MainTab joins them. */
class Host {

	/** Runs the main looper until the condition holds, while background tasks and the API stand-in answer. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the splash finish its version check and its delay, then opens the MainTab it asks for. */
	static MainTab launch(Splash splash) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return splash.isFinishing();
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Gives the device a location fix, as the GPS would. */
	static void fix(double lat, double lng) {
		Context context = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainTab mainTab() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T current(MainTab main, Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(main.getCurrentActivity()));
		return (T) main.getCurrentActivity();
	}

	/** Whether MainTab's container shows that embedded activity. */
	static boolean shows(MainTab main, Activity page) {
		ViewGroup container = main.findViewById(R.id.main_container);
		return container.getChildCount() == 1 && container.getChildAt(0) == page.getWindow().getDecorView();
	}

	static void back(MainTab main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
