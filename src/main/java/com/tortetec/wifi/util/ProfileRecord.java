/*
 * Plain data holder for one profile item, with a raw options map, text fields, string lists and a
 * list of FileEntry objects, all set and read through accessors that do no checking.
 */
package com.tortetec.wifi.util;

import java.util.ArrayList;
import java.util.Map;

public class ProfileRecord {

    /**
     * Raw Map, so callers must cast its keys and values themselves.
     */
    private Map options;
    private String name, summary, title;
    private String id;
    private String path;
    private String url;
    private ArrayList<String> tags;
    private ArrayList<String> categories;
    private ArrayList<FileEntry> entries;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public Map getOptions() {
        return this.options;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * record; the other list setters do the same.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setEntries(ArrayList<FileEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<FileEntry> getEntries() {
        return this.entries;
    }

}
