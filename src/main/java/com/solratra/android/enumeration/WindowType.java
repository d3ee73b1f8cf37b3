/*
 * Identifies the basic TPV window kinds and maps each to and from a numeric code and a name using
 * two static lookup maps.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Describes the available window types in the TPV menus. Basic windows are Submenu,
   Form, Action and Message.
 ***********************************************************************************/
public enum WindowType {
    /**
     * Codes run from 1 to 4, so get(0) or get(5) returns null.
     */
    SUBMENU("SUBMENU", 1),
    FORM("NUMERIC", 2),
    ACTION("ACTION", 3),
    MESSAGE("MESSAGE", 4);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, WindowType> codeLookup = new HashMap<>();
    private static final Map<String, WindowType> descriptionLookup = new HashMap<>();
    static {
        // Filled after the constants exist; each constant is stored under its code and under its
        // description string.
        for(WindowType constant : WindowType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private WindowType(String description, int code){
        this.code = code;
        this.description = description;
    }

    public String getDescription()
    {
        return this.description;
    }

    public int getCode()
    {
        return this.code;
    }

    public static WindowType get(int code) {
        return codeLookup.get(code);
    }

    public static WindowType get(String description) {
        return descriptionLookup.get(description);
    }

    /**
     * Lets a caller validate a code before get, since get does not fall back to a default
     * constant.
     */
    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Both code and description must match; compare must be non-null.
     */
    public boolean equals (WindowType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
