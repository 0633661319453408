/*
 * Linear search for an equal string, returning false when the array is empty.
 */
package com.lorvavex.ezlinkreader.util;

public class ArrayUtils {
    public static boolean contains(String[] array, String value) {

        for (String item : array) {
            if (item.equals(value))
                return true;
        }

        return false;
    }
}
