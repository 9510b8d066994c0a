/*
 * Pairs a network name, matched against configured network names, with the BannerAdapter class
 * registered for it.
 */
package com.valnevio.advertising.sdk.common;

public class NetworkAdapterEntry {

    String name;
    Class<? extends BannerAdapter> adapterClass;

    public NetworkAdapterEntry(String name, Class<? extends BannerAdapter> adapterClass) {
        this.name = name;
        this.adapterClass = adapterClass;
    }
}
