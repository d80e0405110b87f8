/*
 * Reads and writes the chosen scoring method as an int preference under a fixed key; reading
 * returns 1 when nothing has been saved.
 */
package com.solrenor.brother.ui.game;

import android.content.Context;

import com.solrenor.brother.PrefHelper;

public class ScoringMethodPrefs
{
    public static final String KEY_PREF_SCORING_METHOD = "scoring_method_key";
    public static int getScoringMethod(Context context)
    {
        return PrefHelper.getInt(context, KEY_PREF_SCORING_METHOD, 1);
    }

    public static void setScoringMethod(Context context, int method)
    {
        PrefHelper.putInt(context, KEY_PREF_SCORING_METHOD, method);
    }
}
