/*
 * Mutable record of a file's name, path and a long last-modified value, each stored and returned
 * unchanged by its getter and setter.
 */
package com.tg.transparent.repairing.entity;

public class FileInfo {
    private String name;
    private String path;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
