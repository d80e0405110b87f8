/*
 * Serializable score search filter. Every bound here, gross and date alike, is a String, so ranges
 * must be parsed before comparing.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class ScoreFilter implements Serializable {
    public String             player;
    public String             name;
    public String             startGross;
    public String             endGross;
    public String             startDate;
    public String             endDate;
    public String             type;
    public String             addressid;
    public String             industryid;
    public String             courseid;
}
