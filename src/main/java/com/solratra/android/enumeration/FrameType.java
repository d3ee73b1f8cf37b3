/*
 * Tags each frame as a request, an answer or an acknowledgement, and rebuilds that tag from a
 * numeric code or name through two maps built at class load.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Class to describe the different frame types. This is used to identify the nature of
   each frame (REQUEST, ANSWER, ACK)
 ***********************************************************************************/
public enum FrameType {
    UNDEFINED("UNDEFINED", 0),   //Non initialized
    REQUEST("REQUEST", 1),       //Requests
    ANSWER("ANSWER", 2),         //Answers to a before sent REQUEST
    ACK("ACK", 3);               //Acknowledgements

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, FrameType> codeLookup = new HashMap<>();
    private static final Map<String, FrameType> descriptionLookup = new HashMap<>();
    static {
        // Each constant is stored under both its code and its name, so get(3) and get("ACK") yield
        // the same ACK.
        for(FrameType constant : FrameType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private FrameType(String description, int code){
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
     * Returns null for a code outside 0 to 3, so check isSet first when the value is read from a
     * frame.
     */
    public static FrameType get(int code) {
        return codeLookup.get(code);
    }

    /**
     * HashMap accepts a null key, so a null description simply returns null.
     */
    public static FrameType get(String description) {
        return descriptionLookup.get(description);
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Compares code and name. compare must be non-null, and because this is an overload,
     * collections do not use it.
     */
    public boolean equals (FrameType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
