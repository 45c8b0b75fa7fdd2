/*
 * Rounds a double to an int through Kotlin's roundToInt, which rejects NaN.
 */
package app.util;

public abstract class MathHelper extends BaseHelper {

    public static int roundToInt(double value) {
        return kotlin.math.MathKt.roundToInt(value);
    }
}
