/*
 * Single-method callback that receives a new integer position.
 */
package com.zensalio.client.widget;

public interface PositionListener {
    void onPositionChanged(int position);
}
