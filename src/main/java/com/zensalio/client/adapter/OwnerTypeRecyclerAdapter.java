/*
 * Shows every OwnerType value as a checkable row with its description and icon, and tracks a
 * single selected type. A tap selects the row's type and rebinds all rows through
 * notifyDataSetChanged so that exactly one stays checked. It then forwards the view and position
 * to the optional listener. Callers read the choice with getSelectedType or set it with
 * setSelectedType.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zensalio.client.R;
import com.zensalio.client.model.OwnerType;

/**
 * Lists the owner types in declaration order; a tap checks the tapped type. The first is checked
 * until another is chosen.
 */
public class OwnerTypeRecyclerAdapter extends RecyclerView.Adapter<OwnerTypeRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * OwnerType.values() is taken once, so position i always maps to the i-th declared constant;
     * types[0] below requires at least one constant.
     */
    private final OwnerType[] types = OwnerType.values();
    private OwnerType selectedType = types[0];
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public OwnerTypeRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null removes the listener; onClick checks for null before calling it.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OwnerType getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(OwnerType type) {
        this.selectedType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_owner_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OwnerType type = types[position];
        holder.typeView.setText(type.getDescription(context));
        holder.typeView.setCompoundDrawablesWithIntrinsicBounds(null, type.getIconDrawable(context), null, null);
        // The checked state is recomputed on every bind, so a recycled row does not keep a check
        // from its previous position.
        holder.typeView.setChecked(type == selectedType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time from the holder rather than taken from the
                // bind argument, because the row may have moved since it was bound.
                int position = holder.getAdapterPosition();
                setSelectedType(types[position]);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView typeView;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated item_owner_type layout must be a CheckedTextView, or this
            // cast fails.
            typeView = (CheckedTextView) itemView;
        }
    }
}
