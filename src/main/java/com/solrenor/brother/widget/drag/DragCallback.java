/*
 * Receives the dragged image's position on each move and the dragged view when the drag ends.
 */
package com.solrenor.brother.widget.drag;

import android.view.View;

public interface DragCallback {
    void onDragMove(int pixelX, int pixelY);
    void onDragEnd(View dragView);
}
