package com.solrenor.brother.widget.stickylistheaders;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list with section headers. Each section's header is shown above its first item, and the header
 * of the section at the top of the list stays pinned there while the section scrolls under it,
 * pushed up by the next section's header.
 * <p>
 * Header views added with addHeaderView scroll away normally; positions given to setSelection
 * count them too, as in ListView.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;
    private StickyListHeadersAdapter adapter;
    private SectionAdapter sectionAdapter;

    private View stickyHeader;
    private long stickyHeaderId;
    private int stickyOffset;

    private OnStickyHeaderChangedListener onStickyHeaderChangedListener;
    private OnStickyHeaderOffsetChangedListener onStickyHeaderOffsetChangedListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setVerticalFadingEdgeEnabled(false);
        // The divider set on this view in a layout goes to the inner list.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.divider, android.R.attr.dividerHeight});
        if (a.hasValue(0)) {
            list.setDivider(a.getDrawable(0));
        }
        if (a.hasValue(1)) {
            list.setDividerHeight(a.getDimensionPixelSize(1, 0));
        }
        a.recycle();
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader();
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (sectionAdapter != null) {
            this.adapter.unregisterDataSetObserver(sectionAdapter.observer);
        }
        this.adapter = adapter;
        clearStickyHeader();
        if (adapter == null) {
            sectionAdapter = null;
            list.setAdapter(null);
            return;
        }
        sectionAdapter = new SectionAdapter();
        adapter.registerDataSetObserver(sectionAdapter.observer);
        list.setAdapter(sectionAdapter);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        list.addHeaderView(view, data, isSelectable);
    }

    public void setSelection(int position) {
        list.setSelection(position);
    }

    /**
     * Shows this view instead of the list while the adapter is empty. A view that is not in a
     * layout yet is placed over the list, centred at the top.
     */
    public void setEmptyView(View view) {
        if (view != null && view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        list.setEmptyView(view);
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        onStickyHeaderChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        onStickyHeaderOffsetChangedListener = listener;
    }

    private boolean isSectionStart(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private void clearStickyHeader() {
        if (stickyHeader != null) {
            removeView(stickyHeader);
            stickyHeader = null;
        }
    }

    /**
     * Pins the header of the first visible item's section, and moves it up as the next section's
     * header reaches it.
     */
    private void updateStickyHeader() {
        if (adapter == null || adapter.getCount() == 0) {
            clearStickyHeader();
            return;
        }
        int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        if (first < 0 || first >= adapter.getCount()) {
            // A list header row is still at the top.
            clearStickyHeader();
            return;
        }
        long headerId = adapter.getHeaderId(first);
        if (stickyHeader == null || headerId != stickyHeaderId) {
            View old = stickyHeader;
            View header = adapter.getHeaderView(first, old, this);
            if (header != old) {
                clearStickyHeader();
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
            header.setClickable(true);
            stickyHeader = header;
            stickyHeaderId = headerId;
            stickyOffset = Integer.MIN_VALUE;
            if (onStickyHeaderChangedListener != null) {
                onStickyHeaderChangedListener.onStickyHeaderChanged(this, header, first, headerId);
            }
        }

        int headerHeight = stickyHeader.getHeight();
        if (headerHeight == 0) {
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = stickyHeader.getMeasuredHeight();
        }
        int offset = 0;
        for (int i = 1; i < list.getChildCount(); i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            if (isSectionStart(position)) {
                int top = list.getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        stickyHeader.setTranslationY(offset);
        if (offset != stickyOffset) {
            stickyOffset = offset;
            if (onStickyHeaderOffsetChangedListener != null) {
                onStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, stickyHeader, offset);
            }
        }
    }

    /** One list row: the section header (shown on a section's first item) above the item view. */
    private static class ItemWrapper extends LinearLayout {
        View header;
        View item;

        ItemWrapper(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View newHeader, View newItem) {
            if (newHeader != header || newItem != item || getChildCount() != (newHeader == null ? 1 : 2)) {
                removeAllViews();
                if (newHeader != null) {
                    detach(newHeader);
                    addView(newHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                detach(newItem);
                ViewGroup.LayoutParams lp = newItem.getLayoutParams();
                addView(newItem, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            }
            if (newHeader != null) {
                header = newHeader;
            }
            item = newItem;
        }

        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** Passes the sectioned adapter to the ListView, wrapping each item with its header. */
    private class SectionAdapter extends BaseAdapter {

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                stickyHeaderId = Long.MIN_VALUE;
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateStickyHeader();
                    }
                });
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemWrapper wrapper = convertView instanceof ItemWrapper ? (ItemWrapper) convertView
                    : new ItemWrapper(getContext());
            View item = adapter.getView(position, wrapper.item, wrapper);
            View header = null;
            if (isSectionStart(position)) {
                header = adapter.getHeaderView(position, wrapper.header, wrapper);
            }
            wrapper.bind(header, item);
            return wrapper;
        }
    }

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset);
    }
}
