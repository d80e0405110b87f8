/*
 * Plain score overview of a game. userinfo is a list of Object, so each element must be cast by
 * its reader.
 */
package com.solrenor.brother.model;

import java.util.ArrayList;

public class GameScoreInfo {
    public String           gameid;
    public String           name;
    public String           starttime;
    public String           courseid;
    public String           tland;
    /**
     * A String, while grossnum and sumpar are ints.
     */
    public String           grossmin;
    public String           holenum;
    public int              grossnum;
    public int              sumpar;
    public ArrayList<Object> userinfo;

}
