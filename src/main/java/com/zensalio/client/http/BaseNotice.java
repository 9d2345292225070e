/*
 * Base type for notices: each one holds a display priority, which every subclass fixes in its
 * constructor, and a flag telling whether it is currently shown.
 */
package com.zensalio.client.http;

public class BaseNotice {
    protected int priority;
    protected boolean onDisplay = false;

    public int getPriority() {
        return priority;
    }

    public boolean isOnDisplay() {
        return onDisplay;
    }

    public void setOnDisplay(boolean onDisplay) {
        this.onDisplay = onDisplay;
    }
}
