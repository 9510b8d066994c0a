/*
 * Gson model of a status code and description, read-only once parsed; TilesRepository counts the
 * code "0" as success.
 */
package com.valnevio.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    
    @SerializedName("statusCode")
    private String statusCode;
    @SerializedName("statusDescription")
    private String statusDescription;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

}
