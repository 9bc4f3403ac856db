package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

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
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("请在BMapApiDemoApp.java文件输入正确的授权Key！"));
		assertFalse(((ShopsApplication) splash.getApplication()).m_bKeyRight);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2310);
		fix.setLongitude(121.4740);
		LocationManager lm = (LocationManager) splash.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		Host.waitFor(() -> "sh".equals(ShopsSettings.GetCurCity(splash)));
		assertEquals(31231000, ShopsSettings.GetCurPosition(splash).getLatitudeE6());

		MainTab main = Host.launch(splash);
		Host.current(main, Index.class);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
	}

	@Test
	public void tabsShowTheirPagesAndBackPopsThenAsksToQuit() throws Exception {
		MainTab main = Host.mainTab();
		Host.current(main, Index.class);
		main.findViewById(R.id.bottommenu_more).performClick();
		More more = Host.current(main, More.class);
		more.findViewById(R.id.more_about).performClick();
		Host.current(main, About.class);
		ViewGroup container = main.findViewById(R.id.main_container);
		assertSame(main.mCurView, container.getChildAt(0));

		Host.back(main);
		assertSame(more.getWindow().getDecorView(), container.getChildAt(0));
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
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.mainTab();
		assertTrue(ShadowToast.showedToast("您的网络出错，请检查网络"));
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("您的网络出错啦！"));
		Host.launch(splash);
	}
}
