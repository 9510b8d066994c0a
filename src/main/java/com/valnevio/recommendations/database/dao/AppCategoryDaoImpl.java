/*
 * Writes and wipes the app-to-category link rows in valnevio_apps_categories through Room. The
 * constructor builds one insertion adapter and one shared delete statement over the given
 * RoomDatabase. insert and clear each run their single statement inside a transaction, so a
 * failure part-way through rolls the table back to its state before the call.
 */
package com.valnevio.recommendations.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.valnevio.recommendations.database.model.AppCategory;

import java.util.List;

@SuppressWarnings("unchecked")
public class AppCategoryDaoImpl implements AppCategoryDao {
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once. For each element it binds appId, isEssential and categoryId to
   * placeholders 1, 2 and 3 in that order, so the bind order must match the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter<AppCategory> __insertionAdapterOfAppCategory;

  private final SharedSQLiteStatement __clearStatement;

  public AppCategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppCategory = new EntityInsertionAdapter<AppCategory>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new link that clashes with an existing row on a unique or primary key
        // removes that row first, so the batch does not fail.
        return "INSERT OR REPLACE INTO `valnevio_apps_categories`(`appId`,`isEssential`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppCategory value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        // getEssential is a nullable Boolean, so the column has three states: null takes
        // bindNull, true is written as 1 and false as 0.
        final Integer _tmp;
        _tmp = value.getEssential() == null ? null : (value.getEssential() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategoryId());
        }
      }
    };
    this.__clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every link, essential or not. valnevio_apps is left untouched.
        return "DELETE FROM valnevio_apps_categories";
      }
    };
  }

  @Override
  public void insert(List<AppCategory> appCategories) {
    // All elements go in under one transaction. If binding or executing any one of them throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row from this call.
    // An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppCategory.insert(appCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // _stmt is released in finally after endTransaction, even when execution throws.
    final SupportSQLiteStatement _stmt = __clearStatement.acquire();
    __db.beginTransaction();
    try {
      // Runs the DELETE through the acquired shared statement and ignores the affected-row count.
      // Clearing an already empty table succeeds.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __clearStatement.release(_stmt);
    }
  }
}
