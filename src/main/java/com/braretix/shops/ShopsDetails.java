/*
 * Shows one shop listing fetched by id, fills the screen from the returned JSON, and lets the user
 * dial a contact, open a complaint form or a map, go back, or save the shop as a favorite.
 * onCreate reads shopsID and prjID from the launching intent, binds views and click handlers in
 * initWidget, then starts AsyncGetData. Once the data is shown, AsyncGetData hides the loading
 * view and runs AsyncFavorite with isHistory still true, so the shop is recorded quietly through
 * ShopAPI. A later tap on the favorite button clears isHistory and runs AsyncFavorite again, this
 * time reporting the result with a toast.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.util.ShopAPI;
import com.braretix.shops.util.SimpleAsyncLoaderImage;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopsDetails extends Activity {
	private TextView shopsName,shopsArea,shopsRentPrice,shopsType,shopsPrjName,shopsAddress,shopsCity,shopsDesc,shopsSQ,shopsPeiTao;
	private Button shops400Tel,shopsUserTel,btnComplaint,btnGoBack,btnFav,btnGoMap;
	private LinearLayout companyCon,userCon;
	private View loadingView;
	private TextView shopsCompanyName,shopsUserName,shopsUserCompany,shopsUserApprove;
	private ImageView shopsCompanyLogo,shopsPic,shopsUserPic;
	private Toast toast;
	/**
	 * Both ids are overwritten in onCreate by the intent extras, so they become null if the caller
	 * did not supply them.
	 */
	private String shopsID="0";
	private String prjID = "0";
	private TextView shopsrentpriceTitle;
	/**
	 * Passed unchanged to ShopAPI.HasFavoriteShops and FavoriteShops, and also decides whether
	 * AsyncFavorite shows a toast: true means a quiet run.
	 */
	private boolean isHistory = true;
	/**
	 * Filled from the loaded JSON, so they stay null if the map button is pressed before loading
	 * ends.
	 */
	String shopsLat,shopsLng;
	/**
	 * Holds the listing image URL once loaded, and is saved as shopsPic in the favorite record.
	 */
	String shopsImg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopsdetails);
		Intent tmpIntent = getIntent();
		shopsID = tmpIntent.getStringExtra("shopsID");
		prjID = tmpIntent.getStringExtra("prjID");
		// A single Toast is reused, so AsyncFavorite can cancel and re-text it instead of stacking
		// new toasts.
		toast = Toast.makeText(ShopsDetails.this, "", Toast.LENGTH_SHORT);
		initWidget();
		// The argument order must match AsyncGetData, which reads shopsID as params[0] and prjID
		// as params[1].
		new AsyncGetData().execute(shopsID,prjID);
	}
	@Override
	protected void onPause() {
	    // The analytics pause and resume calls are paired with the activity lifecycle so session
	    // time is counted only while visible.
	    MobclickAgent.onPause(this);
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    MobclickAgent.onResume(this);
	    super.onResume();
	}
	/**
	 * Must run after setContentView, because each findViewById looks the view up in the inflated
	 * shopsdetails layout.
	 */
	protected void initWidget(){
		shopsName=(TextView)this.findViewById(R.id.shopsdetails_shopsname);
		shopsType = (TextView)this.findViewById(R.id.shopsdetails_type);
		shopsRentPrice=(TextView)this.findViewById(R.id.shopsdetails_rentprice);
		shopsrentpriceTitle = (TextView)this.findViewById(R.id.shopsdetails_rentpriceTitle);
		shopsArea = (TextView)this.findViewById(R.id.shopsdetails_area);
		shopsPrjName=(TextView)this.findViewById(R.id.shopsdetails_shopsPrjName);
		shopsAddress=(TextView)this.findViewById(R.id.shopsdetails_address);
		shopsCity = (TextView)this.findViewById(R.id.shopsdetails_city);
		shopsSQ=(TextView)this.findViewById(R.id.shopsdetails_sq);
		shopsPeiTao=(TextView)this.findViewById(R.id.shopsdetails_peitao);
		shopsDesc=(TextView)this.findViewById(R.id.shopsdetails_desc);
		shops400Tel=(Button)this.findViewById(R.id.shopsdetails_400tel);
		shopsCompanyName=(TextView)this.findViewById(R.id.shopsdetails_gfName);
		shopsCompanyLogo=(ImageView)this.findViewById(R.id.shopsdetails_gfLogo);
		shopsUserName = (TextView)this.findViewById(R.id.shopsdetails_userName);
		shopsUserPic = (ImageView)this.findViewById(R.id.shopsdetails_userPic);
		shopsUserCompany = (TextView)this.findViewById(R.id.shopsdetails_userCompany);
		shopsUserApprove = (TextView)this.findViewById(R.id.shopsdetails_Approve);
		shopsUserTel = (Button)this.findViewById(R.id.shopsdetails_userTel);
		companyCon = (LinearLayout)this.findViewById(R.id.shopsdetails_companyCon);
		userCon = (LinearLayout)this.findViewById(R.id.shopsdetails_userCon);
		loadingView = this.findViewById(R.id.shopsdetailsConLoading);
		btnComplaint=(Button)this.findViewById(R.id.shopsdetails_complaint);
		btnGoBack=(Button)this.findViewById(R.id.shopsdetails_goback);
		btnFav=(Button)this.findViewById(R.id.shopsdetails_fav);
		shopsPic=(ImageView)this.findViewById(R.id.shopsdetails_shopsimg);
		btnGoMap=(Button)this.findViewById(R.id.shopsdetails_lookmap);
		shops400Tel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number dialed is the button's own text, so it skips both an empty label and
				// the placeholder that AsyncGetData sets when no contact number came back.
				if(!shops400Tel.getText().toString().trim().equals("") && !shops400Tel.getText().toString().trim().equals("暂无电话")){
					Intent tmpIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + shops400Tel.getText().toString().trim()));
					startActivity(tmpIntent);
				}
			}
			
		});
		shopsUserTel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same rule as the company button, applied to the individual contact's number.
				if(!shopsUserTel.getText().toString().trim().equals("") && !shopsUserTel.getText().toString().trim().equals("暂无电话")){
					Intent tmpIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + shopsUserTel.getText().toString().trim()));
					startActivity(tmpIntent);
				}
			}
			
		});
		
		btnComplaint.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(ShopsDetails.this, Complaint.class);
					intent.putExtra("prjID", prjID);
					intent.putExtra("shopsID", shopsID);
					startActivity(intent);
				
			}
			
		});
		
		btnGoBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reports a cancelled result with an empty intent to whichever activity started
				// this one.
				ShopsDetails.this.setResult(RESULT_CANCELED, new Intent());
				ShopsDetails.this.finish();
			}
			
		});
		
		btnFav.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// Nothing is stored while the details are still loading. The flag is never
					// set back to true, so every later run of AsyncFavorite reports its result
					// with a toast.
					if(loadingView.getVisibility() == View.VISIBLE){
						return;
					}
					isHistory = false;
					new AsyncFavorite().execute();
			}
			
		});
		btnGoMap.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The map screen gets the shop title plus the stored coordinates, with type 0
				// passed as a fixed value.
				Intent intent=new Intent();
				intent.setClass(ShopsDetails.this, DetailsMap.class);
				intent.putExtra("prjName",shopsName.getText().toString());
				intent.putExtra("Lat", shopsLat);
				intent.putExtra("Lng", shopsLng);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Saves the shop as a favorite unless it is already saved; onPreExecute copies the displayed
	 * field values on the UI thread because doInBackground runs on a worker thread and must not
	 * read views.
	 */
	public class AsyncFavorite extends AsyncTask<Void,Void,Integer>{
		String strShopsID,strPrjID,strShopsAddress,strShopsPrice,strSaleModel,strShopsName,strShopsArea,strShopsPic;
		boolean history;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			strShopsID = shopsID;
			strPrjID = prjID;
			strShopsAddress = shopsAddress.getText().toString().trim();
			strShopsPrice = shopsRentPrice.getText().toString().trim();
			strSaleModel = shopsType.getText().toString().trim();
			strShopsName = shopsName.getText().toString().trim();
			strShopsArea = shopsArea.getText().toString().trim();
			strShopsPic = shopsImg;
			history = isHistory;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			ShopAPI tmpAPI = new ShopAPI();
			try {
				// Result codes: 0 when the shop is already saved, 1 when the new record is stored,
				// -1 when storing fails or any exception is thrown.
				boolean bExist = tmpAPI.HasFavoriteShops(ShopsDetails.this,strShopsID,history);
				if(bExist){
					return 0;//已经收藏过该商铺
				}else{
					JSONObject tmpObj = new JSONObject();
					tmpObj.put("shopsID", strShopsID);
					tmpObj.put("prjID", strPrjID);
					tmpObj.put("shopsAddress", strShopsAddress);
					tmpObj.put("shopsPrice", strShopsPrice);
					tmpObj.put("saleModel", strSaleModel);
					tmpObj.put("shopsName", strShopsName);
					tmpObj.put("shopsArea", strShopsArea);
					tmpObj.put("shopsPic", strShopsPic);
					boolean bSuc = tmpAPI.FavoriteShops(ShopsDetails.this,tmpObj,history);
					if(bSuc){
						return 1; //收藏成功
					}else{
						return -1;//收藏失败
					}
				}
							
			} catch (Exception e) {
				return -1;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Quiet runs from the initial load return here without any message; user-triggered
			// runs cancel the previous toast before showing the new text.
			if(!history){
				toast.cancel();
				switch(result){
				case 0:toast.setText("您已经收藏过此商铺");break;
				case 1:toast.setText("收藏成功");break;
				case -1:toast.setText("收藏失败，请重试");break;
				default:break;
				}
				toast.show();
			}
		}
		
	}
	/**
	 * Loads the shop details on a worker thread, then writes every field into the views on the UI
	 * thread.
	 */
	public class AsyncGetData extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			ShopAPI tmpAPI = new ShopAPI();
			JSONObject jsonObj = tmpAPI.GetShopsDetails(params[0],params[1]);
			System.out.println(params[0]+","+params[1]);
			return jsonObj;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try{
				// With a null result, or when a JSONException is thrown part way, the loading view
				// stays visible, which keeps the favorite button inert.
				if(result!=null){
					
					JSONObject shopsObj = result.getJSONObject("house_info");
					JSONObject userInfoObj = result.getJSONObject("user_info");
					shopsName.setText(shopsObj.getString("title"));
					shopsAddress.setText(shopsObj.getString("project_address"));
					// City and district are joined with no separator.
					shopsCity.setText(shopsObj.getString("city")+ shopsObj.getString("district"));
					shopsDesc.setText(shopsObj.getString("house_explain"));
					String tmpTel = shopsObj.getString("contact_tel");
					if(tmpTel!=null && !"".equals(tmpTel)){
						shops400Tel.setText(tmpTel);
					}else{
						shops400Tel.setText("暂无电话");
					}
					shopsArea.setText(shopsObj.getString("house_area_min")+"平米");
					// nearby_peitao may be JSON null, which shows as an empty string; otherwise
					// its value is rendered as HTML.
					shopsPeiTao.setText(shopsObj.isNull("nearby_peitao") ? "" : Html.fromHtml(shopsObj.getString("nearby_peitao")));
					shopsPrjName.setText(shopsObj.getString("project_name"));
					shopsSQ.setText(shopsObj.getString("business_area"));
					// sale_mode 2 selects the sale label and a per-square-meter price, and any
					// other value selects rent with a per-day price; for example, mode 2 with
					// house_price_min "30" gives "30元/平米".
					shopsType.setText(shopsObj.getInt("sale_mode")==2 ? "出售" : "出租");
					if(shopsObj.getInt("sale_mode")==2){
						shopsrentpriceTitle.setText("售 价");
						shopsRentPrice.setText(shopsObj.getString("house_price_min")+"元/平米");
					}else{
						shopsrentpriceTitle.setText("租 金");
						shopsRentPrice.setText(shopsObj.getString("house_price_min")+"元/平米/天");
					}
					// The URL is kept in the field as well as loaded, so a later favorite record
					// can store it.
					shopsImg = shopsObj.getString("pic_150x100");
					if(shopsImg!=null && !"".equals(shopsImg)){
						new SimpleAsyncLoaderImage(shopsPic).execute(shopsImg);	
					}
					// bmap_coordy2 is used as latitude and bmap_coordx2 as longitude.
					shopsLat = shopsObj.getString("bmap_coordy2");
					shopsLng = shopsObj.getString("bmap_coordx2");
					// User type 5 shows the company block with name and logo; every other type
					// shows the individual contact block with company, name, mobile and photo.
					if(userInfoObj.getInt("type")==5){
						shopsCompanyName.setText(userInfoObj.getString("company_name"));
						String tmpImg = userInfoObj.getString("user_pic");
						if(tmpImg!=null && !"".equals(tmpImg)){
							new SimpleAsyncLoaderImage(shopsCompanyLogo).execute(tmpImg);
						}
						companyCon.setVisibility(View.VISIBLE);
						userCon.setVisibility(View.GONE);
					}else{
						String tmpCompanyName = userInfoObj.getString("company_name");
						shopsUserCompany.setText("公司："+ (tmpCompanyName==null || "".equals(tmpCompanyName) ? "暂无" : tmpCompanyName));
						shopsUserName.setText("姓名："+ userInfoObj.getString("real_name"));
						String tmpTelUser = userInfoObj.getString("user_mobile");
						if(tmpTelUser!=null && !"".equals(tmpTelUser)){
							shopsUserTel.setText(tmpTelUser);
						}else{
							shopsUserTel.setText("暂无电话");
						}
						String tmpImg = userInfoObj.getString("user_pic");
						if(tmpImg!=null && !"".equals(tmpImg)){
							new SimpleAsyncLoaderImage(shopsUserPic).execute(tmpImg);
						}
						companyCon.setVisibility(View.GONE);
						userCon.setVisibility(View.VISIBLE);
					}
					// Hiding the loading view is what lets later favorite taps through, so it
					// happens only after every field is filled.
					loadingView.setVisibility(View.GONE);
					// Runs while isHistory is still true, so the shop is recorded from the freshly
					// displayed values and no toast appears.
					new AsyncFavorite().execute();
				}
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		
	}

}
