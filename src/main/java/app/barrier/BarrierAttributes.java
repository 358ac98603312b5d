/*
 * Holds fixed integer tables used to read a barrier view's attributes, together with named
 * positions into two of those tables. BarrierView.init passes barrierStyleableAttrs to
 * obtainStyledAttributes and then compares each reported position against barrierTypeIndex and
 * barrierAllowsGoneWidgetsIndex, so those two constants and the order of that array must stay in
 * step. The other tables and constants are plain data here; nothing in this class computes or
 * checks them, and every array keeps its values in ascending order.
 */
package app.barrier;

public final class BarrierAttributes {

    /**
     * Sixty values in ascending order: five smaller ones at positions 0 to 4, then fifty-five
     * larger ones from position 5 on. A TypedArray built from this array reports attributes by
     * their position here, not by their value. Inserting or removing an entry therefore shifts
     * every later position and silently changes what barrierTypeIndex and
     * barrierAllowsGoneWidgetsIndex select.
     */
    public static final int[] barrierStyleableAttrs = {16842948, 16843039, 16843040, 16843071, 16843072,
            2130903098, 2130903099, 2130903117, 2130903136,
            2130903137, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217,
            2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225,
            2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903233,
            2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241,
            2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249,
            2130903250, 2130903251, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258,
            2130903259, 2130903260, 2130903263};

    // indices into barrierStyleableAttrs
    public static final int barrierStyleableIndex0 = 0;
    /**
     * Each constant equals its own position, and it keeps its meaning only while the entry it
     * points at stays at that position in barrierStyleableAttrs.
     */
    public static final int barrierStyleableIndex1 = 1;
    public static final int barrierStyleableIndex2 = 2;
    public static final int barrierStyleableIndex3 = 3;
    public static final int barrierStyleableIndex4 = 4;
    /**
     * Position 5 is the first of the larger values. BarrierView reads it with getBoolean and a
     * default of true and passes the result straight to the Barrier's setAllowsGoneWidget.
     */
    public static final int barrierAllowsGoneWidgetsIndex = 5;
    /**
     * Position 6 directly follows the gone-widgets entry. BarrierView reads it with getInt and a
     * default of 0 and hands it to setType, which may turn 5 or 6 into a fixed side by layout
     * direction.
     */
    public static final int barrierTypeIndex = 6;
    /**
     * The sequence skips 7: position 7 of barrierStyleableAttrs has no named constant in this
     * class, so counting the constants does not give the array length.
     */
    public static final int barrierStyleableIndex8 = 8;
    public static final int barrierStyleableIndex9 = 9;
    public static final int barrierStyleableIndex10 = 10;
    public static final int barrierStyleableIndex11 = 11;
    public static final int barrierStyleableIndex12 = 12;
    public static final int barrierStyleableIndex13 = 13;
    public static final int barrierStyleableIndex14 = 14;
    public static final int barrierStyleableIndex15 = 15;
    public static final int barrierStyleableIndex16 = 16;
    public static final int barrierStyleableIndex17 = 17;
    public static final int barrierStyleableIndex18 = 18;
    public static final int barrierStyleableIndex19 = 19;
    public static final int barrierStyleableIndex20 = 20;
    public static final int barrierStyleableIndex21 = 21;
    public static final int barrierStyleableIndex22 = 22;
    public static final int barrierStyleableIndex23 = 23;
    public static final int barrierStyleableIndex24 = 24;
    public static final int barrierStyleableIndex25 = 25;
    public static final int barrierStyleableIndex26 = 26;
    public static final int barrierStyleableIndex27 = 27;
    public static final int barrierStyleableIndex28 = 28;
    public static final int barrierStyleableIndex29 = 29;
    public static final int barrierStyleableIndex30 = 30;
    public static final int barrierStyleableIndex31 = 31;
    public static final int barrierStyleableIndex32 = 32;
    public static final int barrierStyleableIndex33 = 33;
    public static final int barrierStyleableIndex34 = 34;
    public static final int barrierStyleableIndex35 = 35;
    public static final int barrierStyleableIndex36 = 36;
    public static final int barrierStyleableIndex37 = 37;
    public static final int barrierStyleableIndex38 = 38;
    public static final int barrierStyleableIndex39 = 39;
    public static final int barrierStyleableIndex40 = 40;
    public static final int barrierStyleableIndex41 = 41;
    public static final int barrierStyleableIndex42 = 42;
    public static final int barrierStyleableIndex43 = 43;
    public static final int barrierStyleableIndex44 = 44;
    public static final int barrierStyleableIndex45 = 45;
    public static final int barrierStyleableIndex46 = 46;
    public static final int barrierStyleableIndex47 = 47;
    public static final int barrierStyleableIndex48 = 48;
    public static final int barrierStyleableIndex49 = 49;
    public static final int barrierStyleableIndex50 = 50;
    public static final int barrierStyleableIndex51 = 51;
    public static final int barrierStyleableIndex52 = 52;
    public static final int barrierStyleableIndex53 = 53;
    public static final int barrierStyleableIndex54 = 54;
    public static final int barrierStyleableIndex55 = 55;
    public static final int barrierStyleableIndex56 = 56;
    public static final int barrierStyleableIndex57 = 57;
    public static final int barrierStyleableIndex58 = 58;
    /**
     * 59 is the last position, matching the 60 entries of barrierStyleableAttrs; a TypedArray from
     * that array never reports a higher one.
     */
    public static final int barrierStyleableIndex59 = 59;

    /**
     * Two values, neither of which appears in barrierStyleableAttrs or barrierAllAttrs; no
     * position constants are defined for this array.
     */
    public static final int[] barrierConstraintAttrs = {2130903138, 2130903166};

    /**
     * Eighty values in ascending order. Many match entries of barrierStyleableAttrs but sit at
     * other positions, so constants from one table cannot index the other. For example, the value
     * at position 5 of barrierStyleableAttrs, read there as the gone-widgets flag, is at position
     * 27 here. Two values of barrierStyleableAttrs, at its positions 8 and 59, do not occur here
     * at all.
     */
    public static final int[] barrierAllAttrs = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903098, 2130903099,
            2130903117, 2130903137, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216,
            2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224,
            2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232,
            2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240,
            2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248,
            2130903249, 2130903250, 2130903251, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257,
            2130903258, 2130903259, 2130903260};

    // indices into barrierAllAttrs
    public static final int barrierAllAttrsIndex0 = 0;
    /**
     * These constants again equal their own positions, here counted in barrierAllAttrs, and they
     * run unbroken from 0 to 8.
     */
    public static final int barrierAllAttrsIndex1 = 1;
    public static final int barrierAllAttrsIndex2 = 2;
    public static final int barrierAllAttrsIndex3 = 3;
    public static final int barrierAllAttrsIndex4 = 4;
    public static final int barrierAllAttrsIndex5 = 5;
    public static final int barrierAllAttrsIndex6 = 6;
    public static final int barrierAllAttrsIndex7 = 7;
    public static final int barrierAllAttrsIndex8 = 8;
    /**
     * Positions 9 to 12 of barrierAllAttrs have no named constant; the sequence resumes at 13.
     */
    public static final int barrierAllAttrsIndex13 = 13;
    public static final int barrierAllAttrsIndex14 = 14;
    public static final int barrierAllAttrsIndex15 = 15;
    public static final int barrierAllAttrsIndex16 = 16;
    public static final int barrierAllAttrsIndex17 = 17;
    public static final int barrierAllAttrsIndex18 = 18;
    public static final int barrierAllAttrsIndex19 = 19;
    public static final int barrierAllAttrsIndex20 = 20;
    public static final int barrierAllAttrsIndex21 = 21;
    public static final int barrierAllAttrsIndex22 = 22;
    public static final int barrierAllAttrsIndex23 = 23;
    public static final int barrierAllAttrsIndex24 = 24;
    public static final int barrierAllAttrsIndex25 = 25;
    public static final int barrierAllAttrsIndex26 = 26;
    public static final int barrierAllAttrsIndex27 = 27;
    public static final int barrierAllAttrsIndex28 = 28;
    public static final int barrierAllAttrsIndex29 = 29;
    public static final int barrierAllAttrsIndex30 = 30;
    /**
     * Positions 31 and 32 are likewise skipped before the run from 33 to 79 continues.
     */
    public static final int barrierAllAttrsIndex33 = 33;
    public static final int barrierAllAttrsIndex34 = 34;
    public static final int barrierAllAttrsIndex35 = 35;
    public static final int barrierAllAttrsIndex36 = 36;
    public static final int barrierAllAttrsIndex37 = 37;
    public static final int barrierAllAttrsIndex38 = 38;
    public static final int barrierAllAttrsIndex39 = 39;
    public static final int barrierAllAttrsIndex40 = 40;
    public static final int barrierAllAttrsIndex41 = 41;
    public static final int barrierAllAttrsIndex42 = 42;
    public static final int barrierAllAttrsIndex43 = 43;
    public static final int barrierAllAttrsIndex44 = 44;
    public static final int barrierAllAttrsIndex45 = 45;
    public static final int barrierAllAttrsIndex46 = 46;
    public static final int barrierAllAttrsIndex47 = 47;
    public static final int barrierAllAttrsIndex48 = 48;
    public static final int barrierAllAttrsIndex49 = 49;
    public static final int barrierAllAttrsIndex50 = 50;
    public static final int barrierAllAttrsIndex51 = 51;
    public static final int barrierAllAttrsIndex52 = 52;
    public static final int barrierAllAttrsIndex53 = 53;
    public static final int barrierAllAttrsIndex54 = 54;
    public static final int barrierAllAttrsIndex55 = 55;
    public static final int barrierAllAttrsIndex56 = 56;
    public static final int barrierAllAttrsIndex57 = 57;
    public static final int barrierAllAttrsIndex58 = 58;
    public static final int barrierAllAttrsIndex59 = 59;
    public static final int barrierAllAttrsIndex60 = 60;
    public static final int barrierAllAttrsIndex61 = 61;
    public static final int barrierAllAttrsIndex62 = 62;
    public static final int barrierAllAttrsIndex63 = 63;
    public static final int barrierAllAttrsIndex64 = 64;
    public static final int barrierAllAttrsIndex65 = 65;
    public static final int barrierAllAttrsIndex66 = 66;
    public static final int barrierAllAttrsIndex67 = 67;
    public static final int barrierAllAttrsIndex68 = 68;
    public static final int barrierAllAttrsIndex69 = 69;
    public static final int barrierAllAttrsIndex70 = 70;
    public static final int barrierAllAttrsIndex71 = 71;
    public static final int barrierAllAttrsIndex72 = 72;
    public static final int barrierAllAttrsIndex73 = 73;
    public static final int barrierAllAttrsIndex74 = 74;
    public static final int barrierAllAttrsIndex75 = 75;
    public static final int barrierAllAttrsIndex76 = 76;
    public static final int barrierAllAttrsIndex77 = 77;
    public static final int barrierAllAttrsIndex78 = 78;
    /**
     * 79 is the last position of the 80-entry barrierAllAttrs.
     */
    public static final int barrierAllAttrsIndex79 = 79;

    /**
     * One value, the same one that opens both barrierStyleableAttrs and barrierAllAttrs; a
     * TypedArray from it has only position 0.
     */
    public static final int[] barrierAndroidAttrs = {16842948};
}
