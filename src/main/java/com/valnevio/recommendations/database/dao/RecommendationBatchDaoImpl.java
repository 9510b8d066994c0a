/*
 * Stores AppRecommendation rows in valnevio_apps_recommendations and wraps each list in one
 * transaction, so a single call writes either all of its new rows or none of them.
 */
package com.valnevio.recommendations.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.valnevio.recommendations.database.model.AppRecommendation;

import java.util.List;

/**
 * Writes AppRecommendation rows into valnevio_apps_recommendations; AppUsageDaoImpl reads the
 * isRemoved flag stored here when it picks recommended apps.
 */
public class RecommendationBatchDaoImpl extends RecommendationBatchDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<AppRecommendation> insertionAdapter;

  public RecommendationBatchDaoImpl(RoomDatabase database) {
    this.database = database;
    // OR IGNORE skips any row that conflicts with an existing row's unique key, so the existing
    // row keeps its stored timeShown and isRemoved instead of being overwritten.
    insertionAdapter = new EntityInsertionAdapter<AppRecommendation>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `valnevio_apps_recommendations`(`appId`,`categoryId`,`timeShown`,`isRemoved`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRecommendation value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
        stmt.bindLong(3, value.getTimeShown());
        // The flag is stored as 1 or 0, matching the isRemoved = 0 test in AppUsageDaoImpl's
        // recommendation query.
        stmt.bindLong(4, value.isRemoved() ? 1 : 0);
      }
    };
  }

  @Override
  public void insertRecommendations(final List<AppRecommendation> recommendations) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(recommendations);
      database.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful, as happens when insert throws, rolls back every
      // row inserted in this call.
      database.endTransaction();
    }
  }
}
