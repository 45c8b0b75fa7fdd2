/*
 * Exposes R.integer.gradeColumns under the same name.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class IntegerIds {
    public static final int gradeColumns = R.integer.gradeColumns;
}
