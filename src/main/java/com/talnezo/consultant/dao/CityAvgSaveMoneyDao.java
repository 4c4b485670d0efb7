/*
 * Converts CityAvgSaveMoneyBean objects to and from rows of the CityAvgSaveMoney table, holding a
 * city id, city name and average saving, using the shared DBConfig instance.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CityAvgSaveMoneyBean;
import com.talnezo.consultant.db.DBConfig;

public class CityAvgSaveMoneyDao extends BaseLocalDao<CityAvgSaveMoneyBean> {
    public CityAvgSaveMoneyDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CityAvgSaveMoney";
    }

    @Override
    protected ContentValues bean2Values(CityAvgSaveMoneyBean bean) {
        ContentValues values = new ContentValues();
        values.put("CityId", bean.getCityId());
        values.put("AvgSaveMoney", bean.getAvgSaveMoney());
        values.put("CityName", bean.getCityName());
        return values;
    }

    @Override
    protected CityAvgSaveMoneyBean row2Bean(Cursor cur) {
        CityAvgSaveMoneyBean bean = new CityAvgSaveMoneyBean();
        // AvgSaveMoney is read with getInt, so the stored value comes back as an int, while the
        // city id and name are read as strings.
        bean.setAvgSaveMoney(cur.getInt(cur.getColumnIndex("AvgSaveMoney")));
        bean.setCityId(cur.getString(cur.getColumnIndex("CityId")));
        bean.setCityName(cur.getString(cur.getColumnIndex("CityName")));
        return bean;
    }
}
