/*
 * Rewrites every single quote in a string as a double quote.
 */
package com.solratra.infraestructure.utils;

public class SQL {
    public static String makeSafe(String original){

        return replaceSingleQuotes(original);

    }

    public static String replaceSingleQuotes(String original){
        // Null input throws NullPointerException.
        return original.replace('\'','\"');
    }
}
