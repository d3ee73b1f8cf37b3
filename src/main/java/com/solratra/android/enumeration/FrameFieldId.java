package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Enum to describe the codes used as field id's in the frames sent between the server
   and the POS
 ***********************************************************************************/
public enum FrameFieldId {
    /**
     * Codes are sparse, not sequential; get(int) returns null for gaps such as 3, 4 or 9.
     */
    USER_NAME("USER_NAME", 1),                          //User name
    PASSWORD("PASSWORD", 2),                            //User password
    TERMINAL_NUMBER("TERMINAL_NUMBER", 5),              //Terminal number
    OPERATION_NUMBER("OPERATION_NUMBER", 6),            //Operation number
    DATE("DATE", 7),                                    //Date
    HOUR("HOUR", 8),                                    //Hour
    OPERATION_TYPE("OPERATION_TYPE", 11),               //Operation type (AVAILABLE_CREDIT_CMD...)
    PHONE_NUMBER("PHONE_NUMBER", 12),                   //Phone number
    PRODUCT("PRODUCT", 13),                             //Operation product
    AMOUNT("AMOUNT", 14),                               //Operation amount
    REFERENCE_OPERATION_NUMBER("REFERENCE_OPERATION_NUMBER", 17), //nº operation to be cancelled or checked
    REFERENCE_OPERATION_DATE("REFERENCE_OPERATION_DATE", 18),     //Date of the operation to be cancelled or checked
    RESULT_CODE("RESULT_CODE", 22),                     //Result code field
    RESULT_OK_KO("RESULT_OK_KO", 23),                   //Result Ok or Ko
    CARD_SENT("CARD_SENT", 26),                         //Card number sent
    CREDIT("CREDIT", 28),                               //Available credit
    TERMINAL_LANGUAGE("TERMINAL_LANGUAGE", 36),         //Terminal menu's language
    TICKET_LANGUAGE("TICKET_LANGUAGE", 37),             //Ticket language
    WORKER_TURN_NUMBER("WORKER_TURN_NUMBER", 38),       //Worker turn number
    TERMINAL_SERIAL_NUMBER("TERMINAL_SERIAL_NUMBER", 39), //Terminal serial number
    FINAL_AMOUNT("FINAL_AMOUNT", 45),                   //Final amount
    INFO_MESSAGE("INFO_MESSAGE", 47),                   //Information message
    TICKET("TICKET", 48),                               //Ticket
    RESULT_MESSAGE("RESULT_MESSAGE", 50),               //Server's answer message
    TICKET_REQUEST("TICKET_REQUEST", 51),
    LIST_TYPE("LIST_TYPE", 54),
    OPTIONAL_DATA("OPTIONAL_DATA", 60),
    TERMINAL_TYPE("TERMINAL_TYPE", 63),
    VERSIONS_DATA("VERSIONS_DATA", 64),
    UPDATES_DATA("UPDATES_DATA", 70),
    CARD_RECEIVED("CARD_RECEIVED", 76),
    QUESTION_OPERATION("QUESTION_OPERATION", 82),
    CARD_UID("CARD_UID", 85),
    /**
     * Codes must stay unique across the list, because the lookup map keeps only the last constant
     * per code.
     */
    COMM_ERRORS("COMM_ERRORS", 87);                     //Communication errors list

    //Map initialization
    private static final Map<Integer, FrameFieldId> codeLookup = new HashMap<>();
    private static final Map<String, FrameFieldId> descriptionLookup = new HashMap<>();
    static {
        // Runs during class initialization after every constant is built, so getCode() already
        // sees the values set in the constructor.
        for(FrameFieldId constant : FrameFieldId.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    /**
     * Description first, code second. The fields below are assigned here even though they are
     * declared later, which Java allows.
     */
    private FrameFieldId(String description, int code){
        this.code = code;
        this.description = description;
    }

    private int code;
    private String description;

    public String getDescription()
    {
        return this.description;
    }

    public int getCode()
    {
        return this.code;
    }

    /**
     * Unknown field ids yield null; callers must check the result, or call isSet first.
     */
    public static FrameFieldId get(int code) {
        return codeLookup.get(code);
    }

    public static FrameFieldId get(String description) {
        return descriptionLookup.get(description);
    }

    /**
     * True only for the listed codes.
     */
    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Overload, not an override of Object.equals; a null compare throws NullPointerException.
     */
    public boolean equals (FrameFieldId compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
