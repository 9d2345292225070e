/*
 * Lists coupons for an order and lets the user pick one that applies. The order total passed in is
 * compared with each coupon's expire_amount, which acts here as the minimum spend. Coupons whose
 * minimum is at or below the total get the normal background and can be selected through the
 * OnCouponSelectedListener. The others get the unusable background and tag, and their clicks are
 * ignored.
 */
package com.zensalio.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.ui.menu.OnCouponSelectedListener;

import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.ViewHolder> {

    List<Coupon> DataSet;

    OnCouponSelectedListener onItemClickListener;

    /**
     * Order total used for every eligibility check; it is set only in the constructor here.
     */
    float total;

    public CouponListAdapter(List<Coupon> DataSet, float total, OnCouponSelectedListener onItemClickListener) {

        this.DataSet = DataSet;
        this.total = total;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return DataSet.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Coupon coupon = DataSet.get(position);

        holder.from.setText(coupon.from_desc + "送您");

        holder.value.setText(ErrorMessages.formatFloat((float) coupon.minus_amount));

        // Shows the minimum spend formatted as a float, with valid_until appended as given.
        holder.sub_title.setText("满" + ErrorMessages.formatFloat((float) coupon.expire_amount) + "元时使用  有效期至" + coupon.valid_until);

        // The position is captured at bind time, and the coupon is looked up again from DataSet
        // when the row is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onItemClickListener == null)
                    return;

                // Same rule as the styling below: with total 50 and expire_amount 60 the click
                // does nothing, while at exactly 60 the coupon is selected.
                if (total < DataSet.get(position).expire_amount)
                    return;

                onItemClickListener.onCouponSelected(DataSet.get(position));

            }
        });

        // Both branches set the background and the tag, so a recycled holder never keeps the state
        // of its previous coupon.
        if (total >= coupon.expire_amount) {
            holder.bg.setBackgroundResource(R.mipmap.bg_coupon);
            holder.tag_unable_to_use.setVisibility(View.GONE);
        } else {
            holder.bg.setBackgroundResource(R.mipmap.bg_coupon_umable);
            holder.tag_unable_to_use.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView from, value, sub_title;
        LinearLayout bg;
        View tag_unable_to_use;

        public ViewHolder(View itemView) {
            super(itemView);
            tag_unable_to_use = itemView.findViewById(R.id.tag_unable_to_use);
            bg = (LinearLayout) itemView.findViewById(R.id.bg);
            from = (TextView) itemView.findViewById(R.id.from);
            value = (TextView) itemView.findViewById(R.id.value);
            sub_title = (TextView) itemView.findViewById(R.id.sub_txt);
        }
    }
}
