/*
 * Shows genre groups as a sectioned list. Each section is a string resource ID for its title
 * mapped to a list of genres, kept in insertion order. The sectioned base adapter asks for section
 * and item counts and calls the create and bind hooks, which inflate a title header, a genre item
 * and an empty footer and fill them from that map. Sections are looked up by position, so
 * addSection calls must come before the list is shown and in the order the sections should appear.
 * Selection, extras and the click listener are read each time an item binds.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.holder.EmptyViewHolder;
import com.lordavia.musictracker.adapter.holder.GenreViewHolder;
import com.lordavia.musictracker.adapter.holder.TitleViewHolder;
import com.lordavia.soundcloudapi.bean.Chart;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenreSectionAdapter extends SectionedRecyclerViewAdapter {
    private Context context;
    protected GenreViewHolder.OnGenreClickListener listener;
    private Chart.Genre selectedGenre = null;
    private Map<String, String> extras = new HashMap<>();
    private int itemSize = 0;
    /**
     * LinkedHashMap keeps sections in the order they were first added; adding an existing title
     * again replaces its genres but keeps its old place.
     */
    private LinkedHashMap<Integer, List<Chart.Genre>> sections = new LinkedHashMap<>();

    public GenreSectionAdapter(Context context, int itemSize
    ) {
        this.context = context;
        this.itemSize = itemSize;
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    protected TitleViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.header_genre, parent, false);
        return new TitleViewHolder(view);
    }

    protected String getSectionTitle(int section) {
        // Turns the key set into an array on each call to reach the section-th key; with sections
        // added as A then B, section 1 gives B's resource ID.
        return context.getString((Integer)sections.keySet().toArray()[section]);
    }

    public void addSection(int title, List<Chart.Genre> items) {
        sections.put(title, items);
    }

    protected EmptyViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.footer_genre, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // With three sections, sections 0 and 1 get a footer and section 2 does not.
        return section != getSectionCount() - 1; // the last section has no footer
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return ((List)sections.values().toArray()[section]).size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindFooterViewHolder((EmptyViewHolder) holder, section);
    }

    protected void bindHeaderViewHolder(TitleViewHolder holder, int section) {
        holder.setTitle(getSectionTitle(section));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeaderViewHolder((TitleViewHolder)holder,section);
    }

    protected void bindFooterViewHolder(EmptyViewHolder holder, int section) {
        holder.bindEmpty();
    }


    public void setListener(GenreViewHolder.OnGenreClickListener listener) {
        this.listener = listener;
    }

    protected GenreViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_genre, parent, false);
        return new GenreViewHolder(view);
    }

    protected void bindItemViewHolder(GenreViewHolder holder, int section, int position) {
        // Finds the section's list by the same positional lookup as getItemCountForSection, then
        // the genre by its position within that section.
        Chart.Genre genre = (Chart.Genre)((List)sections.values().toArray()[section]).get(position);
        // Selection is by reference, so only the same Genre object that was passed to
        // setSelectedGenre shows as selected.
        holder.bind(genre, genre == selectedGenre, listener, extras);
        // Each genre image is sized to an itemSize by itemSize square, in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
        holder.getGenreImage().setLayoutParams(params);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        bindItemViewHolder((GenreViewHolder) holder, section, position);
    }

    public void setSelectedGenre(Chart.Genre value) {
        // Takes effect only when rows are next bound; nothing here asks the list to refresh.
        selectedGenre = value;
    }

    public void setExtras(Map<String, String> value) {
        extras = value;
    }
}
