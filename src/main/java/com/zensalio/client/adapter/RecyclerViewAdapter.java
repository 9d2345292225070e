/*
 * Builds a whole store menu as one RecyclerView item: onCreateViewHolder inflates a container and
 * adds a child view for each menu in resStoreMenu.data, choosing the child layout by cover_type.
 * getItemCount is at most 1, so onBindViewHolder only ever sees position 0 and just sets one image
 * and a click toast. Because the content is built when the holder is created, a menu set later
 * through setResStoreMenu shows only in holders created after that.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.http.entities.ResStoreMenu;
import com.zensalio.client.http.entities.StoreMenu;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    Context mContext;
    private String[] colors = {"test1", "test2"};
    private List<StoreMenu> DataSet;
    private ResStoreMenu resStoreMenu;


    public RecyclerViewAdapter(Context context, ResStoreMenu resStoreMenu) {
        this.mContext = context;
        this.resStoreMenu = resStoreMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, parent, false);

        // Each child view is inflated against the parent with attachToRoot false, so it gets
        // layout params but is added to layout, not to the parent.
        if (resStoreMenu != null) {
            for (int index = 0; index < resStoreMenu.data.size(); index++) {
                StoreMenu menu = resStoreMenu.data.get(index);
                ViewGroup menuView;
                // Types 1 and 2 share one layout, while types outside 0 to 3 get no view and are
                // skipped. The casts require layouts 0 and 1 to have a RelativeLayout root and
                // layout 3 a LinearLayout root, or a ClassCastException is thrown.
                switch (menu.cover_type) {
                    case 0:
                        menuView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_0, parent, false);
                        break;

                    case 1:
                        menuView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_1, parent, false);
                        break;

                    case 2:
                        menuView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_1, parent, false);
                        break;

                    case 3:
                        menuView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_3, parent, false);
                        break;

                    default:
                        menuView = null;
                        break;
                }

                if (menuView != null) {
                    TextView menu_title = (TextView) menuView.findViewById(R.id.menu_title);
                    menu_title.setText(menu.name + ":" + menu.cover_type);
                    SimpleDraweeView mScene = (SimpleDraweeView) menuView.findViewById(R.id.menu_image);
                    mScene.setImageURI(Uri.parse(menu.cover));

                    // the following menu fills the right-hand slot of a layout that has one
                    if (menuView.findViewById(R.id.menu_right) != null && resStoreMenu.data.size() > index + 1) {
                        index++;
                        StoreMenu menu2 = resStoreMenu.data.get(index);
                        ((TextView) menuView.findViewById(R.id.menu_title1)).setText(menu2.name + ":" + menu2.cover_type);
                        ((SimpleDraweeView) menuView.findViewById(R.id.menu_image1)).setImageURI(Uri.parse(menu2.cover));
                    }
                    layout.addView(menuView);
                }
            }
        }

        return new ViewHolder(layout);
    }


    public void setResStoreMenu(ResStoreMenu resStoreMenu) {
        this.resStoreMenu = resStoreMenu;
    }

    @Override
    public int getItemCount() {
        // This is 1 whenever data holds a menu, and 0 otherwise.
        return resStoreMenu != null && resStoreMenu.data != null && !resStoreMenu.data.isEmpty() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a count of 1 this always reads the first menu; findViewById returns the first
        // menu_image1 in the container, which belongs to the first child view that has one.
        StoreMenu menu = resStoreMenu.data.get(position);
        if (menu != null) {
            SimpleDraweeView mScene = (SimpleDraweeView) holder.container.findViewById(R.id.menu_image1);
            mScene.setImageURI(Uri.parse(menu.cover));
        }
        // The same toast is shown wherever in the container the tap lands.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(mContext, "onClick");
            }
        });
    }

    /**
     * container is the root view group passed to the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ViewGroup container;

        /**
         * The container passed in is also the item view handed to RecyclerView.ViewHolder.
         */
        public ViewHolder(ViewGroup v) {
            super(v);
            container = v;
        }
    }

}
