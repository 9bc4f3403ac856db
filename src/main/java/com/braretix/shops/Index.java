package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * The Search tab's first page: the around search and the my search, each opening ShopsSearch
 * inside MainTab.
 */
public class Index extends Activity {
	private Button btnNear, btnCustom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		btnNear = (Button) findViewById(R.id.main_searchshopsByNear);
		btnCustom = (Button) findViewById(R.id.main_searchshopscustom);

		btnNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch(0);
			}
		});
		btnCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch(1);
			}
		});
	}

	/**
	 * custom 0 opens the around panel and 1 the my-search panel.
	 */
	private void showSearch(int custom) {
		MainTab main = (MainTab) getParent();
		Intent it = new Intent();
		it.putExtra("custom", custom);
		main.showActivity(ShopsSearch.class, it);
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
