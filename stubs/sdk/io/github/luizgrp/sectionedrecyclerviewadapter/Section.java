// Replacement for the SectionedRecyclerViewAdapter library (not served): a section of rows, an optional header and a loading row while LOADING.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    public enum State {
        LOADING, LOADED
    }

    final SectionParameters parameters;
    private State state = State.LOADED;

    protected Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final State getState() {
        return state;
    }

    final boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /** Rows the section takes in the list: its header, then its items or the loading row. */
    final int getSectionItemsTotal() {
        int content = state == State.LOADING ? (parameters.loadingResourceId != null ? 1 : 0) : getContentItemsTotal();
        return (hasHeader() ? 1 : 0) + content;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    static final class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
