/*
 * Maps CityDictBean objects to and from rows of the CITYDICT table by overriding the BaseLocalDao
 * hooks. bean2Values turns a bean into column values to write, and row2Bean reads the cursor's
 * current row back into a new bean. Passing DBConfig's shared instance to the base constructor
 * places the table in the same database as the other DAOs.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CityDictBean;
import com.talnezo.consultant.db.DBConfig;

public class CityDictDao extends BaseLocalDao<CityDictBean> {
	private Context mContext;
	public CityDictDao(Context context) {
		super(context, DBConfig.getInstance());
		this.mContext=context;
	}
	@Override
	protected ContentValues bean2Values(CityDictBean obj) {
		ContentValues value= new ContentValues();
		// A null field is skipped rather than put as null, so the ContentValues holds only the
		// columns the bean actually has.
		if(obj.getCityEName()!=null){
			value.put("CITYENAME", obj.getCityEName());
		}
		if(obj.getCityId()!=null){
			value.put("CITYID", obj.getCityId());
		}
		if(obj.getCityName()!=null){
			value.put("CITYNAME", obj.getCityName());
		}
		if(obj.getPEName()!=null){
			value.put("PENAME", obj.getPEName());
		}
		if(obj.getPId()!=null){
			value.put("PID", obj.getPId());
		}
		if(obj.getPName()!=null){
			value.put("PNAME", obj.getPName());
		}
		return value;
	}

	@Override
	public String getTableName() {
		return "CITYDICT";
	}

	@Override
	protected CityDictBean row2Bean(Cursor cur) {
		CityDictBean dictBean= new CityDictBean();
		// The column names must match the CITYDICT schema in DBConfig, because getColumnIndex
		// returns -1 for a name the query did not return.
		dictBean.setCityEName(cur.getString(cur.getColumnIndex("CITYENAME")));
		dictBean.setCityId(cur.getString(cur.getColumnIndex("CITYID")));
		dictBean.setCityName(cur.getString(cur.getColumnIndex("CITYNAME")));
		dictBean.setPEName(cur.getString(cur.getColumnIndex("PENAME")));
		dictBean.setPId(cur.getString(cur.getColumnIndex("PID")));
		dictBean.setPName(cur.getString(cur.getColumnIndex("PNAME")));
		return dictBean;
	}
	
}
