/*
 * Identifies the kind of input a form collects and converts between that kind and its numeric code
 * or name via two static lookup maps.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Class to describe the TPV's form types. This is used to identify what kind of form
   we are building.
 ***********************************************************************************/
public enum FormType {
    /**
     * UNDEFINED takes code 0, so get(0) reads back as UNDEFINED.
     */
    UNDEFINED("UNDEFINED", 0),
    NUMERIC("NUMERIC", 1),
    ALPHANUMERIC("ALPHANUMERIC", 2),
    DATE("DATE", 3),
    CONFIRM("CONFIRM", 4),
    MAGNETIC_CARD("MAGNETIC_CARD", 5),
    NUMERIC_WITH_DECIMALS("NUMERIC_WITH_DECIMALS", 6);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, FormType> codeLookup = new HashMap<>();
    private static final Map<String, FormType> descriptionLookup = new HashMap<>();
    static {
        // values() returns the constants in declaration order, so the maps hold codes 0 through 6,
        // one entry each.
        for(FormType constant : FormType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private FormType(String description, int code){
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

    public static FormType get(int code) {
        return codeLookup.get(code);
    }

    public static FormType get(String description) {
        return descriptionLookup.get(description);
    }

    /**
     * Lets a caller check a code before calling get, which returns null for values outside 0 to 6,
     * such as 7.
     */
    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Overloads rather than overrides equals(Object); a null compare throws when its code is read.
     */
    public boolean equals (FormType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
