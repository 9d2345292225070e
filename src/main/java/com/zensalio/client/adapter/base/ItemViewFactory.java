/*
 * Picks the row view for a list item from the model's runtime type, falling back to an empty
 * BaseItemView; ModelListAdapter calls it when no row class was given.
 */
package com.zensalio.client.adapter.base;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.model.OrderProgress;
import com.zensalio.client.ui.OrderProgressItemView;
import com.zensalio.client.ui.address.AddressItemView;
import com.zensalio.client.ui.address.PoiItemView;

public class ItemViewFactory {

  public static <T> BaseItemView GetCurrentModelItemViewInstance(
      Context context, T model) {
    BaseItemView view;
    // The checks run in order, so the first matching type wins; a null model matches none and gets
    // the plain BaseItemView.
    if (model instanceof Address) {
      view = new AddressItemView(context);
    } else if (model instanceof PoiInfo) {
      view = new PoiItemView(context);
    }else if (model instanceof OrderProgress) {
      view = new OrderProgressItemView(context);
    } else {
      view = new BaseItemView<T>(context);
    }
    return view;
  }

}
