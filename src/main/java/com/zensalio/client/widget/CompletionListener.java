/*
 * Single-method callback invoked with no arguments when something completes.
 */
package com.zensalio.client.widget;

public interface CompletionListener {
    void onComplete();
}
