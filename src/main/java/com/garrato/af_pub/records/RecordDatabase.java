package com.garrato.af_pub.records;

import androidx.room.RoomDatabase;

import app.session.LiveSessionDaoImpl;

/**
 * The app's Room database of past live sessions (table live_session). One instance is shared.
 */
public abstract class RecordDatabase extends RoomDatabase {
    public static volatile RecordDatabase instance;

    public abstract LiveSessionDaoImpl liveSessionDao();
}
