/*
 * Plain data holder for a news message: an id, a device id, the text content and an unread flag
 * that starts at 1, each reached by a getter and setter with no checks.
 */
package com.lantarel.mindmap.model;

public class News {
    private int id;

    /**
     * Nếu unreaded = 1 là tin chưa đọc
     */
    private int unreaded = 1;
    private String device_id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnreaded() {
        return unreaded;
    }

    public void setUnreaded(int unreaded) {
        this.unreaded = unreaded;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
