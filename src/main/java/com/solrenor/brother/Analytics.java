/*
 * Sends an event to StatService, passing the name as both event id and label with a count of 1,
 * and also logs it.
 */
package com.solrenor.brother;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.solrenor.brother.util2.Logger;

public class Analytics {

    public static void trackEvent(Context context, String event) {
        StatService.onEvent(context, event, event, 1);
        Logger.info(event);
    }

}
