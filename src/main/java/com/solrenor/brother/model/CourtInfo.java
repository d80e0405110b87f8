/*
 * Serializable court with a name, hole name, per-hole par list as strings, and an isChecked
 * selection flag.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourtInfo implements Serializable {
	private static final long serialVersionUID = 5312549802514496432L;
	public String courtid;
	public String courtname;
	public String holename;
	public ArrayList<String> hole_pars;
	/**
	 * Not transient, so the selection state is serialized with the court.
	 */
	public boolean isChecked;
}
