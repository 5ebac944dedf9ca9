/*
 * A plain holder whose public fields are set by the constructor and read or changed directly.
 */
package com.talmelor.antivirus.main.struct;

/**
 * One drawer row: an icon resource, its label and the menu entry it opens.
 */
public class MenuItem {
    public int icon;
    public String text;
    public MenuListType type;

    public MenuItem(int icon, String text, MenuListType type) {
        this.icon = icon;
        this.text = text;
        this.type = type;
    }
}
