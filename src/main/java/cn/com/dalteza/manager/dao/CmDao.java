/*
 * Wraps one SQLite database from DatabaseHelper behind a process-wide singleton with synchronized
 * insert, query, execute and delete helpers. Each public operation opens the database through
 * getDatabase and runs its statement inside a transaction. It marks the transaction successful
 * only if no exception was thrown, then ends it and closes the database, so no handle is held
 * between calls. Query methods turn each cursor row into an ordered column-to-value map through
 * readRow. Errors are caught and printed, and callers see failure only as an empty, null or false
 * result.
 */
package cn.com.dalteza.manager.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CmDao {

    /**
     * Created by the first getInstance call and kept for the life of the process together with
     * that call's context.
     */
    private static CmDao instance = null;

    private Context context;


    private String tag = "BaseCMDao";

    /**
     * Returns null when no context is set or opening throws, and every caller then skips its work.
     * getReadableDatabase normally hands back the same writable database, which is why inserts and
     * deletes also go through here.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        try {
            if (context != null) {
                DatabaseHelper help = DatabaseHelper.getInstance(context);
                db = help.getReadableDatabase();
            }
        } catch (Exception e) {
        }

        return db;
    }

    private CmDao(Context context) {
        this.context = context;
    }

    /**
     * Builds the instance lazily; later calls reuse the first context and ignore their own
     * argument.
     */
    public static CmDao getInstance(Context context) {
        if (instance == null) {
            instance = new CmDao(context);
        }
        return instance;
    }

    /**
     * Only opens the database and drops the handle, so any work the helper does on opening happens
     * before real queries.
     */
    public void prepareDatabase() {
        getDatabase();
    }


    /**
     * 批量录入
     */
    public synchronized void insertAll(String tablename, String columnsSql, ArrayList<Object[]>
            argList) {
        // columnsSql is appended right after the table name, so it must carry both the column list
        // and the values clause. For example, table T with "(id,name) values (?,?)" gives "insert
        // into T(id,name) values (?,?)". An empty table name, empty columns or a null list ends
        // the call with nothing written.
        if (TextUtils.isEmpty(tablename) || TextUtils.isEmpty(columnsSql)
                || argList == null) return;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            // All rows share one transaction, so one failing row skips setTransactionSuccessful
            // and endTransaction rolls back the whole batch.
            db.beginTransaction();
            try {
                // 插入语句
                String insertSql = "insert into " + tablename + columnsSql;
                // Each params array must match the ? placeholders in count and order; an empty
                // argList commits an empty transaction.
                for (Object[] params : argList) {
                    db.execSQL(insertSql, params);
                    Log.d("ddddd", "102 sql:" + insertSql);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ddddd", "BaseDao e:" + e);
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 单笔录入
     */
    public synchronized void insertRow(String tablename, String columnsSql, Object[] argList) {
        // Same contract as insertAll, for a single parameter array.
        if (TextUtils.isEmpty(tablename) || TextUtils.isEmpty(columnsSql)
                || argList == null) return;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                String sql = "insert into " + tablename + columnsSql;
                Log.d("ddddd", "142 sql:" + sql);
                db.execSQL(sql, argList);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ddddd", "BaseDao e:" + e);
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 查询集合
     */
    public synchronized String queryJson(String sql, String[] params) {
        // Stays the empty string when no database could be opened; otherwise it holds JsonUtil's
        // serialization of the row list.
        String json = "";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            // Reads also run inside a transaction, so they follow the same begin, success, end and
            // close pattern as writes.
            db.beginTransaction();
            ArrayList<LinkedHashMap<String, Object>> list = new ArrayList<>();
            try {
                // A null or empty params array both mean the SQL has no placeholders.
                if (params == null || params.length == 0) {
                    cursor = db.rawQuery(sql, null);
                } else {
                    cursor = db.rawQuery(sql, params);
                }

                while (cursor.moveToNext()) {
                    LinkedHashMap<String, Object> map = readRow(cursor);
                    list.add(map);
                }

                json = JsonUtil.toJson(list);

                Log.d(tag, "195 getSelectInfo json:" + json + " list：" + list.size() + "\n sql:" +
                        "" + sql);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Exception" + e.getMessage());
                // On failure, the rows read before the exception are still serialized, so a
                // partial result looks like a normal one.
                json = JsonUtil.toJson(list);
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return json;
    }

    /**
     * 查询集合
     */
    public synchronized ArrayList<HashMap<String, Object>> queryList(String sql, String[] params) {
        // Empty when the database can't be opened, when nothing matches, or when the query fails.
        // The elements are LinkedHashMaps, so column order is kept.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            db.beginTransaction();
            try {
                if (params == null || params.length == 0) {
                    cursor = db.rawQuery(sql, null);
                } else {
                    cursor = db.rawQuery(sql, params);
                }

                while (cursor.moveToNext()) {
                    LinkedHashMap<String, Object> map = readRow(cursor);
                    list.add(map);
                }

                Log.d(tag, "248 getSelectInfo_list：" + list.size() + "\n sql:" + "" + sql);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Exception" + e.getMessage());
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * 查询集合
     */
    public synchronized ArrayList<Object> queryObjectList(String sql, String[] params) {
        // Null here and after a caught failure, but an empty list when the query only returns no
        // rows, so callers can tell failure from no data.
        ArrayList<Object> list = null;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            db.beginTransaction();
            list = new ArrayList<>();
            try {
                if (params == null || params.length == 0) {
                    cursor = db.rawQuery(sql, null);
                } else {
                    cursor = db.rawQuery(sql, params);
                }

                while (cursor.moveToNext()) {
                    LinkedHashMap<String, Object> map = readRow(cursor);
                    list.add(map);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Exception" + e.getMessage());
                // a failed query yields null
                list = null;
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 查询集合
     */
    public synchronized LinkedHashMap<String, Object> queryMap(String sql, String[] params) {
        // Starts empty, so a query with no rows, or no database at all, returns an empty map.
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            db.beginTransaction();
            try {
                if (params == null || params.length == 0) {
                    cursor = db.rawQuery(sql, null);
                } else {
                    cursor = db.rawQuery(sql, params);
                }

                // Each row replaces the one before, so with several rows only the last is
                // returned.
                while (cursor.moveToNext()) {
                    map = readRow(cursor);
                }

                Log.d(tag, "350 getSelectInfo map:" + map.size() + "\n sql:" + "" + sql);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Exception" + e.getMessage());
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }


    /**
     * Returns true only when execSQL finished and the transaction was marked successful. A null
     * params array makes execSQL throw, which is caught and gives false.
     */
    public synchronized boolean execute(String sql, Object[] params) {
        boolean isSuccess = false;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.execSQL(sql, params);
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
        return isSuccess;
    }


    /**
     * Builds one ordered map from the cursor's current row, keyed by column name. INTEGER becomes
     * Long, FLOAT becomes Float rather than Double, TEXT becomes String and BLOB becomes byte[].
     * NULL columns match no case and get no key, so the map can be smaller than the column count.
     */
    private LinkedHashMap<String, Object> readRow(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        LinkedHashMap<String, Object> result
                = new LinkedHashMap<String, Object>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String key = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    result.put(key, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    result.put(key, cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    result.put(key, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    result.put(key, cursor.getBlob(i));
                    break;
            }
            Log.d(tag, "99 ColumnName:" + cursor.getColumnName(i) + " str:" + result
                    .get(key));
        }
        return result;
    }

    // 删除数据表中的数据
    public synchronized void deleteRows(String tablename, String whereSql, String[] argList) {
        // whereSql uses ? placeholders bound from argList, and a null whereSql deletes every row.
        // The count of deleted rows is discarded.
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // 删除语句
                db.delete(tablename, whereSql, argList);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    // 清空数据表中的数据
    public synchronized void clearTable(String tablename) {
        SQLiteDatabase db = getDatabase();
        // The existence check reuses the open handle, so clearing a missing table does nothing
        // instead of throwing.
        if (db != null && DaoUtil.tableExists(db, tablename)) {
            db.beginTransaction();
            try {
                // 删除语句
                db.delete(tablename, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
