/*
 * Converts BrandBean objects to and from rows of the brand table for BaseLocalDao, using the
 * shared DBConfig instance. bean2Values writes ten upper-case columns, and row2Bean reads the same
 * ten back from the cursor's current row.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.BrandBean;
import com.talnezo.consultant.db.DBConfig;

public class BrandDao extends BaseLocalDao<BrandBean> {
    public BrandDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "brand";
    }

    @Override
    protected ContentValues bean2Values(BrandBean bean) {
        // The ten keys written here are the same ten that row2Bean reads, so renaming a key on
        // only one side breaks the mapping for that field.
        ContentValues values = new ContentValues();
        values.put("BRANDID", bean.getBrandID());
        values.put("MASTERBRANDID", bean.getMasterBrandID());
        values.put("BRANDNAME", bean.getBrandName());
        values.put("BRANDENAME", bean.getBrandEName());
        values.put("BRANDLOGO", bean.getBrandLogo());
        values.put("SPELL", bean.getSpell());
        values.put("UPDATETIME", bean.getUpdateTime());
        values.put("ALLSPELL", bean.getAllSpell());
        values.put("CITYID", bean.getCITYID());
        values.put("COUNTRYID", bean.getCountryID());
        return values;
    }

    @Override
    protected BrandBean row2Bean(Cursor cur) {
        // Every column, ids and update time included, is read with getString, so no number or date
        // parsing happens here.
        BrandBean bean = new BrandBean();
        bean.setAllSpell(cur.getString(cur.getColumnIndex("ALLSPELL")));
        bean.setBrandEName(cur.getString(cur.getColumnIndex("BRANDENAME")));
        bean.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
        bean.setBrandLogo(cur.getString(cur.getColumnIndex("BRANDLOGO")));
        bean.setBrandName(cur.getString(cur.getColumnIndex("BRANDNAME")));
        bean.setCITYID(cur.getString(cur.getColumnIndex("CITYID")));
        bean.setMasterBrandID(cur.getString(cur.getColumnIndex("MASTERBRANDID")));
        bean.setSpell(cur.getString(cur.getColumnIndex("SPELL")));
        bean.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
        bean.setCountryID(cur.getString(cur.getColumnIndex("COUNTRYID")));
        return bean;
    }
}
