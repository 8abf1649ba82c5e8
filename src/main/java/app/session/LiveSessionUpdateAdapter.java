/*
 * Room delete-or-update adapter for live_session: mode 0 deletes the row with the record's id, and
 * any other mode rewrites all seven columns of that row. bind fills the placeholders of whichever
 * statement createQuery returned, so both read the same mode.
 */
package app.session;

import android.text.TextUtils;

import com.garrato.af_pub.records.RecordDatabase_Impl;
import androidx.room.EntityDeletionOrUpdateAdapter;

import java.util.List;


import androidx.sqlite.db.SupportSQLiteStatement;

public final class LiveSessionUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    // 0: delete a session by id, otherwise: update a session
    public final int mode;

    public LiveSessionUpdateAdapter(RecordDatabase_Impl impl, int mode) {
        super(impl);
        this.mode = mode;
    }

    @Override
    public final String createQuery() {
        switch (mode) {
            case 0:
                return "DELETE FROM `live_session` WHERE `id` = ?";
            default:
                // UPDATE OR ABORT stops this statement and undoes its changes on a constraint
                // conflict; the row is found by the id bound as parameter 8.
                return "UPDATE OR ABORT `live_session` SET `id` = ?,`planID` = ?,`isDemon` = ?,`startTime` = ?,`endTime` = ?,`voiceCreditsUsed` = ?,`audienceQAList` = ? WHERE `id` = ?";
        }
    }

    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        LiveSessionRecord liveSessionRecord = (LiveSessionRecord) obj;
        if (mode == 0) {
            // The delete statement has the id as its only parameter.
            supportSQLiteStatement.bindLong(1, liveSessionRecord.id);
            return;
        }
        // Parameters 1 to 7 follow column order and encoding exactly as in the insert adapter, so
        // both adapters store a record the same way.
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
        String join = list == null ? null : TextUtils.join(";;", list);
        if (join == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, join);
        }
        // Binding the same id as parameter 1 leaves the row's id unchanged, and an id with no row
        // updates nothing.
        supportSQLiteStatement.bindLong(8, liveSessionRecord.id);
    }
}
