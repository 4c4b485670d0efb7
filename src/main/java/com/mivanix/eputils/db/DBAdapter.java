/*
 * Keeps one process-wide SQLiteDatabase behind a lazily built singleton, with a nested
 * SQLiteOpenHelper that creates tables from createSql and upgrades the schema by running updateSql
 * statements. getDbAdapter stores the name and statements in static fields that the helper reads
 * when the singleton is first constructed. Every instance operation first reopens the database if
 * close left it shut, then delegates to SQLiteDatabase. Static helpers build ALTER and DROP
 * statements suited to the upgrade list.
 */
package com.mivanix.eputils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.mivanix.eputils.Logger;

/**
 * 类名称：DBAdapter
 */
public class DBAdapter {

    // 用于表示序列自增字段
    public static final String KEY_ROWID = "_id";

    private static final String CURRENT_TIME = "(datetime(strftime('%s','now') + 28800,'unixepoch'))";// 当前时间
    private static final String DEFAULT_TIME = "(datetime(strftime('%s','2010-01-01 00:00:00') + 28800,'unixepoch'))";// 默认时间

    /**
     * Static because the static nested DBHelper reads these in its constructor and callbacks; they
     * must be set before the first DBAdapter is built.
     */
    private static String dbName = null;
    // 升级数据库版本的语句
    private static String[] updateSql = null;
    // 创建表的语句
    private static String[] createSql = null;
    private final Context _context;
    private SQLiteDatabase _db;
    private DBHelper dbHelper;

    /**
     * 照片存储路径
     */
    public static final String PATH_HOUSEPHOTO = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    private static DBAdapter dbAdapter = null;

    private DBAdapter(Context ctx) {
        Logger.v("DBAdapter.DBHelper", "use " + dbName);
        _context = ctx;
        dbHelper = new DBHelper(_context);
        // Opening here runs onCreate or onUpgrade at once, on the calling thread.
        _db = dbHelper.getWritableDatabase();
    }

    public static synchronized DBAdapter getDbAdapter(Context ctx, String name,
                                                      String[] upateSql, String[] createSql) {
        dbName = name;
        updateSql = upateSql;
        DBAdapter.createSql = createSql;
        // Only the first call builds the adapter; a different name or statements passed later
        // change the static fields but not the open database until resetDbAdapter runs.
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(ctx);
        }
        return dbAdapter;
    }

    /**
     * 获取DBAdater
     *
     * @param ctx
     * @param config
     * @return
     */
    public static synchronized DBAdapter getDbAdapter(Context ctx,
                                                      DBAdapterConfig config) {
        // Same as the other overload with values from the config; getUpateSql must not return
        // null, since DBHelper derives the version from its length.
        dbName = config.getDataBaseName();
        updateSql = config.getUpateSql();
        createSql = config.getCreateSql();
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(ctx);
        }
        return dbAdapter;
    }

    /**
     * Closes the current database and drops the singleton, so the next getDbAdapter builds a fresh
     * one from the values that call stores.
     */
    public static void resetDbAdapter() {
        if (dbAdapter != null) {
            dbAdapter.close(false);
            dbAdapter = null;
        }
    }

    public void execSQL(String sql) {
        // Reopening lets callers keep using the adapter after close without fetching it again; the
        // other instance methods repeat this check.
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        _db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        _db.execSQL(sql, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] bindArgs) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db.rawQuery(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public void close(boolean isLock) {
        // Only the connection is closed; the singleton stays, and the next call reopens through
        // dbHelper.
        if (_db.isOpen()) {
            _db.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        return _db;
    }

    public void beginTransaction() {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        _db.beginTransaction();

    }

    public void setTransactionSuccessful() {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        _db.setTransactionSuccessful();
    }

    public void endTransaction() {
        if (!_db.isOpen()) {
            _db = dbHelper.getWritableDatabase();
        }
        _db.endTransaction();
    }

    /**
     * 表结构增添字段的sql语句
     *
     * @param table    表名
     * @param field    字段名
     * @param property 在sqlite下可用类型:int real text
     * @return
     */
    public static String add(String table, String field, String property) {
        // Example: add("CONFIG", "NOTE", "text") gives "alter table CONFIG add NOTE text", a
        // statement that can be appended to the upgrade array.
        return "alter table " + table + " add " + field + " " + property;
    }

    /**
     * 删除表的sql语句
     *
     * @param table
     * @return
     */
    public static String drop(String table) {
        return "DROP TABLE IF EXISTS " + table;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // 数据库版本号由升级语句的条数决定
            super(context, dbName, null, updateSql.length + 1);
            Logger.v("DBAdapter.DBHelper", "use " + dbName);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("house", "create db , ver is " + db.getVersion());
            // A new database runs only createSql, never updateSql, so create statements must
            // describe the latest schema; a failing statement is printed and skipped while later
            // ones still run.
            if(null==createSql)createSql = new String[]{};
            int sql_numbers = createSql.length;
            for (int i = 0; i < sql_numbers; i++) {
                try {
                    db.execSQL(createSql[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // updateSql[k] moves the schema from version k+1 to k+2; example: old 2 and new 4 run
            // indices 1 and 2. Statements must only be appended, since reordering would rerun or
            // skip steps on existing databases. Failures are printed and the loop continues.
            int sql_numbers = newVersion - 1;
            int i = oldVersion - 1;
            for (; i < sql_numbers; i++) {
                try {
                    db.execSQL(updateSql[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
