package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Class to describe the available actions for an option in the TPV menus.
 ***********************************************************************************/
public enum Action {
    CONNECT_AND_SEND_FRAME("CONNECT_AND_SEND_FRAME", 10),        // Start an operation
    TRANSPORT_TICKETS("TRANSPORT_TICKETS", 11),                  // Send stored operations to the server
    OPEN_CLOSE_TURN("OPEN_CLOSE_TURN", 20),                      // Open or Close the current turn
    CHECK_CREDIT("CHECK_CREDIT", 21),                            // Ask for the available credit
    DISPLAY_LOG("DISPLAY_LOG", 22),                              // Shows the terminal movement list
    RECEIVED_MESSAGES("RECEIVED_MESSAGES", 23),                  // Shows the messages received from the server
    ASK_SERVER_DAY_TURN_REPORTS("ASK_SERVER_DAY_TURN_REPORTS", 24),     // Asks the server for day and turn reports
    RESTART_POS("RESTART_POS", 29),                              // Restarts the POS
    UPDATE_FILES("UPDATE_FILES", 30),                            // Requests a file update
    UPDATE_CONFIG_FILE("UPDATE_CONFIG_FILE", 31),                // Updates the configuration file
    TPV_FONT_SIZE("TPV_FONT_SIZE", 50),                          // Sets the font size
    SET_POS_LANGUAGE("SET_POS_LANGUAGE", 51),                    // Sets the terminals language
    MANUAL_COMM_SELECT("MANUAL_COMM_SELECT", 52),                // Set a communications type
    TEST_TERMINAL("TEST_TERMINAL", 53),                          // Tests the terminal
    NOT_SET("NOT_SET", -1);                                      // Default value

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, Action> codeLookup = new HashMap<>();
    private static final Map<String, Action> descriptionLookup = new HashMap<>();
    static {
        // Runs once at class initialization, after all constants exist. Codes and descriptions
        // must stay unique, because a duplicate would overwrite the earlier map entry.
        for(Action constant : Action.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    /**
     * Arguments come description first, code second, the reverse of the field order.
     */
    private Action(String description, int code){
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
     * An unknown code returns null, not NOT_SET; NOT_SET is only looked up from the catch.
     */
    public static Action get(int code) {
        Action mAction;
        try
        {
            mAction = codeLookup.get(code);
        }
        catch (Exception e)
        {
            mAction = codeLookup.get(-1);
        }
        return mAction;
    }

    /**
     * The same rule holds for descriptions: an unrecognized or null description yields null.
     */
    public static Action get(String description) {
        Action mAction;
        try
        {
            mAction = descriptionLookup.get(description);
        }
        catch (Exception e)
        {
            mAction = descriptionLookup.get("NOT_SET");
        }
        return mAction;
    }

    /**
     * True for -1 too, because NOT_SET is registered under that code.
     */
    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * Overloads rather than overrides Object.equals; compare must not be null.
     */
    public boolean equals (Action compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
