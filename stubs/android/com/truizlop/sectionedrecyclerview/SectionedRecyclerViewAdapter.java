// Stand-in for truizlop's sectionedrecyclerview adapter: each section is a header, its items, then an optional footer.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_FOOTER = 1, TYPE_ITEM = 2;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position);

    /** Returns {section, offset}: offset 0 is the header, 1..count the items, count + 1 the footer. */
    private int[] locate(int position) {
        // Unlike the library, which caches each position's section and offset in arrays it
        // rebuilds when told of a data change, this stub walks the sections again on every call,
        // here and in getItemCount, so it reads the counts live and each lookup takes time in
        // proportion to the number of sections.
        for (int section = 0; section < getSectionCount(); section++) {
            int size = 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
            if (position < size) {
                return new int[]{section, position};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] == 0 ? TYPE_HEADER : at[1] > getItemCountForSection(at[0]) ? TYPE_FOOTER : TYPE_ITEM;
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        return viewType == TYPE_FOOTER ? onCreateSectionFooterViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindSectionHeaderViewHolder(holder, at[0]);
        } else if (type == TYPE_FOOTER) {
            onBindSectionFooterViewHolder(holder, at[0]);
        } else {
            onBindItemViewHolder(holder, at[0], at[1] - 1);
        }
    }
}
