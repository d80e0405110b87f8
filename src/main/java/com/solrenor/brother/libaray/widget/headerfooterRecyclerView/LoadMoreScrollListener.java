package com.solrenor.brother.libaray.widget.headerfooterRecyclerView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the LoadMoreListener for the next page when the footer view is on screen in its loading
 * state. A page is asked for once: the next request waits until the list's item count changes (a
 * page arrived) or the footer has shown an end or retry state. The first page is the screen's
 * own.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private LoadMoreListener loadMoreListener;
    private FooterView footerView;
    private int itemCountAtLoad = -1;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFooterView(FooterView footerView) {
        this.footerView = footerView;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        loadMore();
    }

    /**
     * Asks for the next page if the footer is on screen and no page is being loaded.
     */
    public void loadMore() {
        // RecyclerView keeps only the rows on screen as children
        if (footerView == null || loadMoreListener == null || !(footerView.getParent() instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) footerView.getParent();
        if (recyclerView.getAdapter() == null || footerView.getState() != FooterView.STATE_LOADING) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCountAtLoad < 0 && !footerView.paged) {
            // the screen loads its first page itself
            itemCountAtLoad = itemCount;
            return;
        }
        if (!footerView.armed && itemCount == itemCountAtLoad) {
            return;
        }
        footerView.armed = false;
        itemCountAtLoad = itemCount;
        // posted, so the listener may change the adapter outside of a scroll or layout pass
        final LoadMoreListener listener = loadMoreListener;
        final FooterView footer = footerView;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadNextPage(footer);
            }
        });
    }
}
