/*
 * Base fragment for the consultant pages; it loads the user's adviser and orders from the server,
 * saves them on the device and tells the subclass when to redraw. onRefresh first has the subclass
 * show stored data through loadLocalData, then sends a GET request whose reply is saved through
 * saveOrders and saveAdviser. A successful reply normally leads to another loadLocalData call. If
 * the adviser's Status differs from iCurrentStatus, the fragment posts
 * "my_consultant_status_changed_event" instead of redrawing. Every outcome calls refreshCompleted.
 * The fragment is registered with EventBus from onActivityCreated until onDestroy, and it requests
 * the server again on "evaluate_consultant_finished_event".
 */
package com.talnezo.consultant.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Describe MyConsultant模块的基础Fragment类
 */
public abstract class MyConsultantBaseFragment extends BaseFragment implements Refreshable {

    /**
     * Prefix for log lines written when the reply or its orders cannot be parsed.
     */
    private final String LOG_TAG = "MyConsultantBaseFragment ";

    /**
     * 上下文对象
     */
    protected Context context;

    /**
     * View对象
     */
    protected View view;

    /**
     * 当前的状态
     */
    protected int iCurrentStatus;

    /**
     * 是否要下拉刷新
     */
    protected boolean isRefreshable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here, and unregistering in onDestroy, means the evaluate event is only
        // received while the fragment's activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
    }

    @Override
    public boolean isRefreshable() {
        return isRefreshable;
    }

    /**
     * 加载服务端获取的顾问信息
     */
    protected void loadServerAdviserInfo() {
        // Without a stored login flag no request is sent; only the refresh indicator is stopped.
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (!isLogin) {
            refreshCompleted();
        } else {
            LinkedHashMap<String, String> param = new LinkedHashMap<>();
            // The request always sends TypeId "1", and the app's version code as ClientVer.
            param.put("TypeId", "1");
            param.put("ClientVer", AppUtils.getVersionCode(getMaiCheActivity()));
            RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadServerAdviserCallBack, JSONObject.class);
            http.doSend("https://api.carapp.example/Adviser/MyOrders", param, RESTHttp.HttpMethod.GET, true);
        }
    }

    /**
     * 获取服务端订单信息返回CallBack
     */
    private RESTCallBack<JSONObject> loadServerAdviserCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The indicator stops before parsing, so it stops even if parsing throws below.
            refreshCompleted();
            try {
                JSONArray array = null;
                JSONObject adviserJsonObject = null;
                if (responseInfo.has("Orders")) {
                    array = responseInfo.optJSONArray("Orders");
                }
                if (responseInfo.has("Info1")) {
                    adviserJsonObject = responseInfo.optJSONObject("Info1");
                }
                if (array != null) {
                    saveOrders(array);
                }
                boolean isChangeFragment = false;
                if (adviserJsonObject != null) {
                    saveAdviser(adviserJsonObject);
                    // A missing Status counts as 0; for example, with iCurrentStatus 1 and a reply
                    // Status of 2 the event is posted and this fragment is not redrawn.
                    if (adviserJsonObject.optInt("Status", 0) != iCurrentStatus) {
                        isChangeFragment = true;
                        EventBus.getDefault().post("", "my_consultant_status_changed_event");
                    }
                }
                // loadLocalData runs after both saves, so it reads what was just stored.
                if (!isChangeFragment) {
                    loadLocalData();
                }
            } catch (Exception ex) {
                // A parsing failure after a save keeps that saved data, but the page is not
                // redrawn.
                Logger.e(LOG_TAG, "loadServerAdviserCallBack onSuccess======" + ex.toString());
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            refreshCompleted();
            // Shows the message that came with the failure.
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            refreshCompleted();
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }
    };

    /**
     * 订单的JsonObject转为OrderBean（MyOrders的Orders与下单返回的OrderInfo键相同）
     */
    protected static OrderBean toOrderBean(JSONObject jsonObject) {
        OrderBean orderBean = new OrderBean();
        // Missing keys become null rather than the empty string.
        orderBean.setOrderId(jsonObject.optString("OrderId", null));
        orderBean.setCityId(jsonObject.optString("CityId", null));
        orderBean.setCityName(jsonObject.optString("CityName", null));
        orderBean.setCarSerialId(jsonObject.optString("CarSerialId", null));
        orderBean.setCarSerialPhoto(jsonObject.optString("CarSerialPhoto", null));
        orderBean.setCarSerialShowName(jsonObject.optString("CarSerialShowName", null));
        orderBean.setCarId(jsonObject.optString("CarId", null));
        orderBean.setYearType(jsonObject.optString("YearType", null));
        orderBean.setCarName(jsonObject.optString("CarName", null));
        orderBean.setStatusImageUrl(jsonObject.optString("StatusImageUrl", null));
        orderBean.setNavigateUrl(jsonObject.optString("NavigateUrl", null));
        orderBean.setOperations(jsonObject.optString("Operations", null));
        orderBean.setCreateTime(jsonObject.optString("CreateTime", null));
        // Each order is tagged with the signed-in user's id, which is the key used to read, delete
        // and save orders.
        orderBean.setUserId(PreferenceTool.get("UserId"));
        return orderBean;
    }

    /**
     * 保存订单数据
     *
     * @param ordersJsonArray 订单数据的JsonArray对象
     */
    protected void saveOrders(JSONArray ordersJsonArray) {
        List<OrderBean> orderBeanList = new ArrayList<>();
        try {
            for (int i = 0; i < ordersJsonArray.length(); i++) {
                // If an entry fails, the loop stops and the entries parsed before it are still
                // saved.
                orderBeanList.add(toOrderBean(ordersJsonArray.getJSONObject(i)));
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG, "saveOrders======" + ex.toString());
            ex.printStackTrace();
        }
        // Stored orders are replaced only when at least one was parsed, so an empty array from the
        // server leaves the old orders on the device; deleting first keeps each order from being
        // stored twice.
        if (orderBeanList.size() > 0) {
            ConsultantImpl.getInstance(MaiCheApplication.mApp).deleteAllOrder(PreferenceTool.get("UserId"));
            ConsultantImpl.getInstance(MaiCheApplication.mApp).saveAllOrder(orderBeanList);
        }
    }

    /**
     * 保存顾问信息
     *
     * @param adviserJsonObject 顾问信息的JSONObject
     */
    protected static AdviserBean saveAdviser(JSONObject adviserJsonObject) {
        AdviserBean adviserBean = new AdviserBean();
        adviserBean.setAdviserId(adviserJsonObject.optString("AdviserId", null));
        adviserBean.setAdviserName(adviserJsonObject.optString("AdviserName", null));
        adviserBean.setPhoto(adviserJsonObject.optString("Photo", null));
        adviserBean.setMobile(adviserJsonObject.optString("Mobile", null));
        adviserBean.setWeiXinCode(adviserJsonObject.optString("WeiXinCode", null));
        // A missing Status is stored as 0, the same default used in the comparison with
        // iCurrentStatus.
        adviserBean.setStatus(adviserJsonObject.optInt("Status", 0));
        adviserBean.setUrl(adviserJsonObject.optString("Url", null));
        adviserBean.setUserId(PreferenceTool.get("UserId"));
        // The adviser is saved for the current user id before it is returned to the caller.
        ConsultantImpl.getInstance(MaiCheApplication.mApp).saveAdviser(adviserBean);
        return adviserBean;
    }

    @Override
    public void onRefresh() {
        // view is null until the subclass's onCreateView has run, so an earlier call does nothing.
        if (view != null) {
            loadLocalData();
            loadServerAdviserInfo();
        }
    }

    /**
     * 刷新完成
     */
    public abstract void refreshCompleted();

    /**
     * 加载本地数据
     */
    public abstract void loadLocalData();

    @SuppressWarnings("unused")
    @Subscriber(tag = "evaluate_consultant_finished_event")
    protected void refreshDataAfterEvaluate(String tag) {
        // Posted after the user rates the consultant; the page is refreshed from the server.
        loadServerAdviserInfo();
    }

    /**
     * 设置当前的状态
     *
     * @param iCurrentStatus 当前的状态
     */
    public void setICurrentStatus(int iCurrentStatus) {
        // This is the status the server's adviser Status is compared with to decide whether to
        // post the status-changed event.
        this.iCurrentStatus = iCurrentStatus;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(this.getClass().getName());
    }
}
