package com.solrenor.brother.libaray.widget.headerfooterRecyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and adds one optional header view before its rows and one optional footer
 * view after them. Positions of the wrapped adapter are shifted by the header.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types of header and footer; each new header or footer view gets its own type, so a
    // holder made for a replaced view is never reused for the new one
    private static final int TYPE_FIRST = Integer.MIN_VALUE;
    private static int nextType = TYPE_FIRST;

    private final RecyclerView.Adapter adapter;
    private View headerView;
    private View footerView;
    private int headerType;
    private int footerType;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View view) {
        headerView = view;
        headerType = newType();
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View view) {
        footerView = view;
        footerType = newType();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private static synchronized int newType() {
        return nextType++;
    }

    private boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    private boolean isFooter(int position) {
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + adapter.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headerType;
        }
        if (isFooter(position)) {
            return footerType;
        }
        return adapter.getItemViewType(position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerView != null && viewType == headerType) {
            return new FixedViewHolder(detach(headerView));
        }
        if (footerView != null && viewType == footerType) {
            return new FixedViewHolder(detach(footerView));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        adapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
