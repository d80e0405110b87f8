/*
 * Serializable bettor entry: user id, nickname, bet count kept as a String, and cover image.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class BetUser implements Serializable {

    public int userid;
    public String nickname;
    public String bets_num;
    public String cover;
}
