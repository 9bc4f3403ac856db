/*
 * Robolectric tests for favourites, view history, city switching and feedback inside MainTab.
 * Pages are reached by tapping MainTab's bottom menu and awaited through Host.current, because
 * MainTab loads them into its own container. Data is seeded by opening detail screens through
 * DetailsTest's helpers, which record history and expose the favourite buttons. backToMore checks
 * that a page's back button brings MainTab's container back to the same More instance.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.shops.util.ShopAPI;
import com.braretix.shops.util.ShopsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void favouritesListProjectsAndShopsOpenThemAndALongPressDeletes() throws Exception {
		MainTab main = Host.mainTab();
		main.findViewById(R.id.bottommenu_favorite).performClick();
		MyFavorite none = Host.current(main, MyFavorite.class);
		// With nothing favourited, the empty-project hint shows.
		Host.waitFor(() -> none.findViewById(R.id.myfavourite_noprj).getVisibility() == View.VISIBLE);

		DetailsTest.project("101_1_bj").findViewById(R.id.projectdetails_favorite).performClick();
		DetailsTest.shop("1011").findViewById(R.id.shopsdetails_fav).performClick();
		// Waits until the shop favourite is stored before reopening the tab.
		Host.waitFor(() -> new ShopAPI().HasFavoriteShops(main, "1011", false));
		main.findViewById(R.id.bottommenu_favorite).performClick();
		MyFavorite favourite = Host.current(main, MyFavorite.class);
		// Tapping the tab again yields a new MyFavorite instance, which loads the new favourites.
		assertNotSame(none, favourite);
		ListView projects = favourite.findViewById(R.id.myfavourite_list_prj);
		Host.waitFor(() -> projects.getCount() == 1 && projects.getVisibility() == View.VISIBLE);
		shadowOf(projects).performItemClick(0);
		assertEquals("101_1_bj", shadowOf(favourite).getNextStartedActivity().getStringExtra("ID"));

		((ViewGroup) favourite.findViewById(R.id.myfavourite_rdGroup)).getChildAt(1).performClick();
		ListView shops = favourite.findViewById(R.id.myfavourite_list_shops);
		assertEquals(View.VISIBLE, shops.getVisibility());
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("售价 :", text(row, R.id.myfavourite_item_rentpriceTitle));
		// A sale shop is labelled 售价 :, and its price is padded with two leading spaces.
		assertEquals("  30000元/平米", text(row, R.id.myfavourite_item_rentprice));
		shadowOf(shops).performItemClick(0);
		Intent intent = shadowOf(favourite).getNextStartedActivity();
		assertEquals("1011", intent.getStringExtra("shopsID"));
		assertEquals("101_1_bj", intent.getStringExtra("prjID"));

		// A long press asks for confirmation. Confirming empties the list and removes the
		// favourite from storage.
		shops.getOnItemLongClickListener().onItemLongClick(shops, row, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除吗？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shops.getAdapter().getCount() == 0);
		assertFalse(new ShopAPI().HasFavoriteShops(main, "1011", false));
	}

	@Test
	public void favouritesShowOnlyTheShopsWhenTheirTabIsPickedBeforeTheListsLoad() throws Exception {
		DetailsTest.project("101_1_bj").findViewById(R.id.projectdetails_favorite).performClick();
		DetailsTest.shop("1011").findViewById(R.id.shopsdetails_fav).performClick();
		MainTab main = Host.mainTab();
		Host.waitFor(() -> new ShopAPI().HasFavoriteShops(main, "1011", false));
		main.findViewById(R.id.bottommenu_favorite).performClick();
		// The shops tab is picked at once, before either list loads. The later assertions check
		// that project data arriving afterwards does not bring the project list back into view.
		MyFavorite favourite = (MyFavorite) main.getCurrentActivity();
		((ViewGroup) favourite.findViewById(R.id.myfavourite_rdGroup)).getChildAt(1).performClick();
		ListView shops = favourite.findViewById(R.id.myfavourite_list_shops);
		Host.waitFor(() -> shops.getCount() == 1);
		// Waits for the project list to fill as well, after which the shops list must still be the
		// visible one.
		Host.waitFor(() -> ((ListView) favourite.findViewById(R.id.myfavourite_list_prj)).getCount() == 1);
		assertEquals(View.VISIBLE, shops.getVisibility());
		assertEquals(View.GONE, favourite.findViewById(R.id.myfavourite_noshops).getVisibility());
		assertEquals(View.GONE, favourite.findViewById(R.id.myfavourite_list_prj).getVisibility());
	}

	@Test
	public void historyListsViewedProjectsAndShopsAndClearEmptiesBoth() throws Exception {
		// Opening a project and a shop records one history entry each.
		DetailsTest.project("101_1_bj");
		DetailsTest.shop("1010");
		MainTab main = Host.mainTab();
		History history = open(main, R.id.more_lastlook, History.class);
		ListView projects = history.findViewById(R.id.history_listPrj);
		ListView shops = history.findViewById(R.id.history_listShops);
		Host.waitFor(() -> projects.getCount() == 1 && shops.getCount() == 1);
		((ViewGroup) history.findViewById(R.id.history_layout1)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, shops.getVisibility());
		shadowOf(shops).performItemClick(0);
		assertEquals("1010", shadowOf(history).getNextStartedActivity().getStringExtra("shopsID"));

		history.findViewById(R.id.history_empty).performClick();
		// Confirming the clear empties both lists. Afterwards the history getters, called with
		// true, return null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "已清除所有历史".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, projects.getCount() + shops.getCount());
		assertNull(new ShopAPI().GetFavoritePrjList(main, true));
		assertNull(new ShopAPI().GetFavoriteShopsList(main, true));
		backToMore(main, history, R.id.history_goBack);
	}

	@Test
	public void clearAsksWhenOnlyShopHistoryHasRows() throws Exception {
		DetailsTest.shop("1010");
		MainTab main = Host.mainTab();
		History history = open(main, R.id.more_lastlook, History.class);
		ListView shops = history.findViewById(R.id.history_listShops);
		Host.waitFor(() -> shops.getCount() == 1);
		history.findViewById(R.id.history_empty).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shops.getCount() == 0);
		assertEquals(0, ((ListView) history.findViewById(R.id.history_listPrj)).getCount());
		assertNull(new ShopAPI().GetFavoritePrjList(main, true));
		assertNull(new ShopAPI().GetFavoriteShopsList(main, true));
	}

	@Test
	public void changeCityStoresATappedCityOrTheLocatedOneWhenTheAppHasIt() throws Exception {
		MainTab main = Host.mainTab();
		ChangeCity change = open(main, R.id.more_changecity, ChangeCity.class);
		// Starts with 北京 as the current city while the located city is still pending.
		assertEquals("北京", text(change, R.id.changecity_curCity));
		assertEquals("正在定位中...", text(change, R.id.changecity_curLocCity));
		ListView cities = change.findViewById(R.id.citychange_list);
		// Tapping row 1 stores sh as the current city code and updates the label.
		shadowOf(cities).performItemClick(1);
		assertEquals("sh", ShopsSettings.GetCurCity(change));
		assertEquals("上海", text(change, R.id.changecity_curCity));

		// A fix there makes 北京 the located city, and tapping it stores bj.
		Host.fix(39.9, 116.4);
		Host.waitFor(() -> "北京".equals(text(change, R.id.changecity_curLocCity)));
		change.findViewById(R.id.changecity_curLocCity).performClick();
		assertEquals("bj", ShopsSettings.GetCurCity(change));
		assertEquals("北京", text(change, R.id.changecity_curCity));

		// This fix names 深圳, but tapping it opens the not-yet-available dialog and keeps bj.
		Host.fix(22.54, 114.06);
		Host.waitFor(() -> "深圳".equals(text(change, R.id.changecity_curLocCity)));
		change.findViewById(R.id.changecity_curLocCity).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("当前城市尚未开通"));
		assertEquals("bj", ShopsSettings.GetCurCity(change));

		// With no active network, a new fix leaves the located city unchanged.
		shadowOf((ConnectivityManager) change.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host.fix(31.23, 121.47);
		assertEquals("深圳", text(change, R.id.changecity_curLocCity));
		backToMore(main, change, R.id.changecity_back);
	}

	@Test
	public void feedbackNeedsContentThenIsSentAndClearedOrKeptWhenRefused() throws Exception {
		MainTab main = Host.mainTab();
		Suggest suggest = open(main, R.id.more_suggest, Suggest.class);
		// Empty content is refused with a toast.
		suggest.findViewById(R.id.feedback_sumbit).performClick();
		assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());

		type(suggest, R.id.feedback_name, "赵先生");
		type(suggest, R.id.feedback_contact, "13700000000");
		type(suggest, R.id.feedback_content, "希望增加更多城市");
		suggest.findViewById(R.id.feedback_sumbit).performClick();
		// A successful submit clears the content and name fields.
		Host.waitFor(() -> "感谢您为商业地产提出的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(suggest, R.id.feedback_content));
		assertEquals("", text(suggest, R.id.feedback_name));

		// Content of 501 characters fails to submit. The failure toast shows and the text stays in
		// the field.
		String tooLong = new String(new char[501]).replace('\0', '长');
		type(suggest, R.id.feedback_content, tooLong);
		suggest.findViewById(R.id.feedback_sumbit).performClick();
		Host.waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tooLong, text(suggest, R.id.feedback_content));
		backToMore(main, suggest, R.id.feedback_goback);
	}

	/**
	 * Taps More in the bottom menu, then the given entry, and returns the page once MainTab shows
	 * it.
	 */
	private static <T extends Activity> T open(MainTab main, int button, Class<T> page) throws Exception {
		main.findViewById(R.id.bottommenu_more).performClick();
		Host.current(main, More.class).findViewById(button).performClick();
		return Host.current(main, page);
	}

	private static void backToMore(MainTab main, Activity page, int button) throws Exception {
		// Takes the More instance from MainTab's LocalActivityManager before tapping back, then
		// checks that the container shows exactly that instance again.
		More more = (More) main.getLocalActivityManager().getActivity(More.class.getName());
		page.findViewById(button).performClick();
		assertTrue(Host.shows(main, more));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
