/*
 * Converts BrandRelevanceMasterBrandBean objects to and from rows of the BrandRelevanceMasterBrand
 * table, which links a brand id to a master brand id and a city id, using the shared DBConfig
 * instance.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.BrandRelevanceMasterBrandBean;
import com.talnezo.consultant.db.DBConfig;

public class BrandRelevanceDao extends BaseLocalDao<BrandRelevanceMasterBrandBean> {
    public BrandRelevanceDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "BrandRelevanceMasterBrand";
    }

    @Override
    protected ContentValues bean2Values(BrandRelevanceMasterBrandBean bean) {
        // Only BRANDID, MASTERBRANDID and CITYID are written, and row2Bean reads back the same
        // three as strings.
        ContentValues values = new ContentValues();
        values.put("BRANDID", bean.getBrandID());
        values.put("MASTERBRANDID", bean.getMasterBrandID());
        values.put("CITYID", bean.getCITYID());
        return values;
    }

    @Override
    protected BrandRelevanceMasterBrandBean row2Bean(Cursor cur) {
        BrandRelevanceMasterBrandBean bean = new BrandRelevanceMasterBrandBean();
        bean.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
        bean.setCITYID(cur.getString(cur.getColumnIndex("CITYID")));
        bean.setMasterBrandID(cur.getString(cur.getColumnIndex("MASTERBRANDID")));
        return bean;
    }
}
