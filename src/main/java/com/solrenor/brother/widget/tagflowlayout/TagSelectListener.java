/*
 * Callback contract for a selection change, receiving the layout, the position and the list of
 * selected positions.
 */
package com.solrenor.brother.widget.tagflowlayout;

import java.util.List;

/**
 * 选中事件接口
 */
public interface TagSelectListener {
    void onSelected(TagFlowLayout parent, int position, List<Integer> selectPosSet);
}
