package com.eldevan.circle.locator.gps.tracker;

/**
 * One stored location, coordinates kept as strings.
 */
public class LocationDatum {
    /**
     * These are the strings as the API sends them. They are not parsed here.
     */
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
