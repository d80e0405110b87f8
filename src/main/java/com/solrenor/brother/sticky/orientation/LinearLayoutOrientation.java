/*
 * Reports a RecyclerView's orientation and reverse-layout flag by reading its LinearLayoutManager,
 * and throws for any other layout manager.
 */
package com.solrenor.brother.sticky.orientation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutOrientation implements OrientationProvider {

    /**
     * Both getters call this before casting. A null or non-linear manager therefore raises
     * IllegalStateException rather than NullPointerException or ClassCastException.
     */
    private void requireLinearLayout(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a " +
                    "LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        requireLinearLayout(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        requireLinearLayout(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
