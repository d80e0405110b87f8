package com.solrenor.brother.model;

/**
 * Same four string fields as GambleEntry, but a separate type, so neither can be assigned to the
 * other.
 */
public class GambleSummaryEntry {
    public String name;
    public String money;
    public String time;
    public String gameid;
}
