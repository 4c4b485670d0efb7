/*
 * Keeps serialized objects in a database table through CacheDao, keyed by the object's class name
 * and a string built from the caller's parameters. newCache replaces any row with the same key,
 * then trims the oldest rows once the table grows past MAX_CACHECOUNT. getCache reads a row back
 * and stamps CREATETIME with the current time, so entries that are read often are the last to be
 * trimmed. All calls share one lazily created CacheDao.
 */
package com.talnezo.consultant.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnezo.consultant.bean.CacheBean;
import com.talnezo.consultant.dao.CacheDao;

import java.util.List;

public class CacheUtil {

    /**
     * Created on the first call to getCacheDao and reused afterwards.
     */
    private static CacheDao mCacheDao;
    /**
     * Once the row count goes above this, newCache deletes the excess rows plus 50 more.
     */
    public static final int MAX_CACHECOUNT = 200;


    /**
     * The lookup key is the exact class name of cahceObjType, so it must match the runtime class
     * that newCache stored. For example, an ArrayList saved there is not found with List.class.
     * Returns null on a miss or on any failure.
     */
    public static <T> T getCache(Context context, String[] cacheParam, Class<T> cahceObjType) {
        String cacheType = cahceObjType.getName();
        CacheBean cb = getCacheBean(context, cacheParam, cacheType, true);
        T data = null;
        if (cb != null) {
            data = (T) Tool.byteToObject(cb.getCacheObj());
        }
        return data;
    }

    public static CacheBean getCacheBean(Context context, String[] cacheParam, String cacheType, boolean isUpdateModifyTime) {
        CacheBean cb = null;
        try {
            String cacheParamName = getCacheParam(cacheParam);
            CacheDao mCacheDao = getCacheDao(context);
            // Both key parts are bound as arguments. If duplicate rows ever exist, only the first
            // one returned is used.
            String sql = "SELECT * FROM " + mCacheDao.getTableName() + " WHERE PARAMNAME= ?  AND OBJTYPE=?";
            List<CacheBean> list = mCacheDao.getList(sql, new String[]{cacheParamName, cacheType});
            if (list != null && list.size() > 0) {
                cb = list.get(0);
                // Updating CREATETIME on a read moves the row to the back of the trimming order in
                // newCache.
                if (isUpdateModifyTime) {
                    cb.setCreateTime("" + System.currentTimeMillis());
                    mCacheDao.modify(cb, "_ID" + "=?", new String[]{cb.get_id()});
                }
            }
        } catch (Exception e) {
            cb = null;
        }
        return cb;
    }

    /**
     * Returns false when cacheObj is null or when any step throws, including serialization, the
     * insert or the trimming.
     */
    public static boolean newCache(Context context, String[] cacheParam, Object cacheObj) {
        boolean isSuccess = false;
        if (cacheObj != null) {
            try {
                String cacheType = cacheObj.getClass().getName();
                String cacheParamName = getCacheParam(cacheParam);
                CacheBean newCB = new CacheBean();
                newCB.setCreateTime("" + System.currentTimeMillis());
                newCB.setObjType(cacheType);
                newCB.setParamName(cacheParamName);
                newCB.setCacheObj(Tool.objectToByte(cacheObj));
                CacheDao mCacheDao = getCacheDao(context);
                // The old row for this key is deleted first, so each type and parameter pair keeps
                // only one row.
                mCacheDao.delete("OBJTYPE=? AND PARAMNAME=?",new String[]{newCB.getObjType(),newCB.getParamName()});
                mCacheDao.add(newCB);
                //维持最大缓存记录值
                StringBuffer sbSql = new StringBuffer();
                //查询有多少条记录
                sbSql.append("select count(0) from ");
                sbSql.append(mCacheDao.getTableName());
                //返回记录总数
                int x = Integer.parseInt(mCacheDao.getSignItem(sbSql.toString(), null));
                if (x > MAX_CACHECOUNT) {
                    //删除超出部分及额外50条较旧的缓存记录
                    int limit = x - MAX_CACHECOUNT + 50;
                    sbSql.delete(0, sbSql.length());
                    //查找出快到规定个数范围内的创建时间最旧的缓存记录
                    sbSql.append("SELECT * FROM ");
                    sbSql.append(mCacheDao.getTableName());
                    sbSql.append(" ORDER BY ");
                    sbSql.append("CREATETIME");
                    sbSql.append(" ASC limit ");
                    sbSql.append(limit);
                    List<CacheBean> lstCB = mCacheDao.getList(sbSql.toString(), null);
                    sbSql.delete(0, sbSql.length());
                    //查找要删除的数据，准备做删除的查询条件
                    for (CacheBean cb : lstCB) {
                        sbSql.append(cb.get_id());
                        sbSql.append(",");
                    }
                    //做删除的查询条件
                    if (!TextUtils.isEmpty(sbSql.toString())) {
                        sbSql.deleteCharAt(sbSql.length() - 1);
                        String whereStr = sbSql.toString();
                        sbSql.delete(0, sbSql.length());
                        //执行删除
                        sbSql.append("DELETE FROM ");
                        sbSql.append(mCacheDao.getTableName());
                        sbSql.append(" WHERE ");
                        sbSql.append("_ID");
                        sbSql.append(" IN (");
                        sbSql.append(whereStr);
                        sbSql.append(")");
                        mCacheDao.execSQL(sbSql.toString());
                    }
                }
                sbSql.delete(0, sbSql.length());
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }


    /**
     * Only cacheObj's class and the parameters form the key, and every row with that key is
     * removed. Returns false when cacheObj is null or when an exception occurs.
     */
    public static boolean deleteCache(Context context, String[] cacheParam, Object cacheObj) {
        boolean isSuccess = false;
        if (cacheObj != null) {
            try {
                String cacheType = cacheObj.getClass().getName();
                String cacheParamName = getCacheParam(cacheParam);
                CacheBean newCB = new CacheBean();
                newCB.setCreateTime("" + System.currentTimeMillis());
                newCB.setObjType(cacheType);
                newCB.setParamName(cacheParamName);
                newCB.setCacheObj(Tool.objectToByte(cacheObj));
                CacheDao mCacheDao = getCacheDao(context);
                mCacheDao.delete("OBJTYPE=? AND PARAMNAME=?",new String[]{newCB.getObjType(),newCB.getParamName()});
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Each element is prefixed with a comma, so {"a","b"} becomes ",a,b". A null or empty array
     * gives "", and a null element becomes ",null".
     */
    private static String getCacheParam(String[] cacheParam) {
        String cacheParamName = "";
        if (cacheParam != null) {
            for (String s : cacheParam) {
                cacheParamName += ("," + s);
            }
        }
        return cacheParamName;
    }

    private static CacheDao getCacheDao(Context context) {
        if (mCacheDao == null) {
            mCacheDao = new CacheDao(context);
        }
        return mCacheDao;
    }

}
