/*
 * Activity base that sets a shared layout holding a navigation bar and a ViewStub, then inflates
 * the subclass's layout into that stub. onCreate fixes the order: content view first, then bar
 * setup with a back icon whose click finishes the activity, then stub inflation. The title and
 * left-button helpers all reach the bar, so they work only after onCreate has run.
 */
package com.zensalio.client.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zensalio.client.R;

/**
 * <p>使用此 Activity 的布局里面自动包含了标准导航栏。开发者继承此 Activity 时，需要实现 {@link NavigationActivity#getContentLayoutId()} 抽象方法，
 * 并在此方法中返回相应的布局文件 ID。</p>
 * 
 */
public abstract class NavigationActivity extends AnalyticsActivity {
	private NavigationBar navigationBar;

	private void initNavigationBar() {
		navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		setLeftImage(R.mipmap.ic_back);
		navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void inflateContentStub() {
		ViewStub stub = (ViewStub) findViewById(R.id.wepay_content_view_stub);
		// The layout id must be set before inflate, and a ViewStub can be inflated only once, so
		// this runs a single time per create.
		stub.setLayoutResource(getContentLayoutId());
		stub.inflate();
	}

	public void showTitle(CharSequence title) {
		navigationBar.setVisibility(View.VISIBLE);
		navigationBar.setTitle(title);
	}

	/**
	 * Each call adds one more icon to the left container and also makes the bar visible; icons
	 * added earlier, such as the back icon from onCreate, stay in place.
	 */
	public void setLeftImage(int resLeftResId){
		navigationBar.setVisibility(View.VISIBLE);
		ImageView imageView = new ImageView(getApplication());
		imageView.setImageResource(resLeftResId);
		navigationBar.getLeftView().addView(imageView);
	}

	public void setLeftButtonVisible(boolean isVisible){
		navigationBar.setVisibility(View.VISIBLE);
		navigationBar.setLeftButtonVisibility(isVisible);
	}

	public NavigationBar getNavigationBar() {
		return navigationBar;
	}

	abstract public int getContentLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neolix_naviagtion_base);
		initNavigationBar();
		inflateContentStub();
	}
}
