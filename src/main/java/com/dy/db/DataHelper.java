package com.dy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The sign-on database. It keeps the signed-in user (one row, replaced at each login) so the
 * session outlives a restart of the process. One instance per process, created by getInstance.
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dysso.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_USER = "user";

    private static final String COL_UID = "uid";
    private static final String COL_TOKEN = "token";
    private static final String COL_ATTRS = "attrs";
    private static final String COL_NAME = "name";
    private static final String COL_GENDER = "gender";
    private static final String COL_SIGN = "sign";
    private static final String COL_HEAD = "head";
    private static final String COL_LOCATION = "location";
    private static final String COL_PASS = "pass";
    private static final String COL_PHONE = "phone";
    private static final String COL_ORIGIN = "origin";
    private static final String COL_NUMBER = "number";
    private static final String COL_CERTIFICATION = "certification";

    /**
     * The columns updateColumn and updateIntColumn may write. A column name can not be a query
     * parameter, so any other name is refused.
     */
    private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList(COL_TOKEN, COL_ATTRS,
            COL_NAME, COL_GENDER, COL_SIGN, COL_HEAD, COL_LOCATION, COL_PASS, COL_PHONE, COL_ORIGIN,
            COL_NUMBER, COL_CERTIFICATION));

    private static DataHelper mInstance;

    private DataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The application context of the first call is kept for the life of the instance.
     */
    public synchronized static DataHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Closes the database and drops the instance; the next getInstance opens it again.
     */
    public synchronized static void closeInstance() {
        if (mInstance != null) {
            mInstance.close();
            mInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_UID + " TEXT, "
                + COL_TOKEN + " TEXT, "
                + COL_ATTRS + " TEXT, "
                + COL_NAME + " TEXT, "
                + COL_GENDER + " INTEGER DEFAULT 0, "
                + COL_SIGN + " TEXT, "
                + COL_HEAD + " TEXT, "
                + COL_LOCATION + " TEXT, "
                + COL_PASS + " INTEGER DEFAULT 0, "
                + COL_PHONE + " TEXT, "
                + COL_ORIGIN + " INTEGER, "
                + COL_NUMBER + " TEXT, "
                + COL_CERTIFICATION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Replaces the stored user with this one and returns the new row id (-1 on failure).
     */
    public synchronized long SaveUserInfo(UserInfo userInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            ContentValues values = new ContentValues();
            values.put(COL_UID, userInfo.getUserId());
            values.put(COL_TOKEN, userInfo.getToken());
            values.put(COL_ATTRS, userInfo.getAttrs());
            values.put(COL_NAME, userInfo.getUserName());
            values.put(COL_GENDER, userInfo.getGender());
            values.put(COL_SIGN, userInfo.getSign());
            values.put(COL_HEAD, userInfo.getHeadurl());
            values.put(COL_LOCATION, userInfo.getLocation());
            values.put(COL_PASS, userInfo.getPass());
            values.put(COL_PHONE, userInfo.getPhone());
            if (userInfo.hasOrigin()) {
                values.put(COL_ORIGIN, userInfo.getOrigin());
            }
            if (userInfo.getCertification() != null) {
                values.put(COL_CERTIFICATION, new Gson().toJson(userInfo.getCertification()));
            }
            long id = db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public synchronized UserInfo getUserInfo() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TABLE_USER, null, null, null, null, null, "_id DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo u = new UserInfo();
            u.setUserId(getString(c, COL_UID));
            u.setToken(getString(c, COL_TOKEN));
            u.setAttrs(getString(c, COL_ATTRS));
            u.setUserName(getString(c, COL_NAME));
            u.setGender(c.getInt(c.getColumnIndex(COL_GENDER)));
            u.setSign(getString(c, COL_SIGN));
            u.setHeadurl(getString(c, COL_HEAD));
            u.setLocation(getString(c, COL_LOCATION));
            u.setPass(c.getInt(c.getColumnIndex(COL_PASS)));
            u.setPhone(getString(c, COL_PHONE));
            int originIndex = c.getColumnIndex(COL_ORIGIN);
            if (!c.isNull(originIndex)) {
                u.setOrigin(c.getInt(originIndex));
            }
            String certification = getString(c, COL_CERTIFICATION);
            if (certification != null && certification.length() > 0) {
                u.setCertification(new Gson().fromJson(certification, Certification.class));
            }
            // A number edited on this device is newer than the one in attrs.
            String number = getString(c, COL_NUMBER);
            if (number != null) {
                Attrs.Private p = u.getPrivated();
                if (p == null) {
                    p = new Attrs.Private();
                    u.setPrivated(p);
                }
                p.setNo(number);
            }
            return u;
        } finally {
            c.close();
        }
    }

    /**
     * Removes the stored user (log out).
     */
    public synchronized void deleteUserInfo() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }

    /**
     * Writes one text column of the user with this uid. Returns the number of rows changed.
     */
    public synchronized int updateColumn(String column, String value, String uid) {
        if (uid == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(checkColumn(column), value);
        return getWritableDatabase().update(TABLE_USER, values, COL_UID + " = ?", new String[]{uid});
    }

    /**
     * Writes one number column of the user with this uid. Returns the number of rows changed.
     */
    public synchronized int updateIntColumn(String column, int value, String uid) {
        if (uid == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(checkColumn(column), value);
        return getWritableDatabase().update(TABLE_USER, values, COL_UID + " = ?", new String[]{uid});
    }

    private static String checkColumn(String column) {
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("unknown column " + column);
        }
        return column;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return c.isNull(index) ? null : c.getString(index);
    }
}
