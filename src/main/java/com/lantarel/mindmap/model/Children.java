package com.lantarel.mindmap.model;

/**
 * One node of a mind map in its JSON form; parent is the id of the parent node, -1 at the root.
 */
public class Children {
    private int id;
    private int parent;
    private String text;
    private String notes;
    private float x;
    private float y;
    private int shape;
    private int border;
    private int background;
    private String icon;
    private int showIcon;

    public Children(int id, int parent, String text, String notes, float x, float y, int shape,
                    int border, int background, String icon, int showIcon) {
        this.id = id;
        this.parent = parent;
        this.text = text;
        this.notes = notes;
        this.x = x;
        this.y = y;
        this.shape = shape;
        this.border = border;
        this.background = background;
        this.icon = icon;
        this.showIcon = showIcon;
    }

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getText() {
        return text;
    }

    public String getNotes() {
        return notes;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getShape() {
        return shape;
    }

    public int getBorder() {
        return border;
    }

    public int getBackground() {
        return background;
    }

    public String getIcon() {
        return icon;
    }

    public int getShowIcon() {
        return showIcon;
    }
}
