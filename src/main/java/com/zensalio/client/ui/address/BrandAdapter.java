/*
 * Feeds a list of BrandRestaurant entries to a RecyclerView, each row showing a cover image and a
 * brand name. Creation and binding go through newViewHolder and bindBrand, and row clicks are
 * forwarded with the row position to an optional AdapterView-style listener.
 */
package com.zensalio.client.ui.address;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.BrandRestaurant;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor, and getItemCount reads its size on each call.
     */
    List<BrandRestaurant> restaurants;
    AdapterView.OnItemClickListener itemClickListener;

    public BrandAdapter(List<BrandRestaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public BrandViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new BrandViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false));
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void bindBrand(final BrandViewHolder holder, final int position) {
        BrandRestaurant restaurant = restaurants.get(position);
        // TextUtils.isEmpty treats null and empty alike, so either case takes the resource URI
        // branch.
        if (!TextUtils.isEmpty(restaurant.cover)) {
            holder.coverImage.setImageURI(Uri.parse((restaurant.cover)));
        } else {
            // placeholder image from the app's own resources
            holder.coverImage.setImageURI(Uri.parse("res://" + holder.itemView.getContext().getPackageName() + "/2130837665"));
        }
        holder.nameText.setText(restaurant.brand_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The parent argument is null and the id is 0, so listeners must rely on the
                    // position and view alone.
                    itemClickListener.onItemClick(null, view, position, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BrandViewHolder instances.
        bindBrand((BrandViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
