package com.solratra.infraestructure.utils;

public class SQL {
    public static String makeSafe(String original){

        String replace = replaceSingleQuotes(original);
        return replace;

    }

    public static String replaceSingleQuotes(String original){
        // Swaps every ' for ", keeping length; null input throws NullPointerException.
        return original.replace('\'','\"');
    }
}
