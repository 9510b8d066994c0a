package com.valnevio.recommendations.database.dao;

import com.valnevio.recommendations.database.model.AppCategory;

import java.util.List;

public interface AppCategoryDao {
    // Inserts the links, replacing rows that already exist.
    void insert(List<AppCategory> appCategories);

    /**
     * Removes every category link, whatever its isEssential value.
     */
    void clear();
}
