package com.pgyersdk.strings;

/**
 * Looks up the widgets' texts by number. The texts themselves are kept from the reader, so this
 * gives the number as its text.
 */
public class StringLookup {

    /**
     * Any id gives its decimal digits, so 1076 gives "1076". The result is never null.
     */
    public static String get(int id) {
        return String.valueOf(id);
    }
}
