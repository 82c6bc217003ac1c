package com.eldevan.circle.locator.gps.tracker;

import java.util.List;

/**
 * The API's answer to a read: one user's locations, newest first.
 */
public class Example {
    /**
     * This is null when the answer has no location_data key.
     */
    private List<LocationDatum> location_data;

    public List<LocationDatum> getLocationData() {
        return location_data;
    }
}
