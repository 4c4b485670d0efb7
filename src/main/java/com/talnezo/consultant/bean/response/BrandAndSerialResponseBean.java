/*
 * Bundles a brand array and a car-series array into one Serializable result, handing both arrays
 * back by reference.
 */
package com.talnezo.consultant.bean.response;

import com.talnezo.consultant.bean.BrandBean;
import com.talnezo.consultant.bean.CarSeriesBean;

import java.io.Serializable;

/**
 * 品牌车系返回数据类
 */

public class BrandAndSerialResponseBean implements Serializable{

    /**
     * Serializing an instance also requires the array elements to be serializable.
     */
    private static final long serialVersionUID = -538154222193567472L;
    private BrandBean[] brandList;

    private CarSeriesBean[] serialList;

    public BrandBean[] getBrandList() {
        return brandList;
    }

    public void setBrandList(BrandBean[] brandList) {
        this.brandList = brandList;
    }

    public CarSeriesBean[] getSerialList() {
        return serialList;
    }

    public void setSerialList(CarSeriesBean[] serialList) {
        this.serialList = serialList;
    }


}
