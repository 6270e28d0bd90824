/*
 * Brings an existing database up to the schema the other tables expect. It creates the
 * _COURSE_MEMBER_ and _USER_ tables when they are absent, and adds U_TIME_G to _MS_G_ and LT to
 * _IM_M_ when those columns are missing. Table presence is probed with a query that returns no
 * rows, and column presence by reading the column names of an empty cursor. Failures are logged or
 * printed and swallowed, so a failed step leaves the schema as it was and the other steps still
 * run.
 */
package com.dy.imsa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dy.sdk.utils.L;

/**
 * 数据库升级：检查并补建缺失的表和列
 */
public class ImDbVersion extends ImDbCache {

    private static final String COURSE_MEMBER = "_COURSE_MEMBER_";

    private static final String USER = "_USER_";

    //============ table names ===========
    private static final String[] TABLES = { COURSE_MEMBER, USER};


    public void checkTableExist() {

        // Only names listed in TABLES are checked; a new table needs an entry there and a branch
        // in createTableByName.
        for (String table : TABLES) {
            if (!checkTableExist(table)) {

                createTableByName(table);
            }
        }
    }

    public void checkColumnExist() {

        if (!checkColumnExist(db_.Db(), "_MS_G_", "U_TIME_G")) {
            L.debug("column {} is inexistent", "U_TIME_G");
            addColumnName("_MS_G_", "U_TIME_G", "INTEGER(64,0)");
        }
        if (!checkColumnExist(db_.Db(), "_IM_M_", "LT")) {
            L.debug("column {} is inexistent", "LT");
            addColumnName("_IM_M_", "LT", "TEXT(256,0)");
        }

    }

    public boolean checkTableExist(String tableName) {
        boolean result = false;
        try {
            // WHERE 0=1 selects no rows, so the statement only checks that the table can be
            // queried; any exception, including one for a missing table, yields false.
            db_.Db().execSQL("SELECT * FROM " + tableName + " WHERE 0=1");
            result = true;
        } catch (Exception e) {
        }
        return result;
    }


    public void createTableByName(String tableName) {


        // A name with no branch here is ignored without error.
        if (COURSE_MEMBER.equals(tableName)) {
            createCourseMemberTable();
        } else if (USER.equals(tableName)) {
            createUserTable();
        }
    }

    public void createCourseMemberTable() {
        try {

            // No key or unique constraint, so the same ID_G and CID_G pair can be stored more than
            // once.
            String sql = ""
                    + "CREATE TABLE " + COURSE_MEMBER + " ("
                    + " ID_G TEXT(256,0) NOT NULL,"
                    + " CID_G TEXT(256,0) NOT NULL"
                    + ")";
            db_.Db().execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createUserTable() {
        try {
            // Holds the columns named by the INSERT in ImDbUser.addUser; ID_G and TYPE_G may not
            // be null.
            String sql = ""
                    + "CREATE TABLE " + USER + " ("
                    + " ID_G TEXT(256,0) NOT NULL,"
                    + " ALIAS_G TEXT(256,0),"
                    + " PINYIN_G TEXT(256,0),"
                    + " IMG_G TEXT(256,0),"
                    + " SIGN_G TEXT(256,0),"
                    + " GENDER_G INTEGER(8,0),"
                    + " TYPE_G INTEGER(32,0) NOT NULL,"

                    + " D_TYPE_G INTEGER(8,0),"
                    + " TIME_G INTEGER(64,0),"
                    + " U_TIME_G INTEGER(64,0),"
                    + " STATUS_G INTEGER(8,0),"
                    + " ROLE_G INTEGER(8,0)" + ")";
            db_.Db().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                     String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, and
            // getColumnIndex gives -1 for a name that is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                    null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            L.debug("checkColumn catch exception, columnName : {}",
                    columnName);
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * varchar holds the full SQL type text appended after the column name, for example
     * INTEGER(64,0).
     */
    private void addColumnName(String tableName, String columnName,
                               String varchar) {
        try {
            db_.exec("alter table " + tableName + " add column " + columnName
                    + " " + varchar);
            L.debug("add column name success, columnName : {}", columnName);
        } catch (Exception e) {
            L.debug("add column name fail, columnName : {}", columnName);
            e.printStackTrace();
        }
    }
}
