package com.cyrobex.track.model;

/**
 * One item of the live screen's top bar: an icon, its tint, a text in size sp and a help text.
 */
public class TopBarMenu {
    private String thumb;
    private String color;
    private String text;
    private float size;
    private String help;

    public String getThumb() {
        return thumb;
    }

    public String getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public String getHelp() {
        return help;
    }
}
