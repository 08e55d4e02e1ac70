/*
 * Plain holder for one side-menu entry, whose icon, caption and text color SideMenuArrayAdapter
 * writes into a row.
 */
package de.synevia.z15connect.menu;

public class SideMenuItem {
    public int drawableId; // R.drawable.###
    public String caption;
    public int textColor;
    public SideMenuItem(int drawableId, String caption, int textColor) {
        this.drawableId = drawableId;
        this.caption = caption;
        this.textColor = textColor;
    }
}
