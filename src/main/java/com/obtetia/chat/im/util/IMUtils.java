/*
 * isEmpty is true for null or a zero-length string; whitespace counts as content.
 */
package com.obtetia.chat.im.util;

public class IMUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
