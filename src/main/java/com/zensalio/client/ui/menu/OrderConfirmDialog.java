/*
 * Asks the user, after an order is reported delivered, whether the food really arrived, and sends
 * that yes or no to the server. The order either is already set or is fetched with the order code
 * from notice 4 held by NoticeManager, and the two answer buttons get their click listener when
 * that fetch succeeds. A successful answer of 1 opens the comment dialog, while 0 records the
 * order as undelivered in preferences and opens the order progress screen; then the dialog closes.
 * Inside MainActivity the notice queue is disabled from onResume until onDismiss, which enables it
 * and shows the next notice.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseNotice;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.OrderProgressDetailActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 美味到达后订单确认 dialog
 */
public class OrderConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Order being answered; every click on the answer buttons is ignored while it is null.
     */
    OrderDetails orderDetails;

    boolean submitting=false;//标记是否正在提交到服务器，防止重复点击
    /**
     * Sends the answer, where 1 means the food arrived and 0 means it did not, with the session
     * token and order code; submitting stays true until one of the callbacks runs.
     */
    private void confirmOrder(final int confirmed){
        submitting=true;
        RetrofitUtils.getRetrofit().create(MyOrderService.class)
                .consumer_confirm_order(UserSession.getToken(getContext()),orderDetails.order_code,confirmed)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                        // Cleared before any branch, so a failed answer can be sent again.
                        submitting=false;
                        // Closed before the answer came: the server has the choice, and no screen is
                        // left to follow it up.
                        if (getActivity()==null) return;
                        // An HTTP-level failure shows the status message and a server-reported
                        // failure shows its error text; either way the dialog stays open for
                        // another try.
                        if (!response.isSuccess()){
                            ToastUtils.showToast(getContext(),response.message());
                        }else if (!response.body().isSuccess()){
                            ToastUtils.showToast(getContext(),response.body().getError());
                        }else{
                            if (confirmed==0) {//没有取到美味才会打开订单详情
                                //取的是不美味，则打开订单详情，继续派送
                                NoticeOfOrderStatus order = (NoticeOfOrderStatus) NoticeManager.getInstance(getContext()).getNotice(4);

                                //记录未送达订单的编号和数量
                                PreferenceUtils.getInstance(getContext()).putString("undelivered_order_code",orderDetails.order_code);
                                // With no stored notice the count defaults to 1; otherwise the
                                // notice's count is kept, e.g. a notice with 3 items stores 3.
                                PreferenceUtils.getInstance(getContext()).putInt("undelivered_order_num",order==null?1:order.getNums());

                                //打开　order 详情
                                openOrderProgress();
                            }else{
                                //取的是美味，则打开评论
                                showFragment(new OrderCommentDialogFragment().withOrderDetails(orderDetails));
                            }
                            // Runs after the next screen is started or shown, since both of those
                            // need getActivity(); dismissing then runs onDismiss and its notice
                            // queue handling.
                            dismiss();//关闭自己
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure submitting is reset and the dialog stays open, so the user
                        // is told and can send the choice again.
                        Log.e("OrderConfirmDialog",ErrorMessages.getErrorMessage(t));
                        submitting=false;
                        if (getActivity()==null) return;
                        ToastUtils.showToast(getContext(),ErrorMessages.getErrorMessage(t));
                    }
                });
    }
    /**
     * Uses the class's simple name as tag and shows nothing when a fragment with that tag is
     * already added, so the same dialog type is not shown twice at once.
     */
    private void showFragment(@NonNull  BaseDialogFragment frag){
        Fragment fragment=getActivity().getSupportFragmentManager().findFragmentByTag(frag.getClass().getSimpleName());
        if (fragment==null||!fragment.isAdded()){
            Bundle bundle=new Bundle();
            bundle.putInt("bundle_key_blur_radius",3);//模糊度
            bundle.putFloat("bundle_key_down_scale_factor",30.0f);//图片压缩比
            frag.setArguments(bundle);
            frag.show(getActivity().getSupportFragmentManager(), frag.getClass().getSimpleName());//显示
        }
    }
    /**
     * On any error a toast is shown and orderDetails stays null, so the answer buttons stay
     * without listeners.
     */
    private void fetchOrderDetails(String order_code){
        RetrofitUtils.getRetrofit().create(MyOrderService.class).getOrderDetails(UserSession.getToken(getContext()), order_code).enqueue(new Callback<BaseResponse<OrderDetails>>() {
            @Override
            public void onResponse(Response<BaseResponse<OrderDetails>> response, Retrofit retrofit) {

                if (!response.isSuccess()){
                    ToastUtils.showToast(getContext(),response.message());
                }else{
                    if (!response.body().isSuccess()){
                        ToastUtils.showToast(getContext(),response.body().getError());
                    }else{
                        // Listeners are attached only once the order is stored and only if the
                        // view still exists, so no answer can be sent before the order code is
                        // known.
                        orderDetails=response.body().getResponseParams();
                        if (getView()!=null) {
                            getView().findViewById(R.id.btn_confirm).setOnClickListener(OrderConfirmDialog.this);
                            getView().findViewById(R.id.btn_unconfirm).setOnClickListener(OrderConfirmDialog.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("OrderConfirmDialog",ErrorMessages.getErrorMessage(t));
                if (getContext()!=null) ToastUtils.showToast(getContext(),ErrorMessages.getErrorMessage(t));
            }
        });
    }
    /**
     *　打开　订单详情页
     */
    final void openOrderProgress(){
        Intent intent=new Intent(getActivity(), OrderProgressDetailActivity.class);

        // Hands the progress screen the order code, both map points, the overtime limit and the
        // status; the stored coordinates are unboxed with doubleValue().
        intent.putExtra("extra_order_code", orderDetails.order_code);

        LatLng store_address =new LatLng(orderDetails.store_lat.doubleValue(), orderDetails.store_lng.doubleValue());

        LatLng delivery_address=new LatLng(orderDetails.address_lat.doubleValue(), orderDetails.address_lng.doubleValue());

        intent.putExtra("extra_store_address", store_address);
        intent.putExtra("extra_delivery_address",delivery_address);
        intent.putExtra("overtime_max", orderDetails.overtime);
        intent.putExtra("order_status",orderDetails.status);

        // Coupon extras are added only when a coupon was granted, so the receiving screen finds
        // them absent otherwise.
        if (orderDetails.got_overtime_coupon){
            intent.putExtra("is_get_overtime_compensate", orderDetails.got_overtime_coupon);
            intent.putExtra("overtime_compensate", orderDetails.overtime_coupon);
        }
        startActivity(intent);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The count shows 1 when the order is already known; otherwise it comes from notice 4,
        // e.g. a count of 2 shows "2", and the order is then fetched by that notice's code.
        TextView tv_num= (TextView) getView().findViewById(R.id.tv_num);
        if (orderDetails!=null){
            tv_num.setText("1");
        }else{
            NoticeManager nm=NoticeManager.getInstance(getContext());
            BaseNotice notice=nm.getNotice(4);//得到订单更新的数据
            if (notice!=null){
                tv_num.setText(String.valueOf(((NoticeOfOrderStatus) notice).getNums()));//显示美味到达的数量
                fetchOrderDetails(((NoticeOfOrderStatus) notice).getOrder_code());
            }else{
                tv_num.setText("1");//否则默定为1
            }
        }

        SimpleDraweeView gif= (SimpleDraweeView) getView().findViewById(R.id.order_gif);
        Uri uri  =  Uri.parse("res://"+getActivity().getPackageName()+"/"+R.drawable.orderconfirm);
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        gif.setController(controller);
        // Only the close button is wired here; the answer buttons wait for the fetched order.
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_unconfirm:
                // Both answers need a loaded order and no request in flight, so quick repeated
                // taps send only one request.
                if (orderDetails != null && !submitting)
                    confirmOrder(0);
                break;
            case R.id.btn_confirm:
                if (orderDetails != null && !submitting)
                    confirmOrder(1);
                break;
            default:break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Styles the dialog before inflating: no title bar, a transparent window so only the
        // layout shows, no cancel on an outside touch, and a bottom-in animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;//自定义动画
        return inflater.inflate(R.layout.frag_order_confirm, container, false);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Bundle bundle=getArguments();
        // A dialog opened from the notice queue removes notice 4 on closing; without the flag the
        // notice is kept, as the default is false.
        if (bundle.getBoolean("fromNoticeManager",false)){
            NoticeManager.getInstance(getContext()).removeNotice(4);//如果是由通知管理器，那么删除后关闭dialog
        }
        // Undoes the disabling done in onResume and lets the queue show its next notice.
        if(getActivity() instanceof MainActivity){
            NoticeManager.getInstance(getContext()).setEnabled(true);
            NoticeManager.getInstance(getContext()).showNextNotice();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Disables NoticeManager while this dialog is in front in MainActivity; onDismiss enables
        // it again.
        if (getActivity() instanceof MainActivity)
            NoticeManager.getInstance(getContext()).setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
