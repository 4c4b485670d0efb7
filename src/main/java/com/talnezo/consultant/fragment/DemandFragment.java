/*
 * Collects a car purchase request and posts it as an order: a car from a chooser activity, plus a
 * plan and a timing picked in overlay fragments. Choices reach fields through onActivityResult and
 * two callbacks. submit checks car, plan, timing and login in that order and stops at the first
 * gap; a RESULT_OK login runs submit again. The order response is saved locally and announced on
 * EventBus, then a success page is placed over the form in demand_frame. The frame is clickable
 * only while it has children.
 */
package com.talnezo.consultant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseFragmentActivity;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.ChooseCar;
import com.talnezo.consultant.activity.ConsultantChooseCar;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.Constants;
import com.talnezo.consultant.utils.EventBusConfig;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.utils.URLs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 说明：预约买车顾问（填写购车需求）
 * 选择车型、购车方案和购车时间，未登录时先登录，然后提交到CreateOrderV2，成功后显示预约成功页。
 */
public class DemandFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 选车页面的请求码，选车页面也以它作为结果码返回
     */
    private static final int REQUEST_CHOOSECAR = 110;
    /**
     * Login is matched on this request code with Activity.RESULT_OK, while the car chooser answers
     * with REQUEST_CHOOSECAR as its result code.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * 登录页的来源：4是从order页面进入
     */
    private static final int LOGIN_FROM_ORDER = 4;

    private View view;
    /**
     * Null until onCreateView inflates the layout; showConsultant checks consultantTv for that
     * reason.
     */
    private TextView consultantTv;
    private TextView cityTv;
    private TextView carTv;
    private TextView projectTv;
    private TextView planTv;

    /**
     * When non-empty, chooseCar opens the adviser-limited chooser and submit sends it as
     * AdviserId; null or empty means no adviser and is sent as "".
     */
    private String consultantId;
    private String consultantName;

    // 选车结果
    private String masterBrandId;
    private String masterBrandName;
    /**
     * carSerialId is the only car field submit requires; the other car fields may stay null and
     * are sent as "".
     */
    private String carSerialId;
    private String carSerialIdName;
    private String carId;
    private String carName;
    private String year;

    /**
     * 购车方案（Making.getSellTypeValues）
     */
    private String sellType;
    /**
     * 购车时间（Making.getPlanSellTimeTypes）
     */
    private String planSellTimeType;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public DemandFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false with the container supplies layout parameters while leaving the attaching
        // to the fragment manager.
        view = inflater.inflate(R.layout.fragment_demand, container, false);
        consultantTv = (TextView) view.findViewById(R.id.demand_consultant_tv);
        cityTv = (TextView) view.findViewById(R.id.demand_city_tv);
        carTv = (TextView) view.findViewById(R.id.demand_car_tv);
        projectTv = (TextView) view.findViewById(R.id.demand_project_tv);
        planTv = (TextView) view.findViewById(R.id.demand_plan_tv);

        view.findViewById(R.id.demand_back_tv).setOnClickListener(this);
        view.findViewById(R.id.demand_car_layout).setOnClickListener(this);
        view.findViewById(R.id.demand_project_layout).setOnClickListener(this);
        view.findViewById(R.id.demand_plan_layout).setOnClickListener(this);
        view.findViewById(R.id.demand_submit_btn).setOnClickListener(this);
        // 盖在表单上的页面显示期间，点到它的空白处不能落到下面的表单上
        final ViewGroup frame = (ViewGroup) view.findViewById(R.id.demand_frame);
        frame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A clickable ViewGroup consumes taps that no child handles, so once any child is
                // added, taps stop reaching the form underneath.
                frame.setClickable(true);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // 回调时子View可能还没从列表中移除，移除完成后再看
                frame.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the last child gives a count of 0 once this runs, which makes
                        // the frame non-clickable so taps pass through again.
                        frame.setClickable(frame.getChildCount() > 0);
                    }
                });
            }
        });

        // The city is display-only here; submit sends the separately stored CITY_ID.
        cityTv.setText(PreferenceTool.get("CITY_NAME", ""));
        // setConsultantName may have run before the views existed, when showConsultant returned
        // early, so the name is applied now.
        showConsultant();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 表单作为最底层的Fragment登记到Activity，返回键先关闭盖在上面的方案/时间选择页
        if (getMaiCheActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getMaiCheActivity()).addNewFragment(this);
        }
    }

    /**
     * Takes effect at the next chooseCar and submit; nothing is redrawn.
     */
    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    /**
     * Can be called before or after onCreateView; if called before, the name appears once the view
     * is created.
     */
    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
        showConsultant();
    }

    private void showConsultant() {
        if (consultantTv == null) {
            return;
        }
        // A null or empty name hides the line rather than showing the template with a blank name.
        if (TextUtils.isEmpty(consultantName)) {
            consultantTv.setVisibility(View.GONE);
        } else {
            consultantTv.setText(getString(R.string.demand_consultant, consultantName));
            consultantTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (Tool.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.demand_back_tv:
                // Finishes the whole host activity, not only this fragment.
                getMaiCheActivity().finish();
                break;
            case R.id.demand_car_layout:
                chooseCar();
                break;
            case R.id.demand_project_layout:
                chooseProject();
                break;
            case R.id.demand_plan_layout:
                choosePlan();
                break;
            case R.id.demand_submit_btn:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 选车：指定了顾问时只从该顾问主营的品牌中选
     */
    private void chooseCar() {
        Intent intent;
        if (!TextUtils.isEmpty(consultantId)) {
            intent = new Intent(getMaiCheActivity(), ConsultantChooseCar.class);
            intent.putExtra("Consultant_ID", consultantId);
            intent.putExtra("Consultant_Name", consultantName);
        } else {
            intent = new Intent(getMaiCheActivity(), ChooseCar.class);
        }
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CHOOSECAR);
    }

    private void chooseProject() {
        // A new picker is built on each tap and given the current value, which is null before the
        // first pick. Its callback overwrites both the value sent on submit and the text shown.
        CarOrderProjectFragment fragment = new CarOrderProjectFragment();
        fragment.setSelectedOrderProjectId(sellType);
        fragment.setOnSelectOrderProjectCallBack(new CarOrderProjectFragment.SelectOrderProjectCallBack() {
            @Override
            public void OnSelectOrderProject(String sellTypeText, String sellTypeValue) {
                sellType = sellTypeValue;
                projectTv.setText(sellTypeText);
            }
        });
        fragment.show(getMaiCheActivity(), R.id.demand_frame);
    }

    private void choosePlan() {
        // Same pattern as chooseProject, for the purchase timing stored in planSellTimeType.
        CarOrderPlanFragment fragment = new CarOrderPlanFragment();
        fragment.setSelectedSellPlanId(planSellTimeType);
        fragment.SetOnSelectSellPlanCallBack(new CarOrderPlanFragment.SelectSellPalnCallBack() {
            @Override
            public void onSellPlanSelected(String planTypeDesc, String planTypeId) {
                planSellTimeType = planTypeId;
                planTv.setText(planTypeDesc);
            }
        });
        fragment.show(getMaiCheActivity(), R.id.demand_frame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser reports a pick by returning REQUEST_CHOOSECAR as the result code, so
        // RESULT_OK or a cancel leaves the earlier car untouched.
        if (requestCode == REQUEST_CHOOSECAR && resultCode == REQUEST_CHOOSECAR && data != null) {
            // Every car field is overwritten, so an extra missing from a new result turns the old
            // value into null instead of keeping it.
            masterBrandId = data.getStringExtra("masterBrandId");
            masterBrandName = data.getStringExtra("masterBrandName");
            carSerialId = data.getStringExtra("carSerialId");
            carSerialIdName = data.getStringExtra("carSerialIdName");
            carId = data.getStringExtra("carId");
            carName = data.getStringExtra("carName");
            year = data.getStringExtra("year");
            carTv.setText(getCarText());
        } else if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // 登录成功后接着提交
            submit();
        }
    }

    /**
     * 车系 年款 车型，没有的部分不显示
     */
    private String getCarText() {
        // Joins series, year and model in that order, skipping empty parts: series "Series A", no
        // year and model "Model B" give "Series A Model B", and nothing at all gives "".
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{carSerialIdName, year, carName}) {
            if (!TextUtils.isEmpty(s)) {
                // A space goes only between present parts, so the text never has leading, trailing
                // or double spaces.
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    private void submit() {
        // The checks return at the first gap, so one hint shows at a time: car series, then plan,
        // then timing.
        if (TextUtils.isEmpty(carSerialId)) {
            PopupUtil.showToast(getMaiCheActivity(), Tool.getString(R.string.demand_car_hint));
            return;
        }
        if (TextUtils.isEmpty(sellType)) {
            PopupUtil.showToast(getMaiCheActivity(), Tool.getString(R.string.demand_project_hint));
            return;
        }
        if (TextUtils.isEmpty(planSellTimeType)) {
            PopupUtil.showToast(getMaiCheActivity(), Tool.getString(R.string.demand_plan_hint));
            return;
        }
        // Login comes after the field checks, so missing fields are reported before the login
        // screen opens. After a RESULT_OK login, onActivityResult calls submit again and every
        // check repeats.
        if (!PreferenceTool.get("isLogin", false)) {
            Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
            intent.putExtra("fromPage", LOGIN_FROM_ORDER);
            startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }

        // LinkedHashMap keeps the parameters in the insertion order shown.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("CityId", PreferenceTool.get("CITY_ID", ""));
        // Optional values go out as "" instead of null; carSerialId, sellType and planSellTimeType
        // are already known to be non-empty.
        values.put("AdviserId", consultantId == null ? "" : consultantId);
        values.put("MasterBrandId", masterBrandId == null ? "" : masterBrandId);
        values.put("CarSerialId", carSerialId);
        values.put("CarId", carId == null ? "" : carId);
        values.put("YearType", year == null ? "" : year);
        values.put("SellType", sellType);
        values.put("PlanSellTimeType", planSellTimeType);
        values.put("ClientVer", Tool.getVersionCode());
        // Each submit builds its own RESTHttp, and all of them report through the single
        // createOrderCallBack field.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), createOrderCallBack, JSONObject.class);
        http.doSend(URLs.CREATEORDER_URL, values, RESTHttp.HttpMethod.POST, true);
    }

    private RESTCallBack<JSONObject> createOrderCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A null response leaves the form as it is, with nothing saved and no page shown.
            if (responseInfo == null) {
                return;
            }
            // HasAdviser defaults to "0" when absent and is passed on unchanged to the success
            // page.
            String hasAdviser = responseInfo.optString("HasAdviser", "0");
            OrderBean orderBean = null;
            AdviserBean adviserBean = null;
            // OrderInfo and AdviserInfo are each optional; a missing object leaves its bean null
            // for the success page.
            JSONObject orderJson = responseInfo.optJSONObject("OrderInfo");
            if (orderJson != null) {
                orderBean = MyConsultantBaseFragment.toOrderBean(orderJson);
            }
            JSONObject adviserJson = responseInfo.optJSONObject("AdviserInfo");
            if (adviserJson != null) {
                adviserBean = MyConsultantBaseFragment.saveAdviser(adviserJson);
            }
            // Saving and the status event happen before the success page is shown.
            saveMyConsultant(orderBean);

            SucceedDemandFragment fragment = new SucceedDemandFragment();
            fragment.setHasAdviser(hasAdviser);
            fragment.setmAdviserBean(adviserBean);
            fragment.setmOrderBean(orderBean);
            // 不登记到Activity的Fragment列表：在成功页按返回键直接关闭页面
            fragment.showWithoutAnimations(getMaiCheActivity(), R.id.demand_frame);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // The failure text from the request is shown as it is.
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onResultError(int stateCode, String msg) {
            // The repeat-create code gets a dialog, using the local text when msg is empty; every
            // other code only shows msg as a toast.
            if (stateCode == Constants.CarOrder_RepeatCreate) {
                // 已提交过委托需求
                PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                        TextUtils.isEmpty(msg) ? Tool.getString(R.string.demand_repeat_create) : msg,
                        Tool.getString(R.string.demand_ok));
            } else {
                PopupUtil.showToast(getMaiCheActivity(), msg);
            }
        }
    };

    /**
     * 像MyOrders的结果一样存到本地（顾问已由MyConsultantBaseFragment.saveAdviser按用户更新，订单按OrderId追加），
     * 然后通知“我的买车顾问”按新状态重新显示
     */
    private void saveMyConsultant(OrderBean orderBean) {
        // The try covers only the local write, so a storage error is logged and the event below
        // still fires.
        try {
            // An order with no OrderId is not stored, and neither is a null order.
            if (orderBean != null && !TextUtils.isEmpty(orderBean.getOrderId())) {
                List<OrderBean> orders = new ArrayList<OrderBean>();
                orders.add(orderBean);
                // Wrapped in a one-element list because saveAllOrder takes a list; it uses the
                // application context held in MaiCheApplication.mApp.
                ConsultantImpl.getInstance(MaiCheApplication.mApp).saveAllOrder(orders);
            }
        } catch (Exception e) {
            Logger.e("DemandFragment.saveMyConsultant", e.toString());
        }
        // The payload is an empty string; the tag MyConsultantStatusChanged_Event identifies the
        // event.
        EventBus.getDefault().post("", EventBusConfig.MyConsultantStatusChanged_Event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports under the class name; onPause reports the end under the same key, so each
        // visible span pairs up.
        StatisticalCollection.onFragmentStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the span begun in onResume, using the same class-name key.
        StatisticalCollection.onFragmentEnd(getClass().getName());
    }
}
