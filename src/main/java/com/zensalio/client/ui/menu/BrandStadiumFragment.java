/*
 * Shows a three-column grid of brands near the current address and lets the user close it back to
 * the main view. Setup in onActivityCreated builds the list and adapter first, and only then does
 * loadIndexInfo send the index request. IndexInfoCallback feeds the result back through
 * addRestaurants, and BrandItemClickListener reads the same brands list to open a brand. The close
 * button and loadData both return to MainActivity's root view when that is the host.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.BrandRestaurant;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.address.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrandStadiumFragment extends AnalyticsFragment implements View.OnClickListener {
    /**
     * Log tag shared with IndexInfoCallback, which logs request failures under it.
     */
    String tag = getClass().getSimpleName();

    private RecyclerView recyclerView;
    BrandAdapter adapter;
    List<BrandRestaurant> brands;

    /**
     * Keeps only restaurants whose type is 1 and appends them to brands, the list handed to
     * BrandAdapter, then tells the adapter to redraw. Existing entries are not cleared.
     */
    final void addRestaurants(List<BrandRestaurant> restaurants) {
        for (BrandRestaurant restaurant : restaurants) {
            if (restaurant.type == 1) {
                brands.add(restaurant);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadIndexInfo() {
        Address address = AddressManager.getInstance(getContext()).getCurrentAddress();
        // Without a current address no request is sent; only a snackbar is shown.
        if (address.isNull()) {
            MyApplication.getInstance().showSnackbar(getView(), "address can not be null!");
        } else {
            RetrofitUtils.getRetrofit().create(APIServices.class).index_info(
                    address.getLongitude(),
                    address.getLatitude(),
                    UserSession.getToken(getContext()))
                    .enqueue(new IndexInfoCallback(this));
        }
    }

    @Override
    public void loadData() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showRootView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // brands and adapter are created here, before loadIndexInfo enqueues the request, because
        // the callback and item clicks both use them.
        brands = new ArrayList<>();
        adapter = new BrandAdapter(brands);
        adapter.setOnItemClickListener(new BrandItemClickListener(this));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        loadIndexInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).showRootView();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_brand_stadium, container, false);
    }
}
