/*
 * Immutable holder of a user id, a location id and a created value; its constructor takes them in
 * that order, unlike Post, whose constructor starts with created.
 */
package com.eldevan.circle.locator.gps.tracker;

public class PutData {
    private double created;
    private String location_id;
    private String u_id;

    public PutData(String u_id,String location_id,double created) {
        this.created = created;
        this.location_id = location_id;
        this.u_id = u_id;
    }

    public double getCreated() {
        return created;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getU_id() {
        return u_id;
    }
}
