/*
 * Collects a name, a contact and suggestion text, then submits them to the server in a background
 * task and reports the outcome with one reused toast. Submission is refused while the content is
 * blank, and a successful send clears all three fields. The cancel button asks the hosting MainTab
 * to go back, so this screen must run inside that parent activity.
 */
package com.braretix.shops;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

public class Suggest extends Activity {

	private TextView txtName;
	private TextView txtContact;
	private TextView txtContent;

	private Button btnSumbit;
	private Button btnCancel;

	/**
	 * A single toast is reused for every message; it is cancelled before setText so a new message
	 * replaces one still showing.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		initWidget();
	}

	@Override
	protected void onPause() {
		// 统计
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 统计
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initWidget() {

		txtName = (TextView) findViewById(R.id.feedback_name);
		txtContact = (TextView) findViewById(R.id.feedback_contact);
		txtContent = (TextView) findViewById(R.id.feedback_content);

		btnSumbit = (Button) findViewById(R.id.feedback_sumbit);
		btnCancel = (Button) findViewById(R.id.feedback_goback);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		btnSumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the content is required, and whitespace-only text counts as empty; name and
				// contact may be left blank.
				if (txtContent.getText().toString().trim().equals("")) {
					toast.cancel();
					toast.setText("建议内容不能为空");
					toast.show();
				} else {
					new AsyncSuggest().execute();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getParent returns the hosting activity; the cast fails if this screen is started
				// on its own.
				MainTab main = (MainTab) getParent();
				main.goBack();
			}
		});
	}

	protected class AsyncSuggest extends AsyncTask<Void, Void, Boolean> {

		String strName;
		String strContact;
		String strContent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The fields are read here on the UI thread because doInBackground runs on a worker
			// thread and must not touch views.
			strName = txtName.getText().toString();
			strContact = txtContact.getText().toString();
			strContent = txtContent.getText().toString();

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			ShopAPI sAPI = new ShopAPI();
			result = sAPI.Suggest(strName, strContact, strContent);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				toast.cancel();
				toast.setText("感谢您为商业地产提出的宝贵意见");
				toast.show();
				// Fields are cleared only on success, so a failed send keeps the text for a retry.
				txtContact.setText("");
				txtContent.setText("");
				txtName.setText("");
			}else{
				toast.cancel();
				toast.setText("提交失败，请重试");
				toast.show();
			}
		}

	}

}
