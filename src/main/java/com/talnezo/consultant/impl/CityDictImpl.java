/*
 * Keeps a city dictionary table that is replaced wholesale on save and read as a full list, by
 * parent id or by city id. One shared instance also exposes a config dao built with
 * DBConfig.getInstance().
 */
package com.talnezo.consultant.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.dao.ConfigDao;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.CityDictBean;
import com.talnezo.consultant.dao.CityDictDao;
import com.talnezo.consultant.db.DBConfig;

import java.util.List;

public class CityDictImpl {
	private CityDictDao cityDictDao;
	private ConfigDao configDao;

	private static CityDictImpl mInstance;

	/**
	 * Created once. Later calls ignore their context, and the application object is used whenever
	 * it is set.
	 */
	public static CityDictImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CityDictImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
		}
		return mInstance;
	}

	private CityDictImpl(Context context) {
		super();
		this.cityDictDao = new CityDictDao(context);
		this.configDao = new ConfigDao(context, DBConfig.getInstance());
	}

	public ConfigDao getConfigDao() {
		return configDao;
	}

	public boolean saveCityDict(List<CityDictBean> citys) {
		cityDictDao.beginTransaction();
		try {
			// A null where clause deletes every row, so the list becomes the entire dictionary. A
			// null list throws inside the try and the method returns false.
			cityDictDao.delete(null, null);
			for (int i = 0; i < citys.size(); i++) {
				cityDictDao.add(citys.get(i));
			}
			cityDictDao.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("saveCityDict", e.toString());
			return false;
		} finally {
			cityDictDao.endTransaction();
		}
		return true;
	}

	/**
	 * 获取 城市地区
	 */
	public List<CityDictBean> getCityDict() {
		String sql = "SELECT * FROM CITYDICT order by PENAME,CITYENAME ASC ";
		return cityDictDao.getList(sql, null);
	}

	/**
	 * 根据pid 获取区/县具体 信息
	 *
	 * @param pId
	 * @return
	 */
	public List<CityDictBean> getCityDictByPId(String pId) {
		String sql = "SELECT * FROM CITYDICT where PID = ? order by CITYENAME ASC ";
		return cityDictDao.getList(sql, new String[] { pId });
	}

	/**
	 * 根据id 获得城市实体
	 * @param cityId
	 * @return
	 */
	public CityDictBean getCityDictByCityId(String cityId) {
		String sql = "SELECT * FROM CITYDICT where CITYID = ? order by CITYENAME ASC ";
		return cityDictDao.get(sql, new String[] { cityId });
	}


}
