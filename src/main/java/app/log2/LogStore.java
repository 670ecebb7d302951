/*
 * An SQLite store with two tables. event works as a queue: insert adds rows, getEvents reads the
 * oldest batch as JSON, and removeEvents deletes that batch once it is accepted. video_index keeps
 * one row per video. Every method is synchronized on the same instance, so a read and a removal
 * never interleave.
 */
package app.log2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app log's store: events wait here until an upload has been accepted; it also keeps the next index of each
 * high-quality video.
 */
public class LogStore extends SQLiteOpenHelper {

    /** The most events one upload carries; the rest wait for the next flush. */
    public static final int BATCH_SIZE = 100;

    public LogStore(Context context) {
        // The file is "lg_app_log.db" at schema version 1, and onUpgrade does nothing.
        super(context, "lg_app_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps row ids from being reused, so an id sent in one upload can never
        // match a newer event when removeEvents runs.
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, tag TEXT, label TEXT,"
                + " value INTEGER, ext_value INTEGER, extra TEXT, time INTEGER)");
        // video_id is the primary key, so each video has at most one saved index.
        db.execSQL("CREATE TABLE video_index (video_id INTEGER PRIMARY KEY, idx INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row id, or -1 when the event could not be stored. */
    public synchronized long insert(EventRecord event) {
        try {
            // id and deferred are not stored; _id is assigned by SQLite.
            ContentValues values = new ContentValues();
            values.put("category", event.category);
            values.put("tag", event.tag);
            values.put("label", event.label);
            values.put("value", event.value);
            values.put("ext_value", event.extValue);
            values.put("extra", event.extra);
            values.put("time", event.time);
            return getWritableDatabase().insert("event", null, values);
        } catch (Exception e) {
            // Any database failure is returned as -1 instead of being thrown, so the caller has to
            // check the returned id.
            return -1;
        }
    }

    /** The oldest stored events, at most BATCH_SIZE, as the upload's "event" array; each keeps its row "id". */
    public synchronized JSONArray getEvents() {
        JSONArray events = new JSONArray();
        // Ordered by _id ascending with a limit of BATCH_SIZE. With 250 stored events and every
        // upload accepted, three flushes carry 100, 100 and then 50.
        try (Cursor c = getReadableDatabase().query("event", null, null, null, null, null, "_id",
                String.valueOf(BATCH_SIZE))) {
            while (c.moveToNext()) {
                JSONObject event = new JSONObject();
                event.put("id", c.getLong(c.getColumnIndexOrThrow("_id")));
                event.put("category", c.getString(c.getColumnIndexOrThrow("category")));
                event.put("tag", c.getString(c.getColumnIndexOrThrow("tag")));
                event.put("label", c.getString(c.getColumnIndexOrThrow("label")));
                event.put("value", c.getLong(c.getColumnIndexOrThrow("value")));
                event.put("ext_value", c.getLong(c.getColumnIndexOrThrow("ext_value")));
                String extra = c.getString(c.getColumnIndexOrThrow("extra"));
                if (extra != null) {
                    // The stored extra string is parsed back into an object, so the upload nests
                    // it as JSON and not as quoted text.
                    event.put("extra", new JSONObject(extra));
                }
                event.put("datetime", AppLogManager.formatTime(c.getLong(c.getColumnIndexOrThrow("time"))));
                events.put(event);
            }
        } catch (Exception ignored) {
        }
        return events;
    }

    /** Removes the events of an accepted upload, by their "id". */
    public synchronized void removeEvents(JSONArray sent) {
        SQLiteDatabase db = getWritableDatabase();
        // Each entry is deleted with its own statement; non-object entries are skipped, and ids
        // with no matching row delete nothing.
        for (int i = 0; i < sent.length(); i++) {
            JSONObject event = sent.optJSONObject(i);
            if (event != null) {
                db.delete("event", "_id = ?", new String[]{String.valueOf(event.optLong("id"))});
            }
        }
    }

    /** Keeps index as the next index of the video. */
    public synchronized void saveIndex(int videoId, int index) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("idx", index);
        // CONFLICT_REPLACE overwrites the earlier index of the same video instead of failing on
        // the primary key.
        getWritableDatabase().insertWithOnConflict("video_index", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
