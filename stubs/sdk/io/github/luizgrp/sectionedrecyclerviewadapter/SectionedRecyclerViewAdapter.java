// Replacement for the SectionedRecyclerViewAdapter library (not served): a RecyclerView adapter that lays its sections one after another.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 1;
    public static final int VIEW_TYPE_LOADING = 2;
    private static final int VIEW_TYPES_PER_SECTION = 3;

    private final List<Section> mSections = new ArrayList<>();

    public void addSection(Section section) {
        mSections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : mSections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = i * VIEW_TYPES_PER_SECTION;
                if (section.hasHeader() && position == start) {
                    return base + VIEW_TYPE_HEADER;
                }
                return base + (section.getState() == Section.State.LOADING ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM_LOADED);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** VIEW_TYPE_HEADER, VIEW_TYPE_ITEM_LOADED or VIEW_TYPE_LOADING: what the row at position shows. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPES_PER_SECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = mSections.get(viewType / VIEW_TYPES_PER_SECTION);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % VIEW_TYPES_PER_SECTION) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflate(inflater, section.parameters.headerResourceId, parent));
            case VIEW_TYPE_LOADING:
                return section.getLoadingViewHolder(inflate(inflater, section.parameters.loadingResourceId, parent));
            default:
                return section.getItemViewHolder(inflate(inflater, section.parameters.itemResourceId, parent));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : mSections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int inSection = position - start;
                if (section.hasHeader()) {
                    if (inSection == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    inSection--;
                }
                if (section.getState() == Section.State.LOADED) {
                    section.onBindItemViewHolder(holder, inSection);
                }
                return;
            }
            start += total;
        }
    }

    private static View inflate(LayoutInflater inflater, int resourceId, ViewGroup parent) {
        return inflater.inflate(resourceId, parent, false);
    }
}
