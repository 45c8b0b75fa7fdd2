/*
 * Exposes MathHelper.roundToInt publicly as round for double values.
 */
package app.util;

public abstract class NumberUtils extends MathHelper {

    public static int round(double value) {
        return MathHelper.roundToInt(value);
    }
}
