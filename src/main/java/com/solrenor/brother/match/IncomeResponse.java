/*
 * Holds a money summary string and charge items, each item listing the members it applies to.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GroupMember2;
import java.util.ArrayList;

public class IncomeResponse extends BaseResponse {

    public static class ChargeItem {
        public String id;
        public String name;
        public String cost;
        public ArrayList<GroupMember2> users;

        /**
         * Fills users with an empty list, so a newly built item has an empty users list rather
         * than null.
         */
        public ChargeItem() {
            users = new ArrayList<>();
        }
    }

    public String summary_money;
    public ArrayList<ChargeItem> charge_items;
}
