/*
 * Serializable hole record with an id, court number, name and a RankDetail holding two string
 * lists, blue and red.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Hole implements Serializable {

	private static final long serialVersionUID = 2100079447300960489L;

	public int holeid;
	public int courtno;
	public String holename;
	public RankDetail rank;
	
	/**
	 * Serializable so that a Hole with rank set can be serialized; either list may be null.
	 */
	public static class RankDetail implements Serializable {
		private static final long serialVersionUID = 1226788678781091693L;
		public ArrayList<String> blue;
		public ArrayList<String> red;
	}
}
