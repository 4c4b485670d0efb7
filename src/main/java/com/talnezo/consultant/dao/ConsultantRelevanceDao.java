/*
 * Converts ConsultantRelevanceBean objects to and from rows of the ConsultantRelevance table. Each
 * row links a consultant id to a brand, a master brand and a city. DBConfig creates this table on
 * a fresh database and again in its upgrade list.
 */
package com.talnezo.consultant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.talnezo.consultant.bean.ConsultantRelevanceBean;
import com.talnezo.consultant.db.DBConfig;

public class ConsultantRelevanceDao extends BaseLocalDao<ConsultantRelevanceBean> {
	public ConsultantRelevanceDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(ConsultantRelevanceBean consultantRelevanceBean) {
		ContentValues values = new ContentValues();
		// All four fields are put even when null, so a missing value is stored as SQL NULL instead
		// of being left out as the city DAOs do.
		values.put("BRANDID", consultantRelevanceBean.getBrandID());
		values.put("MASTERBRANDID", consultantRelevanceBean.getMasterBrandID());
		values.put("CITYID", consultantRelevanceBean.getCITYID());
		values.put("ConsultantID", consultantRelevanceBean.getConsultantID());
		return values;
	}

	@Override
	public String getTableName() {
		return "ConsultantRelevance";
	}

	@Override
	protected ConsultantRelevanceBean row2Bean(Cursor cur) {
		// Only the current cursor row is read; moving the cursor is left to the caller. Columns
		// are looked up by name, so the order of the setters does not matter.
		ConsultantRelevanceBean consultantRelevanceBean = new ConsultantRelevanceBean();
		consultantRelevanceBean.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
		consultantRelevanceBean.setCITYID(cur.getString(cur.getColumnIndex("CITYID")));
		consultantRelevanceBean.setMasterBrandID(cur.getString(cur.getColumnIndex("MASTERBRANDID")));
		consultantRelevanceBean.setConsultantID(cur.getString(cur.getColumnIndex("ConsultantID")));
		return consultantRelevanceBean;
	}
}
