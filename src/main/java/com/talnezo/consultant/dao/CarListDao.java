/*
 * Converts CarListBean objects to and from rows of the CAR table for BaseLocalDao, using the
 * shared DBConfig instance. bean2Values writes ten columns covering the model id, name, gearbox,
 * detail, reference price, year, city, series and two list-type columns, and row2Bean reads the
 * same ten from the cursor's current row.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.db.DBConfig;

public class CarListDao extends BaseLocalDao<CarListBean> {
    public CarListDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CAR";
    }

    @Override
    protected ContentValues bean2Values(CarListBean bean) {
        // The keys here must stay the same as the ones row2Bean reads, including YEARLISTTYPE and
        // CARGEARBOXLIETTYPE spelled exactly as they stand.
        ContentValues contentValues = new ContentValues();
        contentValues.put("CARID", bean.getCarId());
        contentValues.put("CARNAME", bean.getCarName());
        contentValues.put("CARGEARBOX", bean.getCarGearbox());
        contentValues.put("CARDETAIL", bean.getCarDetail());
        contentValues.put("CARREFERPRICE", bean.getCarReferPrice());
        contentValues.put("YEARTYPE", bean.getYearType());
        contentValues.put("CITYID", bean.getCityId());
        contentValues.put("CARSERIALID", bean.getCarSerialId());
        contentValues.put("YEARLISTTYPE", bean.getYearListType());
        contentValues.put("CARGEARBOXLIETTYPE", bean.getCarGearboxLietType());
        return contentValues;
    }

    @Override
    protected CarListBean row2Bean(Cursor cur) {
        // Every column, price and year included, comes back as a String through getString, and
        // each one must be present in the cursor's projection.
        CarListBean bean = new CarListBean();
        bean.setCarDetail(cur.getString(cur.getColumnIndex("CARDETAIL")));
        bean.setCarGearbox(cur.getString(cur.getColumnIndex("CARGEARBOX")));
        bean.setCarGearboxLietType(cur.getString(cur.getColumnIndex("CARGEARBOXLIETTYPE")));
        bean.setCarId(cur.getString(cur.getColumnIndex("CARID")));
        bean.setCarName(cur.getString(cur.getColumnIndex("CARNAME")));
        bean.setCarReferPrice(cur.getString(cur.getColumnIndex("CARREFERPRICE")));
        bean.setCarSerialId(cur.getString(cur.getColumnIndex("CARSERIALID")));
        bean.setCityId(cur.getString(cur.getColumnIndex("CITYID")));
        bean.setYearListType(cur.getString(cur.getColumnIndex("YEARLISTTYPE")));
        bean.setYearType(cur.getString(cur.getColumnIndex("YEARTYPE")));
        return bean;
    }
}
