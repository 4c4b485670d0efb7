/*
 * Converts CityBean objects to and from rows of the citylocation table through the two
 * BaseLocalDao hooks it overrides. The bean's CityName and EName fields are stored in the
 * cityName_cn and cityName_en columns. The cityName_py column that the schema also defines is
 * neither written nor read here.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.db.DBConfig;

public class CityLocationDao extends BaseLocalDao<CityBean> {
	private Context mContext;
	public CityLocationDao(Context context) {
		super(context, DBConfig.getInstance());
		mContext = context;
	}


	@Override
	protected ContentValues bean2Values(CityBean cityBean) {
		ContentValues value = new ContentValues();
		if (cityBean.getCityId() != null) {
			// Null id and name fields are skipped, so those columns stay out of the written
			// values.
			value.put("cityID", cityBean.getCityId());
		}
		if (cityBean.getCityName() != null) {
			value.put("cityName_cn", cityBean.getCityName());

		}
		if (cityBean.getEName() != null) {
			value.put("cityName_en", cityBean.getEName());

		}
		// ordernum is written unconditionally, unlike the three columns above, and is read back
		// with getInt.
		value.put("ordernum", cityBean.getOrder());
		return value;
	}

	@Override
	public String getTableName() {
		return "citylocation";
	}

	@Override
	protected CityBean row2Bean(Cursor cur) {
		CityBean cityBean = new CityBean();
		cityBean.setCityId(cur.getString(cur.getColumnIndex("cityID")));
		cityBean.setCityName(cur.getString(cur.getColumnIndex("cityName_cn")));
		cityBean.setEName(cur.getString(cur.getColumnIndex("cityName_en")));
		cityBean.setOrder(cur.getInt(cur.getColumnIndex("ordernum")));
		return cityBean;
	}
}
