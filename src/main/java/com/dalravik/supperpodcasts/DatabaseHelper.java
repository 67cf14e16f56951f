/*
 * Wraps one SQLite database for a subclass that supplies its name, version, create statements and
 * table names. The constructor opens it writable at once through an inner SQLiteOpenHelper. On
 * first creation that helper runs each create statement in order. On an upgrade it drops every
 * listed table and runs the statements again, so stored rows are lost. The insert, update and
 * count helpers then work on that open database, pairing column names with values by index.
 */
package com.dalravik.supperpodcasts;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Base of the app's databases: opens the subclass's database, creates its tables from
 * getCreateStatements(), and gives simple insert, update and count helpers whose values are bound
 * as parameters.
 */
public abstract class DatabaseHelper {

    protected SQLiteDatabase database;
    private final boolean verbose;

    public DatabaseHelper(Context context, boolean verbose) {
        // Set before the database opens, since opening can run onCreate here, and onCreate reads
        // this flag.
        this.verbose = verbose;
        // The abstract getters, and getCreateStatements through onCreate, are called from this
        // constructor. Their overrides therefore run before the subclass's own fields are assigned
        // and must not rely on them.
        database = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseHelper.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade starts the tables afresh.
                for (String table : getTableNames()) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
                DatabaseHelper.this.onCreate(db);
            }
        }.getWritableDatabase();
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected abstract String[] getCreateStatements();

    protected abstract String[] getTableNames();

    public void onCreate(SQLiteDatabase db) {
        for (String statement : getCreateStatements()) {
            if (verbose) Log.i("DatabaseHelper", statement);
            db.execSQL(statement);
        }
    }

    protected String createTable(String name, ColumnDefinition... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
        // Example: createTable("t", new ColumnDefinition("a", "TEXT"), new ColumnDefinition("b",
        // "INTEGER")) gives CREATE TABLE t (a TEXT, b INTEGER). Names and types go in unquoted.
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(columns[i].name).append(' ').append(columns[i].type);
        }
        return sql.append(")").toString();
    }

    private static ContentValues toValues(String[] columns, Object[] values) {
        ContentValues contentValues = new ContentValues();
        // The columns array sets the count: a shorter values array throws, and a longer one has
        // its extra entries ignored.
        for (int i = 0; i < columns.length; i++) {
            contentValues.putObject(columns[i], values[i]);
        }
        return contentValues;
    }

    /** Returns the new row id, or -1 when the row could not be inserted (e.g. a duplicate key). */
    protected long insert(String table, String[] columns, Object[] values) {
        return database.insert(table, null, toValues(columns, values));
    }

    /** Returns the number of rows changed. */
    protected int update(String table, String[] columns, Object[] values, String where, String[] whereArgs) {
        return database.update(table, toValues(columns, values), where, whereArgs);
    }

    protected long count(String table, String where, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(database, table, where, whereArgs);
    }

    public static class ColumnDefinition {
        final String name;
        final String type;

        public ColumnDefinition(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }
}
