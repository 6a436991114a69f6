/*
 * Base RecyclerView adapter over an untyped list. Subclasses map positions to view types, give one
 * layout id per type, build holders for inflated views and bind them. This class inflates the
 * rows, attaches the row click and long-click listeners after each bind and keeps a selected
 * position. Changes made through its mutators are not announced to the recycler.
 */
package com.lordavia.musictracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.adapter.BaseViewHolder.OnItemClickListener;
import com.lordavia.musictracker.adapter.BaseViewHolder.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter {
	protected ArrayList items = new ArrayList();
	protected OnViewClickListener listener;
	protected OnItemClickListener clickListener;
	protected OnItemLongClickListener longClickListener;
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedPosition = -1;

	public SimpleRecyclerAdapter() {
	}

	public abstract BaseViewHolder newViewHolder(View itemView, int viewType);

	/**
	 * Returns null for a negative type or a null or empty id array. A single id serves every type;
	 * otherwise the type indexes the array, so types must run from 0 to its length minus one.
	 */
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder = null;
		if (viewType >= 0 && getLayoutIds() != null) {
			int[] layoutIds = getLayoutIds();
			if (layoutIds.length < 1) return null;
			int layoutId = layoutIds.length == 1 ? layoutIds[0] : layoutIds[viewType];
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			// Inflated against the parent without attaching, so the layout's own params are kept
			// and the recycler adds the view itself.
			View itemView = mInflater.inflate(layoutId, parent, false);
			holder = newViewHolder(itemView, viewType);
		}
		return holder;
	}

	/**
	 * Unchecked cast: the caller's expected type decides, and a mismatch throws where the result
	 * is used.
	 */
	public <T> T getItem(int position){
		return (T) items.get(position);
	}

	/**
	 * This overload sets the view-level listener that subclasses call with a clicked child view;
	 * the overload below sets the whole-row listener.
	 */
	public void setOnItemClickListener(OnViewClickListener listener) {
		this.listener = listener;
	}

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

	public void bindViewHolder(BaseViewHolder holder, int position) {
		// Binding errors are printed and swallowed, which also skips attaching the row listeners
		// for that bind.
		try {
			onBindItem(holder, position);
            holder.setOnItemClickListener(clickListener,position);
            holder.setOnItemLongClickListener(longClickListener,position);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeItem(Object item) {
		items.remove(item);
	}

	public void addAll(Collection collection){
		items.addAll(collection);
	}

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public abstract int getViewType(int position);

    public abstract void onBindItem(BaseViewHolder holder, int position);

	public void addItem(Object item) {
		items.add(item);
	}

	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}

	public void clear() { items.clear(); }

	public List getItems() { return items; }

	public abstract int[] getLayoutIds();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public static interface OnViewClickListener {
        public void onViewClick(View v);
    }

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public <T> T getSelectedItem() {
		// Checks bounds against the current count, so a stale position past the end returns null
		// instead of throwing.
		if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
			return getItem(selectedPosition);
		} else {
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
}
