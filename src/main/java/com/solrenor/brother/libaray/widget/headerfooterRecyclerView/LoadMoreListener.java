package com.solrenor.brother.libaray.widget.headerfooterRecyclerView;

import android.view.View;

/**
 * Told by LoadMoreScrollListener when the list's footer comes into view and the next page should
 * be loaded.
 */
public interface LoadMoreListener {
    /**
     * @param view the footer view that came into view
     */
    void onLoadNextPage(View view);
}
