/*
 * Plain summary of a game: a per-player amount as a String, the game info and the list of users.
 */
package com.solrenor.brother.model;

import java.util.ArrayList;

public class GameSummary {

    public String                single_summary_money;
    public GameInfo              game_info;
    public ArrayList<Friend> users;
}
