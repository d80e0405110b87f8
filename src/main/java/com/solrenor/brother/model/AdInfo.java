/*
 * Serializable holder for one advertisement: id, name, cover image with its pixel size, link
 * address, description, and the int fields interval and serial_number, plus string constants for
 * page sources and ad types.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

    public static final String PAGE_SOURCE_SCORE       = "score";
    /**
     * Shares the value "direct_seeding" with AD_TYPE_DIRECT_SEEDING, and PAGE_SOURCE_APPLY shares
     * "apply" with AD_TYPE_APPLY. Comparing a string alone cannot tell which of the two sets it
     * came from.
     */
    public static final String PAGE_SOURCE_HOME        = "direct_seeding";
    public static final String PAGE_SOURCE_APPLY       = "apply";
    public static final String AD_TYPE_DIRECT_SEEDING  = "direct_seeding";
    public static final String AD_TYPE_YUEQIU          = "yueqiu";
    public static final String AD_TYPE_APPLY           = "apply";
    public static final String AD_TYPE_INTERSTITIAL    = "interstitial";
    public String              adsid;
    public String              name;
    public String              cover;
    public String              link_address;
    public String              descr;
    public int                 interval;
    public int                 serial_number;
    public int                 cover_width;
    public int                 cover_height;

}
