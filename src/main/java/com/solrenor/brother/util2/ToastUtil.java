/*
 * Shows short messages through one shared Toast, so a new message replaces the one on screen
 * rather than queueing behind it.
 */
package com.solrenor.brother.util2;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    public static void showResource(Context context, int resourceId) {
        showToast(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // The Toast keeps the context and duration from its first creation; later calls only
        // change its text.
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
