/*
 * Reflection helpers that turn plain entity objects into rows for CmDao.insertAll. getFieldNames
 * lists an object's declared fields, and buildInsertSql makes the matching column list and
 * placeholders. toValueArrays reads each object's values through getters in that same field order.
 * Columns and bound values line up only when both come from the same name array. tableExists
 * checks sqlite_master for a table name.
 */
package cn.com.dalteza.manager.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DaoUtil {

    // 获取对象中的属性名
    public static String[] getFieldNames(Object object) {
        // Null for a null object. Only the class's own declared fields are listed, private and
        // static included, with none from superclasses. Reflection gives them in no guaranteed
        // order, so one array should feed both buildInsertSql and toValueArrays.
        String[] fieldNameList = null;
        if (object != null) {
            try {
                Field[] fields = object.getClass().getDeclaredFields();
                fieldNameList = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    String name = fields[i].getName();
                    fieldNameList[i] = name;
                }

            } catch (SecurityException e) {
                e.printStackTrace();
                System.out.println(e.toString());
            }
        }
        return fieldNameList;
    }

    // 获取对象中的属性的值,获得属性值
    public static Object getFieldValue(String fieldName, Object object) {
        Object fieldValue = null;
        // Builds the getter name by capitalizing the first letter, so "name" gives "getName". A
        // missing getter or a failed call leaves the value null, which execSQL binds as SQL NULL.
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = object.getClass().getMethod(getter);
            fieldValue = method.invoke(object);
        } catch (Exception e) {
            System.out.println("属性不存在");
        }
        return fieldValue;
    }

    // 获取对象中的属性的值,获得属性值
    public static ArrayList<Object[]> toValueArrays(List<? extends Object> objectList, String[]
            fieldNameList) {
        // Null when either argument is null; otherwise one Object[] per entity, indexed like
        // fieldNameList.
        ArrayList<Object[]> valueList = null;
        if (objectList != null && fieldNameList != null) {
            valueList = new ArrayList<Object[]>();
            for (Object obj : objectList) {
                Object[] os = new Object[fieldNameList.length];
                for (int i = 0; i < fieldNameList.length; i++) {
                    String fieldName = fieldNameList[i];
                    os[i] = getFieldValue(fieldName, obj);
                }
                valueList.add(os);
            }
        }
        return valueList;
    }

    // 将对象中的属性名升级插入语句
    public static String buildInsertSql(String[] fieldNameList) {
        // For example, {"id","name"} gives "(id,name) values (?,?)". A null array gives the empty
        // string, which insertAll treats as nothing to insert, and an empty array gives "() values
        // ()".
        String result = "";
        if (fieldNameList != null) {
            StringBuffer sql = new StringBuffer();
            StringBuffer values = new StringBuffer();
            sql.append("(");
            values.append("values (");
            boolean isFirst = true;
            for (String key : fieldNameList) {
                if (isFirst) {
                    sql.append(key);
                    values.append("?");
                    isFirst = false;
                } else {
                    sql.append(",").append(key);
                    values.append(",").append("?");
                }
            }
            sql.append(")");
            values.append(")");
            result = sql.toString() + " " + values.toString();
            Log.i("DaoUtil", "145 str:" + sql);
        }
        return result;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name and returns true only when
     * that count is positive. A blank name, a null db or a query error gives false.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableNmae) {
        boolean result = false;
        if (TextUtils.isEmpty(tableNmae) || db == null) return result;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name " +
                    "=? ";
            cursor = db.rawQuery(sql, new String[]{tableNmae.trim()});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
                break;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
