/*
 * Holds one view resource id in a static field, assigned at class initialization.
 */
package app.res.viewids;

public abstract class ViewConstants {
    public static int viewId;

    static {
        ViewConstants.viewId = 2131362385;
    }
}
