/*
 * Read-only pair of a progress label and a time value.
 */
package com.zensalio.client.model;

public class OrderProgress {
    private String label;
    private long time;

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }
}
