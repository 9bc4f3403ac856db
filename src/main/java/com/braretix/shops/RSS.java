/*
 * Subscribes a phone number and email address to the project whose ID arrives in the prjID intent
 * extra. The subscribe button checks both fields, then starts AsyncRSS, which calls ShopAPI on a
 * background thread and maps its integer result to a toast; a result of 1 also closes the screen.
 * isLoadingData is set when a task starts and cleared when it ends, and it stops a second request
 * while one is in flight.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

public class RSS extends Activity {
	private boolean isLoadingData;

	private Button btnRSS, btnGoBack;
	private TextView phone, email;

	private String prjID="0";
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscription);
		// Replaces the default; getStringExtra yields null if the caller omits the extra.
		prjID = getIntent().getStringExtra("prjID");
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		btnRSS = (Button) findViewById(R.id.subscription_btnRSS);
		btnGoBack = (Button) findViewById(R.id.subscription_btnGoBack);
		phone = (TextView) findViewById(R.id.subscription_phone);
		email = (TextView) findViewById(R.id.subscription_email);
		
		btnRSS.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String strPhone = phone.getText().toString().trim();
				String strEmail = email.getText().toString().trim();
				if(strPhone.equals("")){
					toast.cancel();
					toast.setText("请输入你的电话号码");
					toast.show();
				}else if(strEmail.equals("")){
					toast.cancel();
					toast.setText("请输入你的邮箱");
					toast.show();
				}else if(!isLoadingData){
					new AsyncRSS().execute(prjID, strPhone, strEmail);
				}
			}
		});

		btnGoBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both closing paths report RESULT_CANCELED with an empty Intent.
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		});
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
	
	public class AsyncRSS extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before doInBackground starts, so the click handler sees it at
			// once.
			isLoadingData = true;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			ShopAPI api = new ShopAPI();
			// params follow the execute order: project ID, phone, email.
			int returnValue = api.RSS(params[0], params[1], params[2]);
			return returnValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			toast.cancel();
			isLoadingData = false;
			// 0 means the project is already subscribed and 1 means success; any other value is
			// shown as a failure, and the form stays open for a retry.
			if(result == 0){
				toast.setText("您已经订阅过此项目");
			}else if(result == 1){
				toast.setText("订阅成功");
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}else{
				toast.setText("订阅失败，请重试");
			}
			toast.show();
		}
	}
}
