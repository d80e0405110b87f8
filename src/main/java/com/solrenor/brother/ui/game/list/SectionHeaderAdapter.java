/*
 * Wraps another RecyclerView adapter through HeaderFooterAdapter and, as a SectionHeaderProvider,
 * reports which section each position belongs to and what that section's header shows. Callers set
 * sectionStarts and the parallel sectionTitles arrays. getHeaderId maps a position to a section
 * index, and each header is a plain TextView whose title is taken from sectionTitles at that
 * index.
 */
package com.solrenor.brother.ui.game.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.common.recycler.section.SectionHeaderProvider;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;

public class SectionHeaderAdapter extends HeaderFooterAdapter implements SectionHeaderProvider {

	/**
	 * Ascending start positions, one per section; sectionTitles must be at least as long, because
	 * each header id indexes it.
	 */
	public int[] sectionStarts = new int[0];
	public String[] sectionTitles = new String[0];
	public Context context;

	public SectionHeaderAdapter(Context context, RecyclerView.Adapter adapter) {
		super(adapter);
		this.context = context;
	}

	@Override
	public long getHeaderId(int position) {
		// Returns the index of the last section starting at or before position, or -1 before the
		// first start. Example: starts {0, 5, 9}, position 7 stops at 9 and returns 1, and
		// position 12 falls through to 2. With no sections every position gets 0.
		for (int i = 0; i < sectionStarts.length; i++) {
			if (position < sectionStarts[i])
				return i - 1;
		}
		return sectionStarts.length > 0 ? sectionStarts.length - 1 : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.color_999999));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
		textView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
		// Set here because onBindHeaderViewHolder changes the height through getLayoutParams, and
		// an unattached TextView has no params of its own.
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
		return new RecyclerView.ViewHolder(textView) {
		};
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		// who is never -1 here: SectionDecoration binds headers only for rows with a non-negative
		// id.
		int who = (int) getHeaderId(position);
		String title = "";
		// With no sections the title stays empty, so the header collapses below.
		if (sectionStarts.length > 0) {
			title = sectionTitles[who];
		}
		TextView textView = (TextView) holder.itemView;
		textView.setText(title);

		// collapse headers without a title
		if (StringUtils.isEmpty(title)) {
			// Height 1 rather than 0 hides the header while keeping it measurable. SectionDecoration
			// keeps one holder per section and drops them all whenever the titles change.
			holder.itemView.getLayoutParams().height = 1;
			holder.itemView.requestLayout();
		}

	}

}
