/*
 * Mutable record for one car model in a list: IDs, name, description, year and gearbox labels, the
 * guide price as text, and a selection flag. All values are set and read through plain accessors.
 */
package com.talnezo.consultant.bean;

public class CarListBean {
	/*
	 * "CarDetail": "",//车的说明 "CarId": "",//车Id
	 * "CarName": "",//车名称 "CarSerialId": "",//车系Id "CityId": "",//城市Id "YearType":
	 * "",//数年款如 2016款
	 * "CarReferPrice": ""//"指导价"
	 */
	private String CarDetail;
	/**
	 * CarGearboxLietType, YearListType and CarGearbox are not among the keys listed in the comment
	 * above.
	 */
	private String CarGearboxLietType;
	private String CarId;
	private String CarName;
	private String CarSerialId;
	private String CityId;
	private String YearType;
	private String YearListType;
	/**
	 * The guide price is kept as a String, so any arithmetic needs parsing first, and an empty or
	 * non-numeric value would make that parsing fail.
	 */
	private String CarReferPrice;
	private String CarGearbox;
	/**
	 * Starts as false on every new instance. Because the getter is named getIsselected rather than
	 * using an "is" prefix, JavaBeans-style tools see the property as "isselected".
	 */
	private boolean Isselected = false;

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	public String getCarSerialId() {
		return CarSerialId;
	}

	public void setCarSerialId(String carSerialId) {
		CarSerialId = carSerialId;
	}

	public String getYearListType() {
		return YearListType;
	}

	public void setYearListType(String yearListType) {
		YearListType = yearListType;
	}

	public String getCarGearboxLietType() {
		return CarGearboxLietType;
	}

	public void setCarGearboxLietType(String carGearboxLietType) {
		CarGearboxLietType = carGearboxLietType;
	}

	public String getCarId() {
		return CarId;
	}

	public void setCarId(String carId) {
		CarId = carId;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

	public String getCarGearbox() {
		return CarGearbox;
	}

	public void setCarGearbox(String carGearbox) {
		CarGearbox = carGearbox;
	}

	public String getCarDetail() {
		return CarDetail;
	}

	public void setCarDetail(String carDetail) {
		CarDetail = carDetail;
	}

	public String getCarReferPrice() {
		return CarReferPrice;
	}

	public void setCarReferPrice(String carReferPrice) {
		CarReferPrice = carReferPrice;
	}

	public String getYearType() {
		return YearType;
	}

	public void setYearType(String yearType) {
		YearType = yearType;
	}

	public boolean getIsselected() {
		return Isselected;
	}

	public void setIsselected(boolean isselected) {
		Isselected = isselected;
	}
}
