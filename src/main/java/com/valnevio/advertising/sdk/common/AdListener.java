/*
 * Receives ad events with a Bundle of details; BannerAdapter calls it on the main thread.
 */
package com.valnevio.advertising.sdk.common;

import android.os.Bundle;

public interface AdListener {

    void onAdEvent(AdEvent adEvent, Bundle bundle);
}
