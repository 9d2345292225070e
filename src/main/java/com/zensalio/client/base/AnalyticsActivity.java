/*
 * Activity base that reports each pause and resume to both analytics SDKs it calls. Only the
 * splash and main activities initialise the Lotuseed SDK in onCreate.
 */
package com.zensalio.client.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.SplashActivity;
import com.lotuseed.android.Lotuseed;

/**
 * <p>在每一个需要进行统计的 Activity，通过继承此 Activity，进行 Lotuseed 的数据采集。
 * <p>如果需要在 OnPause、OnResume 采集自己的数据，请重载 onPause()、onResume() 方法。
 * 并调用 super.onPause()、super.onResume()
 */
public class AnalyticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialisation, with debug mode turned off right after, happens only in these two
		// subclasses; every other subclass skips it and just reports lifecycle events.
		if(this instanceof SplashActivity||this instanceof MainActivity){
			Lotuseed.init(getApplicationContext());
			Lotuseed.setDebugMode(false);
		}
	}

	@Override
    public void onPause() {
		super.onPause();
		Lotuseed.onPause(this);
		com.umeng.analytics.MobclickAgent.onPause(this);

	}

	@Override
    public void onResume() {
		super.onResume();
		Lotuseed.onResume(this);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
}
