package com.solrenor.brother.common.recycler.section;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives SectionDecoration the section of each row and the views of the section headers.
 */
public interface SectionHeaderProvider {
    /**
     * @return the id of the section the row at position belongs to; rows of one section are
     * consecutive, a negative id means the row has no section header
     */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Binds the header of the section that the row at position belongs to.
     */
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
