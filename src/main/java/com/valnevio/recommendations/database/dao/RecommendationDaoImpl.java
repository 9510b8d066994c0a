/*
 * Serves read-only, live recommendation queries over valnevio_apps and
 * valnevio_apps_recommendations. Each method binds its arguments into a pooled RoomSQLiteQuery
 * once, then wraps that query in a ComputableLiveData. On its first compute the LiveData registers
 * a weak observer on both tables; each compute then runs the query and maps every row to an
 * AppInfo. A write to either table invalidates the LiveData and reruns compute with the same bound
 * arguments. None of the methods writes.
 */
package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.valnevio.recommendations.database.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class RecommendationDaoImpl extends RecommendationDao {
  /**
   * This database is the only state. Each query builds its own statement and observer, so the
   * methods share nothing else.
   */
  private final RoomDatabase __db;

  public RecommendationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<AppInfo>> getRecommendedAppsInRange(String categoryId, int appLimit,
      long startTime, long endTime) {
    // The IN subquery picks app ids shown for categoryId with timeShown inside the closed range
    // from startTime to endTime and isRemoved 0. LIMIT caps the outer rows. An app shown several
    // times in the range still appears once, because IN only tests membership. Example: with
    // startTime 100 and endTime 200, rows at 100 and 200 count and a row at 201 does not.
    final String _sql = "SELECT * FROM valnevio_apps aa WHERE aa.appId IN (SELECT aar.appId FROM valnevio_apps_recommendations aar WHERE aar.categoryId = ? AND aar.timeShown >= ? AND aar.timeShown <= ? AND aar.isRemoved = 0) LIMIT ?";
    // Four placeholders, bound in SQL order: categoryId, startTime, endTime, appLimit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null categoryId binds NULL. aar.categoryId = NULL never matches, so the result is then
    // empty.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    // appLimit is bound as a long for LIMIT. In SQLite a negative limit means no limit, and 0
    // returns no rows.
    _statement.bindLong(_argIndex, appLimit);
    return new ComputableLiveData<List<AppInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        if (_observer == null) {
          // Watches both tables the query reads, so a change to either one triggers invalidate().
          _observer = new InvalidationTracker.Observer("valnevio_apps","valnevio_apps_recommendations") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement keeps its bindings across reruns. Different arguments need a new call and
        // a new LiveData.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if valnevio_apps no longer has a
          // column by this name.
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
          // The query has no ORDER BY, so SQLite decides the order of the apps and which ones
          // LIMIT keeps.
          final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final boolean _tmpIsEssential;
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
            // Constructor arguments follow the select column order. productThumbnailURL300300
            // fills the last slot.
            _result.add(new AppInfo(_tmpAppId,_tmpIsEssential,_tmpTitle,_tmpRating,_tmpNumberOfRatings,_tmpDownloads,_tmpDescription,_tmpClickUrl,_tmpImpressionTrackingUrl,_tmpProductThumbnailUrl,_tmpLargeThumbnailUrl));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the garbage collector finalizes the
      // ComputableLiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<AppInfo>> getUnrecommendedApps(String categoryId, int appLimit) {
    // The NOT IN subquery is correlated on aa.appId. For each app it returns that app's id if any
    // recommendation row exists for categoryId, whatever its timeShown or isRemoved. Apps with
    // such a row drop out. An app recommended only for another category still qualifies, and
    // essential apps are not filtered.
    final String _sql = "SELECT * FROM valnevio_apps aa WHERE aa.appId NOT IN (SELECT aar.appId FROM valnevio_apps_recommendations aar WHERE aa.appId = aar.appId AND aar.categoryId = ?) LIMIT ?";
    // Two placeholders, bound in order: categoryId, then appLimit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null categoryId makes the subquery empty. NOT IN over an empty set is true, so every app
    // qualifies, up to appLimit.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    // Example: with appLimit 5 and eight apps, two of which have rows for the category, six
    // qualify and five are returned.
    _statement.bindLong(_argIndex, appLimit);
    return new ComputableLiveData<List<AppInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        if (_observer == null) {
          // Watches both tables because the NOT IN subquery reads valnevio_apps_recommendations.
          _observer = new InvalidationTracker.Observer("valnevio_apps","valnevio_apps_recommendations") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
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
          // Rows are mapped exactly as in getRecommendedAppsInRange, with one AppInfo built per
          // row.
          final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final boolean _tmpIsEssential;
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
            _result.add(new AppInfo(_tmpAppId,_tmpIsEssential,_tmpTitle,_tmpRating,_tmpNumberOfRatings,_tmpDownloads,_tmpDescription,_tmpClickUrl,_tmpImpressionTrackingUrl,_tmpProductThumbnailUrl,_tmpLargeThumbnailUrl));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing here returns the two-argument query to the pool once the LiveData is
        // finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<AppInfo>> getRecommendedApps(String categoryId, int appLimit, long dateStart,
      long dateEnd) {
    // This uses the same SQL and the same binding order as getRecommendedAppsInRange, so equal
    // arguments return the same rows. Here the range ends are named dateStart and dateEnd and are
    // both inclusive.
    final String _sql = "SELECT * FROM valnevio_apps aa WHERE aa.appId IN (SELECT aar.appId FROM valnevio_apps_recommendations aar WHERE aar.categoryId = ? AND aar.timeShown >= ? AND aar.timeShown <= ? AND aar.isRemoved = 0) LIMIT ?";
    // Four placeholders, bound below in this order: categoryId, dateStart, dateEnd, appLimit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null categoryId matches nothing, which gives an empty list.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, dateStart);
    _argIndex = 3;
    _statement.bindLong(_argIndex, dateEnd);
    _argIndex = 4;
    _statement.bindLong(_argIndex, appLimit);
    return new ComputableLiveData<List<AppInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        if (_observer == null) {
          // Both tables are observed, as in the other two queries, so a recommendation or app
          // write reruns the query.
          _observer = new InvalidationTracker.Observer("valnevio_apps","valnevio_apps_recommendations") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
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
          // The list is sized from getCount. An empty cursor yields an empty list.
          final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final boolean _tmpIsEssential;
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
            _result.add(new AppInfo(_tmpAppId,_tmpIsEssential,_tmpTitle,_tmpRating,_tmpNumberOfRatings,_tmpDownloads,_tmpDescription,_tmpClickUrl,_tmpImpressionTrackingUrl,_tmpProductThumbnailUrl,_tmpLargeThumbnailUrl));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object goes back to Room's pool only when this LiveData is finalized.
        _statement.release();
      }
    }.getLiveData();
  }
}
