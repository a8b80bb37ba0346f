package com.lantarel.mindmap.model;

import java.util.List;

/**
 * One mind map: a row of the mindmap table, and with its nodes in childrens the JSON that export,
 * upload and the online viewer carry.
 */
public class Tree {
    private int id;
    private String name;
    private String icon;
    private int surfaceColor;
    private String lineStyle;
    private Long updateTime;
    private int fontSize;
    private String fontName;
    private List<Children> childrens;

    public Tree(int id, String name, String icon, int surfaceColor) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.surfaceColor = surfaceColor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getSurfaceColor() {
        return surfaceColor;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public List<Children> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<Children> childrens) {
        this.childrens = childrens;
    }
}
