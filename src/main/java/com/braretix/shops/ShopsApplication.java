/*
 * Starts the Baidu map manager with the API key when the process starts and destroys it on
 * terminate. The instance is kept in a static field so that the static listener can reach an
 * application context. The listener shows a toast on network errors, and on permission code 300 it
 * also clears m_bKeyRight.
 */
package com.braretix.shops;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class ShopsApplication extends Application {
	
	static ShopsApplication mBMapApp;

	BMapManager mBMapMan = null;
	
	String mStrKey = "YOUR_BMAP_API_KEY";
	boolean m_bKeyRight = true;	// 授权Key正确，验证通过
		
	@Override
	public void onCreate() {
		// This is set before init so that listener callbacks fired during init can already use it.
		mBMapApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
		
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {
		
		@Override 
		public void onGetNetworkState(int iError) {
            Toast.makeText(ShopsApplication.mBMapApp.getApplicationContext(), "您的网络出错啦！",
                Toast.LENGTH_LONG).show();
		}
	
		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(ShopsApplication.mBMapApp.getApplicationContext(), 
						"请在BMapApiDemoApp.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				ShopsApplication.mBMapApp.m_bKeyRight = false;
			}
		}
    }
}
