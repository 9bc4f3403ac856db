/*
 * Collects complaint text for a shop and posts it in the background through ShopAPI, using the
 * project and shop IDs passed in the launching intent. The submit button rejects blank text and
 * starts AsyncPostData only while no post is in flight. The task reports the outcome in a single
 * reused toast and closes the screen on success.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

public class Complaint extends Activity{

	private String prjID,shopsID;
	private EditText txtDesc;
	private Button btnSumbit,btnCancel;
	private Toast toast;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so repeat taps
	 * while a post runs are ignored.
	 */
	private boolean isLoading;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complaint);
		
		Intent intent = getIntent();
		prjID = intent.getStringExtra("prjID");
		shopsID= intent.getStringExtra("shopsID");
		
		txtDesc = (EditText)findViewById(R.id.complaint_desc);
		btnSumbit = (Button) findViewById(R.id.complaint_btnSumbit);
		btnCancel= (Button) findViewById(R.id.complaint_btnCancel);
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
		
		btnSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txtContent = txtDesc.getText().toString().trim();
					// The text is trimmed first, so input of only spaces counts as empty.
					if ("".equals(txtContent)) {
						toast.setText("请输入投诉内容.");
						toast.show();
					} else {
						if (!isLoading) {
							new AsyncPostData().execute(prjID,shopsID,txtContent);
						}
					}
				}
		});
	}
	protected class AsyncPostData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ShopAPI api = new ShopAPI();
			// Arguments follow the execute order: project ID, shop ID, text; the shop ID must
			// parse as an integer or Integer.valueOf throws NumberFormatException.
			boolean returnValue = api.ComplaintShops(params[0], Integer.valueOf(params[1]),params[2]);
			return returnValue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isLoading = false;
			// Hides any message still showing before reusing the same toast.
			toast.cancel();
			if (!result) {
				toast.setText("投诉失败，请重试");
				toast.show();
				return;
			}
			toast.setText("投诉成功,感谢您对商业地产网的支持");
			toast.show();

			// Returns the same result code as the cancel button.
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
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
}
