/*
 * Holds constant integer arrays of attribute ids, one array per named group; the numbers are kept
 * as given. The fields are final, but any code can still change the array elements.
 */
package com.solrenor.brother;

public final class StyleableIds {

    public static final int[] sliderAttrs = { 2130968665, 2130968666, 2130968667 };
    public static final int[] toolbarAttrs = { 16842901, 16842904, 16843087, 16843117, 2130969513 };
    public static final int[] chipAttrs = { 16843015, 2130968691, 2130968697, 2130968698 };
    public static final int[] cardAttrs = { 16842976, 16843049, 16843685, 2130968914 };
    public static final int[] indicatorAttrs = { 2130969266, 2130969267, 2130969268, 2130969269 };
    /**
     * Every array here is in ascending order, which Android requires of an attribute array passed
     * to obtainStyledAttributes; keep that order when adding ids.
     */
    public static final int[] themeAttrs = {16842879, 16842965, 16842966, 16842967, 16842968,
            16842969, 16842974, 16842976, 16842987, 16843003,
            16843004, 16843005, 16843006, 16843008, 16843009,
            16843049, 16843050, 16843051, 16843302, 16843457,
            16843573, 16843685, 2130969021, 2130969059, 2130969393};
}
