/*
 * Converts AdviserBean objects to and from rows of the AdviserInfo table for the BaseLocalDao base
 * class, which is built with the shared DBConfig instance. bean2Values builds the ContentValues
 * written for a bean, and row2Bean rebuilds a bean from the cursor's current row using the same
 * nine column names.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.dao.BaseLocalDao;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.db.DBConfig;

public class AdviserDao extends BaseLocalDao<AdviserBean> {

    public AdviserDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "AdviserInfo";
    }

    @Override
    protected ContentValues bean2Values(AdviserBean bean) {
        // Keys here must match the names row2Bean reads, or a field that is written will not come
        // back when the row is read.
        ContentValues values = new ContentValues();
        values.put("AdviserId", bean.getAdviserId());
        values.put("AdviserName", bean.getAdviserName());
        values.put("Mobile", bean.getMobile());
        values.put("Photo", bean.getPhoto());
        values.put("WeiXinCode", bean.getWeiXinCode());
        values.put("UserId", bean.getUserId());
        values.put("Status", bean.getStatus());
        values.put("IsShowMsg", bean.getIsShowMsg());
        values.put("Url", bean.getUrl());
        return values;
    }

    @Override
    protected AdviserBean row2Bean(Cursor cur) {
        // Reads only the cursor's current row without moving it, and every named column must be in
        // the query's projection, since getColumnIndex returns -1 for a missing one.
        AdviserBean bean = new AdviserBean();
        bean.setAdviserId(cur.getString(cur.getColumnIndex("AdviserId")));
        bean.setAdviserName(cur.getString(cur.getColumnIndex("AdviserName")));
        bean.setMobile(cur.getString(cur.getColumnIndex("Mobile")));
        bean.setPhoto(cur.getString(cur.getColumnIndex("Photo")));
        bean.setUserId(cur.getString(cur.getColumnIndex("UserId")));
        bean.setWeiXinCode(cur.getString(cur.getColumnIndex("WeiXinCode")));
        bean.setStatus(cur.getInt(cur.getColumnIndex("Status")));
        bean.setIsShowMsg(cur.getInt(cur.getColumnIndex("IsShowMsg")));
        bean.setUrl(cur.getString(cur.getColumnIndex("Url")));
        return bean;
    }
}
