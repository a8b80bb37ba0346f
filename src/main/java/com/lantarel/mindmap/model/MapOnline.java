package com.lantarel.mindmap.model;

/**
 * One published map in the online list; path holds the map's JSON (an array of Tree).
 */
public class MapOnline {
    private int id;
    private String name;
    private String path;
    private String device_id;
    private int view;
    private String create_date;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getView() {
        return view;
    }

    public String getCreate_date() {
        return create_date;
    }
}
