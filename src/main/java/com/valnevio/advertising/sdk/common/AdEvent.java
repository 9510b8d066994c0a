/*
 * Lifecycle events that BannerAdapter reports to an AdListener with a Bundle.
 */
package com.valnevio.advertising.sdk.common;

public enum AdEvent {

    AD_STARTED_LOADING,
    AD_FAILED,
    AD_LOADED,
    AD_CLOSED,
    AD_CLICKED
}
