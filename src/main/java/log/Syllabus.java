/*
 * Turns a label into a non-null string, mapping null to empty.
 */
package log;

public class Syllabus {

    public static String parse(String label) {
        return label == null ? "" : label;
    }
}
