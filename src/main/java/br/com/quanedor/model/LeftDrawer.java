/*
 * Holds one side menu entry's name, two icon ints and a selected flag, all set only through the
 * constructor.
 */
package br.com.quanedor.model;

/**
 * An entry of the side menu: its name, its icons and whether it is the selected one.
 */
public class LeftDrawer {

    private String name;
    /**
     * icon and iconSelected are two separate ints, stored exactly as passed in.
     */
    private int icon;
    private int iconSelected;
    /**
     * There is no setter, so the flag keeps its constructor value for the object's whole life.
     */
    private boolean isSelected;

    public LeftDrawer(String name, int icon, int iconSelected, boolean isSelected) {
        this.name = name;
        this.icon = icon;
        this.iconSelected = iconSelected;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public boolean getIsSelected() {
        return isSelected;
    }
}
