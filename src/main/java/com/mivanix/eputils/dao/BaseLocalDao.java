/*
 * Generic base for table access on one shared DBAdapter. Subclasses name the table and convert
 * between a bean and ContentValues or a cursor row, and the methods here use those conversions to
 * insert, update, upsert, delete and query. Query methods close their own cursors and turn
 * failures into null. Transaction calls pass straight to the adapter and must be made in begin,
 * success, end order.
 */
package com.mivanix.eputils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.db.DBAdapter;
import com.mivanix.eputils.db.DBAdapterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：本地数据库操作的基类
 * dao需在设置好表名及表字段后使用，本类并不提供对数据表表结构的增删改
 * 类名称：BaseLocalDao
 */
public abstract class BaseLocalDao<T> {
    /**
     * Singleton from DBAdapter, shared by every dao; only the config given when it was first built
     * decides which database file is open.
     */
    protected DBAdapter db;
    public Context context = null;
    public BaseLocalDao(Context ctx,DBAdapterConfig config) {
        context = ctx;
        db = DBAdapter.getDbAdapter(ctx, config);
    }

    /**
     * 返回表名
     *
     * @return
     */
    public abstract String getTableName();

    /**
     * 实现将Bean转换为数据库形式
     *
     * @return
     */
    protected abstract ContentValues bean2Values(T o);

    /**
     * 实现将数据库表的行转换为Bean
     *
     * @return o
     */
    protected abstract T row2Bean(Cursor cur);

    /**
     * 插入一条记录
     *
     * @param o
     * @return 操作状态
     */
    public boolean add(T o) {
        if (null == o) {
            return false;
        }
        ContentValues contentValues = bean2Values(o);
        // Returns true for any non-null bean; the insert's own result is not checked, so a failed
        // insert still reports success.
        db.insert(getTableName(), null, contentValues);
        return true;
    }

    /**
     * 根据条件修改记录
     *
     * @param o
     * @return 操作状态
     */
    public boolean modify(T o, String whereClause, String[] whereArgs) {
        if (null != o) {
            ContentValues values = bean2Values(o);
            // True only when at least one row matched the where clause; zero matches or a null
            // bean give false.
            if (db.update(getTableName(), values, whereClause, whereArgs) > 0)
                return true;
        }
        return false;
    }

    /**
     * 根据条件判断是添加还是更新数据
     *
     * @param o
     * @return 操作状态
     */
    public boolean insertOrModify(T o, String whereClause, String[] whereArgs) {
        if (null != o) {
            ContentValues values = bean2Values(o);
            ContentValues rValues = new ContentValues();
            // Example: values {PNAME="a", PVALUE=null, UTIME=5} become {PNAME="a", UTIME="5"}, so
            // on update PVALUE keeps its stored value instead of being cleared.
            for (Map.Entry<String, Object> item : values.valueSet()) {
                String pName = item.getKey();
                Object value = item.getValue();
                // 跳过空值，其余一律按字符串写入
                if (null != value) {
                    rValues.put(pName, value.toString());
                }
            }
            // Counts rows with the same where clause and arguments that the update uses, so
            // whereClause must be a valid SQL condition whose ? placeholders match whereArgs.
            Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + getTableName() + " where " + whereClause, whereArgs);
            cur.moveToFirst();
            int count = cur.getInt(0);
            cur.close();
            // Any match updates every matching row; both branches report true without checking
            // rows affected or the insert result.
            if (count > 0) {
                db.update(getTableName(), rValues, whereClause, whereArgs);
            } else {
                db.insert(getTableName(), null, rValues);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * 数据库语句的执行
     */
    public void execSQL(String sql, String[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * 根据指定条件删除记录
     *
     * @param whereClause
     * @param whereArgs
     * @return 操作状态
     */
    public boolean delete(String whereClause, String[] whereArgs) {
        // True only if at least one row was deleted.
        return db.delete(getTableName(), whereClause, whereArgs) > 0;
    }

    /**
     * 获取某个项目 如:SELECT COUNT(0) as countNo from table
     *
     * @param sql
     * @return
     */
    public String getSignItem(String sql, String[] bindArgs) {
        String countNo = null;
        Cursor cur = null;
        try {
            // Returns column 0 of the first row as text; an empty result makes getString throw,
            // and the catch turns that into null, as it does for any SQL error.
            cur = db.rawQuery(sql, bindArgs);
            cur.moveToFirst();
            countNo = cur.getString(0);
            return countNo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {

                cur.close();
            }
        }
        return null;
    }

    /**
     * 返回满足条件的第一条记录
     *
     * @param sql      where子句
     * @param bindArgs 绑定查询参数
     * @return
     */
    public T get(String sql, String[] bindArgs) {
        T o = null;
        Cursor cur = null;
        try {
            // sql is the full statement given to rawQuery; only the first row is mapped, extra
            // rows are ignored, and no rows gives null.
            cur = db.rawQuery(sql, bindArgs);
            if (cur.moveToNext()) {
                o = row2Bean(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // cur is still null when rawQuery threw; the inner catch swallows the resulting
            // exception so cleanup never replaces the return value.
            try {
                cur.close();
            } catch (Exception e) {
            }
        }
        return o;
    }

    /**
     * 返回满足条件的记录的列表
     *
     * @param sql      where子句
     * @param bindArgs 绑定查询参数
     * @return list
     */
    public List<T> getList(String sql, String[] bindArgs) {
        // No matching rows yields an empty list, but any exception yields null, so callers must
        // check for both.
        List<T> list = new ArrayList<T>();
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, bindArgs);
            while (cur.moveToNext()) {
                T obj = row2Bean(cur);
                list.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                cur.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * 开启事务操作
     */
    public void beginTransaction() {
        // Expected order is beginTransaction, the work, setTransactionSuccessful, then
        // endTransaction; per SQLiteDatabase, ending without marking success rolls the work back.
        db.beginTransaction();
        Logger.e("beginTransaction",this.getClass().getName());
    }

    /**
     * 设置事务执行成功
     */
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
        Logger.e("setTransactionSuccessful",this.getClass().getName());

    }

    /**
     * 结束事务操作
     */
    public void endTransaction() {
        db.endTransaction();
        Logger.e("endTransaction",this.getClass().getName());
    }
    /**
     * 单引号写成两个单引号（SQLite 不认反斜杠转义），结果用在 '...' 字面量里
     *
     * @param str
     * @return
     */
    protected String replaceDangerSignl(String str) {
        // Example: it's becomes it''s. A null str throws NullPointerException.
        return str.replace("'", "''");
    }
}
