/*
 * Stores app records in valnevio_apps and serves them as live queries through Room. Writes go
 * through one insertion adapter and shared delete statements, each inside its own transaction.
 * replaceNonEssential and insertAll wrap the base class logic in an outer transaction so that its
 * steps commit together. The two read methods return LiveData built on ComputableLiveData. On
 * first run it registers a weak table observer, runs the query and maps rows to AppInfo, and it
 * reruns the query whenever an observed table changes.
 */
package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.valnevio.recommendations.database.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class AppDaoImpl extends AppDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE for valnevio_apps. bind fills its eleven placeholders
   * from one AppInfo.
   */
  private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  /**
   * Shared statements are compiled once and lent out by acquire and release, so every use must
   * hand its statement back. This one removes rows whose isEssential is 0. The next one targets
   * rows where it is 1.
   */
  private final SharedSQLiteStatement __deleteNonEssentialStatement;

  private final SharedSQLiteStatement __deleteEssentialStatement;

  public AppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: appId is 1 and
        // productThumbnailURL300300 is 11. Adding a column means changing both this list and bind.
        return "INSERT OR REPLACE INTO `valnevio_apps`(`appId`,`isEssential`,`title`,`rating`,`numberOfRatings`,`downloads`,`description`,`clickURL`,`impressionTrackingURL`,`productThumbnailURL`,`productThumbnailURL300300`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // A null field takes bindNull. A non-null field passes its value.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        // isEssential is a primitive boolean, so it is never null and is always stored as 1 or 0.
        // The delete and select statements compare against exactly these values.
        stmt.bindLong(2, value.isEssential() ? 1 : 0);
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // rating and numberOfRatings are primitives and are bound directly, with no null branch.
        stmt.bindDouble(4, value.getRating());
        stmt.bindLong(5, value.getNumberOfRatings());
        if (value.getDownloads() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloads());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getClickUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClickUrl());
        }
        if (value.getImpressionTrackingUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImpressionTrackingUrl());
        }
        if (value.getProductThumbnailUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductThumbnailUrl());
        }
        if (value.getLargeThumbnailUrl() == null) {
          stmt.bindNull(11);
        } else {
          // getLargeThumbnailUrl feeds the productThumbnailURL300300 column. The read path maps
          // that column back into the same constructor slot.
          stmt.bindString(11, value.getLargeThumbnailUrl());
        }
      }
    };
    this.__deleteNonEssentialStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with isEssential 0 are removed, so rows written with 1 survive
        // replaceNonEssential.
        return "DELETE FROM valnevio_apps WHERE isEssential = 0";
      }
    };
    this.__deleteEssentialStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM valnevio_apps WHERE isEssential = 1";
      }
    };
  }

  @Override
  void insert(List<AppInfo> appInfos) {
    // setTransactionSuccessful is reached only if the insert returns without throwing; endTransaction runs either way.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppInfo.insert(appInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceNonEssential(List<AppInfo> appInfos) {
    // Under Android's nested transaction rule, an inner transaction that ends without success
    // fails this outer one too. If deleteNonEssential succeeds but insert throws, the deleted rows
    // come back and readers never see the table half replaced.
    __db.beginTransaction();
    try {
      // The delete and insert each run their own transaction, nested inside this one. Here it succeeds only
      // if both return normally. An empty list leaves only essential rows.
      super.replaceNonEssential(appInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<AppInfo> appInfos) {
    // The base insertAll only calls insert, whose own transaction nests inside this one. Both
    // commit only if the inner one reports success.
    __db.beginTransaction();
    try {
      super.insertAll(appInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteNonEssential() {
    // _stmt is taken before beginTransaction and released after endTransaction in finally, so it goes back
    // even when execution throws.
    final SupportSQLiteStatement _stmt = __deleteNonEssentialStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteNonEssentialStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AppInfo>> getNonEssentialApps() {
    // _statement is built once per LiveData and reused by every run of compute().
    final String _sql = "SELECT * FROM valnevio_apps WHERE valnevio_apps.isEssential = 0";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for zero bind arguments. It goes
    // back to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<AppInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        // The observer is created lazily on the first compute and kept in this field.
        // addWeakObserver holds it only weakly, so the field is what keeps it alive for as long as
        // the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("valnevio_apps") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate makes ComputableLiveData run compute again. Any write to valnevio_apps,
              // including this DAO's own inserts and deletes, therefore pushes a fresh list to
              // active observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute opens a new cursor over the same statement and closes it in finally, even
        // if a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name once per run, before the loop, so the loop body only
          // reads by index.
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
          // getCount sizes the list up front. An empty result returns an empty list, not null.
          final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final boolean _tmpIsEssential;
            // Any non-zero stored value reads as true, which matches the 1 written by bind.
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
            // Constructor arguments follow the order of the select columns.
            // productThumbnailURL300300 fills the last slot, the same value that bind read from
            // getLargeThumbnailUrl.
            _result.add(new AppInfo(_tmpAppId,_tmpIsEssential,_tmpTitle,_tmpRating,_tmpNumberOfRatings,_tmpDownloads,_tmpDescription,_tmpClickUrl,_tmpImpressionTrackingUrl,_tmpProductThumbnailUrl,_tmpLargeThumbnailUrl));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing returns the query to Room's pool. This happens only when the garbage collector
      // finalizes the ComputableLiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<AppInfo>> getAppsByCategory(String categoryId) {
    // This is an inner join, so apps with no row in valnevio_apps_categories never appear.
    // Essential apps are left out even when linked.
    final String _sql = "SELECT valnevio_apps.* FROM valnevio_apps, valnevio_apps_categories WHERE valnevio_apps.appId = valnevio_apps_categories.appId AND valnevio_apps.isEssential = 0 AND valnevio_apps_categories.categoryId = ?";
    // There is one bind argument. categoryId is bound once here, so every rerun of compute reuses
    // the same category.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null categoryId binds NULL, and categoryId = NULL is never true in SQL, so the query then
    // returns an empty list.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    return new ComputableLiveData<List<AppInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppInfo> compute() {
        if (_observer == null) {
          // Both tables in the join are observed, so adding or clearing category links through
          // AppCategoryDao also refreshes this list.
          _observer = new InvalidationTracker.Observer("valnevio_apps","valnevio_apps_categories") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // valnevio_apps.* yields the same column names as SELECT * on valnevio_apps, so the
          // lookups and row mapping match getNonEssentialApps.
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
        _statement.release();
      }
    }.getLiveData();
  }
}
