/*
 * Maps beans of type T to rows of the table named by getTableName, through the DBAdapter obtained
 * in the constructor. Subclasses supply row2Bean and bean2Values: the write methods turn a bean
 * into ContentValues, and the read methods turn each cursor row back into a bean. The read helpers
 * run caller-supplied SQL, close their cursor in finally, and return null or 0 when the query
 * throws. The transaction methods pass straight to the adapter and are meant to be called in the
 * order beginTransaction, setTransactionSuccessful, endTransaction.
 */
package com.mivanix.eputils.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.db.DBAdapter;
import com.mivanix.eputils.db.DBAdapterConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseLocalDao<T> {

    // 表名
    public abstract String getTableName();

    public Context context = null;

    protected DBAdapter db;

    /**
     * db is assigned only here and every data method uses it, so a subclass constructor must call
     * this one before any query runs.
     */
    public BaseLocalDao(Context context, DBAdapterConfig config) {
        this.context = context;
        db = DBAdapter.getDbAdapter(context, config);
    }

    protected abstract T row2Bean(Cursor cursor);

    protected abstract ContentValues bean2Values(T bean);

    /**
     * A null bean gives false. Otherwise the result of insert is not read, so true only means the
     * insert was issued.
     */
    public boolean add(T t) {
        if (t == null) {
            return false;
        }
        ContentValues values = bean2Values(t);
        db.insert(getTableName(), null, values);
        return true;
    }

    /**
     * True only when update reports at least one changed row. A null bean, or a clause that
     * matches nothing, gives false.
     */
    public boolean modify(T t, String whereClause, String[] whereArgs) {
        if (t != null) {
            ContentValues values = bean2Values(t);
            int effect = db.update(getTableName(), values, whereClause, whereArgs);
            return (effect > 0);
        }
        return false;
    }

    /**
     * Upserts in two steps: count the rows matching whereClause, then either update them or insert
     * one new row. Null fields are dropped, and every other value is stored as its toString text,
     * e.g. an Integer 5 is written as "5".
     */
    public boolean insertOrModify(T t, String whereClause, String[] whereArgs) {
        if (t != null) {
            ContentValues values = bean2Values(t);
            ContentValues rValues = new ContentValues();
            Iterator<Map.Entry<String, Object>> its = values.valueSet().iterator();
            while (its.hasNext()) {
                Map.Entry<String, Object> item = its.next();
                String pName = item.getKey();
                Object value = item.getValue();
                if (value != null) {
                    rValues.put(pName, value.toString());
                }
            }
            // whereClause is appended after WHERE, so it must be a non-empty condition; its ?
            // placeholders are bound from whereArgs.
            Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + getTableName() + " where " + whereClause,
                whereArgs);
            int count = 0;
            // COUNT always yields exactly one row, so reading column 0 after moveToFirst works
            // even when no row matches.
            cur.moveToFirst();
            count = cur.getInt(0);
            cur.close();
            if (count > 0) {
                db.update(getTableName(), rValues, whereClause, whereArgs);
            }
            else {
                db.insert(getTableName(), null, rValues);
            }
            // Returns true after either branch; the update or insert result is not checked.
            return true;
        }
        return false;
    }

    public void execSQL(String sql, String[] selectionArgs) {
        db.execSQL(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        int effect = db.delete(getTableName(), whereClause, whereArgs);
        return (effect > 0);
    }

    /**
     * Returns column 0 of the first row as text. With no rows, getString fails on the unpositioned
     * cursor and the catch returns null, so null can mean no row, a failed query or a NULL value.
     */
    public String getSignItem(String sql, String[] value) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, value);
            cur.moveToFirst();
            return cur.getString(0);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * whereClause holds the whole SQL statement handed to rawQuery. The loop returns on its first
     * pass, so only the first row is mapped. No rows, or any exception, gives null.
     */
    public T get(String whereClause, String[] whereArgs) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(whereClause, whereArgs);
            while (cur.moveToNext()) {
                return row2Bean(cur);
            }
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Maps every row in cursor order. An empty result gives an empty list, but an exception gives
     * null, so callers must tell the two apart.
     */
    public List<T> getList(String whereClause, String[] whereArgs) {
        Cursor cur = null;
        List<T> list = new ArrayList<T>();
        try {
            cur = db.rawQuery(whereClause, whereArgs);
            while (cur.moveToNext()) {
                T bean = row2Bean(cur);
                list.add(bean);
            }
            return list;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Counts the rows the full query returns rather than reading a COUNT value. For example,
     * "SELECT COUNT(*) FROM t" yields one row, so it returns 1. An error gives 0.
     */
    public int getCount(String whereClause, String[] whereArgs) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(whereClause, whereArgs);
            return cur.getCount();
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        finally {
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each transaction step is logged with the concrete DAO class name.
     */
    public void beginTransaction() {
        db.beginTransaction();
        Logger.v("1111___beginTransaction", this.getClass().getName());
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
        Logger.v("1111___setTransactionSuccessful", this.getClass().getName());
    }

    public void endTransaction() {
        db.endTransaction();
        Logger.v("1111___endTransaction", this.getClass().getName());
    }

    /**
     * SQLite ends a quoted literal at a single quote and knows no backslash escape, so each single
     * quote is doubled; e.g. a'b becomes a''b, for use inside '...'.
     */
    protected String replaceDangerSignl(String str) {
        return str.replace("'", "''");
    }
}
