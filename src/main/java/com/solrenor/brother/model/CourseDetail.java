package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course details; all values are display text.
 */
public class CourseDetail implements Serializable {
    public String name;
    public String mobile; //电话
    public String lgt; //经度
    public String lat; //纬度
    public String geographical_position;//地理位置
    public String course_create;//创建时间
    public String designer; //设计者
    public String course_pattern; // 设计风格
    public String course_area; //面积
    public String course_length; //球场总长度
    public String hole_date; // 开球时间
    public String course_grass; //球道草种
    public String green_grass; //果岭草种
    public String course_details;//球场详细信息
    public ArrayList<String> fairways;
}
