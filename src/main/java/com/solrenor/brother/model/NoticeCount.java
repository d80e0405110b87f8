/*
 * Plain notice counts: game messages, mentions and a description.
 */
package com.solrenor.brother.model;

public class NoticeCount {
    public int    gameMsgNums;
    public int    ated;
    public String descr;
}
