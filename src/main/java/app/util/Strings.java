/*
 * Null-tolerant string checks: two nulls count as equal, and contains is false when either
 * argument is null.
 */
package app.util;

public class Strings {

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }
}
