/*
 * Reads and writes cached adviser rows by city id through one AdvisersDao inside a process-wide
 * lazy singleton. Saving replaces a city's whole list in one transaction.
 */
package com.talnezo.consultant.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.talnezo.consultant.bean.AdvisersBean;
import com.talnezo.consultant.dao.AdvisersDao;

import java.util.List;

public class AdvisersImpl {
	private AdvisersDao dao = null;
	private static int LIMIT = 20;
	private static AdvisersImpl m_Instance = null;
	/**
	 * The first caller's Context builds the DAO; contexts passed in later calls are ignored.
	 */
	public static AdvisersImpl getInstance(Context m_Context) {
		if (m_Instance == null) {
			m_Instance = new AdvisersImpl(m_Context);
		}
		return m_Instance;
	}
	public AdvisersDao getAdvisersDao() {
		return dao;
	}
	private AdvisersImpl(Context m_Context) {
		dao = new AdvisersDao(m_Context);
	}
	public List<AdvisersBean> getAdvisersListByCityID(String cityID) {
		String sql = "select * from " + dao.getTableName() + " where CityID=?";
		return dao.getList(sql, new String[] { cityID });
	}
	public List<AdvisersBean> getLimitAdvisersListByCityID(String cityID,int id) {
		// Pages by row id: passing 40 returns at most 20 rows of that city with id above 40.
		String sql = "select * from " + dao.getTableName() + " where CityID=? and id > ? limit "+LIMIT;
		return dao.getList(sql, new String[] { cityID , "" + id});
	}

	/**
	 * 根据城市id删除所有数据
	 */
	public void deleteAllAdvisersByCityID(String cityID) {
		dao.delete("CityID=?", new String[] { cityID });
	}


	/**
	 * Deletes the city's rows, then adds each bean. setTransactionSuccessful is reached only when
	 * every add completes, and endTransaction runs in every case. Any exception, including a null
	 * list, returns false.
	 */
	public boolean saveAdvisersByCityID(List<AdvisersBean> bean,String cityID) {
		dao.beginTransaction();
		try {
			this.deleteAllAdvisersByCityID(cityID);
			for (int i = 0; i < bean.size(); i++) {
				dao.add(bean.get(i));
			}
			dao.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.e("saveAdvisersByCityID", e.toString());
			e.printStackTrace();
			return false;
		} finally {
			dao.endTransaction();
		}
	}
}
