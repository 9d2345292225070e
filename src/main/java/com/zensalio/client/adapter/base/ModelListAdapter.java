/*
 * Backs a list widget with a list of models, creating row views either by reflection from one
 * fixed BaseItemView subclass or through ItemViewFactory by model type. getView reuses a recycled
 * row when offered one, then pushes the model, position and selection into it. The add and set
 * methods change the list and call notifyDataSetChanged so the widget rebinds its rows. The
 * selected position is state that each getView call reads.
 */
package com.zensalio.client.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdarel.zkyutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ModelListAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> models = new ArrayList<T>();
    private boolean isEdit;
    /**
     * -1 matches no row index, so no row is marked selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    /**
     * When null, each new row is chosen by ItemViewFactory from the model; otherwise every new row
     * is built from this class.
     */
    private Class<? extends BaseItemView> itemViewClass;

    public ModelListAdapter(Context context) {
        this.context = context;
    }

    public ModelListAdapter(Context context,
                            Class<? extends BaseItemView> itemViewClass) {
        this.context = context;
        this.itemViewClass = itemViewClass;
    }

    @SuppressWarnings("unchecked")
    private BaseItemView getBaseItemView(T model) {
        BaseItemView view = null;
        if (itemViewClass == null) {
            view = ItemViewFactory.GetCurrentModelItemViewInstance(context,
                    model);
        } else {
            // The class needs a constructor taking only a Context, and setAccessible lets a
            // non-public one be used; if lookup or construction throws one of the caught
            // exceptions, the trace is printed and an empty BaseItemView is returned instead of
            // null.
            try {
                Constructor<? extends BaseItemView> ctor = itemViewClass
                        .getDeclaredConstructor(Context.class);
                ctor.setAccessible(true);
                view = ctor.newInstance(context);
                return view;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            view = new BaseItemView<T>(context);

        }
        return view;

    }

    private BaseItemView getModelItemView(View convertView, T model) {
        BaseItemView view = null;
        // A recycled row is reused as is; only when there is none is a new row built for this
        // model.
        if (convertView != null) {
            view = (BaseItemView) convertView;
        } else {
            view = getBaseItemView(model);
        }
        return view;
    }

    private void update() {
        notifyDataSetChanged();
    }

    /**
     * When the list is null, position is ignored and the model becomes the only item, e.g.
     * addData(3, m) gives [m]; otherwise position must be 0..size and later items shift up by one.
     */
    public void addData(int position, T model) {
        if (model == null) return;
        if (this.models == null) {
            List<T> models = new ArrayList<T>();
            models.add(model);
            setData(models);
        } else {
            this.models.add(position, model);
            notifyDataSetChanged();
        }
    }

    public void addData(T model) {
        if (model == null) return;
        if (this.models == null) {
            List<T> models = new ArrayList<T>();
            models.add(model);
            setData(models);
        } else {
            this.models.add(model);
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input changes nothing; on a null list the given list itself becomes the
     * backing list, so later adds also change the caller's list.
     */
    public void addData(List<T> models) {
        if (models == null || models.isEmpty()) return;
        if (this.models == null) {
            setData(models);
        } else {
            this.models.addAll(models);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count;
        // A null list reports zero rows instead of failing.
        if (this.models == null) {
            count = 0;
            LogUtils.verbose("ffa", "======1");
        } else {
            count = this.models.size();
            LogUtils.verbose("ffa", "======2:" + count);
        }
        return count;
    }

    public List<T> getData() {
        return this.models;
    }

    @Override
    public T getItem(int position) {
        return this.models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions: inserting at 0 moves the old
        // first item from id 0 to id 1.
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T model = getItem(position);
        BaseItemView view = getModelItemView(convertView, model);
        view.setModel(model);
        view.setPosition(position);
        // Selection is recomputed for every bound row, so a reused row drops a highlight left from
        // its previous position.
        view.setIsSelected(position == selectedPosition);
        // just add a special id
        view.setId(position + 1);
        return view;

    }

    /**
     * Stores the given reference, not a copy; null is allowed and makes getCount report zero.
     */
    public void setData(List<T> models) {
        this.models = models;
        update();
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();

    }

    /**
     * Rebinding all rows moves the highlight from the old row to the new one; -1 clears it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

}
