/*
 * Holds one layout resource id in a static field, assigned at class initialization.
 */
package app.res.constants;

public abstract class LayoutConstants {
    public static int layoutId;

    static {
        LayoutConstants.layoutId = 2130968902;
    }
}
