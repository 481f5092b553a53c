/*
 * Defines the SQLite schema of smartclient.db at version 19. onCreate builds every table inside
 * one transaction. Any version change, up or down, drops the tables, recreates them and then
 * resets the AppConfig backup timestamps, so stored rows are discarded rather than migrated.
 * createTables relies on CREATE TABLE IF NOT EXISTS, so it can run both on a fresh file and right
 * after dropTables.
 */
package com.galmetia.smartclient.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.AppLog;

import com.galmetia.smartclient.util.Utils;

class SmartClientDatabaseHelper extends SQLiteOpenHelper {

    public SmartClientDatabaseHelper(Context context) {
        // Changing this version number in either direction runs upgradeDatabase on the next open,
        // which wipes all table contents.
        super(context, "smartclient.db", null, 19);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If a SQLException is thrown, setTransactionSuccessful is never reached and
        // endTransaction rolls back. The error is only logged, so the database opens without the
        // tables.
        try {
            db.beginTransaction();
            createTables(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            AppLog.error("Failed to create tables\n" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    // Any version change drops and recreates all tables.
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion){
        try {
            db.beginTransaction();

            // Dropping first matters: CREATE TABLE IF NOT EXISTS would otherwise keep an existing
            // table with its old columns.
            dropTables(db);

            createTables(db);

            db.setTransactionSuccessful();

            // Reached only when dropping and creating threw no SQLException, so the timestamps are
            // reset only alongside a rebuilt schema.
            AppConfig.getInstance().resetBackupTimestamps();
        } catch (SQLException e) {
            AppLog.error("Failed to upgrade database\n" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each drop has its own try, so one failure is logged and the remaining drops still run. IF
     * EXISTS means a missing table is not an error.
     */
    private void dropTables(SQLiteDatabase db) {

        try{    db.execSQL("DROP TABLE IF EXISTS [ServiceCenter];");    }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [VendingMachine];");   }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [ClusterVendingMachine];");   }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [Ad];");   }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [PublicHomeCharger];");    }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [BatteryCount];"); }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [DPRatingData];"); }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }
        try{    db.execSQL("DROP TABLE IF EXISTS [MessageService];");    }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }

        try{    db.execSQL("DROP TABLE IF EXISTS [MessageScooter];");    }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }

        // These three drops share one try, so a failure in one skips the drops after it.
        try{
            db.execSQL("DROP TABLE IF EXISTS [MountData];");
            db.execSQL("DROP TABLE IF EXISTS [TempData];");
            db.execSQL("DROP TABLE IF EXISTS [EfficiencyData];");
        }catch (Exception e) {    AppLog.warn("dropTables fail. " + e + "," + Utils.getStackTrace(e));  }

    }

    /**
     * Builds every table with IF NOT EXISTS, so a table that is already present is left as it is.
     * Errors propagate to the caller's transaction handling.
     */
    private void createTables(SQLiteDatabase db) {
        // Bracketed names are quoted identifiers. ON CONFLICT REPLACE on the primary key makes an
        // insert with an existing id delete the old row and store the new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS [ServiceCenter] (" +
                "  [SCID] TEXT PRIMARY KEY ON CONFLICT REPLACE," +
                "  [DEPTID] NVARCHAR2," +
                "  [Latitude] INTEGER NOT NULL," +
                "  [Longitude] INTEGER NOT NULL," +
                "  [ZipCode] NVARCHAR2," +
                "  [City] NVARCHAR2," +
                "  [District] NVARCHAR2," +
                "  [Address] NVARCHAR2," +
                "  [Type] INTEGER NOT NULL," +
                "  [State] INTEGER NOT NULL," +
                "  [Name] NVARCHAR2," +
                "  [Phone] NVARCHAR2," +
                "  [LocationType] INTEGER," +
                "  [UpdateTime] NVARCHAR2," +
                "  [AvailableTime] BLOB);" +
                "");

        // SQLite accepts any type name and takes affinity from it: NVARCHAR2 contains "CHAR" and
        // gets TEXT affinity, while GUID matches no rule and gets NUMERIC.
        db.execSQL("CREATE TABLE IF NOT EXISTS [VendingMachine](" +
                "  [VMID] GUID PRIMARY KEY ON CONFLICT REPLACE," +
                "  [Latitude] INTEGER NOT NULL," +
                "  [Longitude] INTEGER NOT NULL," +
                "  [ZipCode] NVARCHAR2," +
                "  [City] NVARCHAR2," +
                "  [District] NVARCHAR2," +
                "  [Address] NVARCHAR2," +
                "  [Type] BLOB," +
                "  [State] INTEGER NOT NULL," +
                "  [RId] NVARCHAR2," +
                "  [LocName] NVARCHAR2," +
                "  [DisplayName] NVARCHAR2," +
                "  [UpdateTime] NVARCHAR2 NOT NULL," +
                "  [AvailableTime] BLOB," +
                "  [StationType] NTEGER NOT NULL" +
                ");");

        // The composite key keeps one row per GROUP_ID and Zoom_Level pair. The same group at
        // another zoom level is a separate row, and a repeat of the same pair replaces the old
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [ClusterVendingMachine](" +
                "  [GROUP_ID] GUID NOT NULL," +
                "  [Zoom_Level] INTEGER NOT NULL," +
                "  [Latitude] INTEGER NOT NULL," +
                "  [Longitude] INTEGER NOT NULL," +
                "  [Count] INTEGER NOT NULL," +
                "  PRIMARY KEY ([GROUP_ID], [Zoom_Level]) ON CONFLICT REPLACE" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS [Ad](" +
                "  [AdId] GUID PRIMARY KEY ON CONFLICT REPLACE," +
                "  [Name] NVARCHAR2," +
                "  [FileName] NVARCHAR2," +
                "  [Hash] NVARCHAR2," +
                "  [Type] INTEGER NOT NULL," +
                "  [Score] INTEGER NOT NULL," +
                "  [Url] NVARCHAR2," +
                "  [StartTime] INTEGER NOT NULL," +
                "  [EndTime] INTEGER NOT NULL" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS [PublicHomeCharger](" +
                "  [HCID] GUID PRIMARY KEY ON CONFLICT REPLACE," +
                "  [Latitude] INTEGER NOT NULL," +
                "  [Longitude] INTEGER NOT NULL," +
                "  [City] NVARCHAR2," +
                "  [District] NVARCHAR2," +
                "  [Address] NVARCHAR2," +
                "  [LocName] NVARCHAR2," +
                "  [AvailableTime] BLOB," +
                "  [State] INTEGER NOT NULL," +
                "  [Phone] NVARCHAR2" +
                ");");

        // Holds one row per VMID; a new count for the same machine replaces the previous row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [BatteryCount](" +
                "  [VMID] GUID PRIMARY KEY ON CONFLICT REPLACE," +
                "  [Battery_Count] INTEGER NOT NULL," +
                "  [Last_UpdateTime] NVARCHAR2" +
                ");");

        // Keyed by VMID like BatteryCount, so each machine keeps only its latest rating row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [DPRatingData](" +
                "  [VMID] GUID PRIMARY KEY ON CONFLICT REPLACE," +
                "  [UpdateTime] INTEGER NOT NULL," +
                "  [Rating]  INTEGER NOT NULL," +
                "  [BuybackRating]  INTEGER NOT NULL" +
                ");");

        // MountData, TempData and EfficiencyData share an identical column list and have no
        // primary key, so identical rows can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS [MountData](" +
                "  [TripTime] INTEGER NOT NULL, " +
                "  [Distance] INTEGER NOT NULL, " +
                "  [Duration] INTEGER NOT NULL, " +
                "  [ConsumptionPower] INTEGER NOT NULL, " +
                "  [RegenPower] INTEGER NOT NULL, " +
                "  [PowerEfficiency] INTEGER NOT NULL, " +
                "  [RPM] INTEGER NOT NULL, " +
                "  [Torque] INTEGER NOT NULL, " +
                "  [MotorTemp] INTEGER NOT NULL, " +
                "  [BatteryTemp] INTEGER NOT NULL, " +
                "  [Throttle] INTEGER NOT NULL, " +
                "  [DashboardSpeed] INTEGER NOT NULL, " +
                "  [AvgEfficiency] INTEGER NOT NULL, " +
                "  [MaxMotorTemp] INTEGER NOT NULL, " +
                "  [MinMotorTemp] INTEGER NOT NULL, " +
                "  [MaxBattTemp] INTEGER NOT NULL, " +
                "  [MinBattTemp] INTEGER NOT NULL, " +
                "  [UpdateTime] INTEGER NOT NULL);");

        db.execSQL("CREATE TABLE IF NOT EXISTS [TempData](" +
                "  [TripTime] INTEGER NOT NULL, " +
                "  [Distance] INTEGER NOT NULL, " +
                "  [Duration] INTEGER NOT NULL, " +
                "  [ConsumptionPower] INTEGER NOT NULL, " +
                "  [RegenPower] INTEGER NOT NULL, " +
                "  [PowerEfficiency] INTEGER NOT NULL, " +
                "  [RPM] INTEGER NOT NULL, " +
                "  [Torque] INTEGER NOT NULL, " +
                "  [MotorTemp] INTEGER NOT NULL, " +
                "  [BatteryTemp] INTEGER NOT NULL, " +
                "  [Throttle] INTEGER NOT NULL, " +
                "  [DashboardSpeed] INTEGER NOT NULL, " +
                "  [AvgEfficiency] INTEGER NOT NULL, " +
                "  [MaxMotorTemp] INTEGER NOT NULL, " +
                "  [MinMotorTemp] INTEGER NOT NULL, " +
                "  [MaxBattTemp] INTEGER NOT NULL, " +
                "  [MinBattTemp] INTEGER NOT NULL, " +
                "  [UpdateTime] INTEGER NOT NULL);");

        db.execSQL("CREATE TABLE IF NOT EXISTS [EfficiencyData](" +
                "  [TripTime] INTEGER NOT NULL, " +
                "  [Distance] INTEGER NOT NULL, " +
                "  [Duration] INTEGER NOT NULL, " +
                "  [ConsumptionPower] INTEGER NOT NULL, " +
                "  [RegenPower] INTEGER NOT NULL, " +
                "  [PowerEfficiency] INTEGER NOT NULL, " +
                "  [RPM] INTEGER NOT NULL, " +
                "  [Torque] INTEGER NOT NULL, " +
                "  [MotorTemp] INTEGER NOT NULL, " +
                "  [BatteryTemp] INTEGER NOT NULL, " +
                "  [Throttle] INTEGER NOT NULL, " +
                "  [DashboardSpeed] INTEGER NOT NULL, " +
                "  [AvgEfficiency] INTEGER NOT NULL, " +
                "  [MaxMotorTemp] INTEGER NOT NULL, " +
                "  [MinMotorTemp] INTEGER NOT NULL, " +
                "  [MaxBattTemp] INTEGER NOT NULL, " +
                "  [MinBattTemp] INTEGER NOT NULL, " +
                "  [UpdateTime] INTEGER NOT NULL"+
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS [EfficiencyData](" +
                "  [TripTime] INTEGER NOT NULL, " +
                "  [Distance] INTEGER NOT NULL, " +
                "  [Duration] INTEGER NOT NULL, " +
                "  [ConsumptionPower] INTEGER NOT NULL, " +
                "  [RegenPower] INTEGER NOT NULL, " +
                "  [PowerEfficiency] INTEGER NOT NULL, " +
                "  [RPM] INTEGER NOT NULL, " +
                "  [Torque] INTEGER NOT NULL, " +
                "  [MotorTemp] INTEGER NOT NULL, " +
                "  [BatteryTemp] INTEGER NOT NULL, " +
                "  [Throttle] INTEGER NOT NULL, " +
                "  [DashboardSpeed] INTEGER NOT NULL, " +
                "  [AvgEfficiency] INTEGER NOT NULL, " +
                "  [MaxMotorTemp] INTEGER NOT NULL, " +
                "  [MinMotorTemp] INTEGER NOT NULL, " +
                "  [MaxBattTemp] INTEGER NOT NULL, " +
                "  [MinBattTemp] INTEGER NOT NULL, " +
                "  [UpdateTime] INTEGER NOT NULL"+
                ");");

        // The message centre's two tabs (MsgServiceDataProvider, MsgScooterDataProvider) share one
        // column set.
        for (String table : new String[] {"MessageService", "MessageScooter"}) {
            // UUID is the primary key with no conflict clause, so inserting an existing UUID fails
            // with a constraint error unless the insert names its own conflict strategy. IsRead
            // takes 0 when an insert omits it.
            db.execSQL("CREATE TABLE IF NOT EXISTS [" + table + "](" +
                    "  [UUID] TEXT PRIMARY KEY NOT NULL, " +
                    "  [Category] INTEGER NOT NULL, " +
                    "  [Type] INTEGER NOT NULL, " +
                    "  [Title] TEXT, " +
                    "  [Message] TEXT, " +
                    "  [Url] TEXT, " +
                    "  [StartTime] TEXT, " +
                    "  [EndTime] TEXT, " +
                    "  [UpdateTime] TEXT, " +
                    "  [IsRead] INTEGER NOT NULL DEFAULT 0" +
                    ");");
        }

    }
}
