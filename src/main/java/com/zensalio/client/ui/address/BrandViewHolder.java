/*
 * Caches a brand row's cover and name views so BrandAdapter can bind them without repeated
 * lookups, and keeps a reference to that adapter.
 */
package com.zensalio.client.ui.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;

public class BrandViewHolder extends RecyclerView.ViewHolder {
    final BrandAdapter adapter;
    SimpleDraweeView coverImage;
    TextView nameText;

    public BrandViewHolder(BrandAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The cover must be a SimpleDraweeView in item_brand, since the adapter loads it by URI.
        coverImage = (SimpleDraweeView) itemView.findViewById(R.id.brand_cover);
        nameText = (TextView) itemView.findViewById(R.id.brand_name);
    }
}
