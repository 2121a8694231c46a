/*
 * Lists the two auth categories, each with a numeric type and a text label, and looks up a
 * constant by its type given as an int or a string.
 */
package com.selrovel.opensdk.auth;

public enum LWAuthCategory {
    AUTH_SELROVEL(1, "selrovel"),
    AUTH_TAOBAO(0, "taobao");

    private int type;
    private String desc;

    LWAuthCategory(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int type() {
        return type;
    }

    public String typeString() {
        return String.valueOf(type);
    }

    public String desc() {
        return desc;
    }

    /**
     * Scans values() in order. from(1) gives AUTH_SELROVEL, and an unknown type such as 2 gives
     * null.
     */
    public static LWAuthCategory from(int type) {
        for (LWAuthCategory category : LWAuthCategory.values()) {
            if (category.type() == type) {
                return category;
            }
        }
        return null;
    }

    // Matches against the numeric type string, not the description
    public static LWAuthCategory from(String desc) {
        // from("1") gives AUTH_SELROVEL, while from("selrovel") gives null.
        for (LWAuthCategory category : LWAuthCategory.values()) {
            if (category.typeString().equals(desc)) {
                return category;
            }
        }
        return null;
    }
}
