/*
 * Describes one course and its list of price options, one per channel entry; both nested types are
 * static, so they can be created without an outer instance.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class CoursePriceResult extends BaseResponse {

    /**
     * Shares its simple name with model.CourseDetail; write CoursePriceResult.CourseDetail to keep
     * the two apart.
     */
    public static class CourseDetail implements Serializable {
        public String courseid;
        public String name;
        public String geographical_position;
        public String hole_info;
        public String course_pic;

    }

    public static class CoursePriceItem implements Serializable {
        public String channelid;
        public String name;
        /**
         * Kept as a String here, unlike the int prices in CourseTimeListResponse and
         * CoursePriceListResult.
         */
        public String price;    //  球场价格
        public String priceid;  //  球场价格id
        public String price_contain;    // 价格包含
        public String cancel_explain;   //  取消说明
        public String predetermine_explain; //  预定说明
        /**
         * An int flag, not a boolean.
         */
        public int is_special;
    }

    public CourseDetail course_info;
    public ArrayList<CoursePriceItem> course_prices;

}
