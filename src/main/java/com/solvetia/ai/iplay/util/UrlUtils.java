/*
 * Treats null, empty and whitespace-only strings as an empty URL.
 */
package com.solvetia.ai.iplay.util;

public class UrlUtils {

    public static boolean isEmpty(String url) {
        return url == null || url.trim().length() == 0;
    }
}
