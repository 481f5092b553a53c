/*
 * Backs a Room database of three badge tables: badge_progress, badge_scooter and badge_info. The
 * two DAO getters each create one shared DAO lazily under double-checked locking. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates and drops the tables, checks the live schema
 * against expected TableInfo objects on open, and forwards create, open and destructive-migration
 * events to registered callbacks. createInvalidationTracker lists the same table names so query
 * observers are told about writes. The CREATE TABLE statements, the validation maps and the schema
 * version must all change together.
 */
package com.galmetia.common.ui.badge.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BadgeDatabase_Impl extends BadgeDatabase {
  /**
   * Volatile so that a thread taking the unlocked fast path sees a DAO that another thread has
   * fully constructed and published.
   */
  private volatile BadgeDao _badgeDao;

  private volatile BadgeInfoDao _badgeInfoDao;

  @Override
  public BadgeDao getBadgeDao() {
    // Fast path without the lock; the null check is repeated inside the lock because another
    // thread may have created the DAO in the meantime, so at most one instance is ever stored.
    if (_badgeDao != null) {
      return _badgeDao;
    } else {
      synchronized(this) {
        if(_badgeDao == null) {
          _badgeDao = new BadgeDaoImpl(this);
        }
        return _badgeDao;
      }
    }
  }

  @Override
  public BadgeInfoDao getBadgeLevelDao() {
    if (_badgeInfoDao != null) {
      return _badgeInfoDao;
    } else {
      synchronized(this) {
        if(_badgeInfoDao == null) {
          _badgeInfoDao = new BadgeInfoDaoImpl(this);
        }
        return _badgeInfoDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `badge_progress`");
      _db.execSQL("DELETE FROM `badge_scooter`");
      _db.execSQL("DELETE FROM `badge_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views; the table names passed
    // must match the created tables, or writes to a missing one would not trigger invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "badge_progress","badge_scooter","badge_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version that RoomOpenHelper compares with the version stored in the
    // database file to choose between creating, migrating or simply opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key allows one progress row per badge and scooter pair; a second
        // insert of the same BadgeId and ScooterHashId pair conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `badge_progress` (`Version` INTEGER NOT NULL, `BadgeId` TEXT NOT NULL, `ScooterHashId` TEXT NOT NULL, `CurrentLevel` INTEGER NOT NULL DEFAULT 0, `MeasureValue` REAL NOT NULL DEFAULT 0, `UpgradeTime` INTEGER NOT NULL, `Read` INTEGER NOT NULL, PRIMARY KEY(`BadgeId`, `ScooterHashId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `badge_scooter` (`ScooterHashId` TEXT NOT NULL, `ScooterGuid` TEXT NOT NULL, `Plate` TEXT NOT NULL, `MaskedVin` TEXT NOT NULL, `Own` INTEGER NOT NULL, PRIMARY KEY(`ScooterHashId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `badge_info` (`Id` TEXT NOT NULL, `Name` TEXT NOT NULL, `Description` TEXT NOT NULL, `Exclaim` TEXT NOT NULL, `Version` INTEGER NOT NULL, `Url` TEXT, `BadgeSubject` TEXT, `UpdateTime` INTEGER NOT NULL DEFAULT 0, `BadgeLevelList` TEXT NOT NULL, `CreateTime` INTEGER NOT NULL DEFAULT 0, `StartTime` INTEGER NOT NULL DEFAULT 0, `EndTime` INTEGER NOT NULL DEFAULT 0, `Active` INTEGER NOT NULL, `DiscardType` INTEGER, PRIMARY KEY(`Id`))");
        // Room keeps the schema identity in room_master_table; the string written here must equal
        // the first hash passed to RoomOpenHelper below, or the stored schema is treated as
        // different on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8fe77c2d3640f6dd3a24053f6ae377c7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `badge_progress`");
        _db.execSQL("DROP TABLE IF EXISTS `badge_scooter`");
        _db.execSQL("DROP TABLE IF EXISTS `badge_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and internal setup runs before user callbacks, so a callback's onOpen
        // can already use the database through this object.
        mDatabase = _db;
        internalInitialize(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps, removing FTS sync triggers through DBUtil before the schema
        // is changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column is described by name, type, not-null flag, position in the primary key
        // (1-based, 0 when not in the key) and default value, then compared with what
        // TableInfo.read finds in the live file; BadgeId at 1 and ScooterHashId at 2 mirror
        // PRIMARY KEY(BadgeId, ScooterHashId).
        final HashMap<String, TableInfo.Column> _columnsBadgeProgress = new HashMap<String, TableInfo.Column>(7);
        _columnsBadgeProgress.put("Version", new TableInfo.Column("Version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeProgress.put("BadgeId", new TableInfo.Column("BadgeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeProgress.put("ScooterHashId", new TableInfo.Column("ScooterHashId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" has to agree with DEFAULT 0 in the CREATE statement; if the two differ,
        // validation fails even though the column exists.
        _columnsBadgeProgress.put("CurrentLevel", new TableInfo.Column("CurrentLevel", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeProgress.put("MeasureValue", new TableInfo.Column("MeasureValue", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeProgress.put("UpgradeTime", new TableInfo.Column("UpgradeTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeProgress.put("Read", new TableInfo.Column("Read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBadgeProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBadgeProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBadgeProgress = new TableInfo("badge_progress", _columnsBadgeProgress, _foreignKeysBadgeProgress, _indicesBadgeProgress);
        final TableInfo _existingBadgeProgress = TableInfo.read(_db, "badge_progress");
        // The first mismatching table ends the check with a failure that prints both the expected
        // and the found layout; tables after it are not inspected.
        if (! _infoBadgeProgress.equals(_existingBadgeProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "badge_progress(com.galmetia.common.ui.badge.model.BadgeProgressEntity).\n"
                  + " Expected:\n" + _infoBadgeProgress + "\n"
                  + " Found:\n" + _existingBadgeProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsBadgeScooter = new HashMap<String, TableInfo.Column>(5);
        // ScooterHashId is the single-column key here, so its position is 1.
        _columnsBadgeScooter.put("ScooterHashId", new TableInfo.Column("ScooterHashId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeScooter.put("ScooterGuid", new TableInfo.Column("ScooterGuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeScooter.put("Plate", new TableInfo.Column("Plate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeScooter.put("MaskedVin", new TableInfo.Column("MaskedVin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeScooter.put("Own", new TableInfo.Column("Own", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBadgeScooter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBadgeScooter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBadgeScooter = new TableInfo("badge_scooter", _columnsBadgeScooter, _foreignKeysBadgeScooter, _indicesBadgeScooter);
        final TableInfo _existingBadgeScooter = TableInfo.read(_db, "badge_scooter");
        if (! _infoBadgeScooter.equals(_existingBadgeScooter)) {
          return new RoomOpenHelper.ValidationResult(false, "badge_scooter(com.galmetia.common.ui.badge.model.BadgeScooter).\n"
                  + " Expected:\n" + _infoBadgeScooter + "\n"
                  + " Found:\n" + _existingBadgeScooter);
        }
        final HashMap<String, TableInfo.Column> _columnsBadgeInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsBadgeInfo.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("Name", new TableInfo.Column("Name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("Description", new TableInfo.Column("Description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("Exclaim", new TableInfo.Column("Exclaim", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("Version", new TableInfo.Column("Version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Url is not NOT NULL, matching the plain TEXT column; BadgeSubject and DiscardType follow
        // the same rule below.
        _columnsBadgeInfo.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("BadgeSubject", new TableInfo.Column("BadgeSubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("UpdateTime", new TableInfo.Column("UpdateTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("BadgeLevelList", new TableInfo.Column("BadgeLevelList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("CreateTime", new TableInfo.Column("CreateTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("StartTime", new TableInfo.Column("StartTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("EndTime", new TableInfo.Column("EndTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("Active", new TableInfo.Column("Active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBadgeInfo.put("DiscardType", new TableInfo.Column("DiscardType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBadgeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBadgeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBadgeInfo = new TableInfo("badge_info", _columnsBadgeInfo, _foreignKeysBadgeInfo, _indicesBadgeInfo);
        final TableInfo _existingBadgeInfo = TableInfo.read(_db, "badge_info");
        if (! _infoBadgeInfo.equals(_existingBadgeInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "badge_info(com.galmetia.common.ui.badge.model.BadgeInfoEntity).\n"
                  + " Expected:\n" + _infoBadgeInfo + "\n"
                  + " Found:\n" + _existingBadgeInfo);
        }
        // Success only when all three tables matched exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8fe77c2d3640f6dd3a24053f6ae377c7", "c8f4d36ef5dce7db8698c8a5fe6af160");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from DatabaseConfiguration builds the actual helper, with the name and callback
    // above attached.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

@Override
public List<Migration> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecs) {
    // No automatic migrations, so any version change needs migrations supplied through the
    // configuration.
    List<Migration> __autoMigrations = Arrays.asList(new Migration[0]);
    return __autoMigrations;
}

@Override
public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // Empty set, so no AutoMigrationSpec classes have to be provided.
    final HashSet<Class<Object>> __autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return __autoMigrationSpecsSet;
}

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Pairs each DAO interface with the type converters its implementation needs, so Room can
    // check that those converters were registered.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BadgeDao.class, BadgeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BadgeInfoDao.class, BadgeInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
