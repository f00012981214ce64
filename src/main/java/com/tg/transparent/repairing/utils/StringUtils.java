/*
 * Builds a URL-safe string one code point at a time.
 */
package com.tg.transparent.repairing.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * Percent-encodes, as UTF-8, every character that may not stand in a URL (non-ASCII, spaces,
     * controls). ASCII such as '&', '=' and '%' is kept, so a whole query string can be passed.
     */
    public static String getURLEncoderString(String str) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point, not by char, so a surrogate pair such as an emoji is encoded as one
        // character with its four UTF-8 bytes.
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (cp > 0x20 && cp < 0x7f) {
                sb.append(ch);
            } else {
                try {
                    // URLEncoder writes a space as "+", which is replaced with "%20"; "a b"
                    // becomes "a%20b" and "é" becomes "%C3%A9". A literal "+" in the input falls
                    // in the kept range and stays as it is.
                    sb.append(URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            i += ch.length();
        }
        return sb.toString();
    }
}
