/*
 * Pairs a network name with a MainThreadComponent subclass; AdvertisingConfiguration lists these
 * in its bannerProviders table.
 */
package com.valnevio.advertising.sdk.common;

class ProviderEntry {

    String name;
    Class<? extends MainThreadComponent> providerClass;

    ProviderEntry(String name, Class<? extends MainThreadComponent> providerClass) {
        this.name = name;
        this.providerClass = providerClass;
    }
}
