/*
 * Adds an edit mode with selection keyed by the string from getKey, storing each selected item
 * under its key; the checkbox width is read once from a dimension resource.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;

import com.lordavia.musictracker.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 可编辑选择类型列表
 */
public abstract class SelectableListAdapter extends SimpleRecyclerAdapter {
	protected int checkboxWidth = 0;
	protected Map<String, Object> selectedItems = new HashMap<>();
	protected boolean editMode = false;
	private Context context;

	public SelectableListAdapter(Context context) {
		this.context = context;
		checkboxWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.list_edit_checkbox_width);
	}

	/**
	 * Leaving edit mode drops every selection, and switching in either direction rebinds all rows.
	 */
	public void setEditMode(boolean mode) {
		editMode = mode;
		if (!editMode) {
			selectedItems.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public int getSelectedCount() {
		return selectedItems.keySet().size();
	}

    protected  abstract String getKey(Object object);

	/**
	 * Values come from a HashMap, so iteration order is not list order.
	 */
	public Iterator<Object> getSelectedItems(){
		return selectedItems.values().iterator();
	}

	/**
	 * Flips the item's selection by key, so items that share a key share one entry. This does not
	 * notify the view.
	 */
	public void toggleSelection(int position) {
		Object item = getItem(position);
        String key = getKey(item);
		if (selectedItems.containsKey(key)) {
			selectedItems.remove(key);
		} else {
			selectedItems.put(key, item);
		}
	}
}
