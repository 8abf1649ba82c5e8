/*
 * Builds the SQLite side of the live-session database: an open helper whose delegate creates,
 * drops and validates the one live_session table at schema version 1, an invalidation tracker that
 * watches that table, and a session DAO made on first request. Room calls createOpenHelper and
 * createInvalidationTracker while it builds the database, and only after that is liveSessionDao
 * used.
 */
package com.garrato.af_pub.records;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.session.LiveSessionDao;
import app.session.LiveSessionDaoImpl;
import app.session.LiveSessionInsertAdapter;
import app.session.LiveSessionUpdateAdapter;

/**
 * Room's implementation of RecordDatabase: creates and checks the live_session table and hands
 * out the session statements. Room.databaseBuilder finds it by the _Impl name.
 */
public final class RecordDatabase_Impl extends RecordDatabase {
    /**
     * Set on first use by liveSessionDao; volatile, so a thread that sees it non-null also sees a
     * fully built object.
     */
    private volatile LiveSessionDaoImpl dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is compared with the version stored in the file, and the two identity strings
        // after the delegate are what Room records and checks on open, so changing the table means
        // changing these values too.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS lets this run against a file that already has the table without
                // failing.
                db.execSQL("CREATE TABLE IF NOT EXISTS `live_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `planID` TEXT, `isDemon` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `voiceCreditsUsed` INTEGER NOT NULL, `audienceQAList` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `live_session`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // onOpen runs on every open, not only the first, so the tracker is always bound to
                // the database that was just opened.
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return LiveSessionDao.validateSchema(db);
            }
        }, "live_session_v1", "live_session_v1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables or views and only live_session is
        // watched.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "live_session");
    }

    @Override
    public void clearAllTables() {
        // DELETE keeps the table, and because id is AUTOINCREMENT, SQLite goes on counting ids
        // from where they stopped.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `live_session`");
    }

    @Override
    public LiveSessionDaoImpl liveSessionDao() {
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    // The lock and the second null check make sure only one DAO is ever assigned,
                    // even when two threads get here together.
                    dao = new LiveSessionDaoImpl(this, new LiveSessionInsertAdapter(this, 0), new LiveSessionUpdateAdapter(this, 1));
                }
            }
        }
        return dao;
    }
}
