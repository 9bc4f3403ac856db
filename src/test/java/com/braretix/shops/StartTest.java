/*
 * Covers start-up: Splash with a rejected map key and a located city, MainTab's tab navigation and
 * back handling, and the messages shown without a network. Splash is built with Robolectric and
 * handed to Host.launch to get the MainTab it opens.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.braretix.shops.util.ShopsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashRefusesKeyStoresLocatedCityAndOpensMainTab() throws Exception {
		// With the test key, Splash shows the key prompt toast and leaves m_bKeyRight false.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("请在BMapApiDemoApp.java文件输入正确的授权Key！"));
		assertFalse(((ShopsApplication) splash.getApplication()).m_bKeyRight);

		// A fix at 31.2310, 121.4740 is stored as city sh with latitude 31231000 microdegrees.
		Host.fix(31.2310, 121.4740);
		Host.waitFor(() -> "sh".equals(ShopsSettings.GetCurCity(splash)));
		assertEquals(31231000, ShopsSettings.GetCurPosition(splash).getLatitudeE6());

		MainTab main = Host.launch(splash);
		assertTrue(Host.shows(main, Host.current(main, Index.class)));
	}

	@Test
	public void tabsShowTheirPagesAndBackPopsThenAsksToQuit() throws Exception {
		MainTab main = Host.mainTab();
		Host.current(main, Index.class);
		main.findViewById(R.id.bottommenu_more).performClick();
		More more = Host.current(main, More.class);
		more.findViewById(R.id.more_about).performClick();
		About about = Host.current(main, About.class);
		View root = main.findViewById(R.id.main_mainTab);
		// While the root is 200 pixels shorter than its measured height, back leaves About
		// showing. Once the height is restored, back pops to More.
		root.layout(0, 0, root.getWidth(), root.getHeight() - 200);
		Host.back(main);
		assertTrue(Host.shows(main, about));
		root.layout(0, 0, root.getWidth(), root.getHeight() + 200);

		Host.back(main);
		assertTrue(Host.shows(main, more));
		// Back from More asks to quit rather than leaving, and no dialog may appear before that.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.back(main);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals("你确定要离开？", shadowOf(quit).getMessage());
	}

	@Test
	public void withoutNetworkMainTabAndMapManagerTellTheUser() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, MainTab and Splash each show their own network-error toast,
		// and launching from Splash must still work.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.mainTab();
		assertTrue(ShadowToast.showedToast("您的网络出错，请检查网络"));
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("您的网络出错啦！"));
		Host.launch(splash);
	}
}
