/*
 * Maps ConfigBean to rows of the CONFIG table and supplies the table name and both conversions its
 * base class calls. PNAME, PVALUE and UTIME are written from the bean's getters and read back with
 * getString.
 */
package com.mivanix.eputils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.db.DBAdapterConfig;

public class ConfigDao extends com.mivanix.eputils.db.dao.BaseLocalDao<ConfigBean> {


    public ConfigDao(Context ctx, DBAdapterConfig config) {
        super(ctx, config);

    }

    @Override
    public String getTableName() {

        return "CONFIG";
    }

    @Override
    protected ContentValues bean2Values(ConfigBean o) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("PNAME", o.getpName());
        contentValues.put("PVALUE", o.getpValue());
        contentValues.put("UTIME", o.getuTime());
        return contentValues;
    }

    @Override
    protected ConfigBean row2Bean(Cursor cur) {
        ConfigBean obj = new ConfigBean();
        // getColumnIndex returns -1 for a column absent from the result, so queries must select
        // PNAME, PVALUE and UTIME (for example SELECT *) or reading the row fails.
        obj.setpName(cur.getString(cur.getColumnIndex("PNAME")));
        obj.setpValue(cur.getString(cur.getColumnIndex("PVALUE")));
        obj.setuTime(cur.getString(cur.getColumnIndex("UTIME")));
        return obj;
    }



}
