/*
 * Holds one entry of the apps list. Gson fills the private fields by matching their names to the
 * JSON keys, so a renamed field stops being read.
 */
package com.alvoro.srirama.navami.photo.frames.newapps;

/**
 * One of the maker's other apps, as Gson reads it from the server's list.
 */
public class AppItem {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
