/*
 * Placeholder page with a refresh button that asks the host MainActivity to look up the nearest
 * store again. Under any other host the button does nothing.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.ui.MainActivity;

public class LoadingFragment extends AnalyticsFragment {
    public LoadingFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check guards the cast, since this fragment may be attached to an activity
                // other than MainActivity.
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.retryNearestStore();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_loadings, container, false);
    }
}
