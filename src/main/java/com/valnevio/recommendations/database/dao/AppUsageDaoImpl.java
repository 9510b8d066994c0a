/*
 * Implements AppUsageDao on a Room database. insertUsageStats rewrites the valnevio_usage_stats
 * table, and getRecommendedApps turns those usage totals into a ranked list of AppInfo that
 * updates itself. The constructor builds two reusable statements, a delete-all and an insert, and
 * insertUsageStats runs both inside one transaction. getRecommendedApps binds one query and
 * returns LiveData whose value is recomputed when any of the four tables it reads changes, so a
 * later insertUsageStats call pushes a new ranking to active observers.
 */
package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.database.model.RecommendationCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * DAO for insertion of usage stats and retrieval of app recommendations.
 */
@SuppressWarnings("unchecked")
public class AppUsageDaoImpl implements AppUsageDao{
  private final RoomDatabase database;
  /**
   * Binds each candidate's fields to the three placeholders in order, with a null appId or
   * categoryId bound as SQL NULL; OR REPLACE means a candidate that conflicts with an existing
   * row's unique key replaces that row, so a later duplicate in the same list wins.
   */
  private final EntityInsertionAdapter<RecommendationCandidate> insertionAdapter;
  /**
   * Removes every usage row; it is one shared statement, acquired and released around each use.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public AppUsageDaoImpl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new EntityInsertionAdapter<RecommendationCandidate>(database) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `valnevio_usage_stats`(`appId`,`category_id`,`weekly_usage`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, RecommendationCandidate value) {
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
        stmt.bindLong(3, value.getWeeklyUsage());
      }
    };
    deleteAdapter = new SharedSQLiteStatement(database) {
      public String createQuery() {
        return "DELETE FROM valnevio_usage_stats";
      }
    };
  }

  /**
   * The delete must run before the insert so that only the given candidates remain, and an empty
   * list leaves the table empty; if anything throws before setTransactionSuccessful,
   * endTransaction rolls back both steps.
   */
  public void insertUsageStats(final List<RecommendationCandidate> candidates) {
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    // One transaction for the delete and the whole list, so a failure part way through leaves the
    // earlier usage rows unchanged.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      insertionAdapter.insert(candidates);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  public LiveData<List<AppInfo>> getRecommendedApps(int numberToDisplay) {
    // Usage is summed per category, joined to each app's category rows, and limited to apps that
    // have a valnevio_apps_recommendations row with isRemoved = 0; category_id here comes from the
    // usage totals, so a category with no usage gives NULL, the NOT LIKE test fails and that row
    // drops out. GROUP BY keeps one row per app, ordered by weekly_usage from highest to lowest.
    // Example: usage rows (c1,30), (c1,20), (c2,10) give totals c1=50 and c2=10, so an app only in
    // c1 comes before an app only in c2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM valnevio_apps LEFT JOIN (SELECT * FROM valnevio_apps_categories LEFT JOIN (SELECT category_id, SUM(weekly_usage) as weekly_usage FROM valnevio_usage_stats GROUP BY category_id ORDER BY weekly_usage DESC) as top_categories ON top_categories.category_id = valnevio_apps_categories.categoryId ORDER BY weekly_usage DESC) as cats ON valnevio_apps.appId = cats.appId WHERE cats.category_id NOT LIKE '3000' AND valnevio_apps.appId IN (SELECT aar.appId FROM valnevio_apps_recommendations aar WHERE aar.isRemoved = 0) GROUP BY valnevio_apps.appId ORDER BY weekly_usage DESC LIMIT ?", 1);
    int _argIndex = 1;
    // numberToDisplay fills the LIMIT placeholder; 0 yields an empty list.
    _statement.bindLong(_argIndex, numberToDisplay);
    return new ComputableLiveData<List<AppInfo>>() {
      // Kept in a field because addWeakObserver holds the observer only weakly; this reference
      // keeps it alive for as long as this LiveData source exists.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        // Registered on the first compute only; after that, any write to one of the four tables
        // calls invalidate, which schedules a fresh compute.
        if(_observer == null) {
          _observer = new InvalidationTracker.Observer("valnevio_apps","valnevio_apps_categories","valnevio_usage_stats","valnevio_apps_recommendations") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver((_observer));
        }
        // The same bound statement is reused on every recompute, which is why it is released only
        // in finalize.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
          final int _cursorIndexOfIsEssential = _cursor.getColumnIndexOrThrow("isEssential");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
          final int _cursorIndexOfNumberOfRatings = _cursor.getColumnIndexOrThrow("numberOfRatings");
          final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfClickUrl = _cursor.getColumnIndexOrThrow("clickURL");
          final int _cursorIndexOfImpressionTrackingUrl = _cursor.getColumnIndexOrThrow("impressionTrackingURL");
          final int _cursorIndexOfProductThumbnailUrl = _cursor.getColumnIndexOrThrow("productThumbnailURL");
          final int _cursorIndexOfLargeThumbnailUrl = _cursor.getColumnIndexOrThrow("productThumbnailURL300300");
          final List<AppInfo> _result = new ArrayList<>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final boolean _tmpIsEssential;
            // isEssential is stored as an integer, and any nonzero value reads as true.
            _tmpIsEssential = _cursor.getInt(_cursorIndexOfIsEssential) != 0;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final int _tmpNumberOfRatings;
            _tmpNumberOfRatings = _cursor.getInt(_cursorIndexOfNumberOfRatings);
            final String _tmpDownloads;
            _tmpDownloads = _cursor.getString(_cursorIndexOfDownloads);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpClickUrl;
            _tmpClickUrl = _cursor.getString(_cursorIndexOfClickUrl);
            final String _tmpImpressionTrackingUrl;
            _tmpImpressionTrackingUrl = _cursor.getString(_cursorIndexOfImpressionTrackingUrl);
            final String _tmpProductThumbnailUrl;
            _tmpProductThumbnailUrl = _cursor.getString(_cursorIndexOfProductThumbnailUrl);
            final String _tmpLargeThumbnailUrl;
            _tmpLargeThumbnailUrl = _cursor.getString(_cursorIndexOfLargeThumbnailUrl);
            // The categories column is not read, so each AppInfo built here has null categories
            // and an empty getCategoryList.
            _result.add(new AppInfo(_tmpAppId,_tmpIsEssential,_tmpTitle,_tmpRating,_tmpNumberOfRatings,_tmpDownloads,_tmpDescription,_tmpClickUrl,_tmpImpressionTrackingUrl,_tmpProductThumbnailUrl,_tmpLargeThumbnailUrl));
          }
          return _result;
        } finally {
          // Closed even when getColumnIndexOrThrow throws because the result lacks a column.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
