/*
 * Bundles an adviser record, an order record, a city average-saving record and an int Status into
 * one composite object, exposed through plain accessors that store and return the references as
 * given.
 */
package com.talnezo.consultant.bean;

public class AdviserDetailBean {
   /**
    * These fields have package-private access, so other classes in this package can read or
    * replace them directly without going through the setters.
    */
   AdviserBean AdviserInfo;
   OrderBean OrderInfo;
    CityAvgSaveMoneyBean CityAvgSaveMoney;
   int Status;

    public AdviserBean getAdviserInfo() {
        return AdviserInfo;
    }

    public void setAdviserInfo(AdviserBean adviserInfo) {
        AdviserInfo = adviserInfo;
    }

    public OrderBean getOrderInfo() {
        return OrderInfo;
    }

    public void setOrderInfo(OrderBean orderInfo) {
        OrderInfo = orderInfo;
    }

    public CityAvgSaveMoneyBean getCityAvgSaveMoney() {
        return CityAvgSaveMoney;
    }

    public void setCityAvgSaveMoney(CityAvgSaveMoneyBean cityAvgSaveMoney) {
        CityAvgSaveMoney = cityAvgSaveMoney;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
