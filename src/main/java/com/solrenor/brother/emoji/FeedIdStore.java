/*
 * Keeps the new feed id as a string preference under a fixed key, read and written through the
 * given activity, and converts it to an int on each read with NumberParser.
 */
package com.solrenor.brother.emoji;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util2.NumberParser;

/**
 * Encapsulates reading/writing of the "native_post_feed_new_id" preference.
 */
public class FeedIdStore {

    private BaseActivity activity;

    public FeedIdStore(BaseActivity activity) {
        this.activity = activity;
    }

    public int getNewFeedId() {
        String temp_id = PrefHelper.getString(activity, "native_post_feed_new_id", "");
        int feed_id = NumberParser.parseInt(temp_id);
        return feed_id;
    }

    /**
     * Saves the caller's string as given; it is only converted to a number when read back by
     * getNewFeedId.
     */
    public void setNewFeedId(String value) {
        PrefHelper.putString(activity, "native_post_feed_new_id", value);
    }
}
