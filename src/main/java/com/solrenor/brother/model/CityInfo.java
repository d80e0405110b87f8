/*
 * Serializable city name and city code pair, both strings.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class CityInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String             city_name;
    public String             city_code;
}
