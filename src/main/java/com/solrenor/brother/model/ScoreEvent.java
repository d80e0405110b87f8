/*
 * Plain score or court event: gross with its previous value, par, sand count, direction, writer
 * and player details, hole name, push flag and type string, plus two string constants.
 */
package com.solrenor.brother.model;

public class ScoreEvent {
    public int  gross;
    public int  par;
    public int  sandball;
    public int  old_gross;
    public String  direction;
    public String  writerid;
    public String  writer;
    public String  nickname;
    public String  userid;
    public int push;
    public String   holename;
    public String   type;
	/**
	 * Strings, so compare with equals.
	 */
	public static final String CHAT_GAME_SYS_TYPE_COURT = "court";
	public static final String CHAT_GAME_SYS_TYPE_SCORE = "score";
	public String writer_nickname;


}
