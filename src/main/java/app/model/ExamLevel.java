/*
 * Immutable value holding a label and five integer icon identifiers for one exam level: a grid
 * icon, plus a normal and an alternate icon for each of two toggles. Everything is fixed in the
 * constructor, which takes the grid icon before the toggle icons.
 */
package app.model;

public class ExamLevel {
    private String label;
    private int firstToggleIcon;
    private int firstToggleAltIcon;
    private int secondToggleIcon;
    private int gridIcon;
    private int secondToggleAltIcon;

    public ExamLevel(String label, int gridIcon, int firstToggleIcon, int firstToggleAltIcon, int secondToggleIcon, int secondToggleAltIcon) {
        this.label = label;
        this.gridIcon = gridIcon;
        this.firstToggleIcon = firstToggleIcon;
        this.firstToggleAltIcon = firstToggleAltIcon;
        this.secondToggleIcon = secondToggleIcon;
        this.secondToggleAltIcon = secondToggleAltIcon;
    }

    public int getFirstToggleAltIcon() {return firstToggleAltIcon;}
    public int getFirstToggleIcon() {return firstToggleIcon;}
    public String getLabel() {return label;}
    public int getSecondToggleAltIcon() {return secondToggleAltIcon;}
    public int getSecondToggleIcon() {return secondToggleIcon;}
    public int getGridIcon() {return gridIcon;}
}
