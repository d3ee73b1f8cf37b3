/*
 * Lists the terminal languages with numeric codes and resolves a language from its code or name
 * through maps built when the enum loads.
 */
package com.solratra.android.enumeration;

import java.util.HashMap;
import java.util.Map;

 /***********************************************************************************
   Enum that describes the terminal menu languages.
 ***********************************************************************************/
public enum Language {
    /**
     * UNDEFINED (-1) and ALL_LANGUAGES (0) are real entries, so get(-1) and get(0) return them,
     * while get(8) returns null.
     */
    UNDEFINED("UNDEFINED", -1),
    ALL_LANGUAGES("ALL_LANGUAGES", 0),
    SPANISH("SPANISH", 1),
    CATALAN("CATALAN", 2),
    ENGLISH("ENGLISH", 3),
    FRENCH("FRENCH", 4),
    ARABIC("ARABIC", 5),
    MANDARIN("MANDARIN", 6),
    URDU("URDU", 7);

    private int code;
    private String description;

    //Map initialization
    private static final Map<Integer, Language> codeLookup = new HashMap<>();
    private static final Map<String, Language> descriptionLookup = new HashMap<>();
    static {
        // Codes -1 to 7 are distinct, so each map ends up with nine entries, one per constant.
        for(Language constant : Language.values()) {
            codeLookup.put(constant.getCode(), constant);
            descriptionLookup.put(constant.getDescription(), constant);
        }
    }

    private Language(String description, int code){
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

    public static Language get(int code) {
        return codeLookup.get(code);
    }

    public static Language get(String description) {
        return descriptionLookup.get(description);
    }

    public static boolean isSet(int code) {
        return codeLookup.containsKey(code);
    }

    /**
     * Name lookups are exact, so isSet("SPANISH") is true and isSet("Spanish") is false.
     */
    public static boolean isSet(String description) {
        return descriptionLookup.containsKey(description);
    }

    /**
     * compare must be non-null; this overloads rather than overrides equals(Object).
     */
    public boolean equals (Language compare)
    {
        return (this.code == compare.getCode() && this.description.equals(compare.getDescription()));
    }
}
