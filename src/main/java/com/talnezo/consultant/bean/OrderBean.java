/*
 * Holds one recommended-order record as plain properties: the order number, its status, user and
 * city, the brand, series and model chosen with their names and picture, a status icon, a link and
 * a read flag. Each getter returns its field as stored, and each setter assigns its argument
 * without conversion, checks or defaults. Unset String fields read as null and unset int fields
 * read as 0.
 */
package com.talnezo.consultant.bean;

/**
 * 推荐订单Bean
 *
 */
public class OrderBean {
    private String OrderId; // 订单号
    private String CityId; // 城市ID
    /**
     * Status and AdviserStatus are plain ints with no allowed range enforced here, so their
     * meanings come only from whoever fills the bean.
     */
    private int Status; // 订单状态
    private String MasterBrandId; // 品牌ID
    private String MasterBrandName; // 品牌名称
    private String CarSerialId; // 车系ID
    private String CarSerialShowName; //车系名称
    private String CarSerialPhoto; //车系图片
    private String YearType;//年款
    private String CarId; // 车型ID
    private String CarName; // 车型名称
    private String CarGearBox; // 车型变速箱
    private String UserId; // 用户ID
    private String CityName; // 城市名称
    private String StatusImageUrl; // 状态图标
    /**
     * Kept as a String rather than a flag, so whatever text the source supplies is returned
     * unchanged by getOperations.
     */
    private String Operations; // 是否支持取消和修改
    private String NavigateUrl; // 跳转链接
    /**
     * setIsShowMsg accepts any int, so a value other than 0 or 1 is stored and returned as given.
     */
    private int isShowMsg;// 取值范围 0,1（0：为已读 1：未读）脏数据处理
    /**
     * Stored as text and never parsed, so its format is whatever the caller sets.
     */
    private String CreateTime;//订单创建时间
    private int AdviserStatus;// 顾问状态

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getMasterBrandId() {
        return MasterBrandId;
    }

    public void setMasterBrandId(String masterBrandId) {
        MasterBrandId = masterBrandId;
    }

    public String getMasterBrandName() {
        return MasterBrandName;
    }

    public void setMasterBrandName(String masterBrandName) {
        MasterBrandName = masterBrandName;
    }

    public String getCarSerialId() {
        return CarSerialId;
    }

    public void setCarSerialId(String carSerialId) {
        CarSerialId = carSerialId;
    }

    /**
     * 返回车系图片
     */
    public String getCarSerialPhoto() {
        return CarSerialPhoto;
    }

    /**
     * 设置车系图片
     */
    public void setCarSerialPhoto(String carSerialPhoto) {
        CarSerialPhoto = carSerialPhoto;
    }

    public String getCarId() {
        return CarId;
    }

    //返回车型名称
    public String getCarName() {
        return CarName;
    }

    /**
     * 设置车型名称
     */
    public void setCarName(String carName) {
        CarName = carName;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }

    public String getCarGearBox() {
        return CarGearBox;
    }

    public void setCarGearBox(String carGearBox) {
        CarGearBox = carGearBox;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getIsShowMsg() {
        return isShowMsg;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field.
     */
    public void setIsShowMsg(int isShowMsg) {
        this.isShowMsg = isShowMsg;
    }

    public int getAdviserStatus() {
        return AdviserStatus;
    }

    public void setAdviserStatus(int adviserStatus) {
        AdviserStatus = adviserStatus;
    }

    public String getYearType() {
        return YearType;
    }

    public void setYearType(String yearType) {
        YearType = yearType;
    }


    public String getCarSerialShowName() {
        return CarSerialShowName;
    }

    public void setCarSerialShowName(String carSerialShowName) {
        CarSerialShowName = carSerialShowName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getStatusImageUrl() {
        return StatusImageUrl;
    }

    public void setStatusImageUrl(String statusImageUrl) {
        StatusImageUrl = statusImageUrl;
    }

    public String getNavigateUrl() {
        return NavigateUrl;
    }

    public void setNavigateUrl(String navigateUrl) {
        NavigateUrl = navigateUrl;
    }

    public String getOperations() {
        return Operations;
    }

    public void setOperations(String operations) {
        Operations = operations;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
