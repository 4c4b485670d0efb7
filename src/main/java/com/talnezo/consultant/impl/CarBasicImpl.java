/*
 * Stores and reads a per-city car catalogue in a local database: master brands, brands, series,
 * car models, and the links between brands, master brands and consultants. Each save method
 * replaces rows inside one transaction on a dao. It first deletes the old rows the new data
 * covers, writes the city and any other keys onto each non-null bean, and adds it. It returns
 * false if anything threw. Read methods run SQL joins, and the series and car-model reads regroup
 * the flat rows into insertion-ordered maps keyed by brand name or gearbox type. One shared
 * instance holds all six daos.
 */
package com.talnezo.consultant.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.BrandBean;
import com.talnezo.consultant.bean.BrandRelevanceMasterBrandBean;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.bean.CarSeriesBean;
import com.talnezo.consultant.bean.ConsultantMainBrandResultBean;
import com.talnezo.consultant.bean.ConsultantRelevanceBean;
import com.talnezo.consultant.bean.MasterBean;
import com.talnezo.consultant.dao.BrandDao;
import com.talnezo.consultant.dao.BrandRelevanceDao;
import com.talnezo.consultant.dao.CarListDao;
import com.talnezo.consultant.dao.CarSeriesDao;
import com.talnezo.consultant.dao.ConsultantRelevanceDao;
import com.talnezo.consultant.dao.MasterBrandDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarBasicImpl {
    private BrandDao brandDao;
    private CarSeriesDao seriesDao;
    private CarListDao carListDao;
    private BrandRelevanceDao brandRelevanceDao;
    private MasterBrandDao masterBrandDao;
    private ConsultantRelevanceDao consultantRelevanceDao;
    /**
     * Created on the first getInstance call and reused afterwards, so a context passed on any
     * later call is ignored.
     */
    private static CarBasicImpl mInstance;
    private Context mContext;

    /**
     * The application object is preferred whenever it is set, so the daos are built on it rather
     * than on the caller's context.
     */
    public static CarBasicImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CarBasicImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
        }

        return mInstance;
    }

    /**
     * Every dao receives the same context. The constructor is private, so instances come only from
     * getInstance.
     */
    private CarBasicImpl(Context context) {

        this.mContext = context;
        brandDao = new BrandDao(context);
        seriesDao = new CarSeriesDao(context);
        carListDao = new CarListDao(context);
        masterBrandDao = new MasterBrandDao(context);
        brandRelevanceDao = new BrandRelevanceDao(context);
        consultantRelevanceDao = new ConsultantRelevanceDao(context);
    }


    /**
     * 查询 所有 主品牌
     *
     * @param cityId
     * @return
     */
    public List<MasterBean> getMasterBrandWithCity(String cityId) {
        // Rows are sorted by the English master brand name, giving an alphabetical list for the
        // city.
        String sql = "SELECT * FROM MasterBrand where CityID = ? ORDER BY MBrandEName ";
        return masterBrandDao.getList(sql, new String[]{cityId});
    }

    /**
     * 保存 主品牌信息
     *
     * @param datas
     * @return
     */
    public boolean saveMasterBrandList(MasterBean[] datas, String cityId) {
        // This starts true and is cleared only in the catch. A null datas throws at the loop
        // inside the try and so ends as false.
        boolean result = true;
        masterBrandDao.beginTransaction();
        try {
            // All master brands of the city are removed first, so the array fully replaces the
            // city's previous list. An empty array leaves the city with none.
            masterBrandDao.delete("CityID =? ", new String[]{cityId});
            for (MasterBean brandBean : datas) {
                if (brandBean != null) {
                    brandBean.setCityID(cityId);
                    masterBrandDao.add(brandBean);
                }
            }
            // Reached only when every delete and add finished without throwing. endTransaction in
            // finally runs either way.
            masterBrandDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveBrandInfo", e.toString());
        } finally {
            masterBrandDao.endTransaction();
        }
        return result;
    }

    /**
     * 保存 品牌信息
     *
     * @param datas
     * @return
     */
    public boolean saveBrandInfo(BrandBean[] datas, String cityId) {
        boolean result = true;
        // Only the first element is checked, because its master brand id decides which brands are
        // deleted.
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        brandDao.beginTransaction();
        try {
            // Every brand under the first element's master brand in this city is deleted, so the
            // array is expected to hold the brands of a single master brand.
            brandDao.delete("CityID =? and MasterBrandID=? ", new String[]{cityId, datas[0].getMasterBrandID()});
            for (BrandBean brandBean : datas) {
                if (brandBean != null) {
                    // The series of each saved brand are removed too, so they must be stored again
                    // with saveSeriesInfo afterwards. This delete goes through seriesDao while the
                    // transaction was opened on brandDao.
                    seriesDao.delete("CityID=? and BRANDID=?", new String[]{cityId, brandBean.getBrandID()});

                    brandBean.setCITYID(cityId);
                    brandDao.add(brandBean);
                }
            }
            brandDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveBrandInfo", e.toString());
        } finally {
            brandDao.endTransaction();
        }
        return result;
    }


    // 保存 关联品牌信息
    public boolean saveBrandRelevanceMasterBrand(BrandRelevanceMasterBrandBean[] datas, String MasterBrandId, String cityId) {
        boolean result = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        brandRelevanceDao.beginTransaction();
        try {
            // The delete uses the MasterBrandId argument, not the beans' own ids. Each bean then
            // has that same id written onto it, so the stored rows always match what was cleared.
            brandRelevanceDao.delete("CityID =? and MasterBrandID=? ", new String[]{cityId, MasterBrandId});
            for (BrandRelevanceMasterBrandBean brandBean : datas) {
                if (brandBean != null) {
                    brandBean.setCITYID(cityId);
                    brandBean.setMasterBrandID(MasterBrandId);
                    brandRelevanceDao.add(brandBean);
                }
            }
            brandRelevanceDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveBrandRelevanceMasterBrandBean", e.toString());
        } finally {
            brandRelevanceDao.endTransaction();
        }
        return result;
    }

    // 保存 关联品牌信息
    public boolean saveBrandRelevanceMasterBrandALL(MasterBean[] datas, String cityId) {
        boolean result = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        // Relevance rows of all master brands are collected before the transaction begins, so
        // building them runs outside it.
        List<BrandRelevanceMasterBrandBean> list = new ArrayList<>();

        for (int i = 0; i < datas.length; i++) {
            list.addAll(datas[i].getBrandRelevanceMasterBrand(cityId));
        }

        brandRelevanceDao.beginTransaction();
        try {
            // Clears every relevance row of the city, not only those of the given master brands,
            // so datas must cover the whole city.
            brandRelevanceDao.delete("CityID =?", new String[]{cityId});
            for (BrandRelevanceMasterBrandBean brandBean : list) {
                if (brandBean != null) {
                    brandBean.setCITYID(cityId);
                    brandRelevanceDao.add(brandBean);
                }
            }
            brandRelevanceDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveBrandRelevanceMasterBrandBean", e.toString());
        } finally {
            brandRelevanceDao.endTransaction();
        }
        return result;
    }

    // 保存 顾问的 关联品牌
    public boolean saveConsultantRelevanceALL(ConsultantMainBrandResultBean.AdviserMasterBrandBean[] datas, String ConsultantID, String cityId) {
        boolean result = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        List<ConsultantRelevanceBean> list = new ArrayList<>();

        for (int i = 0; i < datas.length; i++) {
            list.addAll(datas[i].getConsultantRelevanceBeans(cityId));
        }

        consultantRelevanceDao.beginTransaction();
        try {
            // The delete filters only on ConsultantID, so rows this consultant has in other cities
            // are removed as well. The new rows carry whatever city getConsultantRelevanceBeans
            // gave them.
            consultantRelevanceDao.delete("ConsultantID =? ", new String[]{ConsultantID});
            for (ConsultantRelevanceBean brandBean : list) {
                if (brandBean != null) {
                    brandBean.setConsultantID(ConsultantID);
                    consultantRelevanceDao.add(brandBean);
                }
            }
            consultantRelevanceDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveBrandRelevanceMasterBrandBean", e.toString());
        } finally {
            consultantRelevanceDao.endTransaction();
        }
        return result;
    }

    /**
     * 根据父品牌获取子品牌和车系列表
     */
    public Map<String, List<CarSeriesBean>> getCarSeriesList(String mastBrandId, String cityId) {
        // LinkedHashMap keeps brands in query order (country, then brand id), and each list keeps
        // its series in SERIALSPELL order.
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<>();
        // The city is matched on all three tables, so a series appears only when its brand and
        // master brand rows exist for that same city.
        String sql = "SELECT a.*,b.brandName as BRANDNAME," +
                "c.mbrandId" +
                " FROM SERIAL a" +
                " INNER JOIN BRAND b " +
                " ON a.brandId = b.brandId " +
                " inner  JOIN MasterBrand c on c.MBrandID = b.MASTERBRANDID " +
                "  WHERE c.mbrandId =? " +
                " and a.cityid =? and c.cityid =? and b.cityid = ?" +
                " ORDER BY b.COUNTRYID ,b.brandId,a.SERIALSPELL " +
                " ";
        List<CarSeriesBean> list = seriesDao.getList(sql, new String[]{mastBrandId, cityId, cityId,cityId});
        if (list != null) {
            String lastBandName = "";
            for (CarSeriesBean carSeriesBean : list) {
                // A new list starts whenever the brand name differs from the previous row. For
                // example, rows with brands A, A, B give {A: [row1, row2], B: [row3]}. The ORDER
                // BY keeps each brand's rows together; if a name came back after another brand,
                // put would replace its earlier list.
                if (!lastBandName.equals(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<>();
                    map.put(carSeriesBean.getBrandName(), datas);
                }
                lastBandName = carSeriesBean.getBrandName();
                List<CarSeriesBean> oldList = map.get(lastBandName);
                oldList.add(carSeriesBean);
                map.put(lastBandName, oldList);
            }
        }
        return map;
    }

    /**
     * 根据父品牌获取子品牌和车系列表; ConsultantType 为 "Adviser" 时取顾问已关联的品牌, 否则取未关联的品牌
     */
    public Map<String, List<CarSeriesBean>> getConsultantCarSeriesList(String ConsultantType, String ConsultantID, String mastBrandId, String cityId) {
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<>();
        String sql = "";
        // The two queries differ only in the test on the left-joined ConsultantRelevance row. IS
        // NOT NULL keeps brands the consultant is linked to, and IS NULL keeps the brands with no
        // such link.
        if (ConsultantType.equals("Adviser"))
        {
             sql = "SELECT s.*, b.brandName AS BRANDNAME, b.[MASTERBRANDID] AS mbrandId " +
                    "FROM BRAND b " +
                    "INNER JOIN SERIAL s ON s.brandId = b.brandId AND s.[CITYID] = b.[CITYID] " +
                    "LEFT JOIN ConsultantRelevance cr ON b.[BRANDID] = cr.[BRANDID] AND b.[CITYID] = cr.[CITYID] AND cr.ConsultantID = ? " +
                    "WHERE b.MASTERBRANDID = ? AND cr.[BRANDID] IS NOT NULL AND b.[CITYID] = ? " +
                    "ORDER BY b.COUNTRYID ,b.brandId, s.SERIALSPELL ";
        }else{
            sql = "SELECT s.*, b.brandName AS BRANDNAME, b.[MASTERBRANDID] AS mbrandId " +
                    "FROM BRAND b " +
                    "INNER JOIN SERIAL s ON s.brandId = b.brandId AND s.[CITYID] = b.[CITYID] " +
                    "LEFT JOIN ConsultantRelevance cr ON b.[BRANDID] = cr.[BRANDID] AND b.[CITYID] = cr.[CITYID] AND cr.ConsultantID = ? " +
                    "WHERE b.MASTERBRANDID = ?  AND cr.[BRANDID] IS NULL AND b.[CITYID] = ? " +
                    "ORDER BY b.COUNTRYID ,b.brandId, s.SERIALSPELL ";
        }

        // ConsultantID binds first because its placeholder sits in the join condition, ahead of
        // the master brand and city placeholders in WHERE.
        List<CarSeriesBean> list = seriesDao.getList(sql, new String[]{ConsultantID, mastBrandId, cityId});
        if (list != null) {
            String lastBandName = "";
            for (CarSeriesBean carSeriesBean : list) {
                // Grouping works as in getCarSeriesList: consecutive rows with one brand name
                // share a list.
                if (!lastBandName.equals(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<>();
                    map.put(carSeriesBean.getBrandName(), datas);
                }
                lastBandName = carSeriesBean.getBrandName();
                List<CarSeriesBean> oldList = map.get(lastBandName);
                oldList.add(carSeriesBean);
                map.put(lastBandName, oldList);
            }
        }
        return map;
    }


    /**
     * 保存单个品牌的车系信息
     *
     * @param datas
     * @return
     */
    public boolean saveSeriesInfo(CarSeriesBean[] datas, String cityId) {
        boolean result = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        seriesDao.beginTransaction();
        try {
            // Each series is replaced by its own SERIALID, so series of the brand that are absent
            // from datas stay in the table.
            for (CarSeriesBean brandBean : datas) {
                if (brandBean != null) {
                    seriesDao.delete("CITYID=? AND SERIALID=?", new String[]{cityId, brandBean.getSerialID()});
                    brandBean.setCityID(cityId);
                    seriesDao.add(brandBean);
                }
            }
            seriesDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveSeriesInfo", e.toString());
        } finally {
            seriesDao.endTransaction();
        }
        return result;
    }

    /**
     * There is no city filter. When the same SERIALID is stored for several cities, which row
     * comes back depends on the dao's get.
     */
    public CarSeriesBean getSeriesBeanBySeriesId(String seriesId) {
        String sql = "SELECT * FROM " + seriesDao.getTableName() + " WHERE SERIALID=?";
        return seriesDao.get(sql, new String[]{seriesId});
    }

    /**
     * Replaces each car by CARID within the city. Each car is stamped with the serial id, year
     * list type and gearbox type it was fetched under, which getCarListInfo later filters and
     * groups on.
     */
    public boolean saveCarListInfo(CarListBean[] datas, String cityId, String carSerialId, String yearListType, String carGearboxLietType) {
        boolean result = true;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return false;
        }
        carListDao.beginTransaction();
        try {
            for (CarListBean bean : datas) {
                if (bean != null) {
                    carListDao.delete("CITYID=? AND CARID=?", new String[]{cityId, bean.getCarId()});
                    bean.setCityId(cityId);
                    bean.setCarSerialId(carSerialId);
                    bean.setYearListType(yearListType);
                    bean.setCarGearboxLietType(carGearboxLietType);
                    carListDao.add(bean);
                }
            }
            carListDao.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.e("saveCarListInfo", e.toString());
        } finally {
            carListDao.endTransaction();
        }
        return result;

    }

    /**
     * 保存车款信息
     * map格式
     * (key)yearListType   (value)Map<String, List<CarListBean>>    (key) carType  (value)list <CarListBean>
     *
     * @param cityId
     * @param carSerialId
     * @param map
     */
    public void saveCarListInfo(String cityId, String carSerialId, Map<String, Map<String, List<CarListBean>>> map) {

        // Each year-type and gearbox-type pair is saved in its own transaction through the array
        // overload. Those results are discarded, and an empty inner list stores nothing because
        // that overload returns false for length 0.
        for (String key : map.keySet()) {
            String yearListType = key;
            System.out.println("key= " + key + " and value= " + map.get(key));
            Map<String, List<CarListBean>> tempMap = map.get(key);
            for (String carType : tempMap.keySet()) {
                List<CarListBean> list = tempMap.get(carType);
                saveCarListInfo(list.toArray(new CarListBean[list.size()]), cityId, carSerialId, yearListType, carType);
            }
        }
    }

    /**
     * 按变速箱类型分组返回车款, 无类型的归入 "车款"
     *
     * @param cityId
     * @param carSerialId
     * @param yearListType
     * @return
     */
    public Map<String, List<CarListBean>> getCarListInfo(String cityId, String carSerialId, String yearListType) {
        // For example, rows with gearbox types X, empty, X give {X: [row1, row3], 车款: [row2]},
        // keyed in first-seen order.
        Map<String, List<CarListBean>> result = new LinkedHashMap<>();
        String sql = "SELECT * FROM " + carListDao.getTableName() + " WHERE CITYID=? AND CARSERIALID=? AND YEARLISTTYPE=?";

        List<CarListBean> list = carListDao.getList(sql, new String[]{cityId, carSerialId, yearListType});
        if (list != null) {
            String lastName = null;
            for (CarListBean bean : list) {
                if (bean != null) {
                    // Empty types are renamed before the map lookup, so every untyped car falls
                    // under one shared key.
                    if (TextUtils.isEmpty(bean.getCarGearboxLietType())) {
                        bean.setCarGearboxLietType("车款");
                    }
                    // A group starts at the first row of its gearbox type; the query has no ORDER
                    // BY, so a type that reappears after another type joins its earlier list.
                    if (!result.containsKey(bean.getCarGearboxLietType())) {
                        List<CarListBean> datas = new ArrayList<>();
                        if (lastName == null&& TextUtils.isEmpty(bean.getCarGearboxLietType())) {
                            bean.setCarGearboxLietType("车款");
                        }
                        result.put(bean.getCarGearboxLietType(), datas);
                    }
                    lastName = bean.getCarGearboxLietType();
                    List<CarListBean> oldList = result.get(lastName);
                    oldList.add(bean);
                    result.put(lastName, oldList);
                }
            }
        }
        return result;
    }

    /**
     * 保存我的品牌
     * @param ConsultantID
     * @param json_str
     * @return
     */
    public boolean saveConsultantMasterBrand(String ConsultantID, String json_str)
    {
        return  true;
    }


    /**
     * 获取 主品牌
     *
     * @param ConsultantType 门店类型
     * @param ConsultantId   咨询员ID
     * @param CityID         城市ID
     * @return
     */
    public List<MasterBean> getConsultantMasterBrand(String ConsultantType, String ConsultantId,String CityID)
    {
        // If a query throws, the exception is ignored and this empty list is returned.
        List<MasterBean> list = new ArrayList<>();
        try {
            String sql = "";
            if (ConsultantType.equals("Adviser"))
            {
                // For Adviser, this selects master brands that have at least one
                // ConsultantRelevance row for this consultant in the city. DISTINCT collapses the
                // repeats the join yields when several brands are linked.
                sql = "SELECT DISTINCT mb.* FROM MasterBrand mb INNER JOIN ConsultantRelevance cr ON mb.[MBrandID] = cr.[MASTERBRANDID] AND mb.[CityID] = cr.[CITYID] WHERE mb.[CityID] = ? AND cr.ConsultantID = ? ORDER BY mb.MBrandEName";
                list = masterBrandDao.getList(sql, new String[]{CityID, ConsultantId});
            }else{
                // Otherwise, this selects master brands with at least one related brand in
                // BrandRelevanceMasterBrand that has no ConsultantRelevance row for this
                // consultant. The consultant id binds first because its placeholder is in the LEFT
                // JOIN.
                sql = "SELECT DISTINCT mb.* FROM MasterBrand mb INNER JOIN BrandRelevanceMasterBrand brmb ON mb.[MBrandID] = brmb.[MASTERBRANDID] AND mb.[CityID] = brmb.[CITYID] LEFT JOIN ConsultantRelevance cr ON brmb.[BRANDID] = cr.[BRANDID] AND brmb.[CITYID] = cr.[CITYID] AND cr.ConsultantID = ? WHERE mb.[CityID] = ? AND cr.[BRANDID] IS NULL ORDER BY mb.MBrandEName";
                list = masterBrandDao.getList(sql, new String[]{ConsultantId, CityID});
            }
        }catch (Exception e)
        {

        }

        return list;
    }
}
