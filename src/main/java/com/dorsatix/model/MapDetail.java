/*
 * Plain holder of one map's metadata (thumbnail, name, description, attribution, bounds, format,
 * zoom range and size), with one getter and one setter per field and no checks between fields. The
 * setters do not compare min zoom with max zoom or validate any value. They store the reference
 * they are given, so a Bitmap or Bounds passed in stays shared with the caller.
 */
package com.dorsatix.model;

import android.graphics.Bitmap;

import com.dorsatix.util.Bounds;

/**
 * Metadata of one map as shown by MapDetailsFragment. Zoom levels stay -1 until set, which the
 * details panel shows as empty.
 */
public class MapDetail {

    private Bitmap thumbnail;

    private String name;

    private String description;

    private String attribution;

    /**
     * Null until set. A map without known bounds keeps this null.
     */
    private Bounds bounds;

    private String format;

    /**
     * There is no range check, so any int is stored as given. Setting -1 again returns the field
     * to the unset state.
     */
    private int minZoom = -1;

    private int maxZoom = -1;

    /**
     * Held as text: nothing here parses it or adds a unit, so callers set it already formatted.
     */
    private String size;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
