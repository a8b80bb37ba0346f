/*
 * Mutable holder for a font size and the border and line sizes used for drawing. The fields are
 * package-private, so code in the same package can read or set them without the accessors, and any
 * size not passed to a constructor stays 0.
 */
package com.lantarel.mindmap.model;

public class ResourceSetting {
    int fontSize;
    float borderSize;
    float lineSize;

    public ResourceSetting() {
    }

    /**
     * lineSize keeps its default 0.0f with this constructor.
     */
    public ResourceSetting(int fontSize, float borderSize) {
        this.fontSize = fontSize;
        this.borderSize = borderSize;
    }

    public ResourceSetting(int fontSize, float borderSize, float lineSize) {
        this.fontSize = fontSize;
        this.borderSize = borderSize;
        this.lineSize = lineSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public float getLineSize() {
        return lineSize;
    }

    public void setLineSize(float lineSize) {
        this.lineSize = lineSize;
    }
}
