/*
 * Fragment base that opens a page view on resume and closes it on pause, keyed by the concrete
 * subclass name; loadData is an empty hook.
 */
package com.zensalio.client.base;

import android.support.v4.app.Fragment;

import com.lotuseed.android.Lotuseed;

public class AnalyticsFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		Lotuseed.onPageViewBegin(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		Lotuseed.onPageViewEnd(getClass().getName());
	}
	public void loadData(){
		
	}
}
