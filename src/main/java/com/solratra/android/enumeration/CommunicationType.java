/*
 * Names the terminal's communication media and resolves them from a numeric code or a name through
 * two maps filled when the enum loads.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Enum that describes the communication media supported by the terminal
 ***********************************************************************************/
public enum CommunicationType {
    /**
     * INVALID uses -1, so get(-1) returns INVALID, whereas a code with no constant, such as 5,
     * returns null.
     */
    INVALID("INVALID", -1),
    RTB("RTB", 0),
    GPRS("GPRS", 1),
    ETHERNET("ETHERNET", 2);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, CommunicationType> codeLookup = new HashMap<>();
    private static final Map<String, CommunicationType> descriptionLookup = new HashMap<>();
    static {
        // Filled after the constants exist, because enum constants are created before later static
        // fields; the constructor therefore cannot reach these maps.
        for(CommunicationType constant : CommunicationType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private CommunicationType(String description, int code){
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

    public static CommunicationType get(int code) {
        return codeLookup.get(code);
    }

    /**
     * Matching is exact and case-sensitive: get("GPRS") returns GPRS, while get("gprs") returns
     * null.
     */
    public static CommunicationType get(String description) {
        return descriptionLookup.get(description);
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * compare must not be null; since codes are unique, this is true only for the same constant.
     */
    public boolean equals (CommunicationType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
