package com.solrenor.brother.sticky.orientation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the sticky header code ask for the list's direction without depending on a particular
 * layout manager type.
 */
public interface OrientationProvider {
    /**
     * Get the orientation for the RecyclerView.
     *
     * @return One of {@link androidx.recyclerview.widget.LinearLayoutManager#HORIZONTAL}
     * or {@link androidx.recyclerview.widget.LinearLayoutManager#VERTICAL}.
     */
    int getOrientation(RecyclerView recyclerView);

    /**
     * @see androidx.recyclerview.widget.LinearLayoutManager#getReverseLayout()
     */
    boolean isReverseLayout(RecyclerView recyclerView);
}
