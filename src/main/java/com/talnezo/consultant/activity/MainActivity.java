/*
 * Hosts the main screen: a drawer with four menu entries, each backed by a MenuStrategy that
 * supplies a menu highlight, a title and a fragment shown in mainframe. onCreate picks the
 * starting entry from the "p" intent extra or, without one, from login state and stored orders.
 * onNewIntent and menu clicks switch entries through changeFragemnt, which hides the old entry's
 * fragment and shows the new one, or refreshes when the same entry is chosen again.
 * currentMenuStrategy and currentFragment are the shared state, and showFragment reads the title
 * from currentMenuStrategy, so the strategy must be assigned before a fragment is shown. EventBus
 * events re-run the switch or update the city label.
 */
package com.talnezo.consultant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.menustrategy.ActMenuStrategy;
import com.talnezo.consultant.menustrategy.HomeMenuStrategy;
import com.talnezo.consultant.menustrategy.MenuStrategy;
import com.talnezo.consultant.menustrategy.MoreMenuStrategy;
import com.talnezo.consultant.menustrategy.MyConsultantMenuStrategy;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixConfigurator;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class MainActivity extends SystemBarTintMaiCheFragmentActivity {

    private FrameLayout mainframe;
    private LinearLayout content_layout;
    private FrameLayout menu_layout;
    /**
     * Set only by the drawer listener in onCreate, so it follows the drawer's real open and closed
     * callbacks rather than openDrawer calls.
     */
    public boolean isDrawerOpened;

    private TextView title_textView;
    @ViewComponent(clickEventSource = true)
    private TextView menuItem_home_textVeiw;
    @ViewComponent(clickEventSource = true)
    private TextView menuItem_myconsultant_textVeiw;
    @ViewComponent(clickEventSource = true)
    private TextView menuItem_act_textVeiw;
    @ViewComponent(clickEventSource = true)
    private TextView menuItem_more_textVeiw;
    @ViewComponent(clickEventSource = true)
    private LinearLayout menuBtn_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout info_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout customerServicePhone_layout;

    @ViewComponent(clickEventSource = true)
    private TextView city_textView;

    private DrawerLayout main_drawer;
    /**
     * Filled in onCreate in the same order as the index switch: 0 home, 1 my consultant, 2
     * activities, 3 more.
     */
    private MenuStrategy[] menuStrategies;
    /**
     * Set only in showFragment; changeFragemnt compares it with a strategy's fragment to decide
     * between refreshing and swapping.
     */
    private BaseFragment currentFragment;//当前的fragment
    private MenuStrategy currentMenuStrategy;//当前的菜单策略

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers the @Subscriber methods below; it is paired with unregister in onDestroy so
        // the bus drops this activity when it is destroyed.
        EventBus.getDefault().register(this);


        //友盟相关设置
        MobclickAgent.updateOnlineConfig(MaiCheApplication.mApp);
        MobclickAgent.setDebugMode(false);//设置成false不加入debug计数


        //初始化webTrends的统计
        CalnenixConfigurator.ConfigureDC(MaiCheApplication.mApp);
        CalnenixDC.dcOpen();

        //检查版本
        VersionUtil.getVersion(this, false, "http://api.autodeal.example/Adviser/GetVersionInfo");

        // Binds the device's push alias from PushUtil.getPushCode with no tags, then resumes push
        // delivery.
        JPushInterface.setAliasAndTags(MaiCheApplication.mApp,PushUtil.getPushCode(MaiCheApplication.mApp),null);
        JPushInterface.resumePush(MaiCheApplication.mApp);

        // Refreshes stored configuration through the config DAO held by the ConsultantImpl
        // singleton.
        ConfigUtil.updateConfig(MaiCheApplication.mApp, ConsultantImpl.getInstance(MaiCheApplication.mApp).getConfigDao());

        isDrawerOpened = false;
        // The city label starts from the saved CITY_NAME preference; later changes arrive through
        // onCityChangeByEvent.
        String cityName = PreferenceTool.get("CITY_NAME");
        city_textView.setText(cityName);
        // The four strategies must exist before the switch below, since the chosen one becomes
        // currentMenuStrategy and showMenuItem uses it at once.
        homeMenuStrategy = new HomeMenuStrategy(MainActivity.this);
        myConsultantMenuStrategy = new MyConsultantMenuStrategy(MainActivity.this);
        actMenuStrategy = new ActMenuStrategy(MainActivity.this);
        moreMenuStrategy = new MoreMenuStrategy(MainActivity.this);
        menuStrategies = new MenuStrategy[4];
        menuStrategies[0] = homeMenuStrategy;
        menuStrategies[1] = myConsultantMenuStrategy;
        menuStrategies[2] = actMenuStrategy;
        menuStrategies[3] = moreMenuStrategy;
        int index = 0;

        String indexStr = getIntent().getStringExtra("p");//消息推送提供的字段
        Logger.i("MainActivity.onCreate", "@@ indexStr=" + indexStr);
        // With no usable "p" extra, the default is home unless the user is logged in and has at
        // least one stored order, which selects my consultant (index 1).
        if (TextUtils.isEmpty(indexStr) || indexStr.equals("-1")) {//没有指定菜单index

            //已登录且有订单时，默认选中我的顾问；否则选中首页
            boolean isLogin = PreferenceTool.get("isLogin", false);
            if (isLogin) {
                List<OrderBean> orderBeanList = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAllOrders(PreferenceTool.get("UserId"));
                if (orderBeanList != null && !orderBeanList.isEmpty()) {
                    index = 1;
                }
            }

        } else {//提供了具体的菜单index
            // A non-numeric "p" such as "abc" fails to parse, so index keeps its 0 and home is
            // shown.
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Out-of-range values fall back to home, e.g. "p" = "7" gives 0 while "2" selects
            // activities.
            if (index > 3 || index < 0) {
                index = 0;
            }
        }

        switch (index) {
            case 0:
                currentMenuStrategy = homeMenuStrategy;
                break;
            case 1:
                currentMenuStrategy = myConsultantMenuStrategy;
                break;
            case 2:
                currentMenuStrategy = actMenuStrategy;
                break;
            case 3:
                currentMenuStrategy = moreMenuStrategy;
                break;
        }
        // Shows the chosen strategy's menu item and fragment and closes the drawer; no
        // hideMenuItem is needed because nothing was shown yet.
        showMenuItem();

        main_drawer.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Moves the content panel so its left edge follows the drawer's right edge on
                // every slide step, pushing the content aside instead of covering it.
                content_layout.layout(menu_layout.getRight(), content_layout.getTop(), menu_layout.getRight() + content_layout.getWidth(), content_layout.getBottom());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                isDrawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                isDrawerOpened = false;
            }
        });

    }

    /**
     * Each menu-entry click switches through changeFragemnt and then logs a click event with the
     * event id for that entry.
     */
    @Override
    public void onClick(View v) {
        if (v == menuItem_home_textVeiw) {
            changeFragemnt(homeMenuStrategy);


            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_home", null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == menuItem_myconsultant_textVeiw) {
            changeFragemnt(myConsultantMenuStrategy);


            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_myadviser", null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == menuItem_act_textVeiw) {
            changeFragemnt(actMenuStrategy);


            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_activity", null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == menuItem_more_textVeiw) {
            changeFragemnt(moreMenuStrategy);


            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_more", null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == menuBtn_layout) {
            // The menu-button event is logged only for the home and my consultant entries; the
            // other entries open the drawer without logging.
            main_drawer.openDrawer(menu_layout);
            if (currentMenuStrategy == homeMenuStrategy) {


                StatisticalCollection.onEvent(MaiCheApplication.mApp, "home_click_menu", null, CalnenixDC.WTEventType.Click, "MainActivity");
            } else if (currentMenuStrategy == myConsultantMenuStrategy) {


                StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_menu", null, CalnenixDC.WTEventType.Click, "MainActivity");
            }

        } else if (v == info_layout) {
           //使用帮助
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("titleText", getResources().getString(R.string.know_advisers));
            intent.putExtra("url", "http://h5.autodeal.example/Adviser/AdviserHelps.aspx");
            startActivity(intent);


            // The help event id depends on the current entry: my consultant logs its own id, every
            // other entry logs the home id.
            String eventId = "home_click_help";
            if (currentMenuStrategy == myConsultantMenuStrategy) {
                eventId = "myadviser_click_help";
            }
            StatisticalCollection.onEvent(MaiCheApplication.mApp, eventId, null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == city_textView) {
            //展开城市选择界面
            Intent intent = new Intent(MainActivity.this, CityChooseActivity.class);
            // The city chooser opens with its back button enabled and without the extra options;
            // the label here is refreshed only when cityChange_Event arrives.
            intent.putExtra("IS_SHOW_BACK", "1");
            intent.putExtra("isShowOther", false);
            startActivity(intent);




            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_city", null, CalnenixDC.WTEventType.Click, "MainActivity");
        } else if (v == customerServicePhone_layout) {
            //拨打客服电话
            PopupUtil.createConfirmDialog(MainActivity.this, "", "使用本手机拨打\n" + Tool.getString(R.string.customerServicePhone), Tool.getString(R.string.callWithoutSMSLeft), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The left button only closes the dialog; the right button places the call
                    // with the callCustomerServicePhone string before closing.
                    dialog.cancel();
                    dialog.dismiss();
                }
            }, Tool.getString(R.string.callWithoutSMSRight), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tool.postCall(MainActivity.this, MainActivity.this.getResources().getString(R.string.callCustomerServicePhone), false);
                    dialog.cancel();
                    dialog.dismiss();
                }
            });

            StatisticalCollection.onEvent(MaiCheApplication.mApp, "menu_click_phone", null, CalnenixDC.WTEventType.Click, "MainActivity");
        }
    }

    /**
     * @param menuStrategy
     * @description 切换界面
     */
    public void changeFragemnt(MenuStrategy menuStrategy) {
        // Choosing the entry already current does not swap strategies: its fragment is refreshed
        // if it is the one on screen, otherwise the on-screen fragment is hidden and the entry's
        // fragment shown, and the drawer closes in both cases.
        if (menuStrategy == currentMenuStrategy) {
            BaseFragment fragment = currentMenuStrategy.getFragment();
            if (null != fragment) {
                if (fragment == currentFragment) {//还是先判断是不是当前显示的fragment，如果是，那么就请求刷新
                    fragment.onRefresh();
                } else {
                    currentFragment.hideWithoutAnimations();
                    showFragment(fragment);
                }
            }
            main_drawer.closeDrawers();
        } else {
            // hideMenuItem acts on currentMenuStrategy, so it has to run before the field is
            // reassigned, or the old entry's highlight and fragment would stay visible.
            hideMenuItem();
            currentMenuStrategy = menuStrategy;
            showMenuItem();

        }
    }

    public void showMenuItem() {
        if (currentMenuStrategy != null) {
            currentMenuStrategy.showMenuItem();
        }
        // Refresh is requested only for a fragment already attached to the activity; a fragment
        // being added for the first time in showFragment is not refreshed here.
        if (currentMenuStrategy != null) {
            BaseFragment fragment = currentMenuStrategy.getFragment();
            showFragment(fragment);

            //如果已经添加到activity
            if (fragment.isAdded()) {
                fragment.onRefresh();
            }
        }
        // Closing the drawer here means every entry switch, including the one from onCreate,
        // leaves the drawer shut.
        main_drawer.closeDrawers();
    }

    public void hideMenuItem() {
        if (currentMenuStrategy != null) {
            currentMenuStrategy.hideMenuItem();
            BaseFragment fragment = currentMenuStrategy.getFragment();
            if (fragment != null) {
                fragment.hideWithoutAnimations();
            }
        }
    }

    private void showFragment(BaseFragment fragment) {
        // currentFragment is recorded before showing so changeFragemnt can later tell whether a
        // strategy's fragment is the one on screen.
        currentFragment = fragment;
        title_textView.setText(currentMenuStrategy.getTitle());
        //如果之前就已经hide过，那么直接用show/hide方式
        if (fragment.isHidden()) {
            fragment.showWithoutAnimations();
            fragment.onRefresh();
        } else {//第一次，那么先add
            fragment.showWithoutAnimations(this, R.id.mainframe);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so configuration is re-read each time the screen returns to the
        // foreground, not only at creation.
        Tool.updateConfig(MaiCheApplication.mApp);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, the default here is my consultant: a missing "p" makes parseInt throw,
        // so index stays 1, while "-1" parses and then falls back to home.
        int index = 1;
        String indexStr = intent.getStringExtra("p");//消息推送提供的字段
        Logger.i("MainActivity.onNewIntent", "@@ indexStr=" + indexStr);
        try {
            index = Integer.parseInt(indexStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index > 3 || index < 0) {
            index = 0;
        }
        switch (index) {
            case 0:
                changeFragemnt(homeMenuStrategy);
                break;
            case 1:
                changeFragemnt(myConsultantMenuStrategy);
                break;
            case 2:
                changeFragemnt(actMenuStrategy);
                break;
            case 3:
                changeFragemnt(moreMenuStrategy);
                break;
        }

    }

    @Subscriber(tag = "login_Event")
    public void loginBySubscribe(String s) {
        // Re-selecting the current entry takes the same-strategy path in changeFragemnt,
        // refreshing its fragment so the screen reflects the new login state.
        changeFragemnt(currentMenuStrategy);
    }

    @Subscriber(tag = "logou_Event")
    public void logoutBySubscribe(String s) {
        // Same handling as login: the current entry's fragment is refreshed and the drawer closed.
        changeFragemnt(currentMenuStrategy);
    }

    @Subscriber(tag = "refreshComplete_EventTag")
    public void refreshCompleteBySubscribe(String s) {

    }

    @Subscriber(tag = "my_consultant_status_changed_event")
    public void onMyConsultantStatusChangedByEvent(String s) {
        //刷新顾问状态显示
        if (currentMenuStrategy == myConsultantMenuStrategy) {
            changeFragemnt(currentMenuStrategy);
        }
    }

    @Subscriber(tag = "cityChange_Event")
    public void onCityChangeByEvent(String s) {
        String cityName = PreferenceTool.get("CITY_NAME");
        city_textView.setText(cityName);
    }

    /**
     * Assigned once in onCreate; onClick and the subscribers compare against these by identity to
     * know which entry is current.
     */
    private MenuStrategy homeMenuStrategy, myConsultantMenuStrategy, actMenuStrategy, moreMenuStrategy;


    //按两次返回键退出App

    private long pressedTime = 0;// 记录第一次点击的时间

    @Override
    public void onBackPressed() {
        // pressedTime starts at 0, so the first press always shows the exit toast; e.g. a press at
        // 5000 ms records 5000, a second at 5800 ms (800 ms later) exits, while one at 6200 ms
        // (1200 ms later) shows the toast again and resets the timer.
        if (System.currentTimeMillis() - pressedTime > 1000) {
            PopupUtil.showToast(MaiCheApplication.mApp, getResources().getString(R.string.exit_tip));
            pressedTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
