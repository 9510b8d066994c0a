package com.valnevio.tiles.api;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.tiles.model.TilesResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TilesApi {
    
    /**
     * Path is relative to the client's base URL. The return type has the LiveData<ApiResponse<T>>
     * shape that LiveDataCallAdapterFactory accepts.
     */
    @GET("featuredAdTiles/v1")
    LiveData<ApiResponse<TilesResponse>> getFeaturedTiles(@Query("apiKey") String apiKey,
                                                       @Query("affiliateId") String affiliateId,
                                                       @Query("subAffiliateId") String subAffiliateId,
                                                       @Query("limit") int limit);

}
