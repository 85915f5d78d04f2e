/*
 * Stores application policies, their service features and per-feature policy rows in a Room
 * database. Each write is exposed as a deferred RxJava Completable and each lookup as a Maybe. The
 * constructor builds one insertion adapter per entity and one reusable statement per fixed update
 * or delete, and the Rx methods borrow these when they are subscribed. Every write runs inside its
 * own transaction on the shared database, so a failure leaves its table unchanged. Nothing runs
 * until a subscriber arrives, and each new subscription runs the work again.
 */
package com.samsung.android.mobileservice.policy.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.android.mobileservice.policy.data.entity.AppPolicyEntity;
import com.samsung.android.mobileservice.policy.data.entity.ServiceFeatureEntity;
import com.samsung.android.mobileservice.policy.data.entity.ServiceFeaturePolicyEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.List;
import java.util.concurrent.Callable;

public final class PolicyDao_Impl extends PolicyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppPolicyEntity> __insertionAdapterOfAppPolicyEntity;

  private final EntityInsertionAdapter<ServiceFeatureEntity> __insertionAdapterOfServiceFeatureEntity;

  private final EntityInsertionAdapter<ServiceFeaturePolicyEntity> __insertionAdapterOfServiceFeaturePolicyEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncedTime;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllAppPolicies;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllServiceFeatures;

  /**
   * Builds the three insertion adapters and three shared statements once per DAO instance. Each
   * wraps the same database and supplies its SQL text, and the Rx methods below reuse them across
   * calls.
   */
  public PolicyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppPolicyEntity = new EntityInsertionAdapter<AppPolicyEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with an existing row on a unique constraint
        // replaces that row instead of failing. Storing a fetched policy again therefore refreshes
        // it. The thirteen placeholders follow the column order that bind fills, from index 1 to
        // 13.
        return "INSERT OR REPLACE INTO `policy` (`app_id`,`app_name`,`app_version`,`app_version_type`,`app_version_code`,`poll_period`,`app_available`,`reason`,`current_app_version`,`current_app_version_type`,`last_modified`,`last_synced_time`,`revision`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppPolicyEntity value) {
        // Each nullable String column is checked and bound as NULL when the getter returns null.
        // Primitive columns such as app_version_type, poll_period and revision always bind a
        // number.
        if (value.getApp_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApp_id());
        }
        if (value.getApp_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApp_name());
        }
        if (value.getApp_version() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApp_version());
        }
        stmt.bindLong(4, value.getApp_version_type());
        if (value.getApp_version_code() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApp_version_code());
        }
        stmt.bindLong(6, value.getPoll_period());
        if (value.getApp_available() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getApp_available());
        }
        if (value.getReason() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReason());
        }
        if (value.getCurrent_app_version() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurrent_app_version());
        }
        stmt.bindLong(10, value.getCurrent_app_version_type());
        stmt.bindLong(11, value.getLast_modified());
        stmt.bindLong(12, value.getLast_synced_time());
        stmt.bindLong(13, value.getRevision());
      }
    };
    this.__insertionAdapterOfServiceFeatureEntity = new EntityInsertionAdapter<ServiceFeatureEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `service_feature` (`app_id`,`service_name`,`service_code`,`service_available`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServiceFeatureEntity value) {
        if (value.getApp_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApp_id());
        }
        if (value.getService_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_name());
        }
        // service_code is a primitive, so it is bound directly with no null check. Indices 1 to 4
        // match the column list of the query above.
        stmt.bindLong(3, value.getService_code());
        if (value.getService_available() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getService_available());
        }
      }
    };
    this.__insertionAdapterOfServiceFeaturePolicyEntity = new EntityInsertionAdapter<ServiceFeaturePolicyEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 sends NULL for
        // `_id` rather than the value 0. Any other id is written as given, and a clashing existing
        // row is replaced.
        return "INSERT OR REPLACE INTO `service_feature_policy` (`app_id`,`service_name`,`policy_name`,`policy_value`,`_id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServiceFeaturePolicyEntity value) {
        if (value.getApp_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApp_id());
        }
        if (value.getService_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_name());
        }
        if (value.getPolicy_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPolicy_name());
        }
        if (value.getPolicy_value() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPolicy_value());
        }
        // The id goes to the fifth placeholder, the one wrapped by nullif. For example, a getId()
        // of 0 stores NULL there, while 42 stores 42.
        stmt.bindLong(5, value.getId());
      }
    };
    // The fixed UPDATE and DELETE statements are wrapped so that one compiled statement can be
    // acquired, bound, run and released repeatedly, instead of being prepared on every call.
    this.__preparedStmtOfUpdateSyncedTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE policy SET last_synced_time = ? WHERE app_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllAppPolicies = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM policy";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllServiceFeatures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_feature";
        return _query;
      }
    };
  }

  @Override
  public Completable insertAppPolicy(final AppPolicyEntity appPolicyEntity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction makes the insert all or nothing. setTransactionSuccessful is reached
        // only if insert returns, and endTransaction in finally then commits, or rolls back
        // otherwise. In the failure case the exception reaches the Completable's subscriber as an
        // error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppPolicyEntity.insert(appPolicyEntity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertServiceFeatures(final List<ServiceFeatureEntity> serviceFeatureEntityList) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in this one transaction, so if any element fails, none of
          // the list's earlier rows remain. An empty list commits with no change.
          __insertionAdapterOfServiceFeatureEntity.insert(serviceFeatureEntityList);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertServiceFeaturePolicies(
      final List<ServiceFeaturePolicyEntity> serviceFeaturePolicyEntityList) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Follows the same all-or-nothing pattern as the feature list, with each element's id
          // passing through the nullif handling above.
          __insertionAdapterOfServiceFeaturePolicyEntity.insert(serviceFeaturePolicyEntityList);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateSyncedTime(final String appId, final long syncedTime) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Arguments are bound before the transaction opens: the timestamp at index 1 and the app
        // id at index 2. For example, updateSyncedTime("a", 1000) sets last_synced_time to 1000 on
        // the row whose app_id is 'a'. A null appId binds NULL, and app_id = NULL matches no row
        // in SQL, so nothing changes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncedTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, syncedTime);
        _argIndex = 2;
        if (appId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, appId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // release runs after endTransaction and inside finally, so the shared statement is
          // handed back even when the update throws.
          __preparedStmtOfUpdateSyncedTime.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable removeAllAppPolicies() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllAppPolicies.acquire();
        __db.beginTransaction();
        try {
          // Deletes every row of policy and touches no other table. service_feature rows are
          // cleared only by removeAllServiceFeatures, and nothing in this DAO clears
          // service_feature_policy.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveAllAppPolicies.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable removeAllServiceFeatures() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Same acquire, transaction, release order as removeAllAppPolicies, applied to the
        // service_feature table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllServiceFeatures.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveAllServiceFeatures.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<AppPolicyEntity> getAppPolicy(final String appId) {
    final String _sql = "SELECT * FROM policy WHERE app_id = ?";
    // The query is acquired and bound when getAppPolicy is called, not when the Maybe is
    // subscribed. The app id is therefore fixed for each returned Maybe, and every subscription
    // reruns the same bound query with its single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return Maybe.fromCallable(new Callable<AppPolicyEntity>() {
      @Override
      public AppPolicyEntity call() throws Exception {
        // The query runs on the subscribing thread. The cursor is closed in finally whether
        // mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the mapping does not depend on the column
          // order of SELECT *. A missing column throws, and the Maybe reports that as an error.
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
          final int _cursorIndexOfAppVersionType = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_type");
          final int _cursorIndexOfAppVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_code");
          final int _cursorIndexOfPollPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "poll_period");
          final int _cursorIndexOfAppAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "app_available");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfCurrentAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "current_app_version");
          final int _cursorIndexOfCurrentAppVersionType = CursorUtil.getColumnIndexOrThrow(_cursor, "current_app_version_type");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final int _cursorIndexOfLastSyncedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_synced_time");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final AppPolicyEntity _result;
          // Only the first row is read. With no matching row, _result stays null, and a Maybe
          // built from a callable that returns null completes empty instead of emitting.
          if(_cursor.moveToFirst()) {
            final String _tmpApp_id;
            if (_cursor.isNull(_cursorIndexOfAppId)) {
              _tmpApp_id = null;
            } else {
              _tmpApp_id = _cursor.getString(_cursorIndexOfAppId);
            }
            final String _tmpApp_name;
            if (_cursor.isNull(_cursorIndexOfAppName)) {
              _tmpApp_name = null;
            } else {
              _tmpApp_name = _cursor.getString(_cursorIndexOfAppName);
            }
            final String _tmpApp_version;
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _tmpApp_version = null;
            } else {
              _tmpApp_version = _cursor.getString(_cursorIndexOfAppVersion);
            }
            // int and long columns are read without a null check, matching the primitive
            // constructor parameters of the entity.
            final int _tmpApp_version_type;
            _tmpApp_version_type = _cursor.getInt(_cursorIndexOfAppVersionType);
            final String _tmpApp_version_code;
            if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
              _tmpApp_version_code = null;
            } else {
              _tmpApp_version_code = _cursor.getString(_cursorIndexOfAppVersionCode);
            }
            final long _tmpPoll_period;
            _tmpPoll_period = _cursor.getLong(_cursorIndexOfPollPeriod);
            final String _tmpApp_available;
            if (_cursor.isNull(_cursorIndexOfAppAvailable)) {
              _tmpApp_available = null;
            } else {
              _tmpApp_available = _cursor.getString(_cursorIndexOfAppAvailable);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final String _tmpCurrent_app_version;
            if (_cursor.isNull(_cursorIndexOfCurrentAppVersion)) {
              _tmpCurrent_app_version = null;
            } else {
              _tmpCurrent_app_version = _cursor.getString(_cursorIndexOfCurrentAppVersion);
            }
            final int _tmpCurrent_app_version_type;
            _tmpCurrent_app_version_type = _cursor.getInt(_cursorIndexOfCurrentAppVersionType);
            final long _tmpLast_modified;
            _tmpLast_modified = _cursor.getLong(_cursorIndexOfLastModified);
            final long _tmpLast_synced_time;
            _tmpLast_synced_time = _cursor.getLong(_cursorIndexOfLastSyncedTime);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            // Constructor arguments follow the same column order as the insert, from app_id
            // through revision.
            _result = new AppPolicyEntity(_tmpApp_id,_tmpApp_name,_tmpApp_version,_tmpApp_version_type,_tmpApp_version_code,_tmpPoll_period,_tmpApp_available,_tmpReason,_tmpCurrent_app_version,_tmpCurrent_app_version_type,_tmpLast_modified,_tmpLast_synced_time,_tmpRevision);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected. Every
      // subscription reuses the same bound statement, so later subscriptions still need it after
      // the first call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Integer> getRevision(final String appId) {
    // Selects only the revision column, which is why the result is read from index 0 below.
    final String _sql = "SELECT revision FROM policy WHERE app_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            // Two cases give an empty Maybe: no policy row exists for the app, or the row's
            // revision is NULL. Otherwise the int is boxed and emitted; for example, a row with
            // revision 3 emits 3.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released on collection for the same reason as in getAppPolicy, since every subscription
        // reuses this bound statement.
        _statement.release();
      }
    });
  }
}
