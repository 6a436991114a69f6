/*
 * Extends the recycler adapter with an optional header row at position 0 and an optional footer
 * row at the last position, identified by view types -1 and -2. Each flag adds one to
 * getItemCount, getItemViewType checks the flags before delegating to getViewType, and getItem
 * shifts positions past the header. Header and footer rows get their own click and long-click
 * listeners when bound, and subclasses supply both layouts.
 */
package com.lordavia.musictracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.adapter.BaseViewHolder.OnItemClickListener;
import com.lordavia.musictracker.adapter.BaseViewHolder.OnItemLongClickListener;

public abstract class HeaderFooterAdapter extends SimpleRecyclerAdapter {
	private boolean showHeader = false;
	private boolean showFooter = false;
	private OnItemClickListener headerClickListener;
	private OnItemLongClickListener headerLongClickListener;
	private OnItemClickListener footerClickListener;
	private OnItemLongClickListener footerLongClickListener;

	@Override
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Types -1 and -2 pick the header and footer layouts, while other negative types and a
		// null or empty id array yield no holder. With one id every non-negative type shares it;
		// otherwise viewType indexes the array, so type 2 uses layoutIds[2].
		int layoutId;
		if (viewType == -1) {
			layoutId = getHeaderLayoutId();
		} else if (viewType == -2) {
			layoutId = getFooterLayoutId();
		} else if (viewType < 0){
			return null;
		} else if (getLayoutIds() == null) {
			return null;
		} else {
			int[] layoutIds = getLayoutIds();
			if (layoutIds.length < 1) {
				return null;
			} else if (layoutIds.length == 1) {
				layoutId = layoutIds[0];
			} else {
				layoutId = layoutIds[viewType];
			}
		}
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		// Inflated without a parent, so the layout's own root params are dropped; the explicit
		// full-width, wrap-height params below replace them.
		View itemView = mInflater.inflate(layoutId, null);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return newViewHolder(itemView, viewType);
	}

	@Override
	public <T> T getItem(int position) {
		if (showHeader) {
			if (position == 0) return null;
			position -= 1;
		}
		if (showFooter && position == items.size()) {
			return null;
		}
		return super.getItem(position);

	}

	@Override
	public void bindViewHolder(BaseViewHolder holder, int position) {
		// An exception from binding is printed and swallowed, so a failing bind leaves the row's
		// earlier content and listeners in place.
		try {
			onBindItem(holder, position);
			int viewType = getItemViewType(position);
			if (viewType == -1) {
				holder.setOnItemClickListener(headerClickListener, position);
				holder.setOnItemLongClickListener(headerLongClickListener, position);
			} else if (viewType == -2) {
				holder.setOnItemClickListener(footerClickListener, position);
				holder.setOnItemLongClickListener(footerLongClickListener, position);
			} else {
				holder.setOnItemClickListener(clickListener, position);
				holder.setOnItemLongClickListener(longClickListener, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set whether shows header or not
	 */
	public void setShowHeader(boolean isShowed) {
		showHeader = isShowed;
	}

	public abstract int getHeaderLayoutId();

	public void setShowFooter(boolean isShowed) {
		showFooter = isShowed;
	}

	public boolean isShowFooter() {
		return showFooter;
	}


	@Override
	public int getItemCount() {
		int count = items.size();
		count = showHeader ? count + 1 : count;
		count = showFooter ? count + 1 : count;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		if (showHeader && position == 0) {
			return -1;
		}
		// The footer test uses the full count, which already includes the header: a header plus
		// three items gives a count of 5 and puts the footer at 4.
		if (showFooter && position == getItemCount() - 1) {
			return -2;
		}
		// Regular rows pass the unshifted adapter position to getViewType.
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((BaseViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public abstract int getFooterLayoutId();
}
