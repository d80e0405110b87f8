/*
 * Plain ranking row: game id, rank, user id, handicap as String, picture and username.
 */
package com.solrenor.brother.model;

public class RankEntry {
    public String  gameid;
    public int     rank;
    public int     id;
    public String  handicap;
    public String  picurl;
    public String  username;
}
