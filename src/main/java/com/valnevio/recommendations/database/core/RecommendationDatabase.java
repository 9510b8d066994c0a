/*
 * Declares the database as an abstract class with one abstract accessor for each of the five DAO
 * interfaces, which a concrete subclass must implement to build and return each DAO.
 */
package com.valnevio.recommendations.database.core;

import android.arch.persistence.room.RoomDatabase;

import com.valnevio.recommendations.database.dao.AppCategoryDao;
import com.valnevio.recommendations.database.dao.AppDao;
import com.valnevio.recommendations.database.dao.AppUsageDao;
import com.valnevio.recommendations.database.dao.RecommendationBatchDao;
import com.valnevio.recommendations.database.dao.RecommendationDao;

/**
 * Callers reach the tables only through the DAO objects these accessors return.
 */
public abstract class RecommendationDatabase extends RoomDatabase {

    public abstract AppDao appDao();

    public abstract AppCategoryDao appCategoryDao();

    public abstract RecommendationBatchDao recommendationBatchDao();

    public abstract AppUsageDao appUsageDao();

    public abstract RecommendationDao recommendationDao();
}
