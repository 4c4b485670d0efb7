/*
 * Shows the result screen after a booking is submitted, choosing its title and tip text from the
 * adviser flag and adviser bean that callers set before the view is built. onCreateView inflates
 * the layout, looks up the views and fills them through initParam, which onRefresh runs again.
 * Both clickable labels close the host activity, and one also opens a link. The fragment is
 * registered with the default EventBus from onActivityCreated until onDestroy, and reports its
 * visible span to StatisticalCollection between onResume and onPause.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class SucceedDemandFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Flag read by initParam: null, empty or "0" means no adviser, and "1" means an adviser is
	 * assigned; any other value leaves both texts as the layout sets them.
	 */
	private String HasAdviser;
	@ViewComponent(clickEventSource = true)
	private TextView watchOrderTv, btn_cancel;
	private TextView carInfoTitle1;
	private TextView carInfoTitle2;
	private TextView carInfoTitle3;
	private TextView result_title_tv;
	private View view;
	private TextView tipTv;
	private SimpleDraweeView vp_carColorPic;
    private OrderBean mOrderBean;
    /**
     * Handler() with no argument binds to the Looper of the thread that constructs the fragment; a
     * message with what 1 dismisses without animation, and any other code is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 此方法在ui线程运行
            switch (msg.what) {
                case 1:
                    dimissWithoutAnimations();
                    break;
                default:
                    break;
            }
        }
    };
	public Context mContext;
    private AdviserBean mAdviserBean;
	
	public SucceedDemandFragment(){
		super();
	}
	
	/**
	 * The context given here is replaced with the host activity in onCreateView.
	 */
	public SucceedDemandFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		initParam();
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.succeed_demand_layout, container,
				false);
		mContext = getMaiCheActivity();
		// initViews must run before initParam, because initParam writes to tipTv and
		// result_title_tv, which initViews assigns.
		initViews();
		initParam();
		return view;
	}

	private void initParam() {
		if(TextUtils.isEmpty(HasAdviser)||HasAdviser.equals("0")){
			result_title_tv.setText("预约成功");
			tipTv.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.succeed_tip2));
		}
		// A separate if rather than else-if; with HasAdviser "1" but mAdviserBean null, neither
		// branch runs and the layout texts stay.
		if (!TextUtils.isEmpty(HasAdviser)&&HasAdviser.equals("1") && mAdviserBean != null) {
			result_title_tv.setText("预约已提交");
			StringBuffer desc = new StringBuffer();
			String titleColor = getResources().getString(
					R.string.price_font_color);
			desc.append("您已有专属买车顾问");
			// For example, name "Wang" and mobile "100" append "(Wang 100)" after the opening
			// sentence.
			desc.append("(" + mAdviserBean.getAdviserName() + " "
					+ mAdviserBean.getMobile() + ")");
			// Html.fromHtml turns this tag into a line break, so the contact line and the
			// follow-up sentence show on two lines.
			desc.append("<br />");
			desc.append("TA会尽快联系您，为您提供买车服务");
			tipTv.setText(Html.fromHtml(desc.toString()));
		}

	}

	private void initViews() {
		tipTv = (TextView) view.findViewById(R.id.tipTv);
		result_title_tv = (TextView)view.findViewById(R.id.result_title_tv);
		carInfoTitle1 = (TextView) view.findViewById(R.id.carInfoTitle1);
		carInfoTitle2 = (TextView) view.findViewById(R.id.carInfoTitle2);
		carInfoTitle3 = (TextView) view.findViewById(R.id.carInfoTitle3);
		vp_carColorPic = (SimpleDraweeView) view
				.findViewById(R.id.vp_carColorPic);
	}

	@Override
	public void onClick(View v) {
		// A true result drops the tap, so a quick second tap cannot finish the host or start the
		// link twice.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_cancel:
			getMaiCheActivity().finish();
			break;
		case R.id.watchOrderTv:
			getMaiCheActivity().finish();
			// If no installed activity handles this URI scheme, startActivity throws
			// ActivityNotFoundException.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("yiche.adviser://showmain?p=1")));
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the register call in onActivityCreated.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public String getHasAdviser() {
		return HasAdviser;
	}

	/**
	 * Setters only store values; the texts change only when initParam next runs, from onCreateView
	 * or onRefresh.
	 */
	public void setHasAdviser(String hasAdviser) {
		HasAdviser = hasAdviser;
	}

	public OrderBean getmOrderBean() {
		return mOrderBean;
	}

	public void setmOrderBean(OrderBean mOrderBean) {
		this.mOrderBean = mOrderBean;
	}

	public void setmAdviserBean(AdviserBean mAdviserBean) {
		this.mAdviserBean = mAdviserBean;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Using the class name as the key makes this start event match the end event sent in
		// onPause.
		StatisticalCollection.onFragmentStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(getClass().getName());
	}
}
