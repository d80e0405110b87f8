/*
 * Bundles a province list, one banner ImageInfo and a channel list; each field stays null until
 * assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourseChannel;
import com.solrenor.brother.model.ImageInfo;
import com.solrenor.brother.model.Province;
import java.util.ArrayList;

public class BookingCourseResponse extends BaseResponse {
    public ArrayList<Province> provinces;   //   省级列表
    /**
     * A single ImageInfo, not a list, despite the plural name.
     */
    public ImageInfo booking_course_top_ads;        //  广告Banner
    public ArrayList<CourseChannel> channel_list;        //  渠道列表
}
