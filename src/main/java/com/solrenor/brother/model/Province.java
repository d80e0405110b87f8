/*
 * Serializable province record holding a code, a name and an ArrayList of CityInfo entries.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

    public String prov_code; // 省份编号
    public String prov_name; // 省份名称
    public ArrayList<CityInfo> city_info_list; // 城市列表
}
