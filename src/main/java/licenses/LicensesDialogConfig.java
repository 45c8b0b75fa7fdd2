/*
 * Holds the DialogTheme choice that LicensesDialog maps to a dark or light alert style.
 */
package licenses;

public class LicensesDialogConfig {

    public enum DialogTheme { DARK, LIGHT }
}
