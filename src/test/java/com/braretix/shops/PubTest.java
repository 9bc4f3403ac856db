/*
 * Drives MainTab's need-publishing page through Robolectric: the form's checks, its date picker
 * and reset, the list of needs stored on the device, and RePub, which reopens a stored need to
 * edit and post it again. Each test opens Pub from the bottom menu and fills views by id. It then
 * waits through Host for a toast or a list count before reading results. The publish helper is the
 * shared setup: it posts one complete need and returns that need as ShopAPI's GetNeedList reads it
 * back, so later steps can check stored fields and IDs.
 */
package com.braretix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.shops.util.ShopAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubTest {

	@Test
	public void publishingNeedsTitleNameAndPhoneThenPostsStoresAndClears() throws Exception {
		Pub pub = pubTab(Host.mainTab());
		// The form is posted empty, then with a title, then with a title and a name. Each toast
		// names the next field still missing, so the form checks the title first, then the name,
		// then the phone.
		click(pub, R.id.pub_need_btnPub);
		assertEquals("找铺需求标题不能为空", ShadowToast.getTextOfLatestToast());
		type(pub, R.id.pub_need_title, "求租王府井临街铺");
		click(pub, R.id.pub_need_btnPub);
		assertEquals("请留下你的姓名，以方便我们联系你", ShadowToast.getTextOfLatestToast());
		type(pub, R.id.pub_need_userName, "张先生");
		click(pub, R.id.pub_need_btnPub);
		assertEquals("请留下你的电话，以方便我们联系你", ShadowToast.getTextOfLatestToast());

		// A successful post clears the form. The stored need holds codes for the spinner positions
		// publish chose: city position 1 becomes city_en sh with cityIndex 1, and district and
		// area positions 2 are both stored as "2".
		JSONObject need = publish(pub);
		assertEquals("", text(pub, R.id.pub_need_title));
		assertEquals("sh", need.getString("city_en"));
		assertEquals("2", need.getString("district"));
		assertEquals("2", need.getString("business_area"));
		assertEquals(1, need.getInt("cityIndex"));
	}

	@Test
	public void dateStartsTodayAndThePickerChangesIt() throws Exception {
		Pub pub = pubTab(Host.mainTab());
		// The date button starts out showing today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(pub, R.id.pub_need_btnHouseTime));
		click(pub, R.id.pub_need_btnHouseTime);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2027, 0, 5) is 5 January. The button reads
		// 2027-01-05 once the looper has run the dialog's callback.
		picker.updateDate(2027, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-01-05", text(pub, R.id.pub_need_btnHouseTime));
	}

	@Test
	public void aRefusedNeedSaysPublishFailedAndResetClearsTheForm() throws Exception {
		Pub pub = pubTab(Host.mainTab());
		type(pub, R.id.pub_need_title, "求购商铺");
		type(pub, R.id.pub_need_userName, "李女士");
		type(pub, R.id.pub_need_userTel, "13900000000");
		// The inverted area range, 300 over 100, is the only unusual input here. The post is
		// expected to fail, to store nothing (GetNeedList returns null) and to leave the form
		// filled until reset is pressed.
		type(pub, R.id.pub_need_areamin, "300");
		type(pub, R.id.pub_need_areamax, "100");
		click(pub, R.id.pub_need_btnPub);
		Host.waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(new ShopAPI().GetNeedList(pub));
		assertEquals("求购商铺", text(pub, R.id.pub_need_title));
		click(pub, R.id.pub_need_btnReset);
		assertEquals("", text(pub, R.id.pub_need_title));
		assertEquals("", text(pub, R.id.pub_need_areamin));
	}

	@Test
	public void myNeedsListsTheStoredNeedsOrSaysThereAreNoneAndBackReturnsToPub() throws Exception {
		MainTab main = Host.mainTab();
		Pub pub = pubTab(main);
		click(pub, R.id.pub_need_managerneed);
		// Before any publish, the needs list shows its empty-state view, and back must land on the
		// same Pub instance.
		NeedList empty = Host.current(main, NeedList.class);
		Host.waitFor(() -> empty.findViewById(R.id.needlist_noshops).getVisibility() == View.VISIBLE);
		Host.back(main);
		assertTrue(Host.shows(main, pub));

		publish(pub);
		click(pub, R.id.pub_need_managerneed);
		NeedList needs = Host.current(main, NeedList.class);
		ListView rows = needs.findViewById(R.id.needlist_list);
		// One publish gives one row, and that row carries the default need's title; needlist_pub
		// then returns to Pub just as back does.
		Host.waitFor(() -> rows.getCount() == 1);
		assertEquals("求租静安寺商铺", text(rows.getAdapter().getView(0, null, rows), R.id.needlist_item_title));
		click(needs, R.id.needlist_pub);
		assertTrue(Host.shows(main, pub));
	}

	@Test
	public void aNeedOpensRePubFilledFromItAndIsPublishedAgain() throws Exception {
		MainTab main = Host.mainTab();
		Pub pub = pubTab(main);
		JSONObject need = publish(pub);
		click(pub, R.id.pub_need_managerneed);
		NeedList needs = Host.current(main, NeedList.class);
		ListView rows = needs.findViewById(R.id.needlist_list);
		Host.waitFor(() -> rows.getCount() == 1);
		// Tapping a row starts RePub with the need's stored ID as the ID extra. Robolectric only
		// records started activities, so RePub is built by hand from that recorded intent.
		shadowOf(rows).performItemClick(0);
		Intent intent = shadowOf(needs).getNextStartedActivity();
		assertEquals(need.getString("ID"), intent.getStringExtra("ID"));

		RePub rePub = Robolectric.buildActivity(RePub.class, intent).setup().get();
		Host.waitFor(() -> "求租静安寺商铺".equals(text(rePub, R.id.re_pubneed_title)));
		// Both the title and the area spinner are awaited before the other fields are read.
		// saleType position 1 reads back as 出租.
		Host.waitFor(() -> selected(rePub, R.id.re_pubneed_sq).equals("静安寺"));
		assertEquals("出租", selected(rePub, R.id.re_pubneed_saleType));
		assertEquals("上海", selected(rePub, R.id.re_pubneed_city));
		assertEquals("静安", selected(rePub, R.id.re_pubneed_qx));
		assertEquals("50", text(rePub, R.id.re_pubneed_areamin));
		assertEquals("200", text(rePub, R.id.re_pubneed_areamax));
		assertEquals("5", text(rePub, R.id.re_pubneed_pricemin));
		assertEquals("12", text(rePub, R.id.re_pubneed_pricemax));
		assertEquals("近地铁", text(rePub, R.id.re_pubneed_Desc));
		assertEquals("王先生", text(rePub, R.id.re_pubneed_userName));
		assertEquals("13800000000", text(rePub, R.id.re_pubneed_userTel));

		// RePub repeats Pub's phone check. With a phone filled in again, a successful post
		// finishes the activity and shows the success toast.
		type(rePub, R.id.re_pubneed_userTel, "");
		click(rePub, R.id.re_pubneed_btnSumbit);
		assertEquals("请留下你的电话，以方便我们联系你", ShadowToast.getTextOfLatestToast());
		type(rePub, R.id.re_pubneed_userTel, "13800000001");
		click(rePub, R.id.re_pubneed_btnSumbit);
		Host.waitFor(() -> rePub.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// A second need at city position 0, district 3, area 1 reopens with 朝阳 and 国贸, so RePub
		// restores the district and area of another city's need as well.
		JSONObject sameCity = publish(pub, "求租国贸商铺", 0, 3, 1);
		RePub again = Robolectric.buildActivity(RePub.class, new Intent().putExtra("ID", sameCity.getString("ID"))).setup().get();
		Host.waitFor(() -> selected(again, R.id.re_pubneed_sq).equals("国贸"));
		assertEquals("朝阳", selected(again, R.id.re_pubneed_qx));

		// Go-back and delete each finish the activity. Each gets its own RePub because the one
		// before it is already finishing.
		RePub back = Robolectric.buildActivity(RePub.class, intent).setup().get();
		click(back, R.id.re_pubneed_btnGoback);
		assertTrue(back.isFinishing());
		RePub delete = Robolectric.buildActivity(RePub.class, intent).setup().get();
		click(delete, R.id.re_pubneed_btnDel);
		assertTrue(delete.isFinishing());
	}

	/**
	 * Tapping the bottom menu's pub button shows Pub inside MainTab; Host.current hands back that
	 * embedded instance.
	 */
	private static Pub pubTab(MainTab main) throws Exception {
		main.findViewById(R.id.bottommenu_pub).performClick();
		return Host.current(main, Pub.class);
	}

	/** Fills and posts a complete need in 上海 静安 静安寺, and returns it as the device stored it. */
	private static JSONObject publish(Pub pub) throws Exception {
		// Positions used: saleType 1, city 1, district 2, area 2.
		return publish(pub, "求租静安寺商铺", 1, 2, 2);
	}

	private static JSONObject publish(Pub pub, String title, int city, int qx, int sq) throws Exception {
		type(pub, R.id.pub_need_title, title);
		SearchTest.select(pub.findViewById(R.id.pub_need_saleType), 1);
		SearchTest.select(pub.findViewById(R.id.pub_need_city), city);
		SearchTest.select(pub.findViewById(R.id.pub_need_qx), qx);
		SearchTest.select(pub.findViewById(R.id.pub_need_sq), sq);
		type(pub, R.id.pub_need_areamin, "50");
		type(pub, R.id.pub_need_areamax, "200");
		type(pub, R.id.pub_need_pricemin, "5");
		type(pub, R.id.pub_need_pricemax, "12");
		type(pub, R.id.pub_need_desc, "近地铁");
		type(pub, R.id.pub_need_userName, "王先生");
		type(pub, R.id.pub_need_userTel, "13800000000");
		// Clears earlier toasts, so the wait below can't be met by a success toast left over from
		// an earlier publish in the same test.
		ShadowToast.reset();
		click(pub, R.id.pub_need_btnPub);
		Host.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject needs = new ShopAPI().GetNeedList(pub);
		// Scans the stored needs for the one with this title. The loop has no exit test, so if no
		// stored need matches, it.next() throws NoSuchElementException and the test fails there.
		for (java.util.Iterator<String> it = needs.keys(); ; ) {
			JSONObject need = needs.getJSONObject(it.next());
			if (title.equals(need.getString("title"))) {
				return need;
			}
		}
	}

	private static String selected(android.app.Activity activity, int id) {
		// If nothing is selected, String.valueOf gives the text "null" instead of throwing.
		Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
		return String.valueOf(item);
	}

	private static void click(android.app.Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, so toasts and view changes are
		// visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity activity, int id) {
		// Searching from the decor view lets the View overload below serve both activities and
		// list rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
