/*
 * Room insertion adapter for live_session whose statement depends on mode: 0 inserts or replaces
 * one session, and any other value deletes all rows. bind writes a LiveSessionRecord's fields into
 * the seven placeholders in column order.
 */
package app.session;

import android.text.TextUtils;

import com.garrato.af_pub.records.RecordDatabase_Impl;
import androidx.room.EntityInsertionAdapter;

import java.util.List;


import androidx.sqlite.db.SupportSQLiteStatement;

public final class LiveSessionInsertAdapter extends EntityInsertionAdapter {
    // 0: insert or replace a session, otherwise: delete all sessions
    public final int mode;

    public LiveSessionInsertAdapter(RecordDatabase_Impl impl, int mode) {
        super(impl);
        this.mode = mode;
    }

    @Override
    public final String createQuery() {
        switch (mode) {
            case 0:
                // nullif turns an id of 0 into NULL, so SQLite assigns the next row id; a nonzero
                // id that already exists replaces that row.
                return "INSERT OR REPLACE INTO `live_session` (`id`,`planID`,`isDemon`,`startTime`,`endTime`,`voiceCreditsUsed`,`audienceQAList`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            default:
                return "DELETE FROM live_session";
        }
    }

    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        LiveSessionRecord liveSessionRecord = (LiveSessionRecord) obj;
        supportSQLiteStatement.bindLong(1, liveSessionRecord.id);
        String str = liveSessionRecord.planId;
        if (str == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, str);
        }
        supportSQLiteStatement.bindLong(3, liveSessionRecord.isDemon ? 1L : 0L);
        supportSQLiteStatement.bindLong(4, liveSessionRecord.startTime);
        supportSQLiteStatement.bindLong(5, liveSessionRecord.endTime);
        supportSQLiteStatement.bindLong(6, liveSessionRecord.voiceCreditsUsed);
        List list = liveSessionRecord.audienceQAList;
        // The question list is stored as its elements' toString joined by ";;", which getSessions
        // splits again. A null list stays NULL, and an empty one becomes an empty string.
        String join = list == null ? null : TextUtils.join(";;", list);
        if (join == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, join);
        }
    }
}
