/*
 * Gson target for an apps reply: the JSON "apps" array becomes a list of AppInfo objects.
 */
package com.valnevio.recommendations.model;

import com.valnevio.recommendations.database.model.AppInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for apps returned from backend.
 */
public class AppsResponse {

    /**
     * Without an "apps" key the empty initial list remains, so getApps returns an empty list
     * rather than null.
     */
    @SerializedName("apps")
    @Expose
    private List<AppInfo> apps = new ArrayList<>();

    public List<AppInfo> getApps() {
        return apps;
    }
}
