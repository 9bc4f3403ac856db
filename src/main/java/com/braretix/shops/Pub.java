/*
 * Collects a shop-seeking request from a form, posts it to the server through ShopAPI, and keeps a
 * local copy when the server accepts it. Choosing a city rebuilds the district spinner from an
 * array resource named after the city code. Choosing a district then rebuilds the business-area
 * spinner from a resource named after the city code and the district position, so the three
 * spinners fill in that order. The house-time button shows the date held in _year, _month and
 * _day, which the date dialog updates. Publishing first checks the title, name and phone, then
 * AsyncPub snapshots the form, sends it in the background and clears the form on a positive ID.
 */
package com.braretix.shops;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Pub extends Activity {

	private TextView title;
	private Spinner spSaleType;
	private Spinner spCity, spQX, spSQ;
	private TextView areaMin, areaMax, priceMin, priceMax;
	private Button btnHouseTime;
	private TextView txtDesc;
	private Button btnPub, btnReset, btnManagerNeed;

	private TextView userName, userTel;

	/**
	 * _month is zero-based as Calendar returns it; it is displayed as _month + 1 and passed
	 * unchanged to DatePickerDialog.
	 */
	private int _year;
	private int _month;
	private int _day;

	private Calendar c;

	/**
	 * One toast is reused for validation messages; callers cancel it before setting new text, so a
	 * repeated click replaces the message instead of queueing behind it.
	 */
	private Toast toast;

	/**
	 * Resource ID and contents of the district list for the current city; sqarrXMLID and sqArray
	 * hold the same for the current district.
	 */
	private int qxarrXMLID = 0;
	private String[] qxArray = null;
	private int sqarrXMLID = 0;
	private String[] sqArray = null;

	private ArrayAdapter<String> qxadapter;
	private ArrayAdapter<String> sqadapter;

	/**
	 * City code used to build resource names; it is overwritten from arrcityValue when the city
	 * spinner reports its first selection.
	 */
	private String cityValue="bj";
	/**
	 * City codes, index-aligned with R.array.City, so a spinner position maps to the code at the
	 * same index; the two arrays must keep the same order and length.
	 */
	private String[] arrcityValue;
	
	private String[] rentTypeArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_need);

		initWidget();
		initWidgetListener();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initWidget() {
		title = (TextView) findViewById(R.id.pub_need_title);
		spSaleType = (Spinner) findViewById(R.id.pub_need_saleType);
		spCity = (Spinner) findViewById(R.id.pub_need_city);
		spQX = (Spinner) findViewById(R.id.pub_need_qx);
		spSQ = (Spinner) findViewById(R.id.pub_need_sq);
		areaMin = (TextView) findViewById(R.id.pub_need_areamin);
		areaMax = (TextView) findViewById(R.id.pub_need_areamax);
		priceMin = (TextView) findViewById(R.id.pub_need_pricemin);
		priceMax = (TextView) findViewById(R.id.pub_need_pricemax);
		txtDesc = (TextView) findViewById(R.id.pub_need_desc);
		userName = (TextView) findViewById(R.id.pub_need_userName);
		userTel = (TextView) findViewById(R.id.pub_need_userTel);
		btnHouseTime = (Button) findViewById(R.id.pub_need_btnHouseTime);
		
	    arrcityValue = this.getResources().getStringArray(R.array.CityValue); 
		
		btnPub = (Button) findViewById(R.id.pub_need_btnPub);
		btnReset = (Button) findViewById(R.id.pub_need_btnReset);
		btnManagerNeed = (Button) findViewById(R.id.pub_need_managerneed);

		// Seeds the default house time with today's date.
		c = Calendar.getInstance(Locale.CHINA);
		_year = c.get(Calendar.YEAR);
		_month = c.get(Calendar.MONTH);
		_day = c.get(Calendar.DAY_OF_MONTH);

		// Formats as year-month-day with a zero-padded month and day: _month 2 and _day 5 give
		// month part 03 and day part 05.
		btnHouseTime.setText(new StringBuilder().append(_year).append("-")
				.append((_month + 1) < 10 ? "0" + (_month + 1) : "" + (_month + 1))
				.append("-")
				.append((_day < 10) ? "0" + _day : "" + _day)
				.toString());

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private void initWidgetListener() {
		String[] citys = getResources().getStringArray(R.array.City);
		ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, citys);
		cityadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(cityadapter);
		
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The resource name is built from the city code, e.g. code bj looks up array
				// city_bj_qx; every code in arrcityValue needs such an array, since getStringArray
				// throws Resources.NotFoundException for ID 0.
				cityValue = arrcityValue[position];
				// 按城市代码查找区县数组资源
	    		qxarrXMLID = getResources().getIdentifier("city_" + cityValue + "_qx", "array", "com.braretix.shops");
	    		qxArray = getResources().getStringArray(qxarrXMLID);
	    		qxadapter = new ArrayAdapter<String>(Pub.this, android.R.layout.simple_spinner_item, qxArray);
				qxadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Setting a new adapter makes spQX report a selection, which in turn rebuilds the
				// business-area list for the new city.
				spQX.setAdapter(qxadapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spQX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The name combines the city code and district position, e.g. code bj and position 2
			// give city_bj_sq_qx_2, so each city needs one such array per district entry;
			// cityValue must already hold the city whose districts are shown.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 按城市代码和区县序号查找商圈数组资源
				sqarrXMLID = getResources().getIdentifier("city_" + cityValue + "_sq_qx_" + position, "array", "com.braretix.shops");
				sqArray = getResources().getStringArray(sqarrXMLID);
				sqadapter = new ArrayAdapter<String>(Pub.this, android.R.layout.simple_spinner_item, sqArray);
				sqadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spSQ.setAdapter(sqadapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// The rent type is sent as the selected position, not as its text.
		rentTypeArray = getResources().getStringArray(R.array.rentType);
		ArrayAdapter<String> adapterSaleType = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item,rentTypeArray);
		adapterSaleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSaleType.setAdapter(adapterSaleType);
		

		btnHouseTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Id 0 is the only id onCreateDialog builds; the Activity keeps the created dialog
				// and reuses it on later calls.
				showDialog(0);
			}
		});

		btnPub.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order and report only the first empty required field; area, price
				// and description may be left empty.
				if (title.getText().toString().trim().equals("")) {
					toast.cancel();
					toast.setText("找铺需求标题不能为空");
					toast.show();
				} else if (userName.getText().toString().trim().equals("")) {
					toast.cancel();
					toast.setText("请留下你的姓名，以方便我们联系你");
					toast.show();
				} else if (userTel.getText().toString().trim().equals("")) {
					toast.cancel();
					toast.setText("请留下你的电话，以方便我们联系你");
					toast.show();
				} else {
					// An AsyncTask instance can execute only once, so each click creates a new
					// one.
					new AsyncPub().execute();
				}
			}
		});

		btnManagerNeed.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Assumes this activity is hosted inside a MainTab parent, which switches the
				// shown content to NeedList.
				MainTab main = (MainTab) getParent();
				main.showActivity(NeedList.class, new Intent());
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAll();
			}
		});
	}

	private void clearAll() {
		title.setText("");
		spSaleType.setSelection(0);
		// Resetting the city relies on the spinner listener to rebuild the district and area
		// lists; for the same city they are reset here. The house-time button keeps its last date.
		spQX.setSelection(0);
		spSQ.setSelection(0);
		spCity.setSelection(0);
		areaMax.setText("");
		areaMin.setText("");
		priceMax.setText("");
		priceMin.setText("");
		txtDesc.setText("");
		userName.setText("");
		userTel.setText("");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id returns null.
		if (id == 0) {
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Stores the picked date so the button text and the shared date fields stay in
					// step.
					_year = year;
					_month = monthOfYear;
					_day = dayOfMonth;
					btnHouseTime.setText(new StringBuilder()
							.append(_year)
							.append("-")
							.append((_month + 1) < 10 ? "0" + (_month + 1) : "" + (_month + 1))
							.append("-")
							.append((_day < 10) ? "0" + _day : "" + _day)
							.toString());
				}
			}, _year, _month, _day);
		}
		return null;
	}

	/**
	 * Reads the form on the UI thread, posts it from a background thread, and reports the outcome
	 * back on the UI thread.
	 */
	public class AsyncPub extends AsyncTask<Void, Void, String> {
		String strTitle; // 标题
		String strSaleType;// 租售方式
		String strCity;// 城市
		String strQX;// 区县
		String strSQ;// 商圈
		String strAreaMin;// 最小面积
		String strAreaMax;// 最大面积
		String strPriceMin;// 最小价格
		String strPriceMax;// 最大价格
		String strHouseTime;// 期望时间
		String strDesc;
		String strUserName;
		String strUserTel;
		/**
		 * The city position, stored in the local copy alongside the city code.
		 */
		int cityIndex; // 城市排序

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 标题
			strTitle = title.getText().toString().trim();
			// 租售方式
			strSaleType = String.valueOf(spSaleType.getSelectedItemPosition());
			// 城市
			cityIndex = spCity.getSelectedItemPosition();
			// Converts the position to a city code through the aligned arrcityValue array, while
			// district, business area and rent type stay as positions.
			strCity = arrcityValue[spCity.getSelectedItemPosition()];
			// 区县
			strQX = String.valueOf(spQX.getSelectedItemPosition());
			// 商圈
			strSQ = String.valueOf(spSQ.getSelectedItemPosition());
			// 最小面积
			strAreaMin = areaMin.getText().toString().trim();
			// 最大面积
			strAreaMax = areaMax.getText().toString().trim();
			// 最高价格
			strPriceMax = priceMax.getText().toString().trim();
			// 最低价格
			strPriceMin = priceMin.getText().toString().trim();
			// 期望入驻时间
			strHouseTime = btnHouseTime.getText().toString().trim();
			// 需求描述
			strDesc = txtDesc.getText().toString().trim();
			// 用户姓名
			strUserName = userName.getText().toString().trim();
			// 用户电话
			strUserTel = userTel.getText().toString().trim();
		}

		@Override
		protected String doInBackground(Void... params) {
			ShopAPI api = new ShopAPI();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("title", strTitle));
			list.add(new BasicNameValuePair("salemode", strSaleType));
			list.add(new BasicNameValuePair("city_en", strCity));
			list.add(new BasicNameValuePair("district", strQX));
			list.add(new BasicNameValuePair("business_area", strSQ));
			list.add(new BasicNameValuePair("house_area_min", strAreaMin));
			list.add(new BasicNameValuePair("house_area_max", strAreaMax));
			list.add(new BasicNameValuePair("house_price_min", strPriceMin));
			list.add(new BasicNameValuePair("house_price_max", strPriceMax));
			list.add(new BasicNameValuePair("house_intime", strHouseTime));
			list.add(new BasicNameValuePair("house_explain", strDesc));
			list.add(new BasicNameValuePair("contact_user", strUserName));
			list.add(new BasicNameValuePair("contact_tel", strUserTel));

			// The server response comes back as text; a positive integer is treated as the new
			// need's ID.
			String returnValue = api.Pub(list);

			try {
				// A non-numeric or null response throws NumberFormatException, which the catch
				// below absorbs, so no local copy is saved.
				if (Integer.valueOf(returnValue) > 0) {
					JSONObject locNeed = new JSONObject();
					// Copies every posted field under the same key, so the local record mirrors
					// the request.
					for (int i = 0; i < list.size(); i++) {
						locNeed.put(list.get(i).getName(), list.get(i).getValue());
					}

					locNeed.put("ID", returnValue);
					locNeed.put("cityIndex", cityIndex);
					api.AddNeed(Pub.this, locNeed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The response is returned unchanged, and onPostExecute repeats the same positive-ID
			// test.
			return returnValue;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a positive ID, as doInBackground stores, counts as success and clears the form.
			boolean published = false;
			// A null or non-numeric result leaves published false and shows the failure toast.
			try {
				published = Integer.valueOf(result) > 0;
			} catch (NumberFormatException e) {
			}
			if (published) {
				Toast.makeText(Pub.this, "发布成功", Toast.LENGTH_SHORT).show();
				clearAll();
			} else {
				Toast.makeText(Pub.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
