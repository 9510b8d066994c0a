/*
 * Supplies the concrete database behind RecommendationDatabase: it defines the SQLite schema of
 * four data tables, checks that schema after an upgrade, clears the tables on request and hands
 * out DAO objects. createOpenHelper wraps a RoomOpenHelper delegate in a SupportSQLiteOpenHelper
 * built by the configured factory, so table creation, opening and schema checks run through the
 * delegate's callbacks. Each DAO accessor builds its implementation around this database on first
 * use and caches it in a volatile field. The same four table names appear in createAllTables,
 * dropAllTables, validateMigration, clearAllTables and createInvalidationTracker, so a table added
 * or renamed in one place must change in all of them.
 */
package com.valnevio.recommendations.database.core;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.valnevio.recommendations.database.dao.AppCategoryDao;
import com.valnevio.recommendations.database.dao.AppCategoryDaoImpl;
import com.valnevio.recommendations.database.dao.AppDao;
import com.valnevio.recommendations.database.dao.AppDaoImpl;
import com.valnevio.recommendations.database.dao.AppUsageDao;
import com.valnevio.recommendations.database.dao.AppUsageDaoImpl;
import com.valnevio.recommendations.database.dao.RecommendationBatchDao;
import com.valnevio.recommendations.database.dao.RecommendationDao;
import com.valnevio.recommendations.database.dao.RecommendationBatchDaoImpl;
import com.valnevio.recommendations.database.dao.RecommendationDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The five volatile fields below stay null until their accessor is first called, after which each
 * holds the single DAO instance for this database.
 */
public class RecommendationDatabase_Impl extends RecommendationDatabase {
  private volatile AppDao _appDao;

  private volatile AppCategoryDao _appCategoryDao;

  private volatile RecommendationBatchDao _recommendationBatchDao;

  private volatile AppUsageDao _appUsageDao;

  private volatile RecommendationDao _recommendationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 13 and the identity hash passed as the last constructor argument describe
    // this schema; that hash literal must stay equal to the one createAllTables writes into
    // room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key alone would allow the same appId twice with different isEssential
        // values, but the unique index created next limits each appId to one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `valnevio_apps` (`appId` TEXT NOT NULL, `isEssential` INTEGER NOT NULL, `title` TEXT, `rating` REAL NOT NULL, `numberOfRatings` INTEGER NOT NULL, `downloads` TEXT, `description` TEXT, `clickURL` TEXT, `impressionTrackingURL` TEXT, `productThumbnailURL` TEXT, `productThumbnailURL300300` TEXT, PRIMARY KEY(`appId`, `isEssential`))");
        // appId is unique on its own, even though the primary key also includes isEssential.
        // valnevio_usage_stats references appId alone, and SQLite rejects a foreign key whose
        // parent columns lack a unique index. Dropping this index would break writes to that
        // table.
        _db.execSQL("CREATE UNIQUE INDEX `index_valnevio_apps_appId` ON `valnevio_apps` (`appId`)");
        // Deleting a valnevio_apps row removes every category row with the same appId and
        // isEssential pair through ON DELETE CASCADE, but only on connections where onOpen has
        // enabled foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `valnevio_apps_categories` (`appId` TEXT NOT NULL, `isEssential` INTEGER NOT NULL, `categoryId` TEXT NOT NULL, PRIMARY KEY(`appId`, `isEssential`, `categoryId`), FOREIGN KEY(`appId`, `isEssential`) REFERENCES `valnevio_apps`(`appId`, `isEssential`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_valnevio_apps_categories_appId_isEssential_categoryId` ON `valnevio_apps_categories` (`appId`, `isEssential`, `categoryId`)");
        // Keyed by appId and weekly_usage, so one app can have several rows only if their
        // weekly_usage values differ; category_id is not part of the key, and rows go away when
        // their app row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `valnevio_usage_stats` (`appId` TEXT NOT NULL, `category_id` TEXT NOT NULL, `weekly_usage` INTEGER NOT NULL, PRIMARY KEY(`appId`, `weekly_usage`), FOREIGN KEY(`appId`) REFERENCES `valnevio_apps`(`appId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_valnevio_usage_stats_appId_weekly_usage` ON `valnevio_usage_stats` (`appId`, `weekly_usage`)");
        // No foreign key ties these rows to valnevio_apps, so they remain after the app row they
        // name is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `valnevio_apps_recommendations` (`appId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `timeShown` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, PRIMARY KEY(`appId`, `categoryId`))");
        // The unique index makes appId unique across the whole table, not once per category:
        // inserting (a, c1) and then (a, c2) violates this index even though the primary keys
        // differ.
        _db.execSQL("CREATE UNIQUE INDEX `index_valnevio_apps_recommendations_appId` ON `valnevio_apps_recommendations` (`appId`)");
        // room_master_table is created and stamped with the identity hash so that later opens can
        // compare the stored hash with the one this class expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"803b83e2b22696514cda464ac9d434a1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `valnevio_apps`");
        _db.execSQL("DROP TABLE IF EXISTS `valnevio_apps_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `valnevio_usage_stats`");
        _db.execSQL("DROP TABLE IF EXISTS `valnevio_apps_recommendations`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so each hook checks before
        // looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker setup and the callbacks below, so
        // RoomDatabase already holds it when they run.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, NOT NULL flag and position in the primary key, where 0
        // means not part of it; appId is 1 and isEssential is 2, matching PRIMARY KEY(appId,
        // isEssential).
        final HashMap<String, TableInfo.Column> _columnsairfindApps = new HashMap<String, TableInfo.Column>(11);
        _columnsairfindApps.put("appId", new TableInfo.Column("appId", "TEXT", true, 1));
        _columnsairfindApps.put("isEssential", new TableInfo.Column("isEssential", "INTEGER", true, 2));
        _columnsairfindApps.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsairfindApps.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsairfindApps.put("numberOfRatings", new TableInfo.Column("numberOfRatings", "INTEGER", true, 0));
        _columnsairfindApps.put("downloads", new TableInfo.Column("downloads", "TEXT", false, 0));
        _columnsairfindApps.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsairfindApps.put("clickURL", new TableInfo.Column("clickURL", "TEXT", false, 0));
        _columnsairfindApps.put("impressionTrackingURL", new TableInfo.Column("impressionTrackingURL", "TEXT", false, 0));
        _columnsairfindApps.put("productThumbnailURL", new TableInfo.Column("productThumbnailURL", "TEXT", false, 0));
        _columnsairfindApps.put("productThumbnailURL300300", new TableInfo.Column("productThumbnailURL300300", "TEXT", false, 0));
        // An empty set means the check expects valnevio_apps to have no foreign keys at all.
        final HashSet<TableInfo.ForeignKey> _foreignKeysairfindApps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesairfindApps = new HashSet<TableInfo.Index>(1);
        _indicesairfindApps.add(new TableInfo.Index("index_valnevio_apps_appId", true, Arrays.asList("appId")));
        final TableInfo _infoairfindApps = new TableInfo("valnevio_apps", _columnsairfindApps, _foreignKeysairfindApps, _indicesairfindApps);
        // TableInfo.read describes the table as it exists after the upgrade; equals compares
        // columns, foreign keys and indices, and any difference throws with both descriptions in
        // the message.
        final TableInfo _existingairfindApps = TableInfo.read(_db, "valnevio_apps");
        if (! _infoairfindApps.equals(_existingairfindApps)) {
          throw new IllegalStateException("Migration didn't properly handle valnevio_apps(com.valnevio.recommendations.database.model.RoomApp).\n"
                  + " Expected:\n" + _infoairfindApps + "\n"
                  + " Found:\n" + _existingairfindApps);
        }
        final HashMap<String, TableInfo.Column> _columnsairfindAppsCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsairfindAppsCategories.put("appId", new TableInfo.Column("appId", "TEXT", true, 1));
        _columnsairfindAppsCategories.put("isEssential", new TableInfo.Column("isEssential", "INTEGER", true, 2));
        _columnsairfindAppsCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysairfindAppsCategories = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns, mirroring the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysairfindAppsCategories.add(new TableInfo.ForeignKey("valnevio_apps", "CASCADE", "NO ACTION",Arrays.asList("appId", "isEssential"),Arrays.asList("appId", "isEssential")));
        final HashSet<TableInfo.Index> _indicesairfindAppsCategories = new HashSet<TableInfo.Index>(1);
        // The index is expected to be non-unique (false), so an upgraded table with a unique index
        // of this name fails the check.
        _indicesairfindAppsCategories.add(new TableInfo.Index("index_valnevio_apps_categories_appId_isEssential_categoryId", false, Arrays.asList("appId", "isEssential", "categoryId")));
        final TableInfo _infoairfindAppsCategories = new TableInfo("valnevio_apps_categories", _columnsairfindAppsCategories, _foreignKeysairfindAppsCategories, _indicesairfindAppsCategories);
        final TableInfo _existingairfindAppsCategories = TableInfo.read(_db, "valnevio_apps_categories");
        if (! _infoairfindAppsCategories.equals(_existingairfindAppsCategories)) {
          throw new IllegalStateException("Migration didn't properly handle valnevio_apps_categories(com.valnevio.recommendations.database.model.RoomAppOffersCategories).\n"
                  + " Expected:\n" + _infoairfindAppsCategories + "\n"
                  + " Found:\n" + _existingairfindAppsCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsairfindUsageStats = new HashMap<String, TableInfo.Column>(3);
        _columnsairfindUsageStats.put("appId", new TableInfo.Column("appId", "TEXT", true, 1));
        // category_id has primary key position 0 while weekly_usage has 2, following PRIMARY
        // KEY(appId, weekly_usage) rather than the order the columns are declared in.
        _columnsairfindUsageStats.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 0));
        _columnsairfindUsageStats.put("weekly_usage", new TableInfo.Column("weekly_usage", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysairfindUsageStats = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysairfindUsageStats.add(new TableInfo.ForeignKey("valnevio_apps", "CASCADE", "NO ACTION",Arrays.asList("appId"),Arrays.asList("appId")));
        final HashSet<TableInfo.Index> _indicesairfindUsageStats = new HashSet<TableInfo.Index>(1);
        _indicesairfindUsageStats.add(new TableInfo.Index("index_valnevio_usage_stats_appId_weekly_usage", false, Arrays.asList("appId", "weekly_usage")));
        final TableInfo _infoairfindUsageStats = new TableInfo("valnevio_usage_stats", _columnsairfindUsageStats, _foreignKeysairfindUsageStats, _indicesairfindUsageStats);
        final TableInfo _existingairfindUsageStats = TableInfo.read(_db, "valnevio_usage_stats");
        if (! _infoairfindUsageStats.equals(_existingairfindUsageStats)) {
          throw new IllegalStateException("Migration didn't properly handle valnevio_usage_stats(com.valnevio.recommendations.database.model.RoomUsageStats).\n"
                  + " Expected:\n" + _infoairfindUsageStats + "\n"
                  + " Found:\n" + _existingairfindUsageStats);
        }
        final HashMap<String, TableInfo.Column> _columnsairfindAppsRecommendations = new HashMap<String, TableInfo.Column>(4);
        _columnsairfindAppsRecommendations.put("appId", new TableInfo.Column("appId", "TEXT", true, 1));
        _columnsairfindAppsRecommendations.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 2));
        _columnsairfindAppsRecommendations.put("timeShown", new TableInfo.Column("timeShown", "INTEGER", true, 0));
        _columnsairfindAppsRecommendations.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0));
        // Zero foreign keys are expected here as well, matching a table created with no REFERENCES
        // clause.
        final HashSet<TableInfo.ForeignKey> _foreignKeysairfindAppsRecommendations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesairfindAppsRecommendations = new HashSet<TableInfo.Index>(1);
        _indicesairfindAppsRecommendations.add(new TableInfo.Index("index_valnevio_apps_recommendations_appId", true, Arrays.asList("appId")));
        final TableInfo _infoairfindAppsRecommendations = new TableInfo("valnevio_apps_recommendations", _columnsairfindAppsRecommendations, _foreignKeysairfindAppsRecommendations, _indicesairfindAppsRecommendations);
        final TableInfo _existingairfindAppsRecommendations = TableInfo.read(_db, "valnevio_apps_recommendations");
        if (! _infoairfindAppsRecommendations.equals(_existingairfindAppsRecommendations)) {
          throw new IllegalStateException("Migration didn't properly handle valnevio_apps_recommendations(com.valnevio.recommendations.database.model.RoomAppOffersRecommendations).\n"
                  + " Expected:\n" + _infoairfindAppsRecommendations + "\n"
                  + " Found:\n" + _existingairfindAppsRecommendations);
        }
      }
    }, "803b83e2b22696514cda464ac9d434a1");
    // The RoomOpenHelper is installed as the SQLite callback, so its create, open and upgrade
    // handling runs whenever the helper opens the database named in the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory from the configuration decides which concrete SQLite helper is built; this
    // method supplies only the configuration and callback.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread because the deletes below are blocking database work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction: if any statement throws, endTransaction runs without
      // setTransactionSuccessful and rolls back, so either every table is emptied or none is.
      super.beginTransaction();
      // Foreign key checks are deferred to commit, so a constraint is not checked between the
      // deletes; deleting valnevio_apps first also cascades into its two child tables.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `valnevio_apps`");
      _db.execSQL("DELETE FROM `valnevio_apps_categories`");
      _db.execSQL("DELETE FROM `valnevio_usage_stats`");
      _db.execSQL("DELETE FROM `valnevio_apps_recommendations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only for tables named here, so a new table left out of this list
    // would change without triggering updates.
    return new InvalidationTracker(this, "valnevio_apps","valnevio_apps_categories","valnevio_usage_stats","valnevio_apps_recommendations");
  }

  @Override
  public AppDao appDao() {
    // The unlocked read of the volatile field returns the cached DAO cheaply; the second null
    // check inside the lock stops two threads that both saw null from each building an instance.
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDaoImpl(this);
        }
        return _appDao;
      }
    }
  }

  @Override
  public AppCategoryDao appCategoryDao() {
    // Same double-checked locking as appDao, caching one AppCategoryDaoImpl for this database.
    if (_appCategoryDao != null) {
      return _appCategoryDao;
    } else {
      synchronized(this) {
        if(_appCategoryDao == null) {
          _appCategoryDao = new AppCategoryDaoImpl(this);
        }
        return _appCategoryDao;
      }
    }
  }

  @Override
  public RecommendationBatchDao recommendationBatchDao() {
    // Same double-checked locking as appDao, caching one RecommendationBatchDaoImpl.
    if (_recommendationBatchDao != null) {
      return _recommendationBatchDao;
    } else {
      synchronized(this) {
        if(_recommendationBatchDao == null) {
          _recommendationBatchDao = new RecommendationBatchDaoImpl(this);
        }
        return _recommendationBatchDao;
      }
    }
  }

  @Override
  public AppUsageDao appUsageDao() {
    // Same double-checked locking as appDao, caching one AppUsageDaoImpl.
    if (_appUsageDao != null) {
      return _appUsageDao;
    } else {
      synchronized(this) {
        if(_appUsageDao == null) {
          _appUsageDao = new AppUsageDaoImpl(this);
        }
        return _appUsageDao;
      }
    }
  }

  @Override
  public RecommendationDao recommendationDao() {
    // Same double-checked locking as appDao, caching one RecommendationDaoImpl; the volatile field
    // lets threads that skip the lock see a fully built instance.
    if (_recommendationDao != null) {
      return _recommendationDao;
    } else {
      synchronized(this) {
        if(_recommendationDao == null) {
          _recommendationDao = new RecommendationDaoImpl(this);
        }
        return _recommendationDao;
      }
    }
  }
}
