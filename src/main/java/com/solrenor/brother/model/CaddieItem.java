/*
 * Plain, non-serializable caddie row with a game score and an isChecked flag that starts false.
 */
package com.solrenor.brother.model;

public class CaddieItem {
    public int                id;
    public String             nickname;
    public String             sno;
    public String             user_picurl;
    public int                caddie_game_score;
    public boolean            isChecked;
}
