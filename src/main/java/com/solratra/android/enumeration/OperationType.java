/*
 * Assigns each operation kind a numeric code and name, and resolves either back to its constant
 * through two maps built at class load.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /******************************************
   Class to describe the different operation types.
 ******************************************/
public enum OperationType {
    /**
     * ERROR carries -1, so get(-1) returns it, but a code with no entry, such as 40, returns null
     * rather than ERROR.
     */
    ERROR("ERROR", -1),
    /**
     * Codes group by tens: 10 for recharge, the 20s for cancels, the 30s for checks and the 90s
     * for commands.
     */
    RECHARGE("RECHARGE", 10),
    CANCEL("CANCEL", 20),
    AUTO_CANCEL("AUTO_CANCEL", 21),
    CHECK("CHECK", 30),
    AUTO_CHECK("AUTO_CHECK", 31),
    OPEN_TURN_CMD("OPEN_TURN_CMD", 90),
    CLOSE_TURN_CMD("CLOSE_TURN_CMD", 91),
    AVAILABLE_CREDIT_CMD("AVAILABLE_CREDIT_CMD", 92),
    REQUEST_FILE_UPDATE_CMD("REQUEST_FILE_UPDATE_CMD", 98),
    REQUEST_NEWS_CMD("REQUEST_NEWS_CMD", 99);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, OperationType> codeLookup = new HashMap<>();
    private static final Map<String, OperationType> descriptionLookup = new HashMap<>();
    static {
        // Runs once all eleven constants exist; with distinct codes, each map gets eleven entries.
        for(OperationType constant : OperationType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private OperationType(String description, int code){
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

    public static OperationType get(int code) {
        return codeLookup.get(code);
    }

    /**
     * Lookup is exact, so get("CHECK") returns CHECK and never AUTO_CHECK.
     */
    public static OperationType get(String description) {
        return descriptionLookup.get(description);
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * A null compare throws; this overloads equals(Object), so collections do not call it.
     */
    public boolean equals (OperationType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
