/*
 * Called by DelayTimer once its latest deadline has passed.
 */
package com.solrenor.brother.widget.drag;

interface TimerListener {
   public void onTimerFired(DelayTimer timer);
}
