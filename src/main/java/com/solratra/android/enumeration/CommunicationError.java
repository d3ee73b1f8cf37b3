/*
 * Maps communication failures to numeric codes and names. Two lookup maps are built once when the
 * enum loads, so callers can turn a received code or name back into a constant.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
  Class to describe the communication errors in the application.
 ***********************************************************************************/
public enum CommunicationError {
    /**
     * Codes are sparse (103, 105, 106, 125), so a value between them, such as 104, has no
     * constant.
     */
    NO_COMM("NO_COMM", 103),            //No communications activated
    NO_SOCKET("NO_SOCKET", 105),        //No sockets available
    NO_RESPONSE("NO_RESPONSE", 106),    //Server isn't answering
    BUFFER_OVERFLOW("BUFFER_OVERFLOW", 125);    //A buffer has overflowed

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, CommunicationError> codeLookup = new HashMap<>();
    private static final Map<String, CommunicationError> descriptionLookup = new HashMap<>();
    static {
        // Runs once all constants exist. Unique codes give one entry per constant, while a
        // repeated code would keep only the later one.
        for(CommunicationError constant : CommunicationError.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private CommunicationError(String description, int code){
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

    /**
     * The int is boxed for the map lookup; an unknown code like 104 returns null rather than
     * throwing.
     */
    public static CommunicationError get(int code) {
        return codeLookup.get(code);
    }

    public static CommunicationError get(String description) {
        return descriptionLookup.get(description);
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Overloads equals(Object) instead of overriding it, so collections do not call it; compare
     * must be non-null or reading its code throws.
     */
    public boolean equals (CommunicationError compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
