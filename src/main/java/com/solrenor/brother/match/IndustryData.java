/*
 * Holds a list of id and name pairs; the item class is inner, so each instance needs an enclosing
 * IndustryData.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class IndustryData extends BaseResponse implements Serializable {
    public class IndustryItem implements Serializable {
        public String id;
        public String name;
    }
    public ArrayList<IndustryItem> industrys;
}
