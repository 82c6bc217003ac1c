/*
 * Immutable record of one location post: a created value as a double, latitude and longitude as
 * strings, a location id and a user id, all set once in the constructor and only read through
 * getters.
 */
package com.eldevan.circle.locator.gps.tracker;

public class Post {
    private double created;
    private String lat;
    private String lng;
    private String location_id;
    private String u_id;

    public Post( double created,String lat,String lng,String location_id,String u_id) {
        this.created = created;
        this.lat = lat;
        this.lng = lng;
        this.location_id = location_id;
        this.u_id = u_id;
    }

    public double getCreated() {
        return created;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getU_id() {
        return u_id;
    }
}
