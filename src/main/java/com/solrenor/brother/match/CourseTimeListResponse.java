/*
 * Holds a list of tee times, each pairing a price id, an int price and a time string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class CourseTimeListResponse extends BaseResponse {
    public static class TeeTime implements Serializable {
        public String priceid;
        public int price;
        public String ttime;
    }

    public ArrayList<TeeTime> course_prices;

}
