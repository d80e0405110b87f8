/*
 * Draws a header view at a given offset on a RecyclerView canvas, clipping it first to the list's
 * padded area when the layout manager clips to padding. The clip rectangle comes from the header's
 * measured size and the orientation reported by the OrientationProvider.
 */
package com.solrenor.brother.sticky.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.common.view.sticky.measure.HeaderMeasurer;
import com.solrenor.brother.sticky.orientation.OrientationProvider;

public class StickyHeadersDecoration {

    private final OrientationProvider orientation;
    private final HeaderMeasurer headerMeasurer;

    /**
     * Scratch rectangle, overwritten by every drawHeader call that clips.
     */
    private final Rect clipBounds = new Rect();

    public StickyHeadersDecoration(OrientationProvider orientation) {
        this(orientation, new HeaderMeasurer());
    }

    /**
     * headerMeasurer must fill outBounds first, because the set calls read its right or bottom.
     * Vertical lists pull the clip's right edge in by that value, and horizontal lists pull in the
     * bottom.
     */
    private void computeHeaderBounds(Rect outBounds, RecyclerView parent, View header) {
        headerMeasurer.measure(outBounds, header);
        int layoutOrientation = this.orientation.getOrientation(parent);
        if (layoutOrientation == LinearLayoutManager.VERTICAL) {
            outBounds.set(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight() - outBounds.right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            outBounds.set(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(),
                    parent.getHeight() - parent.getPaddingBottom() - outBounds.bottom);
        }
    }

    /**
     * save and restore bracket the clip and translate so neither carries into later drawing on the
     * canvas. getLayoutManager must not return null here.
     */
    public void drawHeader(RecyclerView parent, Canvas canvas, View header, Rect offset) {
        canvas.save();
        if (parent.getLayoutManager().getClipToPadding()) {
            computeHeaderBounds(clipBounds, parent, header);
            canvas.clipRect(clipBounds);
        }
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }

    private StickyHeadersDecoration(OrientationProvider orientation,
                                    HeaderMeasurer headerMeasurer) {
        this.orientation = orientation;
        this.headerMeasurer = headerMeasurer;
    }
}
