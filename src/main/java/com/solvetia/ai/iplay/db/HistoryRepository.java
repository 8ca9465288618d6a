/*
 * Keeps watch history in a SQLite table behind one shared helper whose public methods are
 * synchronized, so saves and queries from different threads run one at a time. saveHistory inserts
 * with CONFLICT_REPLACE on the unique cateid column. query maps rows back to DramaHistory objects,
 * ordered by _id descending. A replaced row is deleted and inserted again with a fresh
 * AUTOINCREMENT _id, which is what moves it to the front.
 */
package com.solvetia.ai.iplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.DramaHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history: one row per video (the player puts the video id in cateid); a save replaces the
 * video's row, so the last saved comes first.
 */
public class HistoryRepository extends SQLiteOpenHelper {

    private static final String TABLE = "history";
    /**
     * Created lazily with MyApplication's context, then shared.
     */
    private static HistoryRepository instance;

    private HistoryRepository(Context context) {
        // Database version 1. Raising it calls onUpgrade, which as written leaves the table
        // unchanged.
        super(context, "history.db", null, 1);
    }

    public static synchronized HistoryRepository getInstance() {
        if (instance == null) {
            instance = new HistoryRepository(MyApplication.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cateid is UNIQUE and is the column both saveHistory's replace and queryHistory's lookup
        // key on; _id only orders rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cateid INTEGER UNIQUE, id INTEGER, dramaname TEXT,"
                + " dramaid INTEGER, videotype INTEGER, image TEXT, season INTEGER, num INTEGER, date TEXT,"
                + " seek INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveHistory(DramaHistory history) {
        ContentValues values = new ContentValues();
        values.put("cateid", history.getCateid());
        values.put("id", history.getId());
        values.put("dramaname", history.getDramaname());
        values.put("dramaid", history.getDramaid());
        values.put("videotype", history.getVideotype());
        values.put("image", history.getImage());
        values.put("season", history.getSeason());
        values.put("num", history.getNum());
        values.put("date", history.getDate());
        values.put("seek", history.getSeek());
        // Saving the same cateid twice keeps one row with the newer values and a larger _id: a row
        // with _id 3 saved again may become _id 9.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized DramaHistory queryHistory(int videoId) {
        List<DramaHistory> list = query("cateid = ?", new String[]{String.valueOf(videoId)});
        // Returns null when the video has no row; the UNIQUE column allows at most one match.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The history screen's list, newest first; videoType 0 lists every type. */
    public synchronized List<DramaHistory> queryHistoryList(int videoType) {
        if (videoType == 0) {
            return query(null, null);
        }
        return query("videotype = ?", new String[]{String.valueOf(videoType)});
    }

    private List<DramaHistory> query(String selection, String[] args) {
        List<DramaHistory> list = new ArrayList<>();
        // try-with-resources closes the cursor even if a column lookup throws.
        // getColumnIndexOrThrow fails on a missing column instead of reading index -1.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                DramaHistory history = new DramaHistory();
                history.setCateid(c.getInt(c.getColumnIndexOrThrow("cateid")));
                history.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                history.setDramaname(c.getString(c.getColumnIndexOrThrow("dramaname")));
                history.setDramaid(c.getInt(c.getColumnIndexOrThrow("dramaid")));
                history.setVideotype(c.getInt(c.getColumnIndexOrThrow("videotype")));
                history.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                history.setSeason(c.getInt(c.getColumnIndexOrThrow("season")));
                history.setNum(c.getInt(c.getColumnIndexOrThrow("num")));
                history.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                history.setSeek(c.getInt(c.getColumnIndexOrThrow("seek")));
                list.add(history);
            }
        }
        return list;
    }
}
