/*
 * Adapts a list of image URLs to center-cropped ImageViews filled through Universal Image Loader.
 * The list is held by reference, not copied, so getCount and getView always read its current
 * contents.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The dish covers of one order, one image each. The item views have no id: MyOrderActivity tells
 * a cover tap from the reorder button by that.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> covers;

    public HorizontalListViewAdapter(Context context, List<String> covers) {
        this.context = context;
        this.covers = covers;
    }

    @Override
    public int getCount() {
        return covers.size();
    }

    @Override
    public Object getItem(int position) {
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView; otherwise a new one is created
        // with the adapter's context.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ImageLoader.getInstance() must already be initialized with a configuration elsewhere
        // before this runs.
        ImageLoader.getInstance().displayImage(covers.get(position), imageView);
        return imageView;
    }
}
