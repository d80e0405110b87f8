/*
 * Callback contract for a tag click, receiving the layout, the clicked view and its position.
 */
package com.solrenor.brother.widget.tagflowlayout;

import android.view.View;

/**
 * 点击事件接口
 */
public interface TagClickListener {
    void onTagClick(TagFlowLayout parent, View view, int position);
}
