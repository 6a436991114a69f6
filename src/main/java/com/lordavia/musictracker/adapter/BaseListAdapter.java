/*
 * Holds a typed list for a ListView-style BaseAdapter and gives subclasses the context and a
 * LayoutInflater built from it, so they only need to implement getView.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();
    protected Context context;
    protected LayoutInflater inflater;
    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /**
     * Inserts with ArrayList rules: position may be from 0 to the current size, and any other
     * value throws.
     */
    public void addItem(T item,int position) {
        items.add(position,item);
    }

    /**
     * Clears first and then adds the given elements, so a null list leaves the adapter empty.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
