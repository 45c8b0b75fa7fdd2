/*
 * Holds one string resource id in a static field, assigned at class initialization.
 */
package app.res.constants;

public abstract class StringConstants {
    public static int stringId;

    static {
        StringConstants.stringId = 2131952797;
    }
}
