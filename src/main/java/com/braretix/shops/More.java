/*
 * Menu screen whose four buttons each ask the hosting MainTab to show another screen: city change,
 * recently viewed history, suggestions and about. Each click builds an empty Intent, so those
 * screens get no extras. onResume and onPause report the screen to the analytics agent.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class More extends Activity {
	private Button btnChangeCity, btnLastLook, btnSuggest, btnAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		btnChangeCity = (Button) findViewById(R.id.more_changecity);
		btnLastLook = (Button) findViewById(R.id.more_lastlook);
		btnSuggest = (Button) findViewById(R.id.more_suggest);
		btnAbout = (Button) findViewById(R.id.more_about);

		btnChangeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getParent is cast straight to MainTab, so this activity works only inside that
				// host; the same holds for every button below.
				MainTab main = (MainTab) getParent();
				Intent it = new Intent();
				main.showActivity(ChangeCity.class, it);
			}
		});
		btnLastLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTab main = (MainTab) getParent();
				Intent it = new Intent();
				main.showActivity(History.class, it);
			}
		});
		btnSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTab main = (MainTab) getParent();
				Intent it = new Intent();
				main.showActivity(Suggest.class, it);
			}
		});
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTab main = (MainTab) getParent();
				Intent it = new Intent();
				main.showActivity(About.class, it);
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
}
