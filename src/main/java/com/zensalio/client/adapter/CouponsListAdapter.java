/*
 * Shows coupons in an AdapterView using CouponTextView rows. The list can grow one coupon at a
 * time through add or be replaced all at once by update. Both paths notify observers so the list
 * redraws.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.widget.CouponTextView;

import java.util.ArrayList;
import java.util.List;

public class CouponsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Coupon> couponsList = new ArrayList<>();
    private LayoutInflater mInflater;

    public CouponsListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(Coupon coupon) {
        couponsList.add(coupon);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return couponsList.size();
    }

    @Override
    public Coupon getItem(int position) {
        return couponsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay stable across add or update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponTextView view;

        // Reuses a recycled row when one is given; convertView is cast to CouponTextView, the only
        // row type this adapter creates.
        if (convertView == null)
            view = new CouponTextView(mContext);
        else
            view = (CouponTextView) convertView;


        Coupon c = getItem(position);

        view.setCoupon(c.from_desc, c.minus_amount, c.expire_amount, c.valid_until);

        return view;
    }

    public void update(List<Coupon> couponsList) {
        // Keeps the caller's list itself, so later add calls append to that same list.
        this.couponsList = couponsList;
        notifyDataSetChanged();
    }
}
