/*
 * Serializable holder of up to twenty ScoreRecord2 entries in fixed named fields p1 to p20 rather
 * than an array. Code must reach each slot by its name, and any slot never assigned is null.
 */
package com.solrenor.brother.model;

import com.solrenor.brother.match.ScoreRecord2;

import java.io.Serializable;

public class PlayerSlots  implements Serializable {

	private static final long serialVersionUID = 315410140946619155L;
	public ScoreRecord2 p1;
	public ScoreRecord2 p2; 
	public ScoreRecord2 p3; 
	public ScoreRecord2 p4; 
	public ScoreRecord2 p5; 
	public ScoreRecord2 p6; 
	public ScoreRecord2 p7; 
	public ScoreRecord2 p8; 
	public ScoreRecord2 p9; 
	public ScoreRecord2 p10;
	
	public ScoreRecord2 p11; 
	public ScoreRecord2 p12;
	public ScoreRecord2 p13; 
	public ScoreRecord2 p14; 
	public ScoreRecord2 p15; 
	public ScoreRecord2 p16; 
	public ScoreRecord2 p17; 
	public ScoreRecord2 p18; 
	public ScoreRecord2 p19; 
	public ScoreRecord2 p20;
}
