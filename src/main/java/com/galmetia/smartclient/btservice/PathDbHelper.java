/*
 * Creates and versions logpath.db, whose single path table holds track points with up to two
 * battery slots per row.
 */
package com.galmetia.smartclient.btservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PathDbHelper extends SQLiteOpenHelper {
    public PathDbHelper(Context context){
        // Schema version 1. Raising this number makes existing installs run onUpgrade.
        super(context, "logpath.db", null, 1 );
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS path(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Latitude DOUBLE," +
                    "Longitude DOUBLE," +
                    "SnapTime TEXT," +
                    "BatType INTEGER," +
                    "BatID1 TEXT," +
                    "BatCap1 INTEGER," +
                    "BatTemp1 INTEGER," +
                    "BatID2 TEXT," +
                    "BatCap2 INTEGER," +
                    "BatTemp2 INTEGER" +
                    ");"
        );
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored point and recreates an empty table.
        db.execSQL("DROP TABLE path;");
        onCreate(db);
    }

}
