/*
 * Builds a TilesApi implementation with the inherited createService.
 */
package com.valnevio.tiles.api;

import com.valnevio.core.data.ApiClientBase;

public class TilesApiFactory extends ApiClientBase {

    public TilesApi createTilesApi() {
        return createService(TilesApi.class);
    }

}
