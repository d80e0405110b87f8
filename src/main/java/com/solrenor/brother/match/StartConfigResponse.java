/*
 * Holds a list of project items with action, name, picture, small_program and URL; unlike
 * ProjectListResult, the items are flat and static nested.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class StartConfigResponse extends BaseResponse {

    public static class ProjectItem implements Serializable {
        public String action;
        public String name;
        public String project_pic;
        public String small_program;
        public String url;
    }
    public ArrayList<ProjectItem> projects;
}
