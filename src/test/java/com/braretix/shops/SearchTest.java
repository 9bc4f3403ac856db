/*
 * Exercises shop search inside MainTab: the search page's two panels and its cascading city,
 * district, area and sale-type spinners, plus the around and area searches that open a paged
 * ShopsList. It also covers the map tab's markers, drags and pop-up. Tests set a location with
 * ShopsSettings or Host.fix, act on views by id, then wait through Host for list counts or
 * overlays. select is package-visible because PubTest uses it too. drag and touch feed synthetic
 * MotionEvents to the MapView and idle the main looper after each event.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.braretix.shops.util.ShopsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void indexOpensEitherPanelAndTheRadioButtonsSwitchThem() throws Exception {
		MainTab main = Host.mainTab();
		Index index = Host.current(main, Index.class);
		// The near entry opens the search with only the around panel visible; the radio button
		// then swaps in the other panel.
		index.findViewById(R.id.main_searchshopsByNear).performClick();
		ShopsSearch search = Host.current(main, ShopsSearch.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searcharound_viewaround).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.searcharound_viewmy).getVisibility());
		search.findViewById(R.id.searcharound_radiomy).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.searcharound_viewmy).getVisibility());

		Host.back(main);
		// The custom entry opens with the opposite panel shown.
		index.findViewById(R.id.main_searchshopscustom).performClick();
		search = Host.current(main, ShopsSearch.class);
		assertEquals(View.GONE, search.findViewById(R.id.searcharound_viewaround).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.searcharound_viewmy).getVisibility());
	}

	@Test
	public void formFollowsCityDistrictAndSaleTypeAndResets() throws Exception {
		// With the current city set to sh, the first city spinner shows 上海 and is disabled.
		ShopsSettings.ChangeCurCity(RuntimeEnvironment.getApplication(), "sh");
		ShopsSearch search = openSearch(Host.mainTab(), 1);
		Spinner city = search.findViewById(R.id.searcharound_selcity);
		assertEquals("上海", city.getSelectedItem());
		assertFalse(city.isEnabled());

		Spinner city1 = search.findViewById(R.id.searcharound_selcity1);
		Spinner qx = search.findViewById(R.id.searcharound_selqx1);
		Spinner sq = search.findViewById(R.id.searcharound_selsq1);
		// City position 0 loads a district list with 海淀 at position 4. District position 0 means
		// no district, so the area spinner is disabled and emptied. A real district, position 2,
		// enables it and fills it with that district's areas.
		select(city1, 0);
		assertEquals("海淀", qx.getAdapter().getItem(4));
		assertFalse(sq.isClickable());
		select(qx, 2);
		assertTrue(sq.isClickable());
		assertEquals("金融街", sq.getAdapter().getItem(2));
		select(qx, 0);
		assertFalse(sq.isClickable());
		assertEquals(0, sq.getAdapter().getCount());

		Spinner sellType = search.findViewById(R.id.searcharound_selsellType1);
		Spinner sellPrice = search.findViewById(R.id.searcharound_selsellPrice1);
		Spinner rentPrice = search.findViewById(R.id.searcharound_selrentPrice1);
		// Sale type 1 enables only the rent price spinner, 2 enables only the sell price spinner
		// (four entries), and 0 enables neither.
		select(sellType, 1);
		assertTrue(rentPrice.isClickable());
		assertFalse(sellPrice.isClickable());
		select(sellType, 2);
		assertFalse(rentPrice.isClickable());
		assertTrue(sellPrice.isClickable());
		assertEquals(4, sellPrice.getAdapter().getCount());
		select(sellType, 0);
		assertFalse(rentPrice.isClickable() || sellPrice.isClickable());

		select(qx, 1);
		select(sellType, 2);
		// Reset puts the city back to the current city 上海 and the district back to 0, and it
		// disables the dependent spinners. The idle lets posted selection callbacks run before the
		// checks.
		search.findViewById(R.id.searcharound_btnReset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海", city1.getSelectedItem());
		assertEquals(0, qx.getSelectedItemPosition());
		assertFalse(sq.isClickable() || sellPrice.isClickable());
	}

	@Test
	public void aroundSearchListsNearbyProjectsPageByPageOpensDetailsAndMap() throws Exception {
		ShopsSettings.SetCurPosition(RuntimeEnvironment.getApplication(), 39.915, 116.404);
		MainTab main = Host.mainTab();
		ShopsSearch search = openSearch(main, 0);
		search.findViewById(R.id.searcharound_btnSearch).performClick();
		ShopsList list = Host.current(main, ShopsList.class);
		ListView rows = list.findViewById(R.id.shopslist_list);
		// The counts include the footer row. 11 is ten projects plus the footer, and a footer
		// scroll brings it to 13 (two more projects). The next scroll adds nothing and changes the
		// footer hint instead.
		Host.waitFor(() -> rows.getCount() == 11);
		TextView hint = list.findViewById(R.id.shopslist__footer_hinttxt);
		scrollToFooter(rows);
		Host.waitFor(() -> rows.getCount() == 13);
		scrollToFooter(rows);
		Host.waitFor(() -> "暂无更多项目".equals(hint.getText().toString()));
		assertEquals(13, rows.getCount());
		// Only the first 12 rows are projects; the 13th is the footer.
		for (int i = 0; i < 12; i++) {
			assertNotEquals("望京远郊商业街", name(rows, i));
		}

		// Tapping a row starts ProjectDetails with the project's ID as the ID extra.
		shadowOf(rows).performItemClick(0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(ProjectDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("101_1_bj", details.getStringExtra("ID"));

		// The map button opens MapSearch with qDistance 1. Two back steps return first to the
		// list, then to the search page.
		list.findViewById(R.id.shopslist_mapview).performClick();
		MapSearch map = Host.current(main, MapSearch.class);
		assertEquals(1, map.getIntent().getIntExtra("qDistance", -1));
		Host.back(main);
		assertTrue(Host.shows(main, list));
		Host.back(main);
		assertTrue(Host.shows(main, search));
	}

	@Test
	public void mySearchListsTheProjectsOfTheChosenArea() throws Exception {
		ShopsSearch search = openSearch(Host.mainTab(), 1);
		select(search.findViewById(R.id.searcharound_selcity1), 1);
		select(search.findViewById(R.id.searcharound_selqx1), 3);
		((TextView) search.findViewById(R.id.searcharound_keywords)).setText("港汇");
		search.findViewById(R.id.searcharound_btnSearch).performClick();
		// The cast gets the embedding MainTab because ShadowEmbeddedActivity's getParent() reads
		// the real mParent field. Two rows here are one matching project plus the footer.
		ListView rows = Host.current((MainTab) search.getParent(), ShopsList.class).findViewById(R.id.shopslist_list);
		Host.waitFor(() -> rows.getCount() == 2);
		assertEquals("徐家汇港汇广场", name(rows, 0));
	}

	@Test
	public void mapTabMarksProjectsAroundTheFixSearchesAgainAfterADragAndShowsATappedProject() throws Exception {
		MainTab main = Host.mainTab();
		main.findViewById(R.id.bottommenu_map).performClick();
		MapSearch map = Host.current(main, MapSearch.class);
		// The map centers on the fix at 39.915, which is 39.915 × 10^6 = 39915000 microdegrees,
		// and shows one overlay with 12 markers.
		Host.fix(39.915, 116.404);
		MapView mapView = map.findViewById(R.id.mapsearch_mapview);
		Host.waitFor(() -> mapView.getOverlays().size() == 1);
		assertEquals(39915000, mapView.getMapCenter().getLatitudeE6());
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(12, marks.size());

		// Moving the finger 100 pixels up shifts the view south. The center latitude drops below
		// 39910000, and a new overlay object with fewer markers replaces the old one.
		drag(mapView, 0, -100);
		Host.waitFor(() -> mapView.getOverlays().size() == 1 && mapView.getOverlays().get(0) != marks);
		assertTrue(mapView.getMapCenter().getLatitudeE6() < 39910000);
		ItemizedOverlay<?> after = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertTrue(after.size() < 12);

		// Taps 5 pixels above the first marker's projected point. The pop-up is the MapView's
		// first child, and clicking it starts details with the marker's snippet as the ID.
		Point at = mapView.getProjection().toPixels(after.getItem(0).getPoint(), null);
		touch(mapView, MotionEvent.ACTION_DOWN, at.x, at.y - 5);
		touch(mapView, MotionEvent.ACTION_UP, at.x, at.y - 5);
		View pop = mapView.getChildAt(0);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertTrue(((TextView) pop.findViewById(R.id.mapsearch_popview_prjBizType)).getText().toString().startsWith("商业类别："));
		assertTrue(((TextView) pop.findViewById(R.id.mapsearch_popview_prjTL)).getText().toString().endsWith("平米"));
		pop.performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(after.getItem(0).getSnippet(), details.getStringExtra("ID"));
	}

	@Test
	public void mapMarksProjectsAgainAfterAnEmptyArea() throws Exception {
		MainTab main = Host.mainTab();
		main.findViewById(R.id.bottommenu_map).performClick();
		MapSearch map = Host.current(main, MapSearch.class);
		// Starting at 31.2290, 121.4750 gives 4 markers. A 250-pixel drag down reaches an area
		// where, once loading ends, no overlay is left. Dragging back restores the 4 markers, so
		// an empty result does not stop later searches.
		Host.fix(31.2290, 121.4750);
		MapView mapView = map.findViewById(R.id.mapsearch_mapview);
		Host.waitFor(() -> mapView.getOverlays().size() == 1);
		assertEquals(4, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

		View loading = map.findViewById(R.id.mapsearch_loading);
		drag(mapView, 0, 250);
		Host.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(0, mapView.getOverlays().size());
		drag(mapView, 0, -250);
		Host.waitFor(() -> mapView.getOverlays().size() == 1);
		assertEquals(4, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
	}

	@Test
	public void mapResetOpensSearchWhoseMySearchGeocodesTheArea() throws Exception {
		MainTab main = Host.mainTab();
		main.findViewById(R.id.bottommenu_map).performClick();
		// Map reset opens the search page, and a search from there returns to MapSearch.
		Host.current(main, MapSearch.class).findViewById(R.id.mapsearch_resetmap).performClick();
		ShopsSearch search = Host.current(main, ShopsSearch.class);
		search.findViewById(R.id.searcharound_radiomy).performClick();
		select(search.findViewById(R.id.searcharound_selcity1), 1);
		select(search.findViewById(R.id.searcharound_selqx1), 2);
		search.findViewById(R.id.searcharound_btnSearch).performClick();
		MapView mapView = Host.current(main, MapSearch.class).findViewById(R.id.mapsearch_mapview);
		Host.waitFor(() -> mapView.getOverlays().size() == 1);
		// The map centers on the chosen area at 31230400 microdegrees and marks its single
		// project.
		assertEquals(31230400, mapView.getMapCenter().getLatitudeE6());
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(1, marks.size());
		assertEquals("116_16_sh", marks.getItem(0).getSnippet());
	}

	private static ShopsSearch openSearch(MainTab main, int custom) throws Exception {
		// custom 1 opens the area form used by the form tests and the area search; 0 opens the
		// around search.
		main.showActivity(ShopsSearch.class, new Intent().putExtra("custom", custom));
		return Host.current(main, ShopsSearch.class);
	}

	static void select(Spinner spinner, int position) {
		// AdapterView reports a selection change during layout, so the tree is measured and the
		// spinner laid out. Idling then runs the posted onItemSelected and any work it posts.
		spinner.setSelection(position);
		spinner.getRootView().measure(0, 0);
		spinner.layout(spinner.getLeft(), spinner.getTop(), spinner.getRight(), spinner.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name(ListView rows, int i) {
		// getView with no convertView inflates a fresh row for position i straight from the
		// adapter.
		rows.setSelection(i);
		View row = rows.getAdapter().getView(i, null, rows);
		return ((TextView) row.findViewById(R.id.shopslist_item_name)).getText().toString();
	}

	/** Scrolls the last row and the footer into view and lets the list settle, as a user's scroll does. */
	static void scrollToFooter(ListView rows) {
		// count − 2 is the last project row and count − 1 is the footer. State 0 is
		// SCROLL_STATE_IDLE, handed straight to the list's scroll listener as a finished scroll.
		rows.setSelection(rows.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, 0);
	}

	private static void drag(MapView mapView, int dx, int dy) {
		// The drag starts at the view's center and moves in ten equal steps. Integer division
		// gives offsets −10, −20 … −100 for dy −100, and the UP event lands at the full offset.
		int x = mapView.getWidth() / 2;
		int y = mapView.getHeight() / 2;
		touch(mapView, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(mapView, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(mapView, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are the same instant. The idle after each event lets the map
		// handle it before the next one arrives.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
