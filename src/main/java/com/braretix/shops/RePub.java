/*
 * Edits a saved shop-wanted request: the intent extra "ID" picks the record from the local need
 * list that ShopAPI.GetNeedList returns, and its values fill the form. Picking a city reloads the
 * district list, and picking a district reloads the business-area list. Both lists are found by
 * resource name, and the shared field need lets each listener reselect the stored position after
 * its list reloads. Submitting checks the required fields and posts every value through
 * ShopAPI.Pub. If the result is a positive ID, the screen saves a local copy with AddNeed and
 * closes. The date button shows yyyy-MM-dd and opens a date picker.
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

public class RePub extends Activity {
	
	private TextView title;
	private Spinner spSaleType;
	private Spinner spCity;
	private Spinner spQX;
	private Spinner spSQ;
	private TextView areaMin;
	private TextView areaMax;
	private TextView priceMin;
	private TextView priceMax;
	private TextView txtDesc;
	private TextView userName;
	private TextView userTel;
	private Button btnHouseTime;
	private Button btnPub;
	private Button btnManagerNeed;
	private Button btnDel;
	private Button btnBack;
	
	
	/**
	 * Resource id of the current city's district array, looked up by name when a city is chosen;
	 * it stays 0 until the first selection.
	 */
	private int qxarrXMLID=0;
	private String[] qxArray=null;
	
	/**
	 * Resource id of the business-area array for the current city and district, looked up the same
	 * way.
	 */
	private int sqarrXMLID=0;
	private String[] sqArray=null;
	
	private String cityValue="bj";			//地区默认北京市
	/**
	 * Runs parallel to R.array.City: spinner position i stands for code arrcityValue[i], so both
	 * arrays need the same order and length.
	 */
	private String[] arrcityValue;
	private String[] rentTypeArray;
	
	/**
	 * _month is zero-based, as Calendar gives it, and 1 is added only when it is shown; the date
	 * dialog opens on these three values.
	 */
	private Calendar c ;
	private int _year,_month,_day;
		
	private ArrayAdapter<String> qxadapter;
	private ArrayAdapter<String> sqadapter;
	
	private Toast toast;
	
	private String id;
	/**
	 * Holds the need as stored locally, keyed as in the Pub request plus ID and cityIndex; it
	 * stays null until AsyncGetDetails finds a record.
	 */
	private JSONObject need;// 已读取的需求，区县和商圈列表重新加载后按它选中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.re_pubneed);
		
		initWidget();
		initWidgetListener();
		
		// AsyncGetDetails copies this into its own field in onPreExecute, so it must be read
		// before the task starts.
		id=getIntent().getStringExtra("ID");
		
		// This runs after the adapters are set. The city and district listeners reload the lists
		// below them later, so they select the loaded need's district and business area.
		new AsyncGetDetails().execute();
		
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
	
	private void initWidget(){
		title=(TextView)this.findViewById(R.id.re_pubneed_title);
		spSaleType=(Spinner)this.findViewById(R.id.re_pubneed_saleType);
		spCity=(Spinner)this.findViewById(R.id.re_pubneed_city);
		spQX=(Spinner)this.findViewById(R.id.re_pubneed_qx);
		spSQ=(Spinner)this.findViewById(R.id.re_pubneed_sq);
		areaMin=(TextView)this.findViewById(R.id.re_pubneed_areamin);
		areaMax=(TextView)this.findViewById(R.id.re_pubneed_areamax);
		priceMin=(TextView)this.findViewById(R.id.re_pubneed_pricemin);
		priceMax=(TextView)this.findViewById(R.id.re_pubneed_pricemax);
		txtDesc=(TextView)this.findViewById(R.id.re_pubneed_Desc);
		userName=(TextView)this.findViewById(R.id.re_pubneed_userName);
		userTel=(TextView)this.findViewById(R.id.re_pubneed_userTel);
		btnHouseTime=(Button)this.findViewById(R.id.re_pubneed_HouseTime);
		
		arrcityValue=this.getResources().getStringArray(R.array.CityValue);
		
		btnPub=(Button)this.findViewById(R.id.re_pubneed_btnSumbit);
		btnDel=(Button)this.findViewById(R.id.re_pubneed_btnDel);
		btnBack=(Button)findViewById(R.id.re_pubneed_btnGoback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED,new Intent());
				finish();
			}
		});
		
		//设置日期
		c = Calendar.getInstance(Locale.CHINA);
		_year = c.get(Calendar.YEAR);
		_month = c.get(Calendar.MONTH);
		_day = c.get(Calendar.DATE);
		
		// Month and day are padded to two digits: month index 2 and day 5 give "-03-05".
		btnHouseTime.setText(_year +"-" + ((_month +1)<10?("0"+(_month+1)):(_month+1)) + "-" + (_day<10?("0"+_day):_day));
		
		// One toast is reused, so each validation message cancels the previous one instead of
		// queueing behind it.
		toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
	}
	
	private void initWidgetListener(){
		/*城市下拉菜单数据绑定*/
		String[] citys=this.getResources().getStringArray(R.array.City);
		ArrayAdapter<String> cityadapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, citys);
		cityadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(cityadapter);
		
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The district listener reads cityValue to build its resource name, so it must be
				// set before the district adapter is replaced.
				cityValue=arrcityValue[position];
				
				/*区县下拉菜单数据绑定*/
				qxarrXMLID=getResources().getIdentifier("city_"+cityValue+"_qx","array","com.braretix.shops");
				qxArray=getResources().getStringArray(qxarrXMLID);
				qxadapter=new ArrayAdapter<String>(RePub.this, android.R.layout.simple_spinner_item, qxArray);
				qxadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The new adapter makes spQX report a selection again, which runs the district
				// listener and reloads the business areas.
				spQX.setAdapter(qxadapter);
				// The stored district is restored only while the stored city is shown; optInt
				// gives 0 for a missing key.
				if (need != null && position == need.optInt("cityIndex")) {
					spQX.setSelection(need.optInt("district"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spQX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				/*城市圈下拉菜单数据绑定*/
				sqarrXMLID=getResources().getIdentifier("city_"+cityValue+"_sq_qx_"+position,"array","com.braretix.shops");
				sqArray=getResources().getStringArray(sqarrXMLID);
				sqadapter=new ArrayAdapter<String>(RePub.this, android.R.layout.simple_spinner_item, sqArray);
				sqadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spSQ.setAdapter(sqadapter);
				// Both the city code and the district must match, because district positions
				// repeat from one city to the next.
				if (need != null && cityValue.equals(need.optString("city_en")) && position == need.optInt("district")) {
					spSQ.setSelection(need.optInt("business_area"));
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		/*租房类型下拉菜单数据绑定*/
		rentTypeArray=this.getResources().getStringArray(R.array.rentType);
		
		ArrayAdapter<String> rentTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, rentTypeArray);
		rentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSaleType.setAdapter(rentTypeAdapter);
		
		
		btnHouseTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		
		// Checks the title, then the name, then the phone, and reports only the first empty one;
		// area, price and description may be left empty.
		btnPub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(title.getText().toString().trim().equals("")){
					toast.cancel();
					toast.setText("找铺需求标题不能为空");
					toast.show();
					
				}else if(userName.getText().toString().trim().equals("")){
					toast.cancel();
					toast.setText("请留下你的姓名，以方便我们联系你");
					toast.show();
					
				}else if(userTel.getText().toString().trim().equals("")){
					toast.cancel();
					toast.setText("请留下你的电话，以方便我们联系你");
					toast.show();
					
				}
				else{
					new AsyncPub().execute();
				}
				
			}
		});
		
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setResult(Activity.RESULT_CANCELED,new Intent());
				finish();
				
			}
		});
	}
	
	/**
	 * 提交数据
	 */
	public class AsyncPub extends AsyncTask<Void, Void, String>{
		/**
		 * These values are copied from the views on the UI thread in onPreExecute, because
		 * doInBackground runs on a worker thread and must not touch them.
		 */
		String strTitle,strSaleType,strCity,strQX,strSQ,strAreaMin,strAreaMax,strPriceMin,strPriceMax,strHouseTime,strDesc,strUserName,strUserTel;
		int cityIndex;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			strTitle=title.getText().toString().trim();
			// Sale type, district and business area are sent as list positions, not text, and the
			// city is sent as its code, not its display name.
			strSaleType= String.valueOf(spSaleType.getSelectedItemPosition());
			cityIndex=spCity.getSelectedItemPosition();
			strCity=arrcityValue[spCity.getSelectedItemPosition()];
			strQX=String.valueOf(spQX.getSelectedItemPosition());
			strSQ=String.valueOf(spSQ.getSelectedItemPosition());
			strAreaMin=areaMin.getText().toString().trim();
			strAreaMax=areaMax.getText().toString().trim();
			strPriceMax=priceMax.getText().toString().trim();
			strPriceMin=priceMin.getText().toString().trim();
			strHouseTime=btnHouseTime.getText().toString().trim();
			strDesc=txtDesc.getText().toString().trim();
			strUserName=userName.getText().toString().trim();
			strUserTel=userTel.getText().toString().trim();
		}
		@Override
		protected String doInBackground(Void... params) {
			ShopAPI api=new ShopAPI();
			List<NameValuePair> list=new ArrayList<NameValuePair>();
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
			list.add(new BasicNameValuePair("contact_user",strUserName));
			list.add(new BasicNameValuePair("contact_tel", strUserTel));
			
			// A positive integer in the reply is taken as the need's ID.
			String returnValue=api.Pub(list);
			//需求发布成功后，记录下来
			try{
				// A null or non-numeric reply makes Integer.valueOf throw; the catch below
				// swallows it, so nothing is saved locally.
				if(Integer.valueOf(returnValue)>0){
					
					JSONObject locNeed=new JSONObject();
					// The copy uses the same keys as the request, which AsyncGetDetails and the
					// spinner listeners read back later.
					for(int i=0;i<list.size();i++){
						locNeed.put(list.get(i).getName(), list.get(i).getValue());
					}
					locNeed.put("ID", returnValue);
					// The city position is stored next to the code because the form restores the
					// city by position.
					locNeed.put("cityIndex", cityIndex);
					api.AddNeed(RePub.this, locNeed);
					
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			return returnValue;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a positive ID, as doInBackground stores, counts as success and closes the screen.
			boolean published = false;
			try{
				// A null or non-numeric result throws NumberFormatException and leaves published
				// false.
				published = Integer.valueOf(result) > 0;
			}catch(NumberFormatException ex){
			}
			if(!published){
				Toast.makeText(RePub.this, "发布失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(RePub.this, "发布成功", Toast.LENGTH_SHORT).show();
				// Uses the same result code as the back and delete buttons.
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
			
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0, the one the date button uses, builds a dialog; any other id returns null.
		if(id == 0){
			
			return new DatePickerDialog(this, 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// The chosen date is kept so that the next dialog and the button text
							// both start from it.
							_year = year;
							_month = monthOfYear;
							_day = dayOfMonth;
									
							btnHouseTime.setText(_year +"-" + ((_month +1)<10?("0"+(_month+1)):(_month+1)) + "-" + (_day<10?("0"+_day):_day));
						}
					}, _year, _month, _day);
		}
		return null;
	}
	
	public class AsyncGetDetails extends AsyncTask<Void, Void, JSONObject>{

		String strID="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			strID=id;
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject obj=null;
			ShopAPI api=new ShopAPI();
			// The stored list is a JSON object keyed by need ID; the result is null when the list
			// is missing, the ID is absent or the read throws.
			JSONObject arrobj=api.GetNeedList(RePub.this);
			if(arrobj!=null){
				try{
					if(arrobj.has(strID)){
						obj=arrobj.getJSONObject(strID);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			return obj;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if(result!=null){
				try{
					// need is assigned before any setSelection call, so the listeners those calls
					// trigger can already read it.
					need = result;
					title.setText(result.getString("title"));
					spSaleType.setSelection(result.getInt("salemode"),false);
					// The city is restored by its stored position, not by the city_en code. A new
					// city's listener selects the district; for the same city it is selected here.
					if (spCity.getSelectedItemPosition() == result.getInt("cityIndex")) {
						spQX.setSelection(result.getInt("district"),false);
					}
					spCity.setSelection(result.getInt("cityIndex"),false);
					areaMax.setText(result.getString("house_area_max"));
					areaMin.setText(result.getString("house_area_min"));
					priceMax.setText(result.getString("house_price_max"));
					priceMin.setText(result.getString("house_price_min"));
					txtDesc.setText(result.getString("house_explain"));
					userName.setText(result.getString("contact_user"));
					userTel.setText(result.getString("contact_tel"));
							
				}catch(Exception ex){
					
				}
				
			}
		}
	}
}
