/*
 * Plain hole record: course, court and hole ids, name, par, and five int fields named by colour.
 */
package com.solrenor.brother.model;

public class HoleInfo  {
    public int courseid;
    public int courtid;
    public String holename;
    public int par;
    public int black;
    public int blue;
    public int gold;
    public int red;
    public int white;
    public int holeid;
}
