/*
 * True for null as well as for a string of length zero.
 */
package util;

/**
 * String checks.
 */
public class StringHelper {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
