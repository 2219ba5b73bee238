/*
 * Creates and migrates the SQLite schema of local tables for sleep, sport, ranking, friends, fans,
 * heart rate, GPS trips, device test pass and failure history, and lost-location records. The
 * constructors fix the database name and version, and SQLiteOpenHelper opens the file lazily on
 * the first getReadableDatabase or getWritableDatabase call. At that point onCreate builds every
 * table in its newest layout when the database is new, or onUpgrade adds columns step by step when
 * the stored version is lower. Most value columns are varchar text, even counts and distances;
 * heartvalue is an integer.
 */
package com.veltedor.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper compares the version stored in the database file with the one passed in, and
 * picks onCreate for a new file or onUpgrade for a lower stored version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used by the two-argument constructor; raising it needs a matching step in onUpgrade, or
     * existing databases keep their old columns while new ones get the onCreate layout.
     */
    private static final int VERSION = 3;

    //在SQLiteOpenHelper的子类当中，必须有该构造函数
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        // 必须通过super调用父类当中的构造函数
        super(context, name, factory, version);
    }

    /**
     * A null cursor factory makes queries return the default cursors.
     */
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Opening through this constructor asks for version 3, so an older file is upgraded on first
     * open.
     */
    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    //该函数是在第一次创建的时候执行，
    //实际上是在第一次得到SQLiteDatabase对象的时候执行
    @Override
    public void onCreate(SQLiteDatabase db) {
        //建表语句在这里写，到这个函数执行，基本上是表不存在的时候，才在这里去执行建表语句
        //sleepInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS sleeplibrary(" +
                "username varchar(80)," +
                "date varchar(20)," +
                "data varchar(96)," +
                "time varchar(12)" +
                ")");
        //sportInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS sportlibrary(" +
                "username varchar(80)," +
                "date varchar(20)," +
                "calories varchar(10)," +
                "steps varchar(10)," +
                "kilometer varchar(10)," +
                "office varchar(8)," +
                "sleep varchar(8)," +
                "jog varchar(8)," +
                "run varchar(8)," +
                "walk varchar(8),"+
                "time varchar(12)," +
                "walkSteps varchar(10)," +
                "jogSteps varchar(10)," +
                "runSteps varchar(10)" +
                ")");
        //rankinfo
        db.execSQL("CREATE TABLE IF NOT EXISTS ranklibrary(" +
                "ranklibraryid integer primary key autoincrement," +
                "nickname varchar(256)," +
                "kilometer varchar(20)," +
                "username varchar(256)," +
                "registdate varchar(20)," +
                "userimage varchar(256),"+
                "time varchar(12)" +
                ")");
        //friendsInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS friendslibrary(" +
                "friendslibraryid integer primary key autoincrement," +
                "name varchar(256)," +
                "kilometer varchar(20)," +
                "loginname varchar(256)," +
                "registdate varchar(20)," +
                "userimage varchar(256)," +
                "time varchar(12)" +
                ")");
        //fansinfo
        db.execSQL("CREATE TABLE IF NOT EXISTS fanslibrary(" +
                "fanslibraryid integer primary key autoincrement," +
                "name varchar(256)," +
                "kilometer varchar(20)," +
                "loginname varchar(256)," +
                "registdate varchar(20)," +
                "userimage varchar(256)," +
                "time varchar(12)" +
                ")");
        //heartInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS heartlibrary(" +
                "heartid integer primary key autoincrement," +
                "timestr varchar(20)," +
                "heartvalue integer," +
                "time varchar(12)" +
                ")");
        //gpsInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS gpslibrary(" +
                "gpsid int  auto_increment primary key ," +
                "starttime varchar(30)," +
                "endtime varchar(30)," +
                "startlocation varchar(50)," +
                "endlocation varchar(50)," +
                "type varchar(20)" +
                ")");

        //testPassHistoryInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS testpasslibrary(" +
                "testpasslibraryid integer primary key autoincrement," +
                "model varchar(8)," +
                "date varchar(12)," +
                "la varchar(4)," +
                "segment varchar(4)," +
                "macaddress varchar(20)," +
                "temperature varchar(8)," +
                "ultraviolet varchar(8)," +
                "steps varchar(11)," +
                "distance varchar(11)," +
                "batterylev varchar(8),"+
                "fwversion varchar(12)," +
                "keystrokes varchar(8)," +
                "result varchar(8)" +
                ")");

        //testFailureHistoryInfo
        db.execSQL("CREATE TABLE IF NOT EXISTS testfailurelibrary(" +
                "testfailurelibraryid integer primary key autoincrement," +
                "model varchar(8)," +
                "date varchar(12)," +
                "la varchar(4)," +
                "segment varchar(4)," +
                "macaddress varchar(20)," +
                "temperature varchar(8)," +
                "ultraviolet varchar(8)," +
                "steps varchar(11)," +
                "distance varchar(11)," +
                "batterylev varchar(8),"+
                "fwversion varchar(12)," +
                "keystrokes varchar(8)," +
                "result varchar(8)" +
                ")");

        //lostLocationinfo
        db.execSQL("CREATE TABLE IF NOT EXISTS lostinfolibrary(" +
                "lostinfoid integer primary key autoincrement," +
                "lostaddress varchar(60)," +
                "losttime varchar(20)" +
                ")");


    }

    /**
     * Called inside the open transaction when the stored version is below the requested one;
     * newVersion is not read, and the steps chain off oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Worked through the steps: a version-1 file runs both blocks and a version-2 file runs
        // only the second block.
        int upgradeVersion = oldVersion;
        if(upgradeVersion==1){
            // SQLite rejects ADD for a column that already exists, so these lines run only for a
            // version-1 file, whose tables lacked the time column.
            db.execSQL("ALTER TABLE sleeplibrary ADD time VARCHAR(12) NULL");
            db.execSQL("ALTER TABLE sportlibrary ADD time VARCHAR(12) NULL");
            db.execSQL("ALTER TABLE ranklibrary ADD time VARCHAR(12) NULL");
            db.execSQL("ALTER TABLE friendslibrary ADD time VARCHAR(12) NULL");
            db.execSQL("ALTER TABLE fanslibrary ADD time VARCHAR(12) NULL");
            // Moving to 2 lets the next block run in the same call, so a version-1 file reaches
            // the version-3 layout in one pass.
            upgradeVersion = 2;
        }
        if(upgradeVersion==2){
            // Brings sportlibrary up to the column set that onCreate gives new databases: walking,
            // jogging and running step counts.
            db.execSQL("ALTER TABLE sportlibrary ADD walkSteps varchar(10) NULL");
            db.execSQL("ALTER TABLE sportlibrary ADD jogSteps varchar(10) NULL");
            db.execSQL("ALTER TABLE sportlibrary ADD runSteps varchar(10) NULL");
        }
    }
}
