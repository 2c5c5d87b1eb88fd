package it.alo.mrmobile.slide.model;

/**
 * A row of the navigation drawer: title, icon name (a static one or a resource file) and colour.
 */
public class NavDrawerItem {
    private String title;
    private String icon;
    private String color;

    public NavDrawerItem(String title, String icon, String color) {
        this.title = title;
        this.icon = icon;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }
}
