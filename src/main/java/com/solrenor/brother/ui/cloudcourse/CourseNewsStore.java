package com.solrenor.brother.ui.cloudcourse;

import android.content.Context;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.match.DynamicNumResponse;

/**
 * Keeps the last cloud/my_news_by_cloud_course/ reply, whose id is sent with the next request and
 * whose dynamic_num drives the cloud course red dot.
 */
public class CourseNewsStore {

    private static final String KEY = "cloud_course_news";

    /**
     * The cached reply, or null when nothing was cached yet.
     */
    public static DynamicNumResponse getCachedNews(Context context) {
        return (DynamicNumResponse) JsonUtils.fromJson(PrefHelper.getString(context, KEY, null), DynamicNumResponse.class);
    }

    public static void cacheNews(Context context, DynamicNumResponse news) {
        PrefHelper.putString(context, KEY, JsonUtils.toJson(news));
    }
}
