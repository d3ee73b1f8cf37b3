package com.solratra.infraestructure.utils;

public class SQL {
    public static String makeSafe(String original){

        String replace = replaceStingleQuotes(original);
        return replace;

    }

    public static String replaceStingleQuotes(String original){
        // Swaps every ' for ", keeping length; null input throws NullPointerException.
        return original.replace('\'','\"');
    }
}
