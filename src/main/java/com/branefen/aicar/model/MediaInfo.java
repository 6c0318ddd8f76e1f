/*
 * Mutable record of a media entry's path, name, URL, label and selection.
 */
package com.branefen.aicar.model;

public class MediaInfo {
    public String path;
    public String name;
    public String url;
    public boolean selected;
    public String label;
}
