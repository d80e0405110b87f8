package com.solrenor.brother.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose items fall into sections. Consecutive items with the same header id share
 * one section header, built by getHeaderView.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * The section header for the item at this position; convertView is an old header to reuse.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Items in the same section return the same id.
     */
    long getHeaderId(int position);
}
