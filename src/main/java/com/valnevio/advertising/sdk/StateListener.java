/*
 * Single-method callback through which the SDK reports a boolean status.
 */
package com.valnevio.advertising.sdk;

public interface StateListener {
    void onStateChanged(boolean status);
}
