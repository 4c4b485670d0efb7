/*
 * Converts AdvisersBean objects to and from rows of the Advisers table for BaseLocalDao, using the
 * shared DBConfig instance. bean2Values supplies nine columns for writing, and row2Bean reads
 * those nine plus an ID column from the cursor's current row.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.AdvisersBean;
import com.talnezo.consultant.db.DBConfig;

public class AdvisersDao extends BaseLocalDao<AdvisersBean> {
    public AdvisersDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "Advisers";
    }

    @Override
    protected ContentValues bean2Values(AdvisersBean bean) {
        // No ID is put here, so the ID that row2Bean reads back comes from the table's stored row,
        // not from the bean.
        ContentValues values = new ContentValues();
        values.put("AdviserId", bean.getAdviserId());
        values.put("AdviserName", bean.getAdviserName());
        values.put("Photo", bean.getPhoto());
        values.put("Score", bean.getScore());
        values.put("MasterBrandsText", bean.getMasterBrandsText());
        values.put("CustomerTotalCount", bean.getCustomerTotalCount());
        values.put("AvgSaveMoney", bean.getAvgSaveMoney());
        values.put("Url", bean.getUrl());
        values.put("CityID", bean.getCityID());
        return values;
    }

    @Override
    protected AdvisersBean row2Bean(Cursor cur) {
        AdvisersBean bean = new AdvisersBean();
        // ID and AdviserId are read with getInt while the other columns are read with getString,
        // so those two come back as integers.
        bean.setId(cur.getInt(cur.getColumnIndex("ID")));
        bean.setAdviserId(cur.getInt(cur.getColumnIndex("AdviserId")));
        bean.setAdviserName(cur.getString(cur.getColumnIndex("AdviserName")));
        bean.setPhoto(cur.getString(cur.getColumnIndex("Photo")));
        bean.setScore(cur.getString(cur.getColumnIndex("Score")));
        bean.setMasterBrandsText(cur.getString(cur.getColumnIndex("MasterBrandsText")));
        bean.setCustomerTotalCount(cur.getString(cur.getColumnIndex("CustomerTotalCount")));
        bean.setAvgSaveMoney(cur.getString(cur.getColumnIndex("AvgSaveMoney")));
        bean.setUrl(cur.getString(cur.getColumnIndex("Url")));
        bean.setCityID(cur.getString(cur.getColumnIndex("CityID")));
        return bean;
    }
}
