/*
 * Robolectric tests for the project and shop detail screens and the pages they open: photos, maps,
 * dialling, subscription, complaints, and the image rows of three adapters. Each test builds
 * activities directly from intents, then uses Host.waitFor to pump the main looper until
 * background tasks finish and the asserted state appears. The project and shop helpers wait for
 * each screen's loading panel to hide, so later assertions see loaded data. History and favourites
 * are read back through ShopAPI to check what a screen stored.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.braretix.shops.adapter.FavoriteAdapter;
import com.braretix.shops.adapter.ProjectDetailsPhotosAdapter;
import com.braretix.shops.adapter.ProjectListAdapter;
import com.braretix.shops.util.ShopAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Test
	public void projectInfoIsShownKeptInHistoryAndFavouritedOnce() throws Exception {
		ProjectDetails details = project("101_1_bj");
		ImageView img = details.findViewById(R.id.projectdetails_prjimg);
		assertEquals("北京东城", text(details, R.id.projectdetails_qx));
		assertEquals("王府井", text(details, R.id.projectdetails_sq));
		assertEquals("地铁1号线王府井站", text(details, R.id.projectdetails_metro));
		assertEquals("7.5元/平米", text(details, R.id.projectdetails_pricedesc));
		assertEquals("52000平米", text(details, R.id.projectdetails_area));
		// Waits for the image to change from the stub to the downloaded picture and for the visit
		// to reach history.
		Host.waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.stub
				&& new ShopAPI().HasFavoritePrj(details, "101_1_bj", true));
		// Merely opening the project must not show the favourite-success toast.
		assertFalse(ShadowToast.showedToast("收藏成功"));
		assertFalse(new ShopAPI().HasFavoritePrj(details, "101_1_bj", false));

		details.findViewById(R.id.projectdetails_favorite).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap is answered with the already-favourited toast.
		details.findViewById(R.id.projectdetails_favorite).performClick();
		Host.waitFor(() -> "你已经收藏过此项目".equals(ShadowToast.getTextOfLatestToast()));

		// A project without metro data shows 暂无 in the metro field.
		assertEquals("暂无", text(project("103_3_bj"), R.id.projectdetails_metro));
	}

	@Test
	public void photoTabListsCategoriesAndPhotoShowsFiveAPageAndTheTappedOne() throws Exception {
		ProjectDetails details = project("101_1_bj");
		details.findViewById(R.id.projectdetails_radPhoto).performClick();
		Gallery categories = details.findViewById(R.id.projectdetails_photolist);
		// Three photo categories come back, each labelled with its name and photo count, as in
		// 外景(7).
		Host.waitFor(() -> categories.getCount() == 3);
		View first = categories.getAdapter().getView(0, null, categories);
		assertEquals("外景(7)", ((TextView) first.findViewById(R.id.projectdetails_item_name)).getText().toString());
		categories.performItemClick(first, 0, 0);
		Intent intent = shadowOf(details).getNextStartedActivity();
		// Tapping the first category starts Photo with picTypeID 1.
		assertEquals(1, intent.getIntExtra("picTypeID", 0));

		Photo photo = Robolectric.buildActivity(Photo.class, intent).setup().get();
		assertEquals("王府井商业广场", text(photo, R.id.photo_shopsname));
		Gallery photos = photo.findViewById(R.id.photo_photolist);
		// Photo first loads five photos and captions the selected one.
		Host.waitFor(() -> photos.getCount() == 5 && "正门外景".equals(text(photo, R.id.photo_txt)));
		// Selecting the last loaded photo, index 4, brings in the next page and raises the count
		// to the category's 7.
		photos.setSelection(4);
		Host.waitFor(() -> photos.getCount() == 7);
		// Tapping index 6 shows that photo's caption.
		photos.performItemClick(null, 6, 6);
		assertEquals("远景外景", text(photo, R.id.photo_txt));
	}

	@Test
	public void shopTabPagesTheProjectsShopsAndOpensOne() throws Exception {
		ProjectDetails details = project("101_1_bj");
		details.findViewById(R.id.projectdetails_radShopsList).performClick();
		ListView shops = details.findViewById(R.id.projectdetails_infolist);
		// The first page holds six shops. One scroll to the footer adds two more, and the next
		// finds none and shows the no-more-listings hint.
		Host.waitFor(() -> shops.getCount() == 6);
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("10.5元/平米/天", ((TextView) row.findViewById(R.id.prjdetails_info_item_rentprice)).getText().toString());
		SearchTest.scrollToFooter(shops);
		Host.waitFor(() -> shops.getCount() == 8);
		SearchTest.scrollToFooter(shops);
		Host.waitFor(() -> "本项目暂无更多租售信息".equals(text(details, R.id.shopslist__footer_hinttxt)));

		// Row 1 opens ShopsDetails with its shopsID and with the project's ID as prjID.
		shadowOf(shops).performItemClick(1);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(ShopsDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("1011", intent.getStringExtra("shopsID"));
		assertEquals("101_1_bj", intent.getStringExtra("prjID"));
	}

	@Test
	public void phoneButtonsDialUnlessThereIsNoPhone() throws Exception {
		ProjectDetails details = project("101_1_bj");
		// The project's 400 number opens the dialer with ACTION_DIAL.
		details.findViewById(R.id.projectdetails_400tel).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-0101", dial.getDataString());

		ProjectDetails noPhone = project("102_2_bj");
		// A project without a phone shows 暂无电话, and tapping the button starts nothing.
		assertEquals("暂无电话", text(noPhone, R.id.projectdetails_400tel));
		noPhone.findViewById(R.id.projectdetails_400tel).performClick();
		assertNull(shadowOf(noPhone).getNextStartedActivity());

		ShopsDetails shop = shop("1011");
		// A shop offers two numbers: the owner's and the 400 line.
		shop.findViewById(R.id.shopsdetails_userTel).performClick();
		assertEquals("tel:13800138000", shadowOf(shop).getNextStartedActivity().getDataString());
		shop.findViewById(R.id.shopsdetails_400tel).performClick();
		assertEquals("tel:010-65551011", shadowOf(shop).getNextStartedActivity().getDataString());
	}

	@Test
	public void subscribingAsksForPhoneThenEmailAndTakesAPhoneOnce() throws Exception {
		// The number comes from nanoTime, so each run subscribes with a fresh phone. For example,
		// a nanoTime ending in 12345678 gives 13912345678.
		String phone = "139" + System.nanoTime() % 100000000;
		RSS rss = subscribe(phone, "");
		// An empty email is refused first with the enter-email toast.
		assertEquals("请输入你的邮箱", ShadowToast.getTextOfLatestToast());
		rss.findViewById(R.id.subscription_btnRSS).performClick();
		((TextView) rss.findViewById(R.id.subscription_phone)).setText("");
		rss.findViewById(R.id.subscription_btnRSS).performClick();
		// Clearing the phone then brings the enter-phone toast.
		assertEquals("请输入你的电话号码", ShadowToast.getTextOfLatestToast());

		RSS first = subscribe(phone, phone + "@example.com");
		// A successful subscription closes the page. The same phone with another email is refused,
		// and the page stays open.
		Host.waitFor(() -> first.isFinishing());
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		RSS again = subscribe(phone, "other" + phone + "@example.com");
		Host.waitFor(() -> "您已经订阅过此项目".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void mapOfAPointShowsItsTitleNameMarkerAndPopup() throws Exception {
		ProjectDetails details = project("101_1_bj");
		details.findViewById(R.id.projectdetails_lookmap).performClick();
		DetailsMap map = Robolectric.buildActivity(DetailsMap.class, shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("项目信息", text(map, R.id.projectmap_prjTitle));
		assertEquals("王府井商业广场", text(map, R.id.projectmap_shopsname));
		MapView mapView = map.findViewById(R.id.projectmap_mapview);
		// The map centres on the project's latitude in E6 units, with one overlay and its popup
		// shown as the map's first child.
		assertEquals(39917000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(View.VISIBLE, mapView.getChildAt(0).getVisibility());
		assertEquals("王府井商业广场", text(mapView.getChildAt(0), R.id.projectmap_popview_title));

		// Opened from a shop, the same DetailsMap is titled 铺源信息 and names the shop.
		ShopsDetails shop = shop("1010");
		shop.findViewById(R.id.shopsdetails_lookmap).performClick();
		map = Robolectric.buildActivity(DetailsMap.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		assertEquals("铺源信息", text(map, R.id.projectmap_prjTitle));
		assertEquals("王府井商业广场1号铺出租", text(map, R.id.projectmap_shopsname));
	}

	@Test
	public void shopDetailsShowPriceByModeAndTheOwnersPanelAndAreKept() throws Exception {
		ShopsDetails rent = shop("1010");
		// Shop 1010 is a rental. The price row is titled 租 金 with a per-day price, and the company
		// panel shows in place of the owner panel.
		assertEquals("租 金", text(rent, R.id.shopsdetails_rentpriceTitle));
		assertEquals("10.5元/平米/天", text(rent, R.id.shopsdetails_rentprice));
		assertEquals(View.VISIBLE, rent.findViewById(R.id.shopsdetails_companyCon).getVisibility());
		assertEquals(View.GONE, rent.findViewById(R.id.shopsdetails_userCon).getVisibility());
		assertEquals("铺王置业有限公司", text(rent, R.id.shopsdetails_gfName));
		// The visit is recorded in shop history before the favourite tap adds the shop to
		// favourites.
		Host.waitFor(() -> new ShopAPI().HasFavoriteShops(rent, "1010", true));
		rent.findViewById(R.id.shopsdetails_fav).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new ShopAPI().HasFavoriteShops(rent, "1010", false));

		// Shop 1011 is for sale. The title switches to 售 价, and the owner panel appears with 暂无
		// for a missing company.
		ShopsDetails sale = shop("1011");
		assertEquals("售 价", text(sale, R.id.shopsdetails_rentpriceTitle));
		assertEquals("30000元/平米", text(sale, R.id.shopsdetails_rentprice));
		assertEquals(View.VISIBLE, sale.findViewById(R.id.shopsdetails_userCon).getVisibility());
		assertEquals("姓名：王先生", text(sale, R.id.shopsdetails_userName));
		assertEquals("公司：暂无", text(sale, R.id.shopsdetails_userCompany));
	}

	@Test
	public void complaintNeedsATextThenIsSentAndClosesOrStaysWhenRefused() throws Exception {
		Intent intent = new Intent().putExtra("prjID", "101_1_bj").putExtra("shopsID", "1010");
		Complaint complaint = Robolectric.buildActivity(Complaint.class, intent).setup().get();
		complaint.findViewById(R.id.complaint_btnSumbit).performClick();
		// Submitting without text is refused with a toast.
		assertEquals("请输入投诉内容.", ShadowToast.getTextOfLatestToast());
		((TextView) complaint.findViewById(R.id.complaint_desc)).setText("已经租出");
		complaint.findViewById(R.id.complaint_btnSumbit).performClick();
		// An accepted complaint closes the page with the thank-you toast.
		Host.waitFor(() -> complaint.isFinishing());
		assertEquals("投诉成功,感谢您对商业地产网的支持", ShadowToast.getTextOfLatestToast());

		// A complaint about project 999_9_bj fails: the failure toast appears, the page stays open
		// and the typed text is kept.
		intent.putExtra("prjID", "999_9_bj");
		Complaint refused = Robolectric.buildActivity(Complaint.class, intent).setup().get();
		((TextView) refused.findViewById(R.id.complaint_desc)).setText("已经租出");
		refused.findViewById(R.id.complaint_btnSumbit).performClick();
		Host.waitFor(() -> "投诉失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertEquals("已经租出", text(refused, R.id.complaint_desc));
	}

	@Test
	public void aRowReusedForAnItemWithoutAPictureShowsTheStub() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// The first item has an image URL and the second an empty one.
		for (String img : new String[] { "http://shops-api.example/img/p101.png", "" }) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("img", img);
			item.put("rentprice", "");
			item.put("sellprice", "");
			items.add(item);
		}
		ListView list = new ListView(context);
		Gallery gallery = new Gallery(context);
		// Each adapter gets the same check against its own image view id.
		reusedRowShowsTheStub(new FavoriteAdapter(context, items, list), list, R.id.myfavourite_item_image);
		reusedRowShowsTheStub(new ProjectListAdapter(context, items, list), list, R.id.shopslist_item_image);
		reusedRowShowsTheStub(new ProjectDetailsPhotosAdapter(context, items, gallery), gallery, R.id.projectdetails_item_img);
	}

	/**
	 * Waits until item 0's image replaces the stub, then rebinds that same row to item 1, which
	 * has no image. The image view must lose its tag and show the stub again.
	 */
	private static void reusedRowShowsTheStub(BaseAdapter adapter, ViewGroup parent, int image) throws Exception {
		View row = adapter.getView(0, null, parent);
		ImageView img = row.findViewById(image);
		// Each poll rebinds item 0 into the same row while the download completes.
		Host.waitFor(() -> adapter.getView(0, row, parent) != null
				&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.stub);
		adapter.getView(1, row, parent);
		assertNull(img.getTag());
		assertEquals(R.drawable.stub, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Opens ProjectDetails for an ID and returns once its loading panel is gone.
	 */
	static ProjectDetails project(String id) throws Exception {
		ProjectDetails details = Robolectric.buildActivity(ProjectDetails.class, new Intent().putExtra("ID", id)).setup().get();
		Host.waitFor(() -> details.findViewById(R.id.prjdetailsConLoading).getVisibility() == View.GONE);
		return details;
	}

	/**
	 * Opens ShopsDetails under project 101_1_bj and waits the same way for its loading panel.
	 */
	static ShopsDetails shop(String id) throws Exception {
		Intent intent = new Intent().putExtra("shopsID", id).putExtra("prjID", "101_1_bj");
		ShopsDetails shop = Robolectric.buildActivity(ShopsDetails.class, intent).setup().get();
		Host.waitFor(() -> shop.findViewById(R.id.shopsdetailsConLoading).getVisibility() == View.GONE);
		return shop;
	}

	private static RSS subscribe(String phone, String email) {
		// Subscribes to project 105_5_bj with one tap of the subscribe button. Callers then check
		// the toasts and whether the page is finishing.
		RSS rss = Robolectric.buildActivity(RSS.class, new Intent().putExtra("prjID", "105_5_bj")).setup().get();
		((TextView) rss.findViewById(R.id.subscription_phone)).setText(phone);
		((TextView) rss.findViewById(R.id.subscription_email)).setText(email);
		rss.findViewById(R.id.subscription_btnRSS).performClick();
		return rss;
	}

	private static String text(Activity activity, int id) {
		// Reads from the decor view, so the overload below serves both activities and inflated
		// rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
