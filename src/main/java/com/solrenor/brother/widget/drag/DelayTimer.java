/*
 * Debounces a listener call on an Android Handler: each postAfter moves the deadline later, and
 * the listener fires once after the latest deadline has passed.
 */
package com.solrenor.brother.widget.drag;

import android.os.Handler;

public class DelayTimer implements Runnable {

   private Handler handler = new Handler();
   private long deadline;
   private boolean pending;
   private TimerListener listener;

   public void postAfter(long dur) {

      long now = System.currentTimeMillis();
      deadline = now + dur;

      if (!pending) {
         handler.postDelayed(this, deadline - now);
         pending = true;
      }
   }

   public void setListener(TimerListener listener) {
      this.listener = listener;
   }

   public void run() {
      pending = false;

      if (deadline == 0) {
         return;
      }

      long now = System.currentTimeMillis();

      // Example: postAfter(150) at t=0 and again at t=100; the run at t=150 sees deadline 250 and
      // re-posts itself for 100 ms.
      if (deadline > now) {
         handler.postDelayed(this, Math.max(0, deadline - now));
         pending = true;
         return;
      }

      if (listener != null) {
         listener.onTimerFired(this);
      }
   }
}
