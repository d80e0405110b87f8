package com.solrenor.brother.model;

/**
 * Plain betting row with name, amount, time and game id, all strings.
 */
public class GambleEntry {
    public String name;
    public String money;
    public String time;
    public String gameid;
}
