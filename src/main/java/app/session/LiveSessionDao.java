package app.session;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import builders.HashMapBuilder;
import builders.HashSetBuilder;

import checks.ObjectsCheck;

import closing.CursorCloser;

import com.garrato.af_pub.records.RecordDatabase;
import com.garrato.af_pub.records.RecordDatabase_Impl;

import compat.ObjectEquality;

import coord.ChildLayoutParams;

import core.InsetsListener;
import core.ViewFlags;
import core.ViewTagStore;
import core.WindowInsets;
import core.WindowInsetsImpl;

import database.DatabaseBuilder;
import database.PooledQuery;

import empty.EmptyMapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import schema.ColumnInfo;
import schema.ForeignKeyInfo;
import schema.ForeignKeyMapping;
import schema.IndexInfo;
import schema.TableSchema;

import sqlitedb.SQLiteDatabaseHolder;
import sqlitedb.SQLiteStatementHolder;

import support.Resolvers;
import support.SchemaReader;

import app.util.LockStrategy;

import text.StringBuilders;

import validation.SchemaCheckResult;

/**
 * Session methods cast delegate to ResourceWrapper and the insets callback casts it to
 * CoordinatorLayout. Calling the wrong kind throws ClassCastException.
 */
public final class LiveSessionDao implements InsetsListener {
    // Either the session DAO implementation or a CoordinatorLayout, depending on the constructor
    public final Object delegate;

    public LiveSessionDao(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * The inner null check stops a second build when two threads pass the outer check together.
     * The application context is used, so the shared database does not hold the caller's context.
     */
    public LiveSessionDao(Context context) {
        if (RecordDatabase.instance == null) {
            synchronized (RecordDatabase.class) {
                if (RecordDatabase.instance == null) {
                    DatabaseBuilder builder = Resolvers.databaseBuilder(context.getApplicationContext());
                    builder.requireMigration = false;
                    builder.allowDestructiveMigrationOnDowngrade = true;
                    RecordDatabase.instance = builder.build();
                }
            }
        }
        delegate = RecordDatabase.instance.liveSessionDao();
    }

    /** Compares the actual `live_session` table with the expected schema. */
    public static SchemaCheckResult validateSchema(SQLiteDatabaseHolder db) {
        // Expected schema: id is the only primary key column, and only planID and audienceQAList
        // may be NULL. There are no foreign keys and no indices.
        HashMap map = new HashMap<>(7);
        map.put("id", new ColumnInfo(1, 1, "id", "INTEGER", null, true));
        map.put("planID", new ColumnInfo(0, 1, "planID", "TEXT", null, false));
        map.put("isDemon", new ColumnInfo(0, 1, "isDemon", "INTEGER", null, true));
        map.put("startTime", new ColumnInfo(0, 1, "startTime", "INTEGER", null, true));
        map.put("endTime", new ColumnInfo(0, 1, "endTime", "INTEGER", null, true));
        map.put("voiceCreditsUsed", new ColumnInfo(0, 1, "voiceCreditsUsed", "INTEGER", null, true));
        map.put("audienceQAList", new ColumnInfo(0, 1, "audienceQAList", "TEXT", null, false));
        HashSet foreignKeySet = new HashSet<>(0);
        HashSet indexSet = new HashSet<>(0);
        TableSchema expected = new TableSchema(map, foreignKeySet, indexSet);

        Cursor cursor = db.query("PRAGMA table_info(`live_session`)");
        Map columns;
        try {
            // A cursor without columns gives an empty map. That never equals the expected columns,
            // so the check fails.
            if (cursor.getColumnCount() <= 0) {
                columns = EmptyMapObject.INSTANCE;
            } else {
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("type");
                int notNullIndex = cursor.getColumnIndex("notnull");
                int pkIndex = cursor.getColumnIndex("pk");
                int defaultIndex = cursor.getColumnIndex("dflt_value");
                HashMapBuilder builder = new HashMapBuilder();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    String type = cursor.getString(typeIndex);
                    boolean notNull = cursor.getInt(notNullIndex) != 0;
                    int primaryKeyPosition = cursor.getInt(pkIndex);
                    String defaultValue = cursor.getString(defaultIndex);
                    ObjectsCheck.checkNotNullValue(name, "name");
                    ObjectsCheck.checkNotNullValue(type, "type");
                    builder.put(name, new ColumnInfo(primaryKeyPosition, 2, name, type, defaultValue, notNull));
                }
                builder.checkMutable();
                builder.readOnly = true;
                columns = builder;
            }
        } catch (Throwable e) {
            // The cursor is closed on both the failure and the normal path.
            CursorCloser.closeFinally(cursor, e);
            throw e;
        }
        CursorCloser.closeFinally(cursor, null);

        Cursor foreignKeyCursor = db.query("PRAGMA foreign_key_list(`live_session`)");
        HashSetBuilder foreignKeys;
        try {
            int idIndex = foreignKeyCursor.getColumnIndex("id");
            int seqIndex = foreignKeyCursor.getColumnIndex("seq");
            int tableIndex = foreignKeyCursor.getColumnIndex("table");
            int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
            int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
            Iterable mappings = SchemaReader.readForeignKeyMappings(foreignKeyCursor);
            // Rewinds to before the first row so the loop sees every row again.
            foreignKeyCursor.moveToPosition(-1);
            foreignKeys = new HashSetBuilder();
            while (foreignKeyCursor.moveToNext()) {
                // SQLite lists a multi-column key as one row per column, with seq 0, 1 and so on.
                // Only seq 0 starts a key, and its columns come from the mappings with the same
                // id.
                if (foreignKeyCursor.getInt(seqIndex) != 0) {
                    continue;
                }
                int id = foreignKeyCursor.getInt(idIndex);
                ArrayList fromColumns = new ArrayList<>();
                ArrayList toColumns = new ArrayList<>();
                ArrayList matching = new ArrayList<>();
                for (Object item : mappings) {
                    if (((ForeignKeyMapping) item).id == id) {
                        matching.add(item);
                    }
                }
                for (ForeignKeyMapping mapping : (ArrayList<ForeignKeyMapping>) matching) {
                    fromColumns.add(mapping.from);
                    toColumns.add(mapping.to);
                }
                String table = foreignKeyCursor.getString(tableIndex);
                ObjectsCheck.checkNotNullValue(table, "cursor.getString(tableColumnIndex)");
                String onDelete = foreignKeyCursor.getString(onDeleteIndex);
                ObjectsCheck.checkNotNullValue(onDelete, "cursor.getString(onDeleteColumnIndex)");
                String onUpdate = foreignKeyCursor.getString(onUpdateIndex);
                ObjectsCheck.checkNotNullValue(onUpdate, "cursor.getString(onUpdateColumnIndex)");
                foreignKeys.add(new ForeignKeyInfo(table, onDelete, onUpdate, fromColumns, toColumns));
            }
            LockStrategy.finish(foreignKeys);
        } catch (Throwable e) {
            CursorCloser.closeFinally(foreignKeyCursor, e);
            throw e;
        }
        CursorCloser.closeFinally(foreignKeyCursor, null);

        Cursor indexCursor = db.query("PRAGMA index_list(`live_session`)");
        // Stays null when the index list cannot be read completely
        HashSetBuilder indices = null;
        try {
            int nameIndex = indexCursor.getColumnIndex("name");
            int originIndex = indexCursor.getColumnIndex("origin");
            int uniqueIndex = indexCursor.getColumnIndex("unique");
            // If any of these columns is missing, indices stays null.
            if (nameIndex != -1 && originIndex != -1 && uniqueIndex != -1) {
                HashSetBuilder found = new HashSetBuilder();
                boolean complete = true;
                while (indexCursor.moveToNext()) {
                    // Only indices from CREATE INDEX (origin "c") count. Automatic ones from
                    // UNIQUE or PRIMARY KEY are skipped.
                    if (!"c".equals(indexCursor.getString(originIndex))) {
                        continue;
                    }
                    String name = indexCursor.getString(nameIndex);
                    boolean unique = indexCursor.getInt(uniqueIndex) == 1;
                    ObjectsCheck.checkNotNullValue(name, "name");
                    IndexInfo index = SchemaReader.readIndex(db, name, unique);
                    // One unreadable index makes the whole set null rather than partial.
                    if (index == null) {
                        complete = false;
                        break;
                    }
                    found.add(index);
                }
                if (complete) {
                    LockStrategy.finish(found);
                    indices = found;
                }
            }
        } catch (Throwable e) {
            CursorCloser.closeFinally(indexCursor, e);
            throw e;
        }
        CursorCloser.closeFinally(indexCursor, null);

        TableSchema actual = new TableSchema(columns, foreignKeys, indices);
        // The failure message contains both schemas for comparison.
        if (!expected.equals(actual)) {
            String s = "live_session(com.garrato.af_pub.records.LiveSession).\n Expected:\n" + expected + "\n Found:\n" + actual;
            return new SchemaCheckResult(s, false);
        }
        return new SchemaCheckResult((String) null, true);
    }

    // 查询所有会话
    public ArrayList getSessions() {
        ResourceWrapper dao = (ResourceWrapper) delegate;
        // Newest session first.
        PooledQuery query = PooledQuery.acquire(0, "SELECT * FROM live_session ORDER BY startTime DESC");
        RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query, null);
        ArrayList records;
        try {
            int idIndex = SchemaReader.getColumnIndexOrThrow(cursor, "id");
            int planIdIndex = SchemaReader.getColumnIndexOrThrow(cursor, "planID");
            int isDemonIndex = SchemaReader.getColumnIndexOrThrow(cursor, "isDemon");
            int startTimeIndex = SchemaReader.getColumnIndexOrThrow(cursor, "startTime");
            int endTimeIndex = SchemaReader.getColumnIndexOrThrow(cursor, "endTime");
            int creditsIndex = SchemaReader.getColumnIndexOrThrow(cursor, "voiceCreditsUsed");
            int qaListIndex = SchemaReader.getColumnIndexOrThrow(cursor, "audienceQAList");
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LiveSessionRecord record = new LiveSessionRecord();
                record.id = cursor.getInt(idIndex);
                if (cursor.isNull(planIdIndex)) {
                    record.planId = null;
                } else {
                    record.planId = cursor.getString(planIdIndex);
                }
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
                // Inverse of the adapters' join. "a;;b" gives [a, b]. Trailing empty entries are
                // dropped, so "a;;" gives [a]. The result is fixed-size.
                record.audienceQAList = qaList == null ? null : Arrays.asList(qaList.split(";;"));
                records.add(record);
            }
        } finally {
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
            // Formatted in the device's default locale and time zone. A new formatter is built per
            // row.
            session.startTime = new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5 HH:mm", Locale.getDefault()).format(new Date(start));
            // Duration in minutes, at least one minute
            long minutesTotal = (Math.max(start + 60000L, end) - start) / 60000L;
            // 125 minutes gives 2 hours and 5 minutes. 120 minutes shows only the hour part.
            long hours = minutesTotal / 60L;
            long minutes = minutesTotal % 60L;
            String minutesText = "";
            String hoursText;
            if (hours > 0L) {
                hoursText = hours + "\u5c0f\u65f6";
            } else {
                hoursText = "";
            }
            StringBuilder builder = StringBuilders.of(hoursText);
            // Minutes are shown whenever there are no hours. Because of the one-minute floor, this
            // never shows 0 minutes alone.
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

    /**
     * A null session does nothing. The write runs through the adapter held in obj3, inside its own
     * transaction.
     */
    public void insertSession(LiveSessionRecord session) {
        if (session != null) {
            ResourceWrapper dao = (ResourceWrapper) delegate;
            RecordDatabase database = (RecordDatabase_Impl) dao.obj1;
            database.assertNotSuspendingTransaction();
            database.assertNotMainThread();
            database.assertNotMainThread();
            SQLiteDatabaseHolder writable = database.getOpenHelper().getWritableDatabase();
            database.invalidationTracker.syncTriggers(writable);
            // With write-ahead logging, a non-exclusive transaction lets other connections keep
            // reading.
            if (writable.isWriteAheadLoggingEnabled()) {
                writable.beginTransactionNonExclusive();
            } else {
                writable.beginTransaction();
            }
            try {
                LiveSessionUpdateAdapter adapter = (LiveSessionUpdateAdapter) dao.obj3;
                adapter.database.assertNotMainThread();
                SQLiteStatementHolder statement;
                // Only the caller that flips the flag gets the shared statement. A concurrent
                // caller builds its own, and release runs on both paths.
                if (adapter.lock.compareAndSet(false, true)) {
                    statement = (SQLiteStatementHolder) adapter.cachedStatement.get();
                } else {
                    statement = adapter.createNewStatement();
                }
                try {
                    adapter.bind(statement, session);
                    statement.executeUpdateDelete();
                } finally {
                    adapter.release(statement);
                }
                // Reached only after the statement succeeds. An exception skips it, so
                // endTransaction rolls back.
                database.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        CoordinatorLayout layout = (CoordinatorLayout) delegate;
        // Works only when the insets differ from the last ones stored.
        if (!ObjectEquality.equal(layout.n, insets)) {
            layout.n = insets;
            int top = insets.getSystemWindowInsetTop();
            boolean drawStatusBar = top > 0;
            layout.o = drawStatusBar;
            // The layout draws when there is a top inset or a background.
            layout.setWillNotDraw(!drawStatusBar && layout.getBackground() == null);
            WindowInsetsImpl impl = insets.impl;
            if (!impl.isConsumed()) {
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = layout.getChildAt(i);
                    WeakHashMap viewMap = ViewTagStore.viewMap;
                    if (ViewFlags.getFitsSystemWindows(child) && ((ChildLayoutParams) child.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            layout.requestLayout();
        }
        return insets;
    }
}
