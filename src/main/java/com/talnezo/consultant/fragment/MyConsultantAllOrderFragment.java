/*
 * Shows the signed-in user's consultant and all their orders on one scrolling page. Data arrives
 * through the base class: the page first shows what is stored on the device, then the server reply
 * is stored and read back through loadLocalData, which feeds showData. Each order becomes an
 * inflated row with images, a car name, its order number, city and submit time. Optional operation
 * buttons are built from a JSON string stored on the order. Button clicks read the adviser kept in
 * adviserBean, so calling, copying the WeChat code and opening the profile do nothing until an
 * adviser has been loaded.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe 一页显示所有的信息的Fragment
 */
@ViewContainer(useIoc = true)
@SuppressLint({"ValidFragment", "NewApi"})
public class MyConsultantAllOrderFragment extends MyConsultantBaseFragment {

    // Last adviser read from local storage by loadLocalData; it stays null until a stored adviser
    // exists, and every click handler that needs it checks for null first.
    private AdviserBean adviserBean;

    @ViewComponent(id = R.id.pullToRefreshView)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewComponent(id = R.id.tv_my_consultant_special_consultant)
    private TextView tvSpecialConsultant;

    // 头像
    @ViewComponent(id = R.id.faviconImg)
    private SimpleDraweeView sdvConsultantHeadImg;

    // 查看专属顾问
    @ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_know_consultant)
    private Button btnKnowTA;

    // 联系我的顾问
    @ViewComponent(clickEventSource = true, id = R.id.layout_my_consultant_contact_consultant)
    private LinearLayout layoutContactConsultant;
    @ViewComponent(clickEventSource = true, id = R.id.tv_my_consultant_contact_consultant)
    private TextView tvContactConsultant;

    // 添加他为微信好友
    @ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_add_wechat)
    private Button btnAddWechat;

    // 继续添加其他车
    @ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_add_car)
    private Button btnAddCar;

    // order布局
    @ViewComponent(id = R.id.layout_order_list)
    private LinearLayout layoutOrderList;

    /**
     * 空的构造函数
     */
    public MyConsultantAllOrderFragment() {
    }

    /**
     * 带参数的构造函数
     *
     * @param context Context对象
     */
    public MyConsultantAllOrderFragment(Context context) {
        // The context set here inflates the order rows and starts the activities behind their
        // buttons; the no-argument constructor leaves it unset.
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isRefreshable must be set through setRefreshable before the activity is created, because
        // the pull mode is chosen only once, here.
        if (isRefreshable) {
            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        pullToRefreshScrollView.setOnRefreshListener(refreshListener);
        // view was set in onCreateView, so the base onRefresh passes its null check, shows stored
        // data first and then requests the server.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_consultant_all_order, container, false);
        return view;
    }

    @Override
    public void loadLocalData() {
        // 获取本地保存的顾问信息
        adviserBean = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAdviser(PreferenceTool.get("UserId"));
        // 获取本地保存的订单信息
        List<OrderBean> orderBeanList = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAllOrders(PreferenceTool.get("UserId"));
        // A null adviser or an empty order list is skipped inside showData, so views filled
        // earlier keep their contents.
        showData(adviserBean, orderBeanList);
    }

    @Override
    public void refreshCompleted() {
        // Every outcome of the base class's server request ends here: success, failure, error
        // reply, or not being signed in.
        pullToRefreshScrollView.onRefreshComplete();
    }

    /**
     * 显示数据
     *
     * @param adviserBean   AdviserBean对象
     * @param orderBeanList 订单数据Bean集合
     */
    private void showData(AdviserBean adviserBean, List<OrderBean> orderBeanList) {
        if (adviserBean != null) {
            showAdviserInfo(adviserBean);
        }
        // An empty or null list leaves the rows already added in place instead of clearing them.
        if (orderBeanList != null && orderBeanList.size() > 0) {
            showAllOrder(orderBeanList);
        }
    }

    /**
     * 显示顾问信息
     *
     * @param adviserBean AdviserBean对象
     */
    private void showAdviserInfo(AdviserBean adviserBean) {
        tvSpecialConsultant.setText(adviserBean.getAdviserName());
        BitmapHelp.display(sdvConsultantHeadImg, adviserBean.getPhoto());
    }

    /**
     * 显示所有订单信息
     *
     * @param orderBeanList 订单数据的集合
     */
    private void showAllOrder(List<OrderBean> orderBeanList) {
        // Clearing first stops a reload from adding the same orders a second time.
        layoutOrderList.removeAllViews();
        for (final OrderBean orderBean : orderBeanList) {
            layoutOrderList.addView(bulidOrderItemView(orderBean));
        }
    }

    /**
     * 构建订单itemView
     *
     * @param orderBean 订单Bean对象
     * @return itemView
     */
    private View bulidOrderItemView(final OrderBean orderBean) {
        // Inflated without a parent, so the layout params below are the only ones the row gets;
        // the margins are raw pixels, not dp.
        View view = LayoutInflater.from(context).inflate(R.layout.my_consultant_order_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 24;
        params.leftMargin = 16;
        params.rightMargin = 16;
        view.setLayoutParams(params);

        // 状态
        SimpleDraweeView statusView = (SimpleDraweeView) view.findViewById(R.id.sdv_my_consultant_order_status);
        BitmapHelp.display(statusView, orderBean.getStatusImageUrl());

        // 车型图片
        SimpleDraweeView carPicView = (SimpleDraweeView) view.findViewById(R.id.sdv_my_consultant_order_car_pic);
        BitmapHelp.display(carPicView, orderBean.getCarSerialPhoto());

        // 车型单款名称
        TextView tvCarName = (TextView) view.findViewById(R.id.tv_my_consultant_order_car_name);
        String strCarShowName;
        // A concrete model is named only when CarId is non-empty and not "0". With YearType Y,
        // series S and car C the text reads "Y款 S C"; otherwise only the series name is shown.
        if (!StringUtil.strIsNull(orderBean.getCarId()) && !"0".equals(orderBean.getCarId())) {
            strCarShowName = orderBean.getYearType() + "款 " + orderBean.getCarSerialShowName() + " " + orderBean.getCarName();
        } else {
            strCarShowName = orderBean.getCarSerialShowName();
        }
        tvCarName.setText(strCarShowName);

        // 订单编号
        TextView tvOrderId = (TextView) view.findViewById(R.id.tv_my_consultant_order_order_id);
        tvOrderId.setText(orderBean.getOrderId());

        // 购车城市
        TextView tvBuyCarCity = (TextView) view.findViewById(R.id.tv_my_consultant_order_buy_car_city);
        tvBuyCarCity.setText(orderBean.getCityName());

        // 提交订单时间
        TextView tvSubmitTime = (TextView) view.findViewById(R.id.tv_my_consultant_order_submit_time);
        // Cuts the text at its last colon, so a time of the form "HH:mm:ss" is shown as "HH:mm".
        // The text must contain a colon.
        tvSubmitTime.setText(orderBean.getCreateTime().substring(0, orderBean.getCreateTime().lastIndexOf(":")));

        // 查看订单等按钮
        if (!StringUtil.strIsNull(orderBean.getOperations()) && !"[]".equals(orderBean.getOperations())) {
            try {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_my_consultant_order_operation);
                JSONArray jsonArray = new JSONArray(orderBean.getOperations());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The URL is copied into a final local so each button's listener keeps its
                        // own link.
                        final String strUrl = jsonObject.getString("Url");
                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.rightMargin = 32;
                        textView.setLayoutParams(param);
                        textView.setBackgroundResource(R.drawable.order_check_myorder_bg);
                        textView.setTextColor(getResources().getColor(R.color.orange_ff8400));
                        // setTextSize(float) is in sp, while the margin and padding numbers around
                        // it are pixels.
                        textView.setTextSize(16);
                        textView.setPadding(32, 16, 32, 16);
                        textView.setText(jsonObject.getString("Text"));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tool.showActivityByURI(context, strUrl);
                            }
                        });
                        layout.addView(textView);
                    }
                    // The row is shown only after every button has been added.
                    layout.setVisibility(View.VISIBLE);
                }
                // The divider is shown only if parsing finished; if any entry fails, the exception
                // is dropped, buttons added before it stay in the hidden row, and the divider
                // keeps its layout default.
                view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.VISIBLE);
            } catch ( Exception ignore) {
            }

        } else {
            view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.GONE);
            view.findViewById(R.id.layout_my_consultant_order_operation).setVisibility(View.GONE);
        }

        // A row without NavigateUrl gets no click listener, so only its operation buttons react.
        if (!StringUtil.strIsNull(orderBean.getNavigateUrl())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tool.showActivityByURI(context, orderBean.getNavigateUrl());
                }
            });
        }

        return view;
    }

    /**
     * 复制到剪贴板
     *
     * @param text 要复制的文本
     */
    @SuppressLint("NewApi")
    private void copy2Clip(String text) {
        // The system clipboard; the toast below is shown only on the ClipData path.
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData clip = ClipData.newPlainText("counselor_WeiXinCode", text);
            cmb.setPrimaryClip(clip);
            PopupUtil.showToast(getContext(), "已复制，请在微信中添加“" + text + "”为好友");
        } catch (Exception e) {
            // If the ClipData path throws, the older setText call on the same manager still copies
            // the text, but no toast is shown.
            cmb.setText(text);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The views and buttons marked clickEventSource in the fields are routed to this method.
        switch (v.getId()) {
            // 联系我的车顾
            case R.id.layout_my_consultant_contact_consultant:
            case R.id.tv_my_consultant_contact_consultant:
                // The statistics event is sent on every tap, even when no adviser is loaded and no
                // dialog opens.
                StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_contactadviser", null, CalnenixDC.WTEventType.Click, "MyConsultantAllOrderFragment");
                if (null != adviserBean) {
                    PopupUtil.createConfirmDialog(getMaiCheActivity(), "", "使用本手机拨打\n" + adviserBean.getMobile(),
                            Tool.getString(R.string.callWithoutSMSLeft),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                    arg0.dismiss();
                                }
                            }, Tool.getString(R.string.callWithoutSMSRight),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The right-hand button dials the adviser's mobile; both
                                    // buttons close the dialog afterwards.
                                    Tool.postCall(getContext(), adviserBean.getMobile(), false);
                                    arg0.cancel();
                                    arg0.dismiss();
                                }
                            });
                }
                break;
            // 添加微信
            case R.id.btn_my_consultant_add_wechat:
                // As for the call, nothing is copied until the adviser has been loaded.
                if (null != adviserBean) {
                    copy2Clip(adviserBean.getWeiXinCode());
                }
                StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_addweixin", null, CalnenixDC.WTEventType.Click, "MyConsultantAllOrderFragment");
                break;
            // 查看TA
            case R.id.btn_my_consultant_know_consultant:
                // The intent is built every time but started only when an adviser with a URL has
                // been loaded; the statistics event below is sent either way.
                Intent intent = new Intent(context, WebViewActivity.class);
                if (null != adviserBean) {
                    intent.putExtra("url", adviserBean.getUrl());
                    context.startActivity(intent);
                }
                StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_understandadviser", null, CalnenixDC.WTEventType.Click, "MyConsultantAllOrderFragment");
                break;
            // 继续添加
            case R.id.btn_my_consultant_add_car:
                // Unlike the other buttons, this one sends no statistics event and does not need
                // the adviser.
                intent = new Intent(context, DemandActivity.class);
                context.startActivity(intent);
                break;
        }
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

    // A pull only asks the server; the page is redrawn from storage in the success callback,
    // unless the adviser's status changed.
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            loadServerAdviserInfo();

        }
    };
}
