/*
 * Plain invitee: id, mobile, name and an int status.
 */
package com.solrenor.brother.model;

public class Invitee {
    public int id;
    public String mobile;
    public String name;
    public int status;
}
