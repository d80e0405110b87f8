/*
 * Serializable labelled group of GameBrief entries with a key and description.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyedList implements Serializable {
    public String               key;
    public String               descr;
    /**
     * Starts as an empty list.
     */
    public ArrayList<GameBrief> list = new ArrayList<GameBrief>();
}
