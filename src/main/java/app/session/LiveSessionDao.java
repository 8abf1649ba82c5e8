/*
 * Reads and writes live_session rows through a Room DAO delegate and turns them into display
 * objects. Every data method casts delegate to LiveSessionDaoImpl and takes the database from its
 * obj1, the insert adapter from obj2 and the update adapter from obj3, so delegate must be such an
 * object before any of them runs. The context constructor builds the shared RecordDatabase once
 * and takes its DAO. validateSchema checks the table against the seven columns the adapters bind.
 * getSessions reads rows into LiveSessionRecord objects, then derives the formatted start time,
 * duration text and question list for LiveSessionDisplay.
 */
package app.session;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garrato.af_pub.records.RecordDatabase;
import com.garrato.af_pub.records.RecordDatabase_Impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Session methods cast delegate to LiveSessionDaoImpl.
 */
public final class LiveSessionDao {
    // The session DAO implementation
    public final Object delegate;

    /**
     * Nothing is checked here, so a delegate of the wrong type fails only at the first cast in a
     * data method.
     */
    public LiveSessionDao(Object delegate) {
        this.delegate = delegate;
    }

    public LiveSessionDao(Context context) {
        // Double-checked locking: the outer check skips the lock once the database exists, and the
        // inner check keeps two threads that both saw null from building it twice.
        if (RecordDatabase.instance == null) {
            synchronized (RecordDatabase.class) {
                if (RecordDatabase.instance == null) {
                    RoomDatabase.Builder<RecordDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), RecordDatabase.class, "records.db");
                    // When no migration path exists, Room drops and recreates the tables instead
                    // of failing, so stored sessions are lost; the next line does the same for
                    // downgrades.
                    builder.fallbackToDestructiveMigration();
                    builder.fallbackToDestructiveMigrationOnDowngrade();
                    RecordDatabase.instance = builder.build();
                }
            }
        }
        delegate = RecordDatabase.instance.liveSessionDao();
    }

    /** Compares the actual `live_session` table with the expected schema. */
    public static RoomOpenHelper.ValidationResult validateSchema(SupportSQLiteDatabase db) {
        HashMap map = new HashMap<>(7);
        map.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        map.put("planID", new TableInfo.Column("planID", "TEXT", false, 0, null, 1));
        map.put("isDemon", new TableInfo.Column("isDemon", "INTEGER", true, 0, null, 1));
        map.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
        map.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        map.put("voiceCreditsUsed", new TableInfo.Column("voiceCreditsUsed", "INTEGER", true, 0, null, 1));
        map.put("audienceQAList", new TableInfo.Column("audienceQAList", "TEXT", false, 0, null, 1));
        HashSet foreignKeySet = new HashSet<>(0);
        HashSet indexSet = new HashSet<>(0);
        TableInfo expected = new TableInfo("live_session", map, foreignKeySet, indexSet);

        TableInfo actual = TableInfo.read(db, "live_session");
        // Any difference in columns, foreign keys or indices, such as a missing audienceQAList
        // column, gives an invalid result whose message carries both table descriptions.
        if (!expected.equals(actual)) {
            String s = "live_session(com.garrato.af_pub.records.LiveSession).\n Expected:\n" + expected + "\n Found:\n" + actual;
            return new RoomOpenHelper.ValidationResult(false, s);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    // 查询所有会话
    public ArrayList getSessions() {
        LiveSessionDaoImpl dao = (LiveSessionDaoImpl) delegate;
        // Newest start time first, with no bind arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM live_session ORDER BY startTime DESC", 0);
        RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query, null);
        ArrayList records;
        try {
            // Column indexes are resolved once, before any row is read; a missing column throws
            // here.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int planIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "planID");
            int isDemonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDemon");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
            int creditsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "voiceCreditsUsed");
            int qaListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audienceQAList");
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LiveSessionRecord record = new LiveSessionRecord();
                record.id = cursor.getInt(idIndex);
                if (cursor.isNull(planIdIndex)) {
                    record.planId = null;
                } else {
                    record.planId = cursor.getString(planIdIndex);
                }
                // Stored as 0 or 1, and any nonzero value reads as true.
                record.isDemon = cursor.getInt(isDemonIndex) != 0;
                record.startTime = cursor.getLong(startTimeIndex);
                record.endTime = cursor.getLong(endTimeIndex);
                record.voiceCreditsUsed = cursor.getInt(creditsIndex);
                String qaList;
                if (cursor.isNull(qaListIndex)) {
                    qaList = null;
                } else {
                    qaList = cursor.getString(qaListIndex);
                }
                // The separator matches the adapters' join, so "A;;B" gives two entries, and a
                // stored empty string gives one empty entry.
                record.audienceQAList = qaList == null ? null : Arrays.asList(qaList.split(";;"));
                records.add(record);
            }
        } finally {
            // Runs even when a read throws, so the cursor is closed and the query goes back to
            // Room's pool.
            cursor.close();
            query.release();
        }
        ArrayList sessions = new ArrayList<>();
        for (LiveSessionRecord record : (ArrayList<LiveSessionRecord>) records) {
            LiveSessionDisplay session = new LiveSessionDisplay();
            session.id = record.id;
            session.planId = record.planId;
            session.isDemon = record.isDemon;
            long start = record.startTime;
            long end = record.endTime;
            // A new formatter for each row, in the default locale: year, month and day, then
            // 24-hour hours and minutes.
            session.startTime = new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5 HH:mm", Locale.getDefault()).format(new Date(start));
            // Duration in minutes, at least one minute
            long minutesTotal = (Math.max(start + 60000L, end) - start) / 60000L;
            // Example: start 0 and end 5,400,000 ms give 90 minutes, so hours 1 and minutes 30.
            long hours = minutesTotal / 60L;
            long minutes = minutesTotal % 60L;
            String minutesText = "";
            String hoursText;
            if (hours > 0L) {
                hoursText = hours + "\u5c0f\u65f6";
            } else {
                hoursText = "";
            }
            StringBuilder builder = new StringBuilder(hoursText);
            // Minutes are dropped only when hours are shown and minutes are zero: 120 minutes
            // prints just "2" with the hours suffix, while a 20-second session prints "1" with the
            // minutes suffix.
            if (hoursText.length() == 0 || minutes > 0L) {
                minutesText = minutes + "\u5206";
            }
            session.duration = builder.append(minutesText).toString();
            session.voiceCreditsUsed = record.voiceCreditsUsed;
            ArrayList questions = AudienceQuestion.fromStrings(record.audienceQAList);
            // Keep only the first answer to each question
            if (!questions.isEmpty() && questions.size() != 1) {
                ArrayList unique = new ArrayList<>();
                HashSet seen = new HashSet<>();
                for (AudienceQuestion question : (ArrayList<AudienceQuestion>) questions) {
                    if (!seen.contains(question.question)) {
                        seen.add(question.question);
                        unique.add(question);
                    }
                }
                questions = unique;
            }
            session.audienceQAList = questions;
            sessions.add(session);
        }
        return sessions;
    }

    public void updateSession(LiveSessionRecord session) {
        // A null session does nothing.
        if (session != null) {
            LiveSessionDaoImpl dao = (LiveSessionDaoImpl) delegate;
            RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
            database.assertNotSuspendingTransaction();
            database.beginTransaction();
            try {
                ((LiveSessionUpdateAdapter) dao.obj3).handle(session);
                // Marking success before endTransaction commits; if handle throws, this is skipped
                // and endTransaction rolls the change back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /** Adds a session through the adapter held in obj2 and returns its new row id. */
    public long insertSession(LiveSessionRecord session) {
        LiveSessionDaoImpl dao = (LiveSessionDaoImpl) delegate;
        RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A record with id 0 gets a new id from SQLite, which is returned here.
            long id = ((LiveSessionInsertAdapter) dao.obj2).insertAndReturnId(session);
            database.setTransactionSuccessful();
            // The id is taken before finally runs, so it is returned only after endTransaction
            // commits.
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /** Adds credits used after a session ended to the newest session row. */
    public void addCreditsToLatest(int amount) {
        LiveSessionDaoImpl dao = (LiveSessionDaoImpl) delegate;
        RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
        // A single statement on the writable database: with amount 5 and the newest row at 10,
        // that row becomes 15; if the table is empty, MAX(id) is NULL and no row changes.
        database.getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE live_session SET voiceCreditsUsed = voiceCreditsUsed + ? WHERE id = (SELECT MAX(id) FROM live_session)",
                new Object[]{amount});
    }

    /** Removes a session through the adapter's delete statement. */
    public void deleteSession(LiveSessionRecord session) {
        LiveSessionDaoImpl dao = (LiveSessionDaoImpl) delegate;
        RecordDatabase_Impl database = (RecordDatabase_Impl) dao.obj1;
        database.assertNotSuspendingTransaction();
        // A mode 0 adapter deletes by id alone, so the session's other fields are ignored and an
        // unknown id removes nothing.
        new LiveSessionUpdateAdapter(database, 0).handle(session);
    }
}
