package com.zensalio.client;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.OrderProgressDetailActivity;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class GetuiReceiver$2 implements Callback<BaseResponse<OrderDetails>> {
	final GetuiReceiver receiver;
	final boolean isOrderStatus;
	final String title;
	final String content;
	final Context context;

	GetuiReceiver$2(GetuiReceiver receiver, boolean isOrderStatus, String title, String content, Context context) {
		this.receiver = receiver;
		this.isOrderStatus = isOrderStatus;
		this.title = title;
		this.content = content;
		this.context = context;
	}

	@Override
	public void onResponse(Response<BaseResponse<OrderDetails>> response, Retrofit retrofit) {
		// Unsuccessful responses end here without any notification.
		if (response.isSuccess() && response.body().isSuccess()) {
			OrderDetails data = response.body().getResponseParams();
			if (isOrderStatus) {
				// Status changes are stored as a notice and shown with the default tap intent.
				NoticeOfOrderStatus baseNotice = new NoticeOfOrderStatus(data.order_code,title, content, data, 1);
				NoticeManager.getInstance(context).addNotice(baseNotice);

				Long id = Long.parseLong(baseNotice.getOrder_code());

				receiver.showNotice(context, id.intValue(), baseNotice.getTitle(), baseNotice.getContent(), baseNotice.getTitle(), -1,
						receiver.getDefalutIntent(context, 0));
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("zensalio_new_notice"));

			} else {
				// Other order events open the progress screen directly and store no notice.
				Intent intent = new Intent(context, OrderProgressDetailActivity.class);
				intent.putExtra("extra_order_code", data.order_code);
				LatLng latLng = new LatLng(data.store_lat.doubleValue(), data.store_lng.doubleValue());
				LatLng latLngDeliery = new LatLng(data.address_lat.doubleValue(), data.address_lng.doubleValue());
				intent.putExtra("extra_store_address", latLng);
				intent.putExtra("extra_delivery_address", latLngDeliery);
				intent.putExtra("overtime_max", data.overtime);
				intent.putExtra("order_status", data.status);

				// The coupon extras are added only when a coupon was granted.
				if (data.got_overtime_coupon) {
					intent.putExtra("is_get_overtime_compensate", data.got_overtime_coupon);
					intent.putExtra("overtime_compensate", data.overtime_coupon);
				}
				Intent mainIntent = new Intent(context, MainActivity.class);
				// MainActivity sits under the progress screen, so Back from it returns to
				// MainActivity.
				Intent[] intents = new Intent[]{mainIntent, intent};
				PendingIntent pendingIntent = PendingIntent.getActivities(
                        context, (int) Long.parseLong(data.order_code), intents, PendingIntent.FLAG_ONE_SHOT);
				// The same order code yields the same id, so this replaces any notification shown
				// for that order.
				Long id = Long.parseLong(data.order_code);

				receiver.showNotice(context, id.intValue(), title, content, title, -1, pendingIntent);
			}
		}

	}

	@Override
	public void onFailure(Throwable e) {
		e.printStackTrace();
	}
}
