/*
 * Holds a list of dated prices, each one a nested DatePriceItem.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class CoursePriceListResult extends BaseResponse {
    /**
     * Non-static, so creating one needs an enclosing CoursePriceListResult instance; here price is
     * an int.
     */
    public class DatePriceItem implements Serializable {
        public String priceid;
        public String date_str;
        public int price;
    }

    public ArrayList<DatePriceItem> course_prices;
}
