/*
 * Converts MasterBean objects to and from rows of the MasterBrand table, which DBConfig creates in
 * its fresh-install list. bean2Values writes five columns and row2Bean reads the same five back
 * from the cursor's current row. The table's ID primary-key column is not touched here.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.MasterBean;
import com.talnezo.consultant.db.DBConfig;

public class MasterBrandDao extends BaseLocalDao<MasterBean> {
	public MasterBrandDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(MasterBean masterBrandBean) {
		ContentValues values = new ContentValues();
		// Every field is put even when null. The MasterBrand schema declares MBrandID and
		// MBrandName NOT NULL, so a bean with either of them null makes an insert fail.
		values.put("Logo", masterBrandBean.getLogo());
		values.put("MBrandEname", masterBrandBean.getMBrandEname());
		values.put("MBrandId", masterBrandBean.getMBrandId());
		values.put("MBrandName", masterBrandBean.getMBrandName());
		values.put("CityID", masterBrandBean.getCityID());
		return values;
	}

	@Override
	public String getTableName() {
		return "MasterBrand";
	}

	@Override
	protected MasterBean row2Bean(Cursor cur) {
		MasterBean masterBrandBean = new MasterBean();
		// SQLite treats column names as case-insensitive in SQL, but here the lookups are done by
		// name on the cursor, so they rely on the names the query returns.
		masterBrandBean.setLogo(cur.getString(cur.getColumnIndex("Logo")));
		masterBrandBean.setMBrandEname(cur.getString(cur.getColumnIndex("MBrandEName")));
		masterBrandBean.setMBrandId(cur.getString(cur.getColumnIndex("MBrandID")));
		masterBrandBean.setMBrandName(cur.getString(cur.getColumnIndex("MBrandName")));
		masterBrandBean.setCityID(cur.getString(cur.getColumnIndex("CityID")));
		return masterBrandBean;
	}
}
