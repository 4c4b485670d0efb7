/*
 * Converts OrderBean objects to and from rows of the OrderInfo table, whose twenty columns
 * DBConfig defines. bean2Values copies every bean field into ContentValues, and row2Bean rebuilds
 * a bean from the cursor's current row. Both methods use the same column names, and those names
 * must stay in step with CREATE_ORDERINFO and the ALTER statements that add columns during an
 * upgrade.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.dao.BaseLocalDao;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.db.DBConfig;

public class OrderDao extends BaseLocalDao<OrderBean>
{

    public OrderDao(Context mContext)
    {
        super(mContext, DBConfig.getInstance());
    }


    @Override
    protected ContentValues bean2Values(OrderBean orderBean)
    {
        // No field is skipped when null, so writing a bean stores every column, including NULLs,
        // in one pass.
        ContentValues values = new ContentValues();
        values.put("CarGearBox", orderBean.getCarGearBox());
        values.put("CarId", orderBean.getCarId());
        values.put("CarName", orderBean.getCarName());
        values.put("CarSerialId", orderBean.getCarSerialId());
        values.put("CarSerialShowName", orderBean.getCarSerialShowName());
        values.put("CarSerialPhoto", orderBean.getCarSerialPhoto());
        values.put("CityId", orderBean.getCityId());
        values.put("CityName",orderBean.getCityName());
        values.put("MasterBrandId",orderBean.getMasterBrandId());
        values.put("MasterBrandName",orderBean.getMasterBrandName());
        // The schema declares OrderId as an integer column, so SQLite's type affinity stores
        // numeric text such as "1024" as the integer 1024. getString later reads it back as
        // "1024".
        values.put("OrderId",orderBean.getOrderId());
        values.put("UserId",orderBean.getUserId());
        // Status, AdviserStatus and IsShowMsg are numeric and come back through getInt. A NULL in
        // these columns reads as 0 from an SQLite cursor, which matches IsShowMsg's declared
        // default of 0.
        values.put("Status",orderBean.getStatus());
        values.put("AdviserStatus", orderBean.getAdviserStatus());
        values.put("IsShowMsg", orderBean.getIsShowMsg());
        values.put("YearType",orderBean.getYearType());
        values.put("StatusImageUrl",orderBean.getStatusImageUrl());
        values.put("NavigateUrl",orderBean.getNavigateUrl());
        // On a database brought up through DBConfig's upgrade list, the StatusImageUrl,
        // NavigateUrl, Operations and CreateTime columns come from the ALTER statements. A fresh
        // database gets them directly from CREATE_ORDERINFO.
        values.put("Operations", orderBean.getOperations());
        values.put("CreateTime", orderBean.getCreateTime());
        return values;
    }

    @Override
    public String getTableName()
    {
        return "OrderInfo";
    }

    @Override
    protected OrderBean row2Bean(Cursor cur)
    {

        // The cursor must already be on a row. The method only reads that row and never advances
        // the cursor.
        OrderBean orderBean = new OrderBean();

        orderBean.setCarGearBox(cur.getString(cur.getColumnIndex("CarGearBox")));
        orderBean.setCarId(cur.getString(cur.getColumnIndex("CarId")));
        orderBean.setCarName(cur.getString(cur.getColumnIndex("CarName")));
        orderBean.setCarSerialId(cur.getString(cur.getColumnIndex("CarSerialId")));
        orderBean.setCarSerialShowName(cur.getString(cur.getColumnIndex("CarSerialShowName")));
        orderBean.setCarSerialPhoto(cur.getString(cur.getColumnIndex("CarSerialPhoto")));
        orderBean.setCityId(cur.getString(cur.getColumnIndex("CityId")));
        orderBean.setCityName(cur.getString(cur.getColumnIndex("CityName")));
        orderBean.setMasterBrandId(cur.getString(cur.getColumnIndex("MasterBrandId")));
        orderBean.setMasterBrandName(cur.getString(cur.getColumnIndex("MasterBrandName")));
        orderBean.setOrderId(cur.getString(cur.getColumnIndex("OrderId")));
        orderBean.setStatus(cur.getInt(cur.getColumnIndex("Status")));
        orderBean.setUserId(cur.getString(cur.getColumnIndex("UserId")));
        orderBean.setAdviserStatus(cur.getInt(cur.getColumnIndex("AdviserStatus")));
        orderBean.setIsShowMsg(cur.getInt(cur.getColumnIndex("IsShowMsg")));
        orderBean.setYearType(cur.getString(cur.getColumnIndex("YearType")));
        orderBean.setStatusImageUrl(cur.getString(cur.getColumnIndex("StatusImageUrl")));
        orderBean.setNavigateUrl(cur.getString(cur.getColumnIndex("NavigateUrl")));
        orderBean.setOperations(cur.getString(cur.getColumnIndex("Operations")));
        orderBean.setCreateTime(cur.getString(cur.getColumnIndex("CreateTime")));
        return orderBean;
    }


}
