/*
 * Stores cached objects in the CARCACHE table through BaseLocalDao, keeping the object bytes with
 * their type, parameter name and creation time.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CacheBean;
import com.talnezo.consultant.db.DBConfig;

/**
 * 数据缓存dao
 */
public class CacheDao extends BaseLocalDao<CacheBean> {
    public CacheDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CARCACHE";
    }

    @Override
    protected ContentValues bean2Values(CacheBean bean) {
        ContentValues values = new ContentValues();
        values.put("CACHEOBJ", bean.getCacheObj());
        values.put("CREATETIME", bean.getCreateTime());
        values.put("OBJTYPE", bean.getObjType());
        values.put("PARAMNAME", bean.getParamName());
        // _ID is added only when the bean's id is non-empty, so a new entry leaves that column to
        // the table, while a bean read back with an id writes the same id again.
        if (!TextUtils.isEmpty(bean.get_id())) {
            values.put("_ID", bean.get_id());
        }
        return values;
    }

    @Override
    protected CacheBean row2Bean(Cursor cur) {
        CacheBean bean = new CacheBean();
        // CACHEOBJ is read with getBlob, so the cached object comes back as raw bytes.
        bean.setCacheObj(cur.getBlob(cur.getColumnIndex("CACHEOBJ")));
        bean.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
        bean.setObjType(cur.getString(cur.getColumnIndex("OBJTYPE")));
        bean.setParamName(cur.getString(cur.getColumnIndex("PARAMNAME")));
        bean.set_id(cur.getString(cur.getColumnIndex("_ID")));
        return bean;
    }
}
