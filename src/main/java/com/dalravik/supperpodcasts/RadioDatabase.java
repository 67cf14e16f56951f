/*
 * SQLite storage for radio stations and favourite stream URLs, built on DatabaseHelper, whose
 * table creation, insert, count, update and database handle it uses. getInstance gives one shared
 * instance, created on the first call. The two tables are linked only by stream_url. stream_url is
 * the primary key of favourite, so each URL is stored there once. The favourite column of radio is
 * changed only through setFavourite.
 */
package com.dalravik.supperpodcasts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RadioDatabase extends DatabaseHelper {

    private static RadioDatabase instance;
    protected RadioDatabase(Context context, boolean verbose) {
        super(context, verbose);
    }
    public static RadioDatabase getInstance(Context context) {
        if(instance==null) {
            // Only the first caller's context builds the instance; contexts passed later are
            // ignored.
            instance = new RadioDatabase(context, true);
        }
        return instance;
    }

    // doubles single quotes so the value is safe inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String getDatabaseName() {
        return "radio.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    protected String[] getCreateStatements() {
        // type and favourite default to 0 when an insert leaves them out, while the four text
        // columns of radio must always be given.
        return new String[] {
                createTable("radio",
                        new ColumnDefinition("name", "TEXT NOT NULL"),
                        new ColumnDefinition("stream_url", "TEXT NOT NULL"),
                        new ColumnDefinition("logo_url", "TEXT NOT NULL"),
                        new ColumnDefinition("category", "TEXT NOT NULL"),
                        new ColumnDefinition("type", "INTEGER DEFAULT 0"),
                        new ColumnDefinition("favourite", "INTEGER DEFAULT 0")
                        ),
                createTable("favourite",
                        new ColumnDefinition("stream_url", "TEXT PRIMARY KEY NOT NULL")
                )
        };
    }

    @Override
    protected String[] getTableNames() {
        return new String[] {
                "radio",
                "favourite"
        };
    }

    /**
     * Writes only to the favourite table; radio rows are not flagged here.
     */
    public void addFavourite(String streamUrl) {
        insert("favourite", new String[] { "stream_url" }, new Object[] { streamUrl });
    }

    public ArrayList<String> getFavouriteUrls() {
        Cursor cursor = null;
        ArrayList<String> favouriteUrls = new ArrayList<String>();
        try {
            // Reads every row, with no selection or ordering.
            cursor = database.query("favourite", new String[]{"stream_url"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    favouriteUrls.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ef) {
            // On any error, the URLs read so far are returned, possibly none, and the finally
            // block closes the cursor in every case.
            ef.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return favouriteUrls;
    }

    public boolean isFavourite(String streamUrl) {
        try {
            // The URL is placed inside a quoted literal with its quotes doubled, so it's becomes
            // it''s; any exception is printed and reported as not a favourite.
            if(count("favourite", "stream_url='"+escapeSql(streamUrl)+"'", null)>0) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public int setFavourite(String streamUrl, int favourite) {
        // Sets the flag on each radio row whose stream_url matches, and returns update's result.
        return update("radio", new String[] { "favourite" },
                new Object[] { favourite },
                "stream_url='"+escapeSql(streamUrl)+"'", null);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }
}
