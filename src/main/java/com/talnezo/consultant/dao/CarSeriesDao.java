/*
 * Converts CarSeriesBean objects to and from rows of the table returned by getTableName, using the
 * shared DBConfig instance. bean2Values writes ten series columns, and row2Bean reads those ten
 * from the cursor's current row and also a brand name when the cursor carries one.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CarSeriesBean;
import com.talnezo.consultant.db.DBConfig;

public class CarSeriesDao extends BaseLocalDao<CarSeriesBean> {

    public CarSeriesDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return " Serial ";
    }

    @Override
    protected ContentValues bean2Values(CarSeriesBean bean) {
        // BRANDNAME is not among the written columns, so a series row stored through this mapping
        // never stores a brand name.
        ContentValues contentValues = new ContentValues();
        contentValues.put("SERIALID", bean.getSerialID());
        contentValues.put("BRANDID", bean.getBrandID());
        contentValues.put("SERIALNAME", bean.getSerialName());
        contentValues.put("SERIALPHOTO", bean.getSerialPhoto());
        contentValues.put("SERIALSPELL", bean.getSerialSpell());
        contentValues.put("ALLSPELL", bean.getAllSpell());
        contentValues.put("CREATETIME", bean.getCreateTime());
        contentValues.put("UPDATETIME", bean.getUpdateTime());
        contentValues.put("CITYID", bean.getCityID());
        contentValues.put("SERIALSHOWNAME", bean.getSerialShowName());
        return contentValues;
    }

    @Override
    protected CarSeriesBean row2Bean(Cursor cur) {
        CarSeriesBean car = new CarSeriesBean();
        car.setAllSpell(cur.getString(cur.getColumnIndex("ALLSPELL")));
        car.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
        car.setCityID(cur.getString(cur.getColumnIndex("CITYID")));
        car.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
        car.setSerialID(cur.getString(cur.getColumnIndex("SERIALID")));
        car.setSerialName(cur.getString(cur.getColumnIndex("SERIALNAME")));
        car.setSerialPhoto(cur.getString(cur.getColumnIndex("SERIALPHOTO")));
        car.setSerialSpell(cur.getString(cur.getColumnIndex("SERIALSPELL")));
        car.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
        car.setSerialShowName(cur.getString(cur.getColumnIndex("SERIALSHOWNAME")));

        // getColumnIndex returns -1 when the cursor has no BRANDNAME column, so the brand name is
        // set only for queries that select one, and other cursors leave it unset without calling
        // getString with -1.
        if (cur.getColumnIndex("BRANDNAME") != -1) {
            car.setBrandName(cur.getString(cur.getColumnIndex("BRANDNAME")));
        }
        return car;
    }

}
