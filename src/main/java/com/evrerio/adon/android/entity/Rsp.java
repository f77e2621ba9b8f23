/*
 * Base for responses, holding an integer status and a timestamp; Ad extends it.
 */
package com.evrerio.adon.android.entity;

public class Rsp {
    private int status;
    private int timestamp;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The timestamp is an int, read and written under the shorter name ts.
     */
    public int getTs() {
        return timestamp;
    }

    public void setTs(int ts) {
        this.timestamp = ts;
    }
}
