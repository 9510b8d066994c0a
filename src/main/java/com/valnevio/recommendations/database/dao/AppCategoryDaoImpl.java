package com.valnevio.recommendations.database.dao;

import android.arch.b.b.e;
import android.arch.b.b.i;

import com.valnevio.recommendations.database.model.AppCategory;

import java.util.List;

@SuppressWarnings("unchecked")
public class AppCategoryDaoImpl implements AppCategoryDao {
  private final e __db;

  private final android.arch.b.b.b_2 __insertionAdapterOfAppCategory;

  private final i __clearStatement;

  public AppCategoryDaoImpl(e __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppCategory = new android.arch.b.b.b_2<AppCategory>(__db) {
      @Override
      public String a() {
        // With OR REPLACE, a link that conflicts with an existing row on a unique key replaces it.
        return "INSERT OR REPLACE INTO `valnevio_apps_categories`(`appId`,`isEssential`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, AppCategory value) {
        if (value.getAppId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getAppId());
        }
        // getEssential is a nullable Boolean, so the column has three states: null takes the
        // one-argument call, true is written as 1 and false as 0.
        final Integer _tmp;
        _tmp = value.getEssential() == null ? null : (value.getEssential() ? 1 : 0);
        if (_tmp == null) {
          stmt.a(2);
        } else {
          stmt.a(2, _tmp);
        }
        if (value.getCategoryId() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getCategoryId());
        }
      }
    };
    this.__clearStatement = new i(__db) {
      @Override
      public String a() {
        // Deletes every link, essential or not. valnevio_apps is left untouched.
        final String _query = "DELETE FROM valnevio_apps_categories";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<AppCategory> appCategories) {
    __db.f();
    try {
      __insertionAdapterOfAppCategory.a(appCategories);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void clear() {
    // _stmt is handed back through a(_stmt) in finally after g, even when execution throws.
    final android.arch.b.a.f _stmt = __clearStatement.c();
    __db.f();
    try {
      _stmt.a();
      __db.h();
    } finally {
      __db.g();
      __clearStatement.a(_stmt);
    }
  }
}
