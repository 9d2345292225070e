/*
 * Shows the nearest store's minimum order amount and delivery fee, then lets the user go on to
 * that store's menu. onActivityCreated starts the request and wires the OK button. The Retrofit
 * callback fills the two text views, enables the button and stores the result on MyApplication,
 * where SideDishesDialogFragment reads it back through getStartingPrice. An HTTP error or a failed
 * body only shows a toast, and a network failure is only logged, so the views keep their layout
 * text.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.StartingPrice;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BeyondAreaFragment extends AnalyticsFragment {

    public BeyondAreaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_beyondarea, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadStartingPrice();
        getView().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen in menu_container with the menu of the same nearest store
                // whose prices were requested; no addToBackStack call is made, so Back does not
                // return here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, new MenuFragment().setStore(MyApplication.getInstance().getNearestStore())).commit();
            }
        });
    }

    private void loadStartingPrice() {
        Retrofit retrofit = RetrofitUtils.getRetrofit();
        // The token and the store id are both sent as strings; String.valueOf turns an id of 12
        // into "12".
        retrofit.create(MyOrderService.class).min_money(UserSession.getToken(getContext()), String.valueOf(MyApplication.getInstance().getNearestStoreId())).enqueue(new Callback<BaseResponse<StartingPrice>>() {
            @Override
            public void onResponse(Response<BaseResponse<StartingPrice>> response, Retrofit retrofit) {
                // A screen left before the answer has no views to fill.
                if (getView() == null) return;
                // response.isSuccess covers the HTTP status, body().isSuccess the server's own
                // success flag; either failure shows its message and leaves the views and the
                // button unchanged.
                if (!response.isSuccess()) {
                    ToastUtils.showToast(getContext(), response.message());
                    return;
                }
                if (!response.body().isSuccess()) {
                    ToastUtils.showToast(getContext(), response.body().getError());
                    return;
                }
                getView().findViewById(R.id.btn_ok).setEnabled(true);
                TextView startingPriceView = (TextView) getView().findViewById(R.id.starting_price);
                TextView deliverFeeView = (TextView) getView().findViewById(R.id.deliver_fee);
                StartingPrice startingPrice = response.body().getResponseParams();
                startingPriceView.setText(String.valueOf(startingPrice.min_money));
                deliverFeeView.setText(String.valueOf(startingPrice.delivery_fee));
                // Stored globally so the cart hint can compare the order total against min_money.
                MyApplication.getInstance().setStartingPrice(startingPrice);
            }

            @Override
            public void onFailure(Throwable t) {
                // Only logged: the user sees no message, and the OK button is not enabled on this
                // path.
                Log.e("BeyondAreaFragment", ErrorMessages.getErrorMessage(t));
            }
        });
    }
}
