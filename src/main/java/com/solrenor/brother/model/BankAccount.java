/*
 * Serializable bank account entry linked to an int team id, with bank name and account number as
 * strings.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class BankAccount implements Serializable {

    public String id;
    public int    teamid;
    public String bankname;
    public String bankaccount;
}
