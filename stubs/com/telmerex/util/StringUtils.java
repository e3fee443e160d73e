package com.telmerex.util;

/**
 * Stand-in for the framework's string helpers.
 */
public final class StringUtils {

    private StringUtils() {}

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
