/*
 * Lists named groups of project entries, each entry with an action, URL, picture, name and
 * small_program parameter.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class ProjectListResult extends BaseResponse {
    /**
     * Inner and non-static, like ProjectEntry, so both need an enclosing ProjectListResult
     * instance to be created.
     */
    public class ProjectGroup {
        public String name; // 分组名称
        public ArrayList<ProjectEntry> list;

    }

    public class ProjectEntry {
        public String action;        // 动作。用户下一步动作，取值见 ACTION_* 常量
        public String url;
        public String project_pic;
        public String small_program;         // 小程序入口参数
        public String name;
        /**
         * These static constants are allowed inside a non-static inner class because they are
         * compile-time String constants; compare action with them using equals.
         */
        public static final String ACTION_CLOUD_COURT = "cloud_court";
        public static final String ACTION_RANKS = "ranks";
        public static final String ACTION_GOLF_TEACHING = "golf_teaching";
        public static final String ACTION_GOLF_MALL = "golf_mall";
        public static final String ACTION_APPOINTMENT_OPEN_CARD = "appointment_open_card";
        public static final String ACTION_IMMEDIATELY_GAME = "immediately_game";
        public static final String ACTION_SCORE_ANALYSIS = "score_analysis";
        public static final String ACTION_BOOKING_COURSE = "golf_booking_course";
    }
    public ArrayList<ProjectGroup> projects;
}
