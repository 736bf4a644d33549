/*
 * Stores and reads download records in the download_info table of the SQLite database set up by
 * DownloadDbHelper, one row per download url. Each data method opens its own database handle
 * through openDatabase and closes it in a finally block, so no connection is held between calls.
 * The data methods are synchronized on the one shared instance, so they run one at a time.
 * Exceptions are caught and printed rather than thrown, so callers see only default results such
 * as false or a blank DownloadInfo.
 */
package com.obdavex.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdavex.app.model.DownloadInfo;

public class DownloadDao {

    private Context context = null;

    /**
     * Shared instance created on the first getInstance call; the context passed then is kept, and
     * contexts passed on later calls are ignored.
     */
    private static DownloadDao instance = null;

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    private DownloadDao(Context context) {
        this.context = context;
    }

    /**
     * Builds a new DownloadDbHelper on every call, so the table is created the first time the
     * database file is opened; returns null if opening throws.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            DownloadDbHelper dbHelper = new DownloadDbHelper(context);
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            // database could not be opened; null is returned
        }
        return db;
    }

    // Returns true only when the query succeeds and no record exists for the url.
    public synchronized boolean hasNoRecord(String downloadUrl) {
        SQLiteDatabase db = openDatabase();
        Cursor c = null;
        // -1 marks a failed query: if rawQuery throws, including when db is null, count stays -1
        // and the method returns false as if a record existed.
        int count = -1;
        try {
            c = db.rawQuery("select count(*)  from download_info where download_url=?", new String[]{downloadUrl});
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return count != 0 ? false : true;
    }

    public synchronized void insert(DownloadInfo info) {
        if (info != null) {
            SQLiteDatabase db = openDatabase();
            try {
                // The finished flag is stored as an integer, 1 for finished and 0 otherwise;
                // queryByUrl reads back only 1 as true.
                int flag = (!info.isFinished() ? 0 : 1);
                db.execSQL("insert into download_info(download_url,download_file_name, download_file_last_modified,download_file_total_size,download_file_finish,download_file_suffix) values (?,?,?,?,?,?)", new Object[]{info.getUrl(), info.getFileName(), info.getLastModified(), info.getTotalSize(), flag, info.getSuffix()});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public synchronized DownloadInfo queryByUrl(String downloadUrl) {
        SQLiteDatabase db = null;
        Cursor c = null;
        DownloadInfo downloadInfo = null;
        // An empty or null url skips the database and returns a blank DownloadInfo, so this method
        // never returns null.
        if (TextUtils.isEmpty(downloadUrl)) {
            return new DownloadInfo();
        } else {
            try {
                db = openDatabase();
                c = db.rawQuery("select download_url, download_file_name, download_file_last_modified,download_file_total_size,download_file_finish,download_file_suffix from download_info where download_url=?", new String[]{downloadUrl});
                // If several rows share the url, each pass overwrites downloadInfo, so the last
                // row returned wins.
                while (c.moveToNext()) {
                    boolean finished = (c.getInt(4) == 1 ? true : false);
                    // The size and time columns are declared double, so they are read as double
                    // and cast back to long.
                    downloadInfo = new DownloadInfo(c.getString(0), c.getString(1), (long) c.getDouble(2), (long) c.getDouble(3), finished, c.getString(5));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
                if (c != null) {
                    c.close();
                }
            }
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
            }
            return downloadInfo;
        }
    }

    /**
     * Overwrites every stored field of the rows whose url matches; when no row matches, nothing
     * changes and no row is added, so insert must have run first.
     */
    public synchronized void update(String fileName, long date, long fileSize, int flag, String downloadUrl, String suffix) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update download_info set download_file_name=?,download_file_last_modified=?,download_file_total_size=?,download_file_finish=?,download_file_suffix=? where download_url=?", new Object[]{fileName, date, fileSize, flag, suffix, downloadUrl});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void updateFinished(int flag, String downloadUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update download_info set download_file_finish=? where download_url=?", new Object[]{flag, downloadUrl});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
