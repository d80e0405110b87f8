package com.solrenor.brother.common.view.sticky.measure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads the margins of a header view.
 */
public class HeaderMeasurer {

    /**
     * Sets outMargins to the view's left, top, right and bottom margins; all 0 when its layout
     * params carry no margins.
     */
    public void measure(Rect outMargins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            outMargins.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            outMargins.set(0, 0, 0, 0);
        }
    }
}
