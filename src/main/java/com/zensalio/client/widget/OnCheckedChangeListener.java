/*
 * Reports SlipButton's new checked state after a touch changes it.
 */
package com.zensalio.client.widget;

public interface OnCheckedChangeListener {
    void onCheckedChanged(boolean isChecked);
}
