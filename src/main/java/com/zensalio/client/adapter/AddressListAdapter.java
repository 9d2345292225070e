/*
 * Lists addresses through the inherited model list adapter and adds an edit hook to each row. When
 * an edit listener is set, getView wires the row's edit icon to report its position, and marks the
 * row selected if its address id matches the one AddressManager holds as selected.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.R;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.adapter.base.ModelListAdapter;
import com.zensalio.client.http.entities.Address;

public class AddressListAdapter extends ModelListAdapter<Address> {

    OnEditClickListener onEditClickListener;

    public AddressListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        final View view = super.getView(position, convertView,  root);

        // Both the edit click and the selected styling are applied only while a listener is set;
        // without one, the row is returned exactly as the superclass built it.
        if (onEditClickListener != null) {
            view.findViewById(R.id.iv_edit)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onEditClickListener.onEditClick(position);
                        }
                    });

            //设置成选中的样子
            view.findViewById(R.id.root_view)
                    .setSelected(getItem(position).getId()== AddressManager.getInstance(view.getContext()).getSelectedAddressId());
        }
        return view;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * 编辑地址的监听
     */
    public interface OnEditClickListener {

        void onEditClick(int position);
    }
}
