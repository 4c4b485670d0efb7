/*
 * Handles config updates by storing city data locally and announcing each change on EventBus. The
 * CityList entry is parsed by Gson into CityBean[] and saved through ConsultantImpl, and the
 * method then posts HMC_CityDataChange_Event. The CityDictList entry is parsed field by field into
 * CityDictBean, saved through CityDictImpl, and announced with cityChange_EventTag. Each entry is
 * handled in its own try block, so a failure in one does not skip the other, but any failure makes
 * the method return false.
 */
package com.talnezo.consultant.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.bean.ConfigBean;
import com.google.gson.Gson;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.bean.CityDictBean;
import com.talnezo.consultant.impl.CityDictImpl;
import com.talnezo.consultant.impl.ConsultantImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ConfigDataUtil implements ConfigUtil.OnConfigUpdateListener {

    /**
     * Both helpers are fetched once, as instances from the context passed to the constructor.
     */
    private CityDictImpl cityDictImpl;
    private ConsultantImpl cityLocationImpl;

    public ConfigDataUtil(Context context){
        cityDictImpl = CityDictImpl.getInstance(context);
        cityLocationImpl = ConsultantImpl.getInstance(context);
    }

    /**
     * Returns true when neither key is present or when their values are empty.
     */
    @Override
    public boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap) {
        boolean isSucess = true;
        try {
            if (configBeanMap.containsKey("CityList")) {
                try {
                    ConfigBean cityBean = configBeanMap.get("CityList");
                    String jsonStr = cityBean.getpValue();
                    // An empty value is skipped with no save and no event, and it still counts as
                    // success.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Gson gson = new Gson();
                        CityBean[] citys = gson.fromJson(jsonStr, CityBean[].class);
                        cityLocationImpl.saveCitys(citys);
                        // The payload is an empty string; subscribers tell this event apart by its
                        // tag.
                        EventBus.getDefault().post("",EventBusConfig.HMC_CityDataChange_Event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucess = false;
                }
            }

            if (configBeanMap.containsKey("CityDictList")) {
                try {
                    ConfigBean cityBean = configBeanMap.get("CityDictList");
                    String jsonStr = cityBean.getpValue();
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONArray array = new JSONArray(jsonStr);
                        // If parsing fails, resolveCitysList returns null, and that null is passed
                        // on to saveCityDict unchanged.
                        List<CityDictBean> citys = resolveCitysList(array);
                        cityDictImpl.saveCityDict(citys);
                        EventBus.getDefault().post("",EventBusConfig.cityChange_EventTag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucess = false;
                }
            }
        } catch (Exception e) {
            Logger.e("ConfigDataUtil.onConfigUpdate", e.toString());
            isSucess = false;
        }
        return isSucess;
    }

    //region 解析城市列表
    public List<CityDictBean> resolveCitysList(JSONArray array) {
        // Every element must have all six keys, because getString throws when a key is missing.
        // Any exception turns the whole result into null, even when some elements were already
        // parsed.
        List<CityDictBean> mList = null;
        try {
            int len = array.length();
            mList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                CityDictBean bean = new CityDictBean();
                bean.setCityEName(obj.getString("CityEName"));
                bean.setCityId(obj.getString("CityId"));
                bean.setCityName(obj.getString("CityName"));
                bean.setPEName(obj.getString("PEName"));
                bean.setPId(obj.getString("PId"));
                bean.setPName(obj.getString("PName"));
                mList.add(bean);
            }
        } catch (Exception e) {
            Logger.e("resolveCitysList", e.toString());
            mList = null;
        }
        return mList;
    }
    //endregion
}
