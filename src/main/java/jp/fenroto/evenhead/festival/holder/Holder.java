/*
 * Keeps two kinds of data for the festival screens: a progress record for a background job in the
 * default SharedPreferences, and the festival timetable in a SQLite database built by the nested
 * DBHelper. The progress record is guarded by a state number. clearState bumps that number and
 * returns it, and every setter or getter that takes a state_no does nothing, or returns a default,
 * unless the number still matches, so a superseded job cannot touch the current record. setData
 * replaces the whole timetable from a FestivalInfo, writing tables in an order that lets rows
 * refer to each other by 1-based list position. The get methods read the timetable back as Motion,
 * Day, State, Place and Item objects keyed by those ids.
 */
package jp.fenroto.evenhead.festival.holder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.common.StateHolder;
import jp.fenroto.evenhead.common.Util;
import jp.fenroto.evenhead.festival.data.Day;
import jp.fenroto.evenhead.festival.data.Item;
import jp.fenroto.evenhead.festival.data.Motion;
import jp.fenroto.evenhead.festival.data.Place;
import jp.fenroto.evenhead.festival.data.State;

public class Holder implements StateHolder {

    /**
     * Used only to reach the default SharedPreferences; all database access goes through m_helper
     * instead.
     */
    private final Context m_context;
    /**
     * Opens festival.db on first use and keeps the connection; setData and every query get their
     * database from it.
     */
    private final DBHelper m_helper;

    public Holder(Context context) {
        m_context = context;
        m_helper = new DBHelper(context);
    }

    // 状態バックグラウンド参照と状態保持者共通
    // ----------------------------------------
    private static final String KEY_STATE_MAX = "max";
    /**
     * Preference keys for the progress record. They live in the app's default preferences file, so
     * they share that namespace with any other setting stored there.
     */
    private static final String KEY_STATE_VALUE = "value";
    private static final String KEY_MESSAGE_ARG1 = "arg1";
    private static final String KEY_MESSAGE_ARG2 = "arg2";
    private static final String KEY_MESSAGE_OBJ = "obj";
    private static final String KEY_HAS_MESSAGE = "has message";
    private static final String KEY_IS_CANCELED = "is canceled";
    private static final String KEY_ERROR = "error state";
    private static final String KEY_ERROR_MESSAGE = "error message";
    /**
     * Holds the current state number. Every state_no-taking method compares against it first, and
     * reads 0 if it was never written.
     */
    private static final String KEY_STATE_NO = "state number";

    /**
     * Resets every field and also puts the state number back to 0. A job still holding an older
     * number therefore stops matching, unless that number was 0. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    @Override
    public void clearStateAll() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(KEY_STATE_MAX, 1);
        editor.putInt(KEY_STATE_VALUE, 0);
        editor.putInt(KEY_MESSAGE_ARG1, 0);
        editor.putInt(KEY_MESSAGE_ARG2, 0);
        editor.putString(KEY_MESSAGE_OBJ, "");
        editor.putBoolean(KEY_HAS_MESSAGE, false);
        editor.putBoolean(KEY_IS_CANCELED, false);
        editor.putBoolean(KEY_ERROR, false);
        editor.putInt(KEY_STATE_NO, 0);
        editor.apply();
    }

    /**
     * Starts a new record: reads the current number, adds one, resets the fields and stores the
     * new number in the same edit, then returns it for the new job to pass to the other methods.
     * Example: stored 4 gives back 5; a job still using 4 now finds its setMessage, cancel and
     * setErrorMessage ignored, and its getters return defaults.
     */
    @Override
    public int clearState() {
        SharedPreferences pref = getSharedPreferences();
        int state_no = pref.getInt(KEY_STATE_NO, 0) + 1;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_STATE_MAX, 1);
        editor.putInt(KEY_STATE_VALUE, 0);
        editor.putInt(KEY_MESSAGE_ARG1, 0);
        editor.putInt(KEY_MESSAGE_ARG2, 0);
        editor.putString(KEY_MESSAGE_OBJ, "");
        editor.putBoolean(KEY_HAS_MESSAGE, false);
        editor.putBoolean(KEY_IS_CANCELED, false);
        editor.putBoolean(KEY_ERROR, false);
        editor.putInt(KEY_STATE_NO, state_no);
        editor.apply();
        return state_no;
    }

    /**
     * There is one message slot, so a later call overwrites the previous message. obj is turned
     * into text by Util.SerializableToBase64 so it fits in a string preference, and getObj
     * reverses that. hasMessage stays true from here until the next clear.
     */
    @Override
    public void setMessage(int state_no, int arg1, int arg2, Serializable obj) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_MESSAGE_ARG1, arg1);
        editor.putInt(KEY_MESSAGE_ARG2, arg2);
        editor.putString(KEY_MESSAGE_OBJ, Util.SerializableToBase64(obj));
        editor.putBoolean(KEY_HAS_MESSAGE, true);
        editor.apply();
    }

    /**
     * Nothing here stops the job; it only raises the flag that isCanceled reports to whoever polls
     * it with the same number.
     */
    @Override
    public void cancel(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_CANCELED, true);
        editor.apply();
    }

    /**
     * Flag and text go into one edit, so isError and getErrorMessage agree for this number.
     */
    @Override
    public void setErrorMessage(int state_no, String error_message) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ERROR, true);
        editor.putString(KEY_ERROR_MESSAGE, error_message);
        editor.apply();
    }

    // データベース設定
    // ----------------
    public void setData(FestivalInfo info) {
        // Replaces the whole database in one transaction: every table is emptied and rewritten
        // from info. Any exception skips setTransactionSuccessful, so endTransaction rolls back
        // and the previous data stays. The exception goes on to the caller.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            //DBクリア
            db.delete(FESTIVAL_TABLE_NAME, null, null);
            db.delete(STATE_TABLE_NAME, null, null);
            db.delete(PLACE_TABLE_NAME, null, null);
            db.delete(MOTION_TABLE_NAME, null, null);
            db.delete(DAY_TABLE_NAME, null, null);
            db.delete(ITEM_TABLE_NAME, null, null);
            // Emptying sqlite_sequence resets the autoincrement counters, so the state, place,
            // motion and day ids restart at 1. setMotion relies on this to compute ids without
            // reading them back.
            db.delete("sqlite_sequence", null, null);

            //FESTIVALテーブル設定
            ContentValues cv = new ContentValues();
            // The festival table has no key and was just emptied, so it holds only this row;
            // getUpdateTime and getTitle read its first row.
            cv.put(COLUMN_UPDATE, info.getUpdateTime().getTimeInMillis());
            cv.put(COLUMN_FESTIVAL_NAME, info.getName());
            db.insert(FESTIVAL_TABLE_NAME, null, cv);

            ArrayList<StateInfo> stateList = info.getState();
            ArrayList<PlaceInfo> placeList = info.getPlace();

            // States and places must be inserted before setMotion, which turns list positions into
            // their ids. setMotion fetches the same lists again from info, so the positions line
            // up.
            setState(db, stateList);
            setPlace(db, placeList);
            setMotion(db, info);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts names in list order, so after the reset in setData the state at list index i gets id
     * i+1. One compiled statement is reused for every row.
     */
    private void setState(SQLiteDatabase db, ArrayList<StateInfo> stateList) {
        //STATEテーブル設定
        SQLiteStatement insStmt = db.compileStatement("insert into " + STATE_TABLE_NAME +
                                        "(" + COLUMN_STATE_NAME + ") values(?)");
        for (StateInfo stateInfo : stateList) {
            //内部DBに保存
            insStmt.clearBindings();
            insStmt.bindString(1, stateInfo.getName());
            insStmt.execute();
        }
        insStmt.close();
    }

    /**
     * Same order rule as setState: the place at list index i gets id i+1.
     */
    private void setPlace(SQLiteDatabase db, ArrayList<PlaceInfo> placeList) {
        //PLACEテーブル設定
        SQLiteStatement insStmt = db.compileStatement("insert into " + PLACE_TABLE_NAME +
                                            "(" + COLUMN_PLACE_NAME + ", " +
                                                  COLUMN_PLACE_LON + ", " +
                                                  COLUMN_PLACE_LAT + ") values(?, ?, ?)");
        for (PlaceInfo placeInfo : placeList) {
            //内部DBに保存
            insStmt.clearBindings();
            insStmt.bindString(1,  placeInfo.getName());
            // The clearBindings above matters here. A place without geometry leaves parameters 2
            // and 3 unbound, so NULL is stored, and getPlaceList uses that NULL to tell the two
            // kinds apart. Without the clear, the previous place's lon and lat would be written
            // again.
            if (placeInfo.hasGeometry()) {
                insStmt.bindDouble(2, placeInfo.getLon());
                insStmt.bindDouble(3, placeInfo.getLat());
            }
            insStmt.execute();
        }
        insStmt.close();
    }


    /**
     * Walks motions, then their days, then each day's items, inserting each parent before its
     * children. This keeps motion_id and day_id, counted here in step with the autoincrement ids,
     * equal to the id of the row just written. day_id is not restarted per motion: with two
     * motions of 2 and 3 days, the days get ids 1–2 and 3–5.
     */
    private void setMotion(SQLiteDatabase db, FestivalInfo info) {
        //MOTION, DAY, ITEMテーブル設定
        SQLiteStatement insMotionStmt = db.compileStatement("insert into " + MOTION_TABLE_NAME +
                                            "(" + COLUMN_MOTION_NAME + ") values(?)");
        SQLiteStatement insDayStmt = db.compileStatement("insert into " + DAY_TABLE_NAME +
                                            "(" + COLUMN_MOTION + ", " +
                                                  COLUMN_DATE   + ", " +
                                                  COLUMN_DAY_NAME + ") values(?, ?, ?)");
        SQLiteStatement insItemStmt = db.compileStatement("insert into " + ITEM_TABLE_NAME +
                                            "(" + COLUMN_DAY   + ", " +
                                                  COLUMN_PLACE + ", " +
                                                  COLUMN_STATE + ", " +
                                                  COLUMN_TIME  + ", " +
                                                  COLUMN_SPEC_PLACE + ") values(?, ?, ?, ?, ?)");
        // Re-read so that indexOf gives the same positions setState and setPlace used.
        ArrayList<StateInfo> stateList = info.getState();
        ArrayList<PlaceInfo> placeList = info.getPlace();
        ArrayList<MotionInfo> motionList = info.getMotion();

        int motion_id = 1;
        int day_id = 1;
        for (MotionInfo motionInfo : motionList) {
            insMotionStmt.clearBindings();
            insMotionStmt.bindString(1, motionInfo.getName());
            insMotionStmt.execute();

            for (DayInfo dayInfo : motionInfo.getDay()) {
                insDayStmt.clearBindings();
                insDayStmt.bindLong(1, motion_id);
                insDayStmt.bindLong(2, dayInfo.getDate().getTimeInMillis());
                insDayStmt.bindString(3, dayInfo.getName());
                insDayStmt.execute();

                for (ItemInfo itemInfo : dayInfo.getItem()) {
                    insItemStmt.clearBindings();
                    insItemStmt.bindLong(1, day_id);
                    PlaceInfo place = itemInfo.getPlace();
                    if (place != null) {
                        // indexOf compares with equals, which PlaceInfo does not override, so only
                        // the very instance held in the place list is found. A place not found
                        // gives -1 + 1 = 0.
                        insItemStmt.bindLong(2, placeList.indexOf(place) + 1); //idは1始まり
                    }
                    insItemStmt.bindLong(3, stateList.indexOf(itemInfo.getState()) + 1); //idは1始まり
                    Calendar time = itemInfo.getTime();
                    // A null time or spec place leaves that column NULL, thanks to clearBindings.
                    // getItemList checks time first, then spec_place, to pick an Item constructor.
                    if (time != null) {
                        insItemStmt.bindLong(4, time.getTimeInMillis());
                    }
                    PlaceInfo spec_place = itemInfo.getSpecPlace();
                    if (spec_place != null) {
                        insItemStmt.bindLong(5, placeList.indexOf(spec_place) + 1); //idは1始まり
                    }
                    insItemStmt.execute();
                }
                // Advanced after each day whether or not it had items, keeping day_id equal to the
                // next day row's id.
                ++day_id;
            }
            ++motion_id;
        }
        insMotionStmt.close();
        insDayStmt.close();
        insItemStmt.close();
    }


    // データベースデータ要求
    // ----------------------

    //FESTIVALテーブルリクエスト
    public Calendar getUpdateTime() {
        // Returns null when the festival table has no row, such as before the first setData.
        // Otherwise it returns the stored epoch milliseconds as a Calendar in the default time
        // zone.
        Calendar ret;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(FESTIVAL_TABLE_NAME,
                    new String[]{COLUMN_UPDATE},
                    null,
                    null,
                    null,
                    null,
                    null);
        if (cursor.moveToNext()) {
            ret = Calendar.getInstance();
            ret.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATE)));
        } else {
            ret = null;
        }
        cursor.close();
        return ret;
    }

    public String getTitle() {
        // Returns an empty string rather than null when there is no festival row.
        String ret;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(FESTIVAL_TABLE_NAME,
                new String[]{COLUMN_FESTIVAL_NAME},
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            ret = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FESTIVAL_NAME));
        } else {
            ret = "";
        }
        cursor.close();
        return ret;
    }


    //MOTIONテーブルリクエスト
    public ArrayList<Motion> getMotionList() {
        // Returns all motions in the order the query yields them, which has no order by. The ids
        // are those setMotion assigned.
        ArrayList<Motion> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(MOTION_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MOTION_NAME));
            ret.add(new Motion(id, name));
        }
        cursor.close();
        return ret;
    }

    public Motion getMotion(int id) {
        // The int id is concatenated into the where clause; returns null when no row has it.
        Motion ret;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(MOTION_TABLE_NAME,
                null,
                COLUMN_ID + " = " + id,
                null,
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MOTION_NAME));
            ret = new Motion(id, name);
        } else {
            ret = null;
        }
        cursor.close();
        return ret;
    }

    //DAYテーブルリクエスト
    public ArrayList<Day> getDayList(int motion_id) {
        // Only days whose motion column equals motion_id; an unknown id gives an empty list. Dates
        // come back as Calendars in the default time zone.
        ArrayList<Day> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(DAY_TABLE_NAME,
                null,
                COLUMN_MOTION + " = " + motion_id,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DATE)));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DAY_NAME));
            ret.add(new Day(id, motion_id, date, name));
        }
        cursor.close();
        return ret;
    }

    public Day getDay(int day_id) {
        // Also recovers the owning motion id from the row; returns null for an unknown day_id.
        Day ret;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(DAY_TABLE_NAME,
                null,
                COLUMN_ID + " = " + day_id,
                null,
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            int motion_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MOTION));
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DATE)));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DAY_NAME));
            ret = new Day(day_id, motion_id, date, name);
        } else {
            ret = null;
        }
        cursor.close();
        return ret;
    }

    //STATEテーブルリクエスト
    public ArrayList<State> getStateList(int day_id) {
        // Returns the states used by at least one item on the given day. The subquery collects the
        // item rows' state ids for that day, with group by removing repeats, and the outer query
        // keeps the states whose id is in that set. Example: items on day 3 with states 2, 2 and 5
        // give the states with ids 2 and 5; a day without items gives an empty list.
        ArrayList<State> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(STATE_TABLE_NAME,
                null,
                COLUMN_ID + " in(" +
                        "select " + COLUMN_STATE +
                        " from " + ITEM_TABLE_NAME +
                        " where " + COLUMN_DAY + " = " + day_id +
                        " group by " + COLUMN_STATE +
                        ")",
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE_NAME));
            ret.add(new State(id, name));
        }
        cursor.close();
        return ret;
    }

    public State getState(int state_id) {
        // Returns null for an id with no row.
        State ret;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(STATE_TABLE_NAME,
                null,
                COLUMN_ID + " =  " + state_id,
                null,
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE_NAME));
            ret = new State(state_id, name);
        } else {
            ret = null;
        }
        cursor.close();
        return ret;
    }

    //PLACEテーブルリクエスト
    public ArrayList<Place> getPlaceList() {
        // A NULL lon marks a place stored without geometry (see setPlace) and picks the
        // two-argument Place constructor. lat is read only when lon is present, since setPlace
        // writes both or neither.
        ArrayList<Place> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(PLACE_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PLACE_NAME));
            if (cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_PLACE_LON))) {
                ret.add(new Place(id, name));
            } else {
                double lon = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_PLACE_LON));
                double lat = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_PLACE_LAT));
                ret.add(new Place(id, name, lon, lat));
            }
        }
        cursor.close();
        return ret;
    }


    //ITEMテーブルリクエスト
    public ArrayList<Item> getItemList(int day_id, int state_id) {
        // Returns the items of one day and one state. time and spec_place are checked in that
        // order to choose among the three Item constructors, mirroring ItemInfo, where at most one
        // of them is set.
        ArrayList<Item> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(ITEM_TABLE_NAME,
                null,
                COLUMN_DAY + " = " + day_id + " and " + COLUMN_STATE + " = " + state_id,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int place_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE));
            if (!cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_TIME))) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
                ret.add(new Item(day_id, state_id, place_id, time));
            } else if (!cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_SPEC_PLACE))) {
                int spec_place_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SPEC_PLACE));
                ret.add(new Item(day_id, state_id, place_id, spec_place_id));
            } else {
                ret.add(new Item(day_id, state_id, place_id));
            }
        }
        cursor.close();
        return ret;
    }

    public ArrayList<Item> getItemList(int place_id) {
        // Matches items that have the place either as their place or as their spec_place. Each
        // Item gets the requested place_id in its place slot rather than the row's place column,
        // so for a row matched only through spec_place, the Item's place and spec place ids are
        // equal.
        ArrayList<Item> ret = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = db.query(ITEM_TABLE_NAME,
                null,
                COLUMN_PLACE + " = " + place_id + " or " + COLUMN_SPEC_PLACE + " = " + place_id,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            int day_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DAY));
            int state_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATE));
            if (!cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_TIME))) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
                ret.add(new Item(day_id, state_id, place_id, time));
            } else if (!cursor.isNull(cursor.getColumnIndexOrThrow(COLUMN_SPEC_PLACE))) {
                int spec_place_id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SPEC_PLACE));
                ret.add(new Item(day_id, state_id, place_id, spec_place_id));
            } else {
                ret.add(new Item(day_id, state_id, place_id));
            }
        }
        cursor.close();
        return ret;
    }

    // 状態バックグラウンド参照
    // ------------------------
    @Override
    public boolean hasMessage(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        // Returns false for a stale number even if a message exists. For the current number it is
        // true from setMessage until the next clear.
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return false;
        return pref.getBoolean(KEY_HAS_MESSAGE, false);
    }

    @Override
    public int getArg1(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return 0;
        return pref.getInt(KEY_MESSAGE_ARG1, 0);
    }

    @Override
    public int getArg2(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return 0;
        return pref.getInt(KEY_MESSAGE_ARG2, 0);
    }

    @Override
    public Serializable getObj(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        // A mismatched number yields an empty String, which is itself Serializable, rather than
        // null.
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return "";
        return Util.SerializableFromBase64(pref.getString(KEY_MESSAGE_OBJ, ""));
    }

    @Override
    public boolean isCanceled(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return false;
        return pref.getBoolean(KEY_IS_CANCELED, false);
    }

    @Override
    public boolean isError(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return false;
        return pref.getBoolean(KEY_ERROR, false);
    }

    @Override
    public String getErrorMessage(int state_no) {
        SharedPreferences pref = getSharedPreferences();
        // Neither clear method resets KEY_ERROR_MESSAGE, so a text from an earlier job can remain;
        // check isError first.
        if (pref.getInt(KEY_STATE_NO, 0) != state_no) return "";
        return pref.getString(KEY_ERROR_MESSAGE, "");
    }


    // 以下内部処理
    // ------------
    private SharedPreferences getSharedPreferences() {
        // Looked up on each call. Every state method goes through it, so all of them read and
        // write the same file.
        return PreferenceManager.getDefaultSharedPreferences(m_context);
    }


    //DB設定
    private static final String DATABASE_NAME = "festival.db";
    /**
     * Passed to SQLiteOpenHelper. onUpgrade is empty, so raising this number leaves an existing
     * database's tables as they are.
     */
    private static final int DATABASE_VERSION = 100;

    //FESTIVALテーブル設定
    private static final String FESTIVAL_TABLE_NAME = "festival";
    private static final String COLUMN_UPDATE = "update_time";
    private static final String COLUMN_FESTIVAL_NAME = "name";

    //STATEテーブル設定
    private static final String STATE_TABLE_NAME = "state";
    private static final String COLUMN_STATE_NAME = "name";

    //PLACEテーブル設定
    private static final String PLACE_TABLE_NAME = "place";
    private static final String COLUMN_PLACE_NAME = "name";
    private static final String COLUMN_PLACE_LON = "lon";
    private static final String COLUMN_PLACE_LAT = "lat";

    //MOTIONテーブル設定
    private static final String MOTION_TABLE_NAME = "motion";
    private static final String COLUMN_MOTION_NAME = "name";

    //DAYテーブル設定
    private static final String DAY_TABLE_NAME = "day";
    private static final String COLUMN_MOTION = "motion";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_DAY_NAME = "name";

    //ITEMテーブル設定
    private static final String ITEM_TABLE_NAME = "item";
    private static final String COLUMN_DAY = "day";
    private static final String COLUMN_PLACE = "place";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_SPEC_PLACE = "spec_place";
    //共通
    private static final String COLUMN_ID = "id";

    /**
     * Creates the six tables when festival.db is new; SQLiteOpenHelper calls onCreate only for a
     * new file.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        private DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No id column; this table holds the single row written by setData.
            db.execSQL("create table " + FESTIVAL_TABLE_NAME + "(" +
                            COLUMN_UPDATE       + " integer, " +
                            COLUMN_FESTIVAL_NAME + " text" + ")");

            db.execSQL("create table " + STATE_TABLE_NAME + "(" +
                            COLUMN_ID + " integer primary key autoincrement, " +
                            COLUMN_STATE_NAME + " text" + ")");

            db.execSQL("create table " + PLACE_TABLE_NAME + "(" +
                            COLUMN_ID + " integer primary key autoincrement, " +
                            COLUMN_PLACE_NAME + " text, " +
                            COLUMN_PLACE_LON  + " real, " +
                            COLUMN_PLACE_LAT  + " real" + ")");

            db.execSQL("create table " + MOTION_TABLE_NAME + "(" +
                            COLUMN_ID + " integer primary key autoincrement, " +
                            COLUMN_MOTION_NAME + " text" + ")");

            db.execSQL("create table " + DAY_TABLE_NAME + "(" +
                            COLUMN_ID + " integer primary key autoincrement, " +
                            COLUMN_MOTION + " integer, " +
                            COLUMN_DATE   + " integer, " +
                            COLUMN_DAY_NAME + " text" + ")");

            // No id column, so items are reached only through their day, state and place values.
            // day, place, state and spec_place hold ids of the other tables without foreign-key
            // constraints.
            db.execSQL("create table " + ITEM_TABLE_NAME + "(" +
                            COLUMN_DAY    + " integer, " +
                            COLUMN_PLACE  + " integer, " +
                            COLUMN_STATE  + " integer, " +
                            COLUMN_TIME   + " integer, " +
                            COLUMN_SPEC_PLACE + " integer" + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
