package com.bribenor.moneyreader.moneyreader.common;

/**
 * Prefix matching for the section index of the currency lists.
 */
public class StringMatcher {

    /**
     * True when value begins with keyword, letters compared without regard to case.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
