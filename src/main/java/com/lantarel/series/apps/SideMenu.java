package com.lantarel.series.apps;

/**
 * A row of the settings side menu: its title, icon and tag.
 */
public class SideMenu {
    private String name;
    private int icon;
    private String tag;

    public SideMenu(String name, int icon, String tag) {
        this.name = name;
        this.icon = icon;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
