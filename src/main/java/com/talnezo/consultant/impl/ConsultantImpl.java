/*
 * Acts as one shared data layer over the local order, adviser, city-average, city-location and
 * config tables. It is built on the first getInstance call and reused for every later one. Reads
 * build a SELECT with the DAO's table name and bind user, order or city ids as arguments. Writes
 * go through delete, add, modify or insertOrModify. The save methods carry a stored IsShowMsg
 * value across rewrites, so a flag set to 1 by updateOrderIsShowMsg or updateIsShowMsg survives
 * fresh data.
 */
package com.talnezo.consultant.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.dao.ConfigDao;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.bean.AdviserDetailBean;
import com.talnezo.consultant.bean.CityAvgSaveMoneyBean;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.dao.AdviserDao;
import com.talnezo.consultant.dao.CityAvgSaveMoneyDao;
import com.talnezo.consultant.dao.CityLocationDao;
import com.talnezo.consultant.dao.OrderDao;
import com.talnezo.consultant.db.DBConfig;

import java.util.List;

public class ConsultantImpl {
	private AdviserDao adviserDao;
	private OrderDao orderDao;
	private CityLocationDao cityDao;
	private ConfigDao configDao;
	/**
	 * 城市均价
	 */
	private CityAvgSaveMoneyDao cityAvgSaveMoneyDao;// 城市均价

	/**
	 * Created on the first getInstance call; the context passed on any later call is ignored.
	 */
	private static ConsultantImpl m_Instance;
	public static ConsultantImpl getInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new ConsultantImpl(context);
		}

		return m_Instance;
	}
	public ConfigDao getConfigDao() { return configDao;}
	private ConsultantImpl(Context context) {
		configDao = new ConfigDao(context, DBConfig.getInstance());// 创建dao
		orderDao = new OrderDao(context);
		adviserDao = new AdviserDao(context);
		cityAvgSaveMoneyDao = new CityAvgSaveMoneyDao(context);
		cityDao = new CityLocationDao(context);
	}

	/**
	 * 获取我的顾问数据（包括订单信息，城市均值，顾问信息）
	 * @param userId 用户id（登录用）
	 * @param cityId 城市id（用于获取城市均值）
	 */
	public AdviserDetailBean getMyConsultant(String userId, String cityId){
		//获取用户信息
		String orderSql = "SELECT * FROM " + orderDao.getTableName() + " WHERE UserId=?";
		OrderBean orderBean = orderDao.get(orderSql, new String[]{userId});

		String adviserSql = "SELECT * FROM " + adviserDao.getTableName() + " WHERE UserId=?";
		AdviserBean adviserBean = adviserDao.get(adviserSql, new String[]{userId});

		String avgSaveMoneySql = "SELECT * FROM "+cityAvgSaveMoneyDao.getTableName()+" where CityId=?";
		CityAvgSaveMoneyBean cityAvgSaveMoneyBean = cityAvgSaveMoneyDao.get(avgSaveMoneySql, new String[]{cityId});
		// The city average is set even when its lookup returned null. Order, adviser and status
		// are filled only when the user has an order row, and the adviser may still be null then.
		// Status comes from the order's AdviserStatus, not from the adviser record.
		AdviserDetailBean adviserDetailBean = new AdviserDetailBean();
		adviserDetailBean.setCityAvgSaveMoney(cityAvgSaveMoneyBean);
		if (orderBean != null){
			adviserDetailBean.setOrderInfo(orderBean);
			adviserDetailBean.setAdviserInfo(adviserBean);
			adviserDetailBean.setStatus(orderBean.getAdviserStatus());
		}
		return adviserDetailBean;
	}

	/**
	 * 保存我的顾问信息
	 */
	public boolean saveAdviserDetail(AdviserDetailBean adviserDetailBean, String userId){
		// Adviser rows for the user are cleared first, so a detail without a non-empty AdviserId
		// leaves the user with no adviser row.
		adviserDao.delete("UserId=?", new String[]{userId});
		if (adviserDetailBean.getAdviserInfo() != null
				&& !TextUtils.isEmpty(adviserDetailBean.getAdviserInfo().getAdviserId())) {
			AdviserBean ab = adviserDetailBean.getAdviserInfo();
			ab.setUserId(userId);
			if (!adviserDao.add(ab)){
				return false;
			}
		}

		// The stored order is read before the orders are deleted so that its IsShowMsg can be
		// copied onto the new row. A new order id, or one with no stored match, starts at 0.
		OrderBean oob = null;
		if(adviserDetailBean.getOrderInfo()!=null &&
				!TextUtils.isEmpty(adviserDetailBean.getOrderInfo().getOrderId()))
		{
			String sql = "SELECT * FROM " + orderDao.getTableName() + " WHERE UserId=? and OrderId=?";
			oob=orderDao.get(sql,new String[]{userId,adviserDetailBean.getOrderInfo().getOrderId()});
		}
		orderDao.delete("UserId =?", new String[]{userId});
		if (adviserDetailBean.getOrderInfo() != null //添加顾问对应的订单（一对一）
				&& !TextUtils.isEmpty(adviserDetailBean.getOrderInfo().getOrderId())) {
			OrderBean ob = adviserDetailBean.getOrderInfo();
			ob.setUserId(userId);
			// The status held on the detail bean is written into the order's AdviserStatus, which
			// getMyConsultant later reads back.
			ob.setAdviserStatus(adviserDetailBean.getStatus());
			if(oob!=null){
				ob.setIsShowMsg(oob.getIsShowMsg());
			}else {
				ob.setIsShowMsg(0);
			}
			if (!orderDao.add(ob)){
				return false;
			}
		}

		if(adviserDetailBean.getCityAvgSaveMoney()!=null
				&& !TextUtils.isEmpty(adviserDetailBean.getCityAvgSaveMoney().getCityId())){
			// City averages are upserted by CityId rather than deleted, so rows for other cities
			// stay in place.
			if (!cityAvgSaveMoneyDao.insertOrModify(adviserDetailBean.getCityAvgSaveMoney(), "CityId=?",
					new String[]{adviserDetailBean.getCityAvgSaveMoney().getCityId()})){
				return false;
			}
		}

		return true;
	}

	/**
	 * 将订单的"是否显示消息提示"状态修改为“已经显示“
	 * @param orderId
	 * @param userId
	 */
	public boolean updateOrderIsShowMsg(String orderId, String userId){
		// Only a row matching both user and order id is flagged; the method returns true whether
		// or not one was found.
		String sql = "SELECT * FROM " + orderDao.getTableName() + " WHERE UserId=? and OrderId=?";
		OrderBean oob=orderDao.get(sql,new String[]{userId,orderId});
		if(oob!=null)
		{
			oob.setIsShowMsg(1);
			orderDao.insertOrModify(oob,"UserId=? and OrderId=?",new String[]{userId,oob.getOrderId()});
		}
		return true;
	}

	public void saveCitys(CityBean[] cityBeans){
		for(int i=0;i<cityBeans.length;i++){
			// Each city is upserted on its cityID; a null array or a null element throws.
			cityDao.insertOrModify(cityBeans[i], "cityID=?",new String[]{cityBeans[i].getCityId()});
		}
	}
	public List<CityBean> getCityBeanList() {
		// Reads the citylocation table by its literal name and returns the rows ordered by
		// ordernum.
		String sql="select * from citylocation ORDER BY ordernum ";
		return cityDao.getList(sql, null);
	}
	public void deleteAllCity(){
		// The always-true condition 1=1 removes every city row.
		cityDao.delete("1=1", null);
	}
	public CityBean getCityById(String id){
		String sql = "SELECT * FROM " + cityDao.getTableName() + " WHERE CityId=?";
		return cityDao.get(sql, new String[]{id});
	}
	// 获取专属顾问信息
	public AdviserBean getAdviser(String userId) {
		String table = adviserDao.getTableName();
		String sqlString = "SELECT * FROM " + table + " WHERE UserId = ?";
		return adviserDao.get(sqlString, new String[]{userId});
	}

	// 获取所有的订单
	public List<OrderBean> getAllOrders(String userId) {
		String table = orderDao.getTableName();
		String sqlString = "SELECT * FROM " + table + " WHERE UserId = ?";
		return orderDao.getList(sqlString, new String[]{userId});
	}
	public OrderBean getOrder(String orderId) {
		String table = orderDao.getTableName();
		String sqlString = "SELECT * FROM " + table + " WHERE OrderId = ?";
		return orderDao.get(sqlString, new String[]{orderId});
	}
	public boolean saveAdviser(AdviserBean adviser) {
		if (adviser == null) {
			return false;
		}
		adviserDao.beginTransaction();
		boolean b = true;
		try {
			// The lookup runs inside the transaction. An existing row keeps its IsShowMsg and is
			// modified by UserId; a new one is added with 0.
			AdviserBean temp = getAdviser(adviser.getUserId());
			if (temp != null) {
				adviser.setIsShowMsg(temp.getIsShowMsg());
				b = adviserDao.modify(adviser, " UserId = ?", new String[]{adviser.getUserId()});
			}else {
				adviser.setIsShowMsg(0);
				b = adviserDao.add(adviser);
			}
			// The transaction is marked successful only when the write reported success; an
			// exception also yields false.
			if (b) {
				adviserDao.setTransactionSuccessful();
			}
		} catch (Exception e) {
			b = false;
		} finally {
			adviserDao.endTransaction();
		}
		return b;
	}

	public boolean saveAllOrder(List<OrderBean> orders) {
		// Only a null or empty list or a null first element is rejected; later null elements are
		// skipped by the loop.
		if (orders == null || orders.size() == 0 || orders.get(0) == null) {
			return false;
		}
		OrderBean temp;
		orderDao.beginTransaction();
		boolean b = true;
		try {
			for (OrderBean order : orders) {
				if (order == null) {
					continue;
				}
				temp = getOrder(order.getOrderId());
				if (temp != null) {
					// The write is placed before && b so that every order is still written after
					// an earlier failure. For example, with orders A and B where A's modify fails,
					// B is still added, b ends false and the transaction is not marked successful.
					b = orderDao.modify(order, " OrderId = ?", new String[]{order.getOrderId()}) && b;
				}else {
					b = orderDao.add(order) && b;
				}
			}
			if (b) {
				orderDao.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e("addAllOrder", e.toString());
			b = false;
		} finally {
			orderDao.endTransaction();
		}
		return b;
	}

	public boolean deleteAllOrder(String userid) {
		if (StringUtil.strIsNull(userid)) {
			return false;
		}
		// Deletes every order of the user. An id that StringUtil.strIsNull rejects returns false
		// without touching the table.
		return orderDao.delete(" UserId = ? ", new String[]{userid});
	}


	public boolean updateIsShowMsg(String userId) {
		adviserDao.beginTransaction();
		AdviserBean temp;
		boolean b = true;
		try {
			temp = getAdviser(userId);
			// With no adviser stored, b stays true, so the empty transaction is marked successful
			// and true is returned.
			if (temp != null) {
				temp.setIsShowMsg(1);
				b = adviserDao.modify(temp, " UserId = ?", new String[]{userId});
			}
			if (b) {
				adviserDao.setTransactionSuccessful();
			}
		} catch (Exception e) {
			b = false;
		} finally {
			adviserDao.endTransaction();
		}
		return b;
	}
}
