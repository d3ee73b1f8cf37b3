/*
 * Classifies tickets by kind and converts between the kind, its numeric code and its name through
 * two maps filled when the enum loads.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   We use this Enum to identify what type of ticket are we working with
 ***********************************************************************************/
public enum TicketType {
    RECHARGE("RECHARGE", 1),
    CANCELATION("CANCELATION", 2),
    CHECK("CHECK", 3),
    LIST("LIST", 4),
    OTHERS("OTHERS", 5),
    /**
     * NOT_SET is declared last but keeps code -1, which is the key the get fallbacks look up.
     */
    NOT_SET("NOT_SET", -1);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, TicketType> codeLookup = new HashMap<>();
    private static final Map<String, TicketType> descriptionLookup = new HashMap<>();
    static {
        // The codes -1 to 5 are all distinct, so each of the six constants has one entry per map.
        for(TicketType constant : TicketType.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private TicketType(String description, int code){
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
     * A code missing from the map, such as 6, returns null through the try branch; NOT_SET comes
     * back only if the lookup throws.
     */
    public static TicketType get(int code) {
        TicketType mTicketType;
        try
        {
            mTicketType = codeLookup.get(code);
        }
        catch (Exception e)
        {
            mTicketType = codeLookup.get(-1);
        }
        return mTicketType;
    }

    /**
     * Works the same way by name: an unknown name gives null, and only a thrown exception yields
     * NOT_SET.
     */
    public static TicketType get(String description) {
        TicketType mTicketType;
        try
        {
            mTicketType = descriptionLookup.get(description);
        }
        catch (Exception e)
        {
            mTicketType = descriptionLookup.get("NOT_SET");
        }
        return mTicketType;
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * compare must be non-null; because this is an overload, collections do not use it.
     */
    public boolean equals (TicketType compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
