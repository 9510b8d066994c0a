/*
 * Declares one batch write of AppRecommendation rows for subclasses to implement.
 */
package com.valnevio.recommendations.database.dao;

import com.valnevio.recommendations.database.model.AppRecommendation;

import java.util.List;

public abstract class RecommendationBatchDao {
    public abstract void insertRecommendations(List<AppRecommendation> appRecommendations);
}
