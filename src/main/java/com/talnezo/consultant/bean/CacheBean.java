/*
 * Mirrors one cached-entry row: an id, the parameter key, a time stamp, the class name of the
 * stored object and its serialized bytes. The byte array is stored and returned by reference, so a
 * caller that changes it changes the bean's copy too.
 */
package com.talnezo.consultant.bean;

/**
 * 数据缓存（CARCACHE表的一行）
 */
public class CacheBean {
    private String _id;
    private String paramName; // 缓存参数
    private String createTime; // 创建（最后访问）时间
    private String objType; // 缓存对象的类名
    private byte[] cacheObj; // 序列化后的缓存对象

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public byte[] getCacheObj() {
        return cacheObj;
    }

    public void setCacheObj(byte[] cacheObj) {
        this.cacheObj = cacheObj;
    }
}
