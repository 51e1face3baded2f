/*
 * Rewrites URLEncoder output so that blanks survive in a URL path.
 */
package com.zendavel.qdk.util;

public class StringTranslator {
    /**
     * URLEncoder writes a blank as "+", which a URL path or the NAS reads as a plus sign. This
     * turns each "+" into "%20". A literal plus was already encoded as "%2B" and is kept.
     */
    public static String replaceBlank(String encoded) {
        if (encoded == null) {
            return null;
        }
        // For example "a+b%2B" becomes "a%20b%2B"; a null input is returned as null.
        return encoded.replace("+", "%20");
    }
}
