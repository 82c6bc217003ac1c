package com.eldevan.circle.locator.gps.tracker;

/**
 * A new location for a user's u_id, sent to the API's update call.
 */
public class GetLocation {
    /**
     * The field names are the JSON keys Gson sends.
     */
    private String u_id;
    private String lat;
    private String lng;

    public GetLocation(String u_id,String lat,String lng) {
        this.u_id = u_id;
        this.lat = lat;
        this.lng = lng;
    }
}
