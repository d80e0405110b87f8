/*
 * Serializable course record in which every field, including the coordinates, distance and counts,
 * is a String, so any numeric use needs parsing by the caller.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Course implements Serializable {
    public String courseid;
    public String name;
    public String tnum;
    public String pid;
    public String area_name;
    public String prov_name;
    public String lgt;
    public String lat;
    public String coverpath;
    public String distance;
    public String tland_list;
}
