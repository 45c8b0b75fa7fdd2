/*
 * Builder-style dialog that gathers license texts by reflection. Given the fields of a resource
 * class, show reads each field whose name starts with license_ as a string resource id. It joins
 * those strings with blank lines and shows them in an AlertDialog titled with the project name, in
 * a dark or light style. The setters return this so they chain before show.
 */
package licenses;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.reflect.Field;

public class LicensesDialog {
    private LicensesDialogConfig.DialogTheme theme;
    private Field[] fields;
    private String projectName;

    public LicensesDialog setTheme(LicensesDialogConfig.DialogTheme theme) {
        this.theme = theme;
        return this;
    }

    public LicensesDialog setLicenseFields(Field[] fields) {
        this.fields = fields;
        return this;
    }

    public LicensesDialog setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    // Shows the text of every license_* string resource among the fields
    public void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        try {
            for (Field field : fields) {
                // getInt(null) reads a static int field, so fields must be set before show or the
                // loop throws NullPointerException.
                if (field.getName().startsWith("license_"))
                    text.append(activity.getString(field.getInt(null))).append("\n\n");
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Any theme other than DARK, including null, gets the light alert style.
        int style = theme == LicensesDialogConfig.DialogTheme.DARK
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        new AlertDialog.Builder(activity, style)
                .setTitle(projectName)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
