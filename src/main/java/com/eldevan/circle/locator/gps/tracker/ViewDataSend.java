/*
 * Immutable holder of a user id plus two integers, offset and limit, fixed in the constructor and
 * exposed only through getters.
 */
package com.eldevan.circle.locator.gps.tracker;

public class ViewDataSend {
    private String u_id;
    private int offset;
    private int limit;

    public ViewDataSend(String u_id,int offset,int limit) {
        this.u_id = u_id;
        this.offset = offset;
        this.limit = limit;
    }

    public String getU_id() {
        return u_id;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

}
