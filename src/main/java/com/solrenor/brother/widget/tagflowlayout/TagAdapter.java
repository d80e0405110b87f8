/*
 * Supplies one styled label view per item from an internal list that only grows through addItems,
 * which appends and then tells registered data-set observers to refresh. Each getView call builds
 * a new TextView with fixed 15sp text, a colour resource and density-converted padding, and fills
 * its text from the item at that position.
 */
package com.solrenor.brother.widget.tagflowlayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter{

    private final Context context;
    private final List<T> items;
    public TagAdapter(final Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each item twice.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(context.getResources().getColor(R.color.color_0099ff));
        tv.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5));
        final T item = items.get(i);
        // Items that are not Strings still get a styled label, but it stays empty.
        if(item instanceof String) {
            tv.setText((String) item);
        }
        return tv;
    }
}
