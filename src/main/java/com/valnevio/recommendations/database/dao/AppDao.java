package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.database.model.AppInfo;

import java.util.List;

/**
 * replaceNonEssential deletes only rows with isEssential = 0, so essential rows stay unless an
 * insert with a conflicting key replaces them.
 */
public abstract class AppDao {
    // Deletes all non-essential apps, then inserts the given ones.
    public void replaceNonEssential(List<AppInfo> appInfos) {
        // The delete must run before the insert. Otherwise any non-essential apps just inserted
        // would be deleted again.
        deleteNonEssential();
        insert(appInfos);
    }

    /**
     * Adds rows without deleting any. A row that conflicts with an existing one replaces it.
     */
    public void insertAll(List<AppInfo> appInfos) {
        insert(appInfos);
    }

    // Inserts the apps, replacing rows that already exist.
    abstract void insert(List<AppInfo> appInfos);

    /**
     * Deletes only rows whose isEssential is 0.
     */
    abstract void deleteNonEssential();

    public abstract LiveData<List<AppInfo>> getNonEssentialApps();

    // Non-essential apps linked to the given category.
    public abstract LiveData<List<AppInfo>> getAppsByCategory(String categoryId);
}
