/*
 * Backs a list view with a list of items and leaves subclasses to make and fill the row views. The
 * list is kept as given, not copied.
 */
package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter over a list of items: a view is created once per recycled row and bound to its item on
 * each use.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

    protected final LayoutInflater layoutInflater;
    /**
     * Held weakly so the adapter does not keep the context alive, which means subclasses must
     * allow get() to return null.
     */
    protected final WeakReference<Context> contextRef;
    private List<T> mItemsList;

    public ItemsAdapter(Context context, List<T> itemsList) {
        layoutInflater = LayoutInflater.from(context);
        contextRef = new WeakReference<Context>(context);
        mItemsList = itemsList;
    }

    public void setItemsList(List<T> itemsList) {
        mItemsList = itemsList;
        // Tells the list view to redraw its rows from the new list.
        notifyDataSetChanged();
    }

    public List<T> getItemsList() {
        return mItemsList;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty one.
        return mItemsList == null ? 0 : mItemsList.size();
    }

    @Override
    public T getItem(int position) {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView == null ? createView(item, position, parent) : convertView;
        // bindView runs for recycled views too, so it must set every part a row shows; otherwise
        // the row keeps its previous item's content.
        bindView(item, position, view);
        return view;
    }

    protected abstract View createView(T item, int pos, ViewGroup parent);

    protected abstract void bindView(T item, int pos, View convertView);
}
