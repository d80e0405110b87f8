package com.solrenor.brother.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.brother.R;

/**
 * A ListView with pull-to-refresh at the top (when a RefreshListener is set) and a load-more
 * footer at the bottom (when a LoadMoreListener is set).
 * <p>
 * The footer asks for the next page once the user scrolls to it, then waits: the caller answers
 * with resetFooter() when more pages may follow, or showFooterMessage(text) when the list is
 * complete (an empty text hides the footer).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel is divided by this, so the header follows the finger with some resistance. */
    private static final int PULL_RATIO = 2;

    private static final int HEADER_DONE = 0;
    private static final int HEADER_PULL = 1;
    private static final int HEADER_RELEASE = 2;
    private static final int HEADER_REFRESHING = 3;

    private static final int FOOTER_READY = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_END = 2;

    private View headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    private int headerHeight;
    private int headerState = HEADER_DONE;
    private boolean tracking;
    private int startY;

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private int footerState = FOOTER_END;

    private int scrollState = SCROLL_STATE_IDLE;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = inflater.inflate(R.layout.widget_refresh_list_header, this, false);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_list_header_progress);
        headerText = (TextView) headerView.findViewById(R.id.refresh_list_header_text);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Hidden above the list until pulled down.
        setHeaderTop(-headerHeight);
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.widget_refresh_list_footer, this, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
        addFooterView(footerView, null, false);
        updateFooter("");

        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        if (listener == null) {
            onRefreshComplete();
        }
    }

    public void setonLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
        if (listener != null) {
            resetFooter();
        } else {
            showFooterMessage("");
        }
    }

    /**
     * Ends a pull-to-refresh: the header slides back out of sight.
     */
    public void onRefreshComplete() {
        headerState = HEADER_DONE;
        updateHeader();
        setHeaderTop(-headerHeight);
    }

    /**
     * More pages may follow: the footer shows the loading row and asks again when reached.
     */
    public void resetFooter() {
        footerState = FOOTER_READY;
        footerProgress.setVisibility(VISIBLE);
        updateFooter(getContext().getString(R.string.widget_refresh_loading_more));
    }

    /**
     * No more pages: the footer stops asking and shows this text, or nothing when it is empty.
     */
    public void showFooterMessage(String message) {
        footerState = FOOTER_END;
        footerProgress.setVisibility(GONE);
        updateFooter(message);
    }

    private void updateFooter(String text) {
        footerText.setText(text);
        boolean empty = text == null || text.length() == 0;
        footerText.setVisibility(empty ? GONE : VISIBLE);
        if (empty) {
            footerProgress.setVisibility(GONE);
        }
    }

    private void setHeaderTop(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    private void updateHeader() {
        switch (headerState) {
            case HEADER_PULL:
            case HEADER_DONE:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.widget_refresh_pull);
                break;
            case HEADER_RELEASE:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.widget_refresh_release);
                break;
            case HEADER_REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText(R.string.widget_refresh_refreshing);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener == null || headerState == HEADER_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = getFirstVisiblePosition() == 0;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking && getFirstVisiblePosition() == 0) {
                    tracking = true;
                    startY = y;
                }
                if (tracking) {
                    int pull = (y - startY) / PULL_RATIO;
                    if (pull > 0) {
                        headerState = pull >= headerHeight ? HEADER_RELEASE : HEADER_PULL;
                        updateHeader();
                        setHeaderTop(pull - headerHeight);
                        setSelection(0);
                        return true;
                    } else if (headerState != HEADER_DONE) {
                        headerState = HEADER_DONE;
                        updateHeader();
                        setHeaderTop(-headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (headerState == HEADER_RELEASE) {
                    headerState = HEADER_REFRESHING;
                    updateHeader();
                    setHeaderTop(0);
                    refreshListener.onRefresh();
                } else if (headerState == HEADER_PULL) {
                    onRefreshComplete();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only scrolling by the user asks for more; layout passes alone do not.
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || footerState != FOOTER_READY) {
            return;
        }
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount > 0 && getLastVisiblePosition() >= getCount() - 1) {
            footerState = FOOTER_LOADING;
            loadMoreListener.onLoadMore();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
