/*
 * Opens download.db at schema version 1 and, when the file is first created, builds the
 * download_info table that DownloadDao reads and writes; its size and time columns are declared
 * double.
 */
package com.obdavex.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, download_url varchar, download_file_name varchar, download_file_last_modified double, download_file_total_size double,download_file_finish integer,download_file_suffix varchar)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
