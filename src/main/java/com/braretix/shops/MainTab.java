/*
 * Hosts the app's five tab screens as child activities inside one ActivityGroup, showing one child
 * window's view at a time in main_container. The bottom radio buttons set mCurTab and call
 * ChangeTab. The Search, Pub and More tabs keep a list of views that acts as a page stack, while
 * Map and Favorite start a new child activity on every switch. Child screens push pages with
 * showActivity and pop them with goBack. dispatchKeyEvent sends the back key's release to goBack
 * unless the layout's keyBoardShow flag is set. When the current tab has no earlier page, goBack
 * offers to exit the process.
 */
package com.braretix.shops;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;

import com.braretix.shops.util.AutoUpdate;
import com.braretix.shops.util.Utils;
import com.braretix.shops.widget.ResizeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTab extends ActivityGroup {

	/**
	 * Tab ids stored in mCurTab and matched by the switches in ChangeTab, showActivity and goBack.
	 */
	public static final int MENU_SEARCH = 1;
	public static final int MENU_MAP = 2;
	public static final int MENU_PUB = 3;
	public static final int MENU_FAVORITE = 4;
	public static final int MENU_MORE = 5;

	/**
	 * Chooses which page stack showActivity pushes to and goBack pops from.
	 */
	public int mCurTab = MENU_SEARCH;

	private ViewGroup viewGroup;

	private RadioButton mainMenu_Search;
	private RadioButton mainMenu_Map;
	private RadioButton mainMenu_Pub;
	private RadioButton mainMenu_Favorite;
	private RadioButton mainMenu_More;

	private ResizeLayout mainTab;
	/**
	 * Updated by showActivity and goBack but not by ChangeTab.
	 */
	public View mCurView;

	/**
	 * Per-tab page stacks. The last element is the view currently shown for that tab.
	 */
	private List<View> listSearch;
	private List<View> listMap;
	private List<View> listPub;
	private List<View> listMore;
	private List<View> listFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The flag comes from the launching intent and defaults to false when absent.
		boolean canUpdate = getIntent().getBooleanExtra("canUpdate", false);// 是否可升级
		// 初始化控件
		initWidget();
		// 初始化视图
		listSearch = new ArrayList<View>();
		listMore = new ArrayList<View>();
		listMap = new ArrayList<View>();
		listPub = new ArrayList<View>();
		listFavorite = new ArrayList<View>();
		// ChangeTab reads listSearch, so the lists above must be created first.
		mCurTab = MENU_SEARCH;
		ChangeTab(mCurTab);
		if (canUpdate) {
			AutoUpdate au = new AutoUpdate(this);
			au.showUpdateDialog();// 升级
		}

		Utils.checkNetwork(this);// 检查网络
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
		viewGroup = (ViewGroup) findViewById(R.id.main_container);
		mainMenu_Search = (RadioButton) findViewById(R.id.bottommenu_search);
		mainMenu_Map = (RadioButton) findViewById(R.id.bottommenu_map);
		mainMenu_Pub = (RadioButton) findViewById(R.id.bottommenu_pub);
		mainMenu_Favorite = (RadioButton) findViewById(R.id.bottommenu_favorite);
		mainMenu_More = (RadioButton) findViewById(R.id.bottommenu_more);
		mainTab = (ResizeLayout) findViewById(R.id.main_mainTab);
		// 按钮事件
		mainMenu_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurTab = MENU_SEARCH;
				// Replacing the stack with an empty list makes ChangeTab fetch the root page's
				// view from the activity manager again and push it as the only entry. The tab
				// therefore reopens on its first page.
				listSearch = new ArrayList<View>();
				ChangeTab(MENU_SEARCH);// 切换视图
			}
		});

		mainMenu_Map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurTab = MENU_MAP;
				listMap = new ArrayList<View>();
				ChangeTab(MENU_MAP);
			}
		});

		mainMenu_Pub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurTab = MENU_PUB;
				listPub = new ArrayList<View>();
				ChangeTab(MENU_PUB);
			}
		});

		mainMenu_Favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurTab = MENU_FAVORITE;
				listFavorite = new ArrayList<View>();
				ChangeTab(MENU_FAVORITE);
			}
		});

		mainMenu_More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurTab = MENU_MORE;
				listMore = new ArrayList<View>();
				ChangeTab(MENU_MORE);
			}
		});

	}

	@Override
	public Activity getCurrentActivity() {
		// Returns the child activity the LocalActivityManager reports as current, not this group.
		return getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Starts a child page and pushes its view onto the current tab's stack. Example: with
	 * listSearch holding only the Index view, the new view is pushed (size 2) and the slide
	 * animations run. A later goBack pops it again. On the Map or Favorite tab nothing is pushed.
	 */
	public void showActivity(Class<?> activityClass, Intent intent) {
		boolean isFirstPage = false;
		View oldView = null;
		View newView = startActivity(activityClass, intent);

		Animation animIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in);
		Animation animOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		switch (mCurTab) {
		case MENU_SEARCH:
			if (listSearch.size() == 0) {
				isFirstPage = true;
			} else {
				oldView = listSearch.get(listSearch.size() - 1);
			}
			listSearch.add(newView);
			break;
		case MENU_PUB:
			if (listPub.size() == 0) {
				isFirstPage = true;
			} else {
				oldView = listPub.get(listPub.size() - 1);
			}
			listPub.add(newView);
			break;
		case MENU_MORE:
			if (listMore.size() == 0) {
				isFirstPage = true;
			} else {
				oldView = listMore.get(listMore.size() - 1);
			}
			listMore.add(newView);
			break;
		default:
			break;
		}

		if (!isFirstPage && oldView != null) {
			oldView.setAnimation(animOut);
			newView.startAnimation(animIn);
		}
		// The container holds one page at a time, so the old page is removed before the new one is
		// added.
		viewGroup.removeAllViews();
		viewGroup.addView(newView);
		mCurView = newView;
	}

	/**
	 * The class name is the child's id in the LocalActivityManager, so starting the same class
	 * again reuses that id. FLAG_ACTIVITY_CLEAR_TOP is set on the intent before the start.
	 */
	public View startActivity(Class<?> activityClass, Intent intent) {
		intent.setClass(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LocalActivityManager m = getLocalActivityManager();
		Window subActivity = null;
		try {
			subActivity = m.startActivity(activityClass.getName(), intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subActivity.getDecorView();
	}

	/**
	 * For stack tabs, shows the top of the stack, or starts the root activity and pushes its view
	 * when the stack is empty. Map and Favorite get a fresh id, and so a new activity, on each
	 * call.
	 */
	public void ChangeTab(int tab) {
		LocalActivityManager m = getLocalActivityManager();
		View v = null;
		// 根据id id号判断将哪个标签内容加载到内容视图中
		switch (tab) {
		case MENU_SEARCH:// 找房
			if (listSearch.size() > 0) {
				v = listSearch.get(listSearch.size() - 1);
			} else {
				v = m.startActivity(Index.class.getName(),
						new Intent(this, Index.class)).getDecorView();
				listSearch.add(v);
			}
			break;
		case MENU_MAP:// 地图
			// 随机id使每次都新建Activity
			v = m.startActivity(
					MapSearch.class.getName() + Math.random(),
					new Intent(this, MapSearch.class)).getDecorView();
			break;
		case MENU_PUB:// 发布
			if (listPub.size() > 0) {
				v = listPub.get(listPub.size() - 1);
			} else {
				v = m.startActivity(Pub.class.getName(),
						new Intent(this, Pub.class)).getDecorView();
				listPub.add(v);
			}
			break;
		case MENU_FAVORITE:// 收藏
			v = m.startActivity(
					MyFavorite.class.getName() + Math.random(),
					new Intent(this, MyFavorite.class))
					.getDecorView();
			break;
		case MENU_MORE:// 更多
			if (listMore.size() > 0) {
				v = listMore.get(listMore.size() - 1);
			} else {
				v = m.startActivity(More.class.getName(),
						new Intent(this, More.class)).getDecorView();
				listMore.add(v);
			}
			break;
		}
		// v stays null only for an unknown tab id, which leaves the container unchanged.
		if (v != null) {
			viewGroup.removeAllViews();
			viewGroup.addView(v);
		}
	}

	/**
	 * Pops the current tab's stack only when it holds at least two pages. Example: size 3 shows
	 * the page at index 1 and leaves size 2. A stack of one, or the Map or Favorite tab, brings up
	 * the exit dialog instead.
	 */
	public void goBack() {
		Animation animOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		Animation animIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		View curView = null;
		View newView = null;

		switch (mCurTab) {
		case MENU_SEARCH:
			if (listSearch.size() > 1) {
				curView = listSearch.get(listSearch.size() - 1);
				newView = listSearch.get(listSearch.size() - 2);
				listSearch.remove(listSearch.size() - 1);
			}
			break;
		case MENU_PUB:
			if (listPub.size() > 1) {
				curView = listPub.get(listPub.size() - 1);
				newView = listPub.get(listPub.size() - 2);
				listPub.remove(listPub.size() - 1);
			}
			break;
		case MENU_MORE:
			if (listMore.size() > 1) {
				curView = listMore.get(listMore.size() - 1);
				newView = listMore.get(listMore.size() - 2);
				listMore.remove(listMore.size() - 1);
			}
			break;
		}
		if (curView != null && newView != null) {
			newView.setAnimation(animIn);
			curView.setAnimation(animOut);
			viewGroup.removeAllViews();
			viewGroup.addView(newView);
			mCurView = newView;
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			AlertDialog alert = alertBuilder
					.setTitle("退出程序")
					.setMessage("你确定要离开？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// System.exit ends the whole process, not only this activity
									// group.
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			alert.show();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's release is consumed here by returning true. All other events, including
		// the back key's press, go to the superclass.
		boolean result = true;
		
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// While the flag is set, the release only clears the flag, so this back press does not
			// navigate.
			if (mainTab.keyBoardShow) {// 软键盘显示时
				mainTab.keyBoardShow = false;
			} else {
				goBack();
			}
		} else {
			System.out.println();
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
