package com.solrenor.brother.libaray.widget.headerfooterRecyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets the header or footer view of a RecyclerView whose adapter is a HeaderFooterAdapter; the
 * adapter must be set first.
 */
public class HeaderFooterHelper {

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        getAdapter(recyclerView).setHeaderView(view);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        getAdapter(recyclerView).setFooterView(view);
    }

    private static HeaderFooterAdapter getAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderFooterAdapter)) {
            throw new IllegalStateException("The RecyclerView's adapter must be a HeaderFooterAdapter");
        }
        return (HeaderFooterAdapter) adapter;
    }
}
