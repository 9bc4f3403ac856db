/*
 * Runs a two-mode shop search form inside a MainTab parent activity and passes the chosen criteria
 * to a results screen. The "around" mode uses the current city, which cannot be changed, plus
 * distance, business type, sale type and price spinners. The "my" mode adds a city, district and
 * sub-district chain, where each choice loads the next spinner's string array by a resource name
 * built from the previous value. initWidget must run before initWidgetClickListener, because the
 * listeners and default selections read the views and city values it loads.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.braretix.shops.util.ShopsSettings;

public class ShopsSearch extends Activity {

	/**
	 * Resource id of the district array for the city picked in citySel1. It is set again each time
	 * that city changes.
	 */
	private int qxarrXMLID = 0;
	private String[] qxArray = null;
	/**
	 * Resource id of the sub-district array for the current city and district. It is only reloaded
	 * when a district above position 0 is picked.
	 */
	private int sqarrXMLID = 0;
	private String[] sqArray = null;

	private RadioGroup radgroup;
	private RadioButton radAround;
	private RadioButton radMy;
	private ArrayAdapter<String> qxadapter;
	private ArrayAdapter<String> sqadapter;
	private String[] bizTypeArray;
	private String[] arrcityValue;
	private Spinner citySel;
	private ScrollView viewAroundSearch;
	private ScrollView viewMySearch;
	private Spinner citySel1;
	private Spinner qxSel;
	private Spinner sqSel;
	private Spinner distance;
	private Spinner bizType;
	private Spinner bizType1;
	private Spinner sellType;
	private Spinner sellType1;
	private Spinner sellPrice;
	private Spinner sellPrice1;
	private Spinner rentPrice;
	private Spinner rentPrice1;
	private Button btnSearch;
	private Button btnSearch1;
	private Button btnReset;
	private Button btnReset1;
	private Button btnGoBack;

	/**
	 * Adapter with no items. It is put into a spinner so the spinner shows empty while it is
	 * disabled.
	 */
	private ArrayAdapter<String> nulladapter;
	/**
	 * Value of the city picked in "my" mode. It forms part of the district and sub-district
	 * resource names.
	 */
	private String qCityValue = "";
	/**
	 * Last district position above 0, or -1 until one has been picked.
	 */
	private int qQX = -1;
	private int qSQ = -1;
	private int qBizType = -1;
	private int qSaleType = -1;
	private int qSellPrice = -1;
	private int qRentPrice = -1;
	private String[] rentTypeArray;
	private String[] sellPriceArray;
	private ArrayAdapter<String> sellPriceAdapter;
	private String[] rentPriceArray;
	private ArrayAdapter<String> rentPriceAdapter;
	private MainTab main;
	private EditText txtKeywords;
	/**
	 * Read from the "isMap" extra. It decides whether a search opens MapSearch or ShopsList.
	 */
	private boolean isMapSearch;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searcharound);
		// The hosting parent must be a MainTab, or this cast throws ClassCastException.
		main = (MainTab) this.getParent();
		Intent intent = getIntent();
		// Extra "custom" of 0, which is also the default when it is absent, opens "around" mode.
		// Any other value opens "my" mode.
		int custom = intent.getIntExtra("custom", 0);
		isMapSearch = intent.getBooleanExtra("isMap", false);
		// 初始化
		initWidget();
		// 初始化数据监听
		initWidgetClickListener();

		// The checked radio button must match the shown view, because the search and reset
		// handlers branch on the checked id, not on visibility.
		if (custom == 0) {
			viewAroundSearch.setVisibility(View.VISIBLE);
			viewMySearch.setVisibility(View.GONE);
			radgroup.check(R.id.searcharound_radioaround);
		} else {
			viewAroundSearch.setVisibility(View.GONE);
			viewMySearch.setVisibility(View.VISIBLE);
			radgroup.check(R.id.searcharound_radiomy);
		}

	}

	/**
	 * true empties and disables the sub-district spinner. false only makes it clickable again and
	 * restores the normal background, keeping whatever adapter the caller has set.
	 */
	private void setSQUnClick(boolean isTrue) {
		if (isTrue)
			setSpinnerUnClick(sqSel);
		else {
			sqSel.setClickable(true);
			sqSel.setBackgroundResource(R.drawable.bg_spinner);
		}

	}

	private void setQXUnClick(boolean isTrue) {
		if (isTrue) {
			setSpinnerUnClick(qxSel);
		} else {
			qxSel.setClickable(true);
			qxSel.setBackgroundResource(R.drawable.bg_spinner);
		}
	}

	/**
	 * Enabling puts back the shared rent price adapter in place of the empty one, so the spinner's
	 * selection goes back to the first entry.
	 */
	private void setRentPriceUnClick(boolean isTrue, Spinner rentPrice) {
		if (isTrue) {
			setSpinnerUnClick(rentPrice);
		} else {
			rentPrice.setAdapter(rentPriceAdapter);
			rentPrice.setBackgroundResource(R.drawable.bg_spinner);
			rentPrice.setClickable(true);
		}
	}

	/**
	 * Works like setRentPriceUnClick, but for a sale price spinner and the shared sale price
	 * adapter.
	 */
	private void setSellPriceUnClick(boolean isTrue, Spinner sellPrice) {
		if (isTrue) {
			setSpinnerUnClick(sellPrice);
		} else {
			sellPrice.setAdapter(sellPriceAdapter);
			sellPrice.setBackgroundResource(R.drawable.bg_spinner);
			sellPrice.setClickable(true);
		}

	}

	/**
	 * Enables at most one of a mode's two price spinners, chosen by sale type. One instance
	 * watches each mode's sale type spinner.
	 */
	public class RentTypeItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * The spinner being watched. Its id tells which mode's price spinners to update.
		 */
		Spinner psp;

		public RentTypeItemSelectedListener(Spinner sp) {
			psp = sp;
		}

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The "around" sale type spinner drives rentPrice and sellPrice. Any other spinner
			// drives the "my" pair, rentPrice1 and sellPrice1.
			if (psp.getId() == R.id.searcharound_selsellType) {
				// Position 1 enables only rent price and position 2 only sale price. Position 0,
				// or any other position, disables both.
				if (position == 1) {
					// 出租
					setRentPriceUnClick(false, rentPrice);
					setSellPriceUnClick(true, sellPrice);
				} else if (position == 2) {
					// 出售
					setRentPriceUnClick(true, rentPrice);
					setSellPriceUnClick(false, sellPrice);
				} else {
					setRentPriceUnClick(true, rentPrice);
					setSellPriceUnClick(true, sellPrice);
				}
			} else {
				if (position == 1) {
					// 出租
					setRentPriceUnClick(false, rentPrice1);
					setSellPriceUnClick(true, sellPrice1);
				} else if (position == 2) {
					// 出售
					setRentPriceUnClick(true, rentPrice1);
					setSellPriceUnClick(false, sellPrice1);
				} else {
					setRentPriceUnClick(true, rentPrice1);
					setSellPriceUnClick(true, sellPrice1);
				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Wires the mode switch, fills each spinner from array resources, and sets default selections
	 * and enabled states. It then attaches the search, back and reset handlers. The listeners on
	 * citySel1, qxSel and the sale type spinners keep the dependent spinners in step with each
	 * selection.
	 */
	private void initWidgetClickListener() {
		radgroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radAround.getId()) {
							viewAroundSearch.setVisibility(View.VISIBLE);
							viewMySearch.setVisibility(View.GONE);
						} else {
							viewAroundSearch.setVisibility(View.GONE);
							viewMySearch.setVisibility(View.VISIBLE);
						}
					}
				});

		// The default distance is the second entry of the area array, at position 1. Reset returns
		// it there too.
		String[] areaArray = getResources().getStringArray(R.array.area);
		ArrayAdapter<String> distanceadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, areaArray);
		distanceadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distance.setAdapter(distanceadapter);
		distance.setSelection(1);

		// City holds the shown names, and arrcityValue holds the values at the same positions, so
		// one index serves both.
		String[] cityArray = getResources().getStringArray(R.array.City);
		ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityArray);
		cityadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySel.setAdapter(cityadapter);
		citySel1.setAdapter(cityadapter);
		
		//默认城市
		String curCityValue=ShopsSettings.GetCurCity(this);
		// Example: if GetCurCity returns arrcityValue[2], both city spinners select position 2.
		// With no match, they keep their first entry.
		for(int i=0;i<arrcityValue.length;i++){
			if(arrcityValue[i].equals(curCityValue)){
				citySel.setSelection(i);
				citySel1.setSelection(i);
				break;
			}
		}
		// In "around" mode the city is fixed to the current city.
		citySel.setEnabled(false);
		citySel.setBackgroundResource(R.drawable.bg_spinner_false);

		// District and sub-district start empty and disabled until the city listener loads
		// districts.
		setQXUnClick(true);
		setSQUnClick(true);

		citySel1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				qCityValue = arrcityValue[position];

				// The name is "city_<value>_qx". getIdentifier returns 0 when no such array
				// exists, and getStringArray then throws Resources.NotFoundException, so each
				// CityValue entry needs a matching array.
				qxarrXMLID = getResources().getIdentifier(
						"city_" + qCityValue + "_qx", "array",
						"com.braretix.shops");
				qxArray = getResources().getStringArray(qxarrXMLID);
				qxadapter = new ArrayAdapter<String>(ShopsSearch.this,
						android.R.layout.simple_spinner_item, qxArray);
				qxadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				qxSel.setAdapter(qxadapter);
				qxSel.setClickable(true);
				qxSel.setBackgroundResource(R.drawable.bg_spinner);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		qxSel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 leaves the sub-district spinner empty and disabled. Example: city
				// value v with district position 3 loads the array "city_v_sq_qx_3".
				if (position > 0) {
					qQX = position;
					sqarrXMLID = getResources().getIdentifier(
							"city_" + qCityValue + "_sq_qx_" + qQX, "array",
							"com.braretix.shops");
					sqArray = getResources().getStringArray(sqarrXMLID);
					sqadapter = new ArrayAdapter<String>(ShopsSearch.this,
							android.R.layout.simple_spinner_item, sqArray);
					sqadapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sqSel.setAdapter(sqadapter);
					setSQUnClick(false);
				} else {
					setSQUnClick(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Both modes share one business type adapter. Each spinner keeps its own selection.
		bizTypeArray = getResources().getStringArray(R.array.businessType);
		ArrayAdapter<String> bizTypeadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, bizTypeArray);
		bizTypeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bizType.setAdapter(bizTypeadapter);
		bizType1.setAdapter(bizTypeadapter);

		// Both modes share one sale type adapter. Each spinner gets its own
		// RentTypeItemSelectedListener, which switches that mode's price spinners.
		rentTypeArray = getResources().getStringArray(R.array.rentType);
		ArrayAdapter<String> rentTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rentTypeArray);
		rentTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sellType.setAdapter(rentTypeAdapter);
		sellType.setOnItemSelectedListener(new RentTypeItemSelectedListener(
				sellType));
		sellType1.setAdapter(rentTypeAdapter);
		sellType1.setOnItemSelectedListener(new RentTypeItemSelectedListener(
				sellType1));

		// The price adapters are kept in fields so the enable helpers can put them back. All four
		// price spinners start disabled until a sale type is picked.
		sellPriceArray = getResources().getStringArray(R.array.sellPrice);
		sellPriceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sellPriceArray);
		sellPriceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setSellPriceUnClick(true, sellPrice);
		setSellPriceUnClick(true, sellPrice1);

		rentPriceArray = getResources().getStringArray(R.array.rentPrice);
		rentPriceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rentPriceArray);
		rentPriceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setRentPriceUnClick(true, rentPrice);
		setRentPriceUnClick(true, rentPrice1);

		// 查找响应
		btnSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The mode follows the radio group's checked id, not which view happens to be
				// visible.
				if (radgroup.getCheckedRadioButtonId() == R.id.searcharound_radioaround) {
					// 周边搜索
					int distanceP = distance.getSelectedItemPosition();
					// Each criterion is sent as a spinner position, not as text, so the receiver
					// must read it against the same array order. A disabled price spinner holds
					// the empty adapter, so its position is -1 (AdapterView.INVALID_POSITION).
					int bizTypeP = bizType.getSelectedItemPosition();
					int sellTypeP = sellType.getSelectedItemPosition();
					int sellPriceP = sellPrice.getSelectedItemPosition();
					int rentPriceP = rentPrice.getSelectedItemPosition();
					int cityP = citySel.getSelectedItemPosition();
					String cityValue = arrcityValue[cityP];
					String keywords = txtKeywords.getText().toString().trim();

					Intent intent = new Intent();
					// searchType 1 marks an "around" search. The "my" branch sends 2 and adds qQx
					// and qSQ.
					intent.putExtra("searchType", 1);
					intent.putExtra("cityValue", cityValue);
					intent.putExtra("qDistance", distanceP);
					intent.putExtra("qBizType", bizTypeP);
					intent.putExtra("qSaleType", sellTypeP);
					intent.putExtra("qSellPrice", sellPriceP);
					intent.putExtra("qRentPrice", rentPriceP);
					intent.putExtra("Keywords", keywords);
					if (isMapSearch) {
						main.showActivity(
								MapSearch.class, intent);
					} else {
						main.showActivity(
								ShopsList.class, intent);
					}
				} else {
					// 我的搜索
					int distanceP = distance.getSelectedItemPosition();
					// Distance comes from the same spinner as in "around" mode. The other criteria
					// come from the "1" spinners of the "my" view.
					int bizTypeP = bizType1.getSelectedItemPosition();
					int sellTypeP = sellType1.getSelectedItemPosition();
					int sellPriceP = sellPrice1.getSelectedItemPosition();
					int rentPriceP = rentPrice1.getSelectedItemPosition();
					int cityP = citySel1.getSelectedItemPosition();
					// District and sub-district positions are read straight from the spinners, not
					// from qQX. A disabled sub-district spinner gives -1.
					int qxP = qxSel.getSelectedItemPosition();
					int sqP = sqSel.getSelectedItemPosition();
					String cityValue = arrcityValue[cityP];
					String keywords = txtKeywords.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("searchType", 2);
					intent.putExtra("cityValue", cityValue);
					intent.putExtra("qDistance", distanceP);
					intent.putExtra("qBizType", bizTypeP);
					intent.putExtra("qSaleType", sellTypeP);
					intent.putExtra("qSellPrice", sellPriceP);
					intent.putExtra("qRentPrice", rentPriceP);
					intent.putExtra("qQx", qxP);
					intent.putExtra("qSQ", sqP);
					intent.putExtra("Keywords", keywords);
					if (isMapSearch) {
						main.showActivity(
								MapSearch.class, intent);
					} else {
						main.showActivity(
								ShopsList.class, intent);
					}
				}

			}

		});

		// 返回
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back is left to the hosting MainTab.
				MainTab main = (MainTab) ShopsSearch.this.getParent();
				main.goBack();
			}

		});

		// 重置
		btnReset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The keywords are cleared in both modes, then only the checked mode's selections
				// are reset.
				txtKeywords.setText("");
				if( radgroup.getCheckedRadioButtonId() == R.id.searcharound_radioaround){
					//附近
					distance.setSelection(1);
					// Setting sale type to 0 makes its listener disable both "around" price
					// spinners.
					bizType.setSelection(0);
					sellType.setSelection(0);
				}else{
					//我的
					String curCityValue=ShopsSettings.GetCurCity(ShopsSearch.this);
					// Uses the same current-city lookup as at start-up, but applies it only to the
					// "my" city spinner.
					for(int i=0;i<arrcityValue.length;i++){
						if(arrcityValue[i].equals(curCityValue)){
							citySel1.setSelection(i);
							break;
						}
					}
					// District position 0 makes the district listener disable the sub-district
					// spinner. Selecting sale type 0 disables both "my" price spinners the same
					// way.
					qxSel.setSelection(0);
					bizType1.setSelection(0);
					sellType1.setSelection(0);
					
				}
			}

		});

	}

	/**
	 * Looks up every view in the searcharound layout, creates the empty adapter and loads the city
	 * values. All of this must happen before any listener setup reads these fields.
	 */
	private void initWidget() {
		radgroup = (RadioGroup) findViewById(R.id.searcharound_layout2);
		viewAroundSearch = (ScrollView) findViewById(R.id.searcharound_viewaround);
		viewMySearch = (ScrollView) findViewById(R.id.searcharound_viewmy);
		radAround = (RadioButton) findViewById(R.id.searcharound_radioaround);
		radMy = (RadioButton) findViewById(R.id.searcharound_radiomy);
		citySel = (Spinner) findViewById(R.id.searcharound_selcity);
		citySel1 = (Spinner) findViewById(R.id.searcharound_selcity1);
		qxSel = (Spinner) findViewById(R.id.searcharound_selqx1);
		sqSel = (Spinner) findViewById(R.id.searcharound_selsq1);
		distance = (Spinner) findViewById(R.id.searcharound_seldistance);
		bizType = (Spinner) findViewById(R.id.searcharound_selbizType);
		bizType1 = (Spinner) findViewById(R.id.searcharound_selbizType1);
		sellType = (Spinner) findViewById(R.id.searcharound_selsellType);
		sellType1 = (Spinner) findViewById(R.id.searcharound_selsellType1);
		sellPrice = (Spinner) findViewById(R.id.searcharound_selsellPrice);
		sellPrice1 = (Spinner) findViewById(R.id.searcharound_selsellPrice1);
		rentPrice = (Spinner) findViewById(R.id.searcharound_selrentPrice);
		rentPrice1 = (Spinner) findViewById(R.id.searcharound_selrentPrice1);
		btnSearch = (Button) findViewById(R.id.searcharound_btnSearch);
		btnSearch1 = (Button) findViewById(R.id.searcharound_btnSearch1);
		btnReset = (Button) findViewById(R.id.searcharound_btnReset);
		btnReset1 = (Button) findViewById(R.id.searcharound_btnReset1);
		btnGoBack = (Button) findViewById(R.id.searcharound_goBack);
		nulladapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// These values sit at the same positions as the City names. They build the resource names
		// and fill the cityValue extra.
		arrcityValue = getResources().getStringArray(R.array.CityValue);
		txtKeywords = (EditText) findViewById(R.id.searcharound_keywords);
	}

	/**
	 * Shows a spinner as disabled by emptying it, blocking taps and switching to the disabled
	 * background.
	 */
	private void setSpinnerUnClick(Spinner sp) {
		sp.setAdapter(nulladapter);
		sp.setClickable(false);
		sp.setBackgroundResource(R.drawable.bg_spinner_false);
	}

}
