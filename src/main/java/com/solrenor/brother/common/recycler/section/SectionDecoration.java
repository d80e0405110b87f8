package com.solrenor.brother.common.recycler.section;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.sticky.decoration.StickyHeadersDecoration;
import com.solrenor.brother.sticky.orientation.LinearLayoutOrientation;

/**
 * Draws a header above the first row of each section of a vertical list, with the header of the
 * topmost section kept at the top of the list until the next one pushes it up. Sections and
 * header views come from a SectionHeaderProvider: either the RecyclerView's adapter itself, or
 * the adapter inside the list's HeaderFooterAdapter (whose header row then has no section).
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private final SectionHeaderProvider provider;
    private final StickyHeadersDecoration renderer = new StickyHeadersDecoration(new LinearLayoutOrientation());
    // header holders by section id
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();
    private final Rect offset = new Rect();

    public SectionDecoration(SectionHeaderProvider provider) {
        this.provider = provider;
    }

    /**
     * Drops the header views made so far, e.g. after the sections changed.
     */
    public void reset() {
        headers.clear();
    }

    /**
     * @return the provider's position of the row at the RecyclerView's adapter position, or -1
     * for rows the provider does not have
     */
    private int toProviderPosition(RecyclerView parent, int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return -1;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != provider && adapter instanceof HeaderFooterAdapter && provider instanceof RecyclerView.Adapter) {
            int position = adapterPosition - ((HeaderFooterAdapter) adapter).getHeaderCount();
            return position < ((RecyclerView.Adapter) provider).getItemCount() ? position : -1;
        }
        return adapterPosition;
    }

    private boolean startsSection(int position) {
        long id = provider.getHeaderId(position);
        return id >= 0 && (position == 0 || provider.getHeaderId(position - 1) != id);
    }

    private View getHeader(RecyclerView parent, int position) {
        long id = provider.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = provider.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        View header = holder.itemView;
        // bound every time, so a header follows changed titles
        provider.onBindHeaderViewHolder(holder, position);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = toProviderPosition(parent, parent.getChildAdapterPosition(view));
        if (position >= 0 && startsSection(position)) {
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean stickyDone = false;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = toProviderPosition(parent, parent.getChildAdapterPosition(child));
            if (position < 0 || provider.getHeaderId(position) < 0) {
                continue;
            }
            boolean sticky = !stickyDone;
            if (!sticky && !startsSection(position)) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            if (sticky) {
                stickyDone = true;
                if (!startsSection(position) || top < parent.getPaddingTop()) {
                    top = parent.getPaddingTop();
                }
                // the next section's header pushes this one up
                long id = provider.getHeaderId(position);
                for (int j = i + 1; j < childCount; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = toProviderPosition(parent, parent.getChildAdapterPosition(next));
                    if (nextPosition >= 0 && provider.getHeaderId(nextPosition) != id && startsSection(nextPosition)) {
                        int nextTop = next.getTop() - getHeader(parent, nextPosition).getHeight();
                        if (nextTop < top + header.getHeight()) {
                            top = nextTop - header.getHeight();
                        }
                        break;
                    }
                }
            }
            offset.set(parent.getPaddingLeft(), top, parent.getPaddingLeft() + header.getWidth(), top + header.getHeight());
            renderer.drawHeader(parent, canvas, header, offset);
        }
    }
}
