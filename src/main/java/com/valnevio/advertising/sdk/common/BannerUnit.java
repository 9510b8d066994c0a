/*
 * One entry of a network's banner unit lists: name, placement and unit id.
 */
package com.valnevio.advertising.sdk.common;

public class BannerUnit {

    String name;
    String placement;
    String unitId;

    public String getUnitId() {
        return unitId;
    }
}
