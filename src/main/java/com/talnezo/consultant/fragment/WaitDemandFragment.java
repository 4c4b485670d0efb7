/*
 * Shows a tip with the average money saved in the user's city, and ties this screen's
 * pull-to-refresh to other screens through EventBus string tags. Pulling posts
 * "reloadAdviserInfo"; the "refreshStart_EventTag" and "refreshComplete_EventTag" events then
 * start and stop the spinner. onRefresh loads the user's consultant for the stored city and fills
 * the tip, shrinking its font so it fits on one line. The fragment registers with EventBus in
 * onActivityCreated and unregisters in onDestroy, so subscribers only fire while it is alive.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.MoneyUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.AdviserDetailBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class WaitDemandFragment extends BaseFragment implements  Refreshable{
	public WaitDemandFragment() {
	}
	public Context mContext;
	/**
	 * mContext is only set by this constructor; the no-argument constructor leaves it null.
	 */
	public  WaitDemandFragment(Context context) {
		this.mContext = context;
	}
	private TextView tipTv;
	private View view;
	private AdviserDetailBean adviserDetailBean;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
		// isRefreshable is read only here, so setRefreshable must be called before
		// onActivityCreated to change the pull mode.
		if (isRefreshable) {
			pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(Mode.DISABLED);
		}
		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<LinearLayout>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<LinearLayout> refreshView) {
						// The pull only sends a request; the spinner keeps running until a
						// "refreshComplete_EventTag" event reaches refreshCompleteBySubscribe.
						EventBus.getDefault().post("",
								"reloadAdviserInfo");
					}
				});

	}
	@Override
	public void onRefresh() {
		super.onRefresh();
		initParam();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wait_demand_layout, container, false);
		initViews();
		return view;
	}
	private void initParam(){
		adviserDetailBean = ConsultantImpl.getInstance(getMaiCheActivity()).getMyConsultant(PreferenceTool.get("UserId"), PreferenceTool.get("CITY_ID"));
		// The tip is shown only when a consultant came back with a non-zero city average saving; a
		// null bean, a null saving object or a zero value all hide it.
		if(adviserDetailBean != null && adviserDetailBean.getCityAvgSaveMoney() != null&&adviserDetailBean.getCityAvgSaveMoney().getAvgSaveMoney() != 0){
			WindowManager manage = getMaiCheActivity().getWindowManager();
			Display display = manage.getDefaultDisplay();
			int screenWidth = display.getWidth()  ;
			tipTv.setVisibility(View.VISIBLE);
			tipTv.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.save_money_tip, PreferenceTool.get("CITY_NAME"),MoneyUtil.int2Money(adviserDetailBean.getCityAvgSaveMoney().getAvgSaveMoney())));
			// The font starts at 15dp in pixels, and the available width is the screen minus 40dp,
			// minus 40 more pixels inside whatTextSize.
			tipTv.setTextSize(whatTextSize
					(Tool.getForStringXml(getMaiCheActivity(), R.string.save_money_tip, PreferenceTool.get("CITY_NAME"),MoneyUtil.int2Money(adviserDetailBean.getCityAvgSaveMoney().getAvgSaveMoney())).toString(),
							DeviceUtil.dip2px(getMaiCheActivity(), 15),
							screenWidth-DeviceUtil.dip2px(getMaiCheActivity(), 40),40));
		}else{
			tipTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a size in sp, because TextView.setTextSize(float) reads its argument as sp. If the
	 * text is measured wider than screenWidth - padding, the size drops 2px at a time, for at most
	 * 20 tries, until breakText fits every character. For example, 45px with a limit of 920px and
	 * a measured width of 1000px tries 43, 41 and so on. The smallest possible size is fontSize -
	 * 40. For null or empty text, fontSize is returned unchanged.
	 */
	private float whatTextSize(String text, float fontSize, int screenWidth, int padding) {
		int tempFor = 20;
		float tempSize = fontSize;
		try {
			Paint mPaint = new Paint();
			mPaint.setTextSize(fontSize);
			if (text != null && !"".equals(text)) {
				int size = (int) mPaint.measureText(text);
				int maxSize = screenWidth - padding;
				if (size > maxSize) {
					for (int i = 0; i < tempFor; i++) {
						int chars =  mPaint.breakText(text, true, maxSize, null);
						if (text.length() > chars) {
							tempSize -= 2;
							mPaint.setTextSize(tempSize);
						} else {
							break;
						}
					}
				}
				// Converts the final pixel size to sp, so the shrinking above is done in pixels
				// and only the result is converted.
				fontSize =  DeviceUtil.px2sp(getMaiCheActivity(), tempSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fontSize;
	}

	private void initViews(){
		tipTv = (TextView) view.findViewById(R.id.tipTv);


	}

	@Override
	public void onClick(View v) {
		if (!Tool.isFastDoubleClick()) {
			switch (v.getId()) {


			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops the subscribers from touching the pull view while the fragment
		// is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	@Override
	public void setRefreshable(boolean refreshable) {
		isRefreshable = refreshable;

	}

	@Override
	public boolean isRefreshable() {
		return isRefreshable;
	}
	@Subscriber(tag = "refreshComplete_EventTag")
	public void refreshCompleteBySubscribe(String e) {

		pullToRefreshScrollView.onRefreshComplete();

	}

	// 下拉刷新订阅
	@Subscriber(tag = "refreshStart_EventTag")
	public void refreshStartBySubscribe(String e) {

		pullToRefreshScrollView.setRefreshing(true);
	}

	private PullToRefreshLinearLayout pullToRefreshScrollView;

	private boolean isRefreshable;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onFragmentEnd in onPause, both keyed by the class name.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}


	Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// Only what == 1 closes the fragment; other message codes are ignored.
			if(msg.what == 1){
				dimissWithoutAnimations();
			}
		}
		
	};
	

}
