/*
 * Shows a screen where a user rates their car-buying consultant and ticks evaluation options, or
 * reads back a rating already given. The host sets status, consultant id, name, photo and to-do id
 * through the setters, then calls setOrder. setOrder starts a GET request for the option list
 * (status "0") or for the saved evaluation (any other status), and at once redraws from the cache.
 * Each success callback writes its response to CacheUtil and calls initParam again, which rebuilds
 * the option rows from the cache. evaluateCounselor POSTs the rating, the ticked options and the
 * text; on success the host activity is closed with true.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.EvaluateConsultantActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.EvaluationInfoBean;
import com.talnezo.consultant.bean.EvaluationItemsBean;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.CacheUtil;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论顾问
 */
@SuppressLint("ValidFragment")
public class EvaluateConsultantFragment extends BaseFragment {
    private Button coBackBtn; //点击后关闭
    private TextView guideTv; //顾问名字说明
    private SimpleDraweeView guideImg; //顾问头像
    private RatingBar review_ratingBar; //评论顾问

    private LinearLayout contentLayout;
    private ScrollView contentScrollView;
    private EditText reviewEt;
    private TextView contentNumTv;
    private TextView reviewContentTv; //评价顾问结果
    private TextView reviewAction; //提交按钮
    private LayoutInflater inflater;
    private ProgressDialog dialog;
    private TextView revireNameTitleTv;
    private View line1;
    private View line2;
    private LinearLayout reviewLayout; //点评视图
    private ProgressBar pbTitle;

    private EvaluationInfoBean evaluationInfoBean; //评价结果实体信息
    /**
     * The option list shared by initParam, both GET callbacks and evaluateCounselor. In edit mode
     * each item's value is kept at "1" (ticked) or "0" as the rows change, and the submit reads
     * these values.
     */
    private List<EvaluationItemsBean> evaluationItemsBean; //默认评价选项

    /**
     * Nothing is drawn until this is non-empty, because initParam returns at once while it is
     * empty.
     */
    private String orderid;
    private String todoId;
    private String counselorId;
    private String counselorName;
    private String photoImage;
    private View view;
    /**
     * "0" selects the editable new-evaluation mode; any other value, including null, selects the
     * read-only mode.
     */
    private String status;
    /**
     * Set after the first avatar load, so later initParam calls on the same instance do not reload
     * the photo.
     */
    private boolean isLoad = false;
    /**
     * Replaced by getContext() in onCreateView, so the constructor's value only holds until the
     * view is created.
     */
    public Context mContext;

    public EvaluateConsultantFragment() {
    }

    /**
     * Only stores the context. onCreateView overwrites it with the fragment's own context.
     */
    public EvaluateConsultantFragment(Context context) {
        mContext = context;
    }

    /**
     * 获取默认评价选项
     */
    private RESTCallBack<JSONObject> getCounselorEvaluationOptionsCllBack = new RESTCallBack<JSONObject>() {

        // Gson turns the "EvaluationItems" array into beans. They are cached under the options URL
        // alone, so every order shares one option list, and then redrawn through initParam.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {

                    JSONArray array = responseInfo.getJSONArray("EvaluationItems");
                    Gson gson = new Gson();
                    EvaluationItemsBean[] item = gson.fromJson(array.toString(), EvaluationItemsBean[].class);
                    if (evaluationItemsBean == null) {
                        evaluationItemsBean = new ArrayList<>();
                    }
                    // Clearing before addAll keeps a second response from adding its items after
                    // those of the first.
                    evaluationItemsBean.clear();
                    Collections.addAll(evaluationItemsBean, item);

                    CacheUtil.newCache(MaiCheApplication.mApp,
                            new String[]{"http://api.advisor-app.example/Adviser/GetAdviserEvaluationOptions"},
                            evaluationItemsBean);
                    // initParam reads the list back from the cache just written, not from this
                    // in-memory list.
                    initParam();
                } catch (Exception e) {
                    Logger.i("evaluationItemsBean", e.toString());
                }
            }

            // Runs whether or not parsing succeeded, so the bar is hidden even after a null
            // response or a parse error.
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long totalSize, long progress, boolean isSending) {
            // Maps transfer progress onto 20..100 of the bar, whose max is 100. For example, 500
            // of 1000 bytes gives 500*80/1000 + 20 = 60.
            int pro = (int) ((progress * 80) / totalSize) + 20;
            pbTitle.setProgress(pro);
        }

        @Override
        public void onStart() {
            // Starts at 20, which matches the floor that onLoading adds.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            try {
                pbTitle.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            pbTitle.setVisibility(View.GONE);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is kept because initParam inflates one row per option later, long after
        // this method returns.
        this.inflater = inflater;
        mContext = this.getContext();
        view = inflater.inflate(R.layout.fragment_evaluate_consultant, container, false);
        initViews();
        setListener();
        // Draws at once if setOrder already supplied an order id; otherwise this does nothing.
        initParam();
        return view;
    }


    /**
     * Branches on status, so setStatus and the consultant setters must run first; the detail
     * request also sends counselorId. The request is asynchronous, and the initParam call below
     * shows cached data until its callback redraws.
     */
    @Override
    public void setOrder(String order) {
        orderid = order;
        if ("0".equals(status)) {
            getCounselorEvaluationOptions();
        } else {
            getCounselorEvaluationDetail();
        }

        //先用缓存数据刷新界面
        initParam();
    }


    /**
     * 初始化评价数据
     */
    private void initParam() {
        // Every branch uses the views bound in initViews and the inflater from onCreateView, so
        // the view must exist whenever orderid is set.
        if (!TextUtils.isEmpty(orderid)) {
            guideTv.setText("您的买车顾问：" + counselorName);
            revireNameTitleTv.setText(Tool.getForStringXml(mContext, R.string.co_review_name, counselorName));
            contentNumTv.setText(Tool.getForStringXml(getContext(), R.string.co_review_content_num, "0"));

            if (!isLoad) {
                BitmapHelp.display(guideImg, photoImage);
                isLoad = true;
            }

            Logger.i("status", "--------" + status);
            Logger.i("photoImage", "photoImage--------" + photoImage);
            // Edit mode: the text box, the counter and the submit button are shown, the result
            // text is hidden, and the stars start at 5 and are editable.
            if ("0".equals(status)) {
                TextView cityChooseTv = (TextView) findViewById(R.id.cityChoose_tv);
                cityChooseTv.setText("点评买车顾问");

                reviewEt.setVisibility(View.VISIBLE);
                contentNumTv.setVisibility(View.VISIBLE);
                reviewAction.setVisibility(View.VISIBLE);

                reviewContentTv.setVisibility(View.GONE);
                try {
                    review_ratingBar.setRating(Float.valueOf("5"));
                } catch (Exception e) {
                    review_ratingBar.setRating(5);
                    e.printStackTrace();
                }

                review_ratingBar.setIsIndicator(false);

                // Rows come only from the cache. Without a cached list the method returns here,
                // before the rows are built and before the scroll-to-top runs.
                evaluationItemsBean = CacheUtil.getCache(MaiCheApplication.mApp,
                        new String[]{"http://api.advisor-app.example/Adviser/GetAdviserEvaluationOptions"}, ArrayList.class);
                if (evaluationItemsBean == null) {
                    return;
                }
                contentLayout.removeAllViews();
                for (int i = 0; i < evaluationItemsBean.size(); i++) {
                    final int tempNo = i;
                    View convertView = inflater.inflate(R.layout.view_guide_item, null);
                    final TextView guideCheckBoxTv = (TextView) convertView.findViewById(R.id.guideCheckBoxTv);
                    final CheckBox guideCheckBox = (CheckBox) convertView.findViewById(R.id.guideCheckBox);
                    guideCheckBoxTv.setText(evaluationItemsBean.get(i).getEvaluationName());
                    guideCheckBox.setClickable(true);
                    // Normalises every value to "1" or "0", so a null or other value is sent as
                    // unticked unless the user ticks it.
                    if (evaluationItemsBean.get(i).getEvaluationValue() != null
                            && evaluationItemsBean.get(i).getEvaluationValue().equals("1")) {
                        guideCheckBox.setChecked(true);
                        evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                    } else {
                        guideCheckBox.setChecked(false);
                        evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                    }
                    // By the time a click listener runs, the CheckBox has already toggled itself,
                    // so its new state is copied straight into the bean.
                    guideCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guideCheckBox.isChecked()) {
                                evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                            } else {
                                evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                            }
                        }
                    });

                    // A tap on the label toggles the box by hand and writes the matching value.
                    // This keeps label and box in step with the same item, found through tempNo.
                    guideCheckBoxTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guideCheckBox.isChecked()) {
                                guideCheckBox.setChecked(false);
                                evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                            } else {
                                guideCheckBox.setChecked(true);
                                evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                            }
                        }
                    });

                    contentLayout.addView(convertView);

                    // Dividers go only between rows: three options give two 1-pixel gray lines.
                    // Read-only mode adds none.
                    if (i < evaluationItemsBean.size() - 1) {
                        View lineView = new View(getMaiCheActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        lineView.setLayoutParams(params);
                        lineView.setBackgroundColor(getResources().getColor(R.color.gray_line));
                        contentLayout.addView(lineView);
                    }
                }
            } else {
                // Read-only mode: the input and submit views are hidden, the stars cannot be
                // changed, and rows show the saved ticks.
                TextView cityChooseTv = (TextView) findViewById(R.id.cityChoose_tv);
                cityChooseTv.setText("评价");

                reviewEt.setVisibility(View.GONE);
                contentNumTv.setVisibility(View.GONE);
                reviewAction.setVisibility(View.GONE);

                reviewContentTv.setVisibility(View.VISIBLE);

                // The detail cache key includes the order and consultant ids, so each pair keeps
                // its own saved evaluation.
                evaluationInfoBean = CacheUtil.getCache(MaiCheApplication.mApp,
                        new String[]{"http://api.advisor-app.example/Adviser/GetAdviserEvaluationDetail", orderid, counselorId},
                        EvaluationInfoBean.class);
                if (evaluationInfoBean == null) {
                    return;
                }
                evaluationItemsBean = evaluationInfoBean.getEvaluationItems();

                // The written review and both separator lines appear only when text exists;
                // otherwise all three are hidden.
                if (!TextUtils.isEmpty(evaluationInfoBean.getEvaluationText())) {
                    reviewLayout.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    reviewContentTv.setText(evaluationInfoBean.getEvaluationText());
                } else {
                    reviewLayout.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }

                // A missing, empty or "-1" score, or one that does not parse as a float, is shown
                // as zero stars. "4" shows four.
                String starLevel = evaluationInfoBean.getEvaluationScore();
                if (starLevel == null || starLevel.equals("") || starLevel.equals("-1")) {
                    review_ratingBar.setRating(0);
                } else {
                    try {
                        review_ratingBar.setRating(Float.valueOf(starLevel));
                    } catch (NumberFormatException e) {
                        review_ratingBar.setRating(0);
                        e.printStackTrace();
                    }
                }

                review_ratingBar.setIsIndicator(true);
                if (evaluationItemsBean == null) {
                    return;
                }
                contentLayout.removeAllViews();
                for (int i = 0; i < evaluationItemsBean.size(); i++) {
                    View convertView = inflater.inflate(R.layout.view_guide_item, null);
                    TextView guideCheckBoxTv = (TextView) convertView.findViewById(R.id.guideCheckBoxTv);

                    CheckBox guideCheckBox = (CheckBox) convertView.findViewById(R.id.guideCheckBox);
                    guideCheckBoxTv.setText(evaluationItemsBean.get(i).getEvaluationName());
                    // The rows are display-only, with no listeners, so the bean values are not
                    // changed in this mode.
                    guideCheckBox.setClickable(false);
                    if ("1".equals(evaluationItemsBean.get(i).getEvaluationValue())) {
                        guideCheckBox.setChecked(true);
                    } else {
                        guideCheckBox.setChecked(false);
                    }
                    contentLayout.addView(convertView);
                }
            }

            // The 300 ms delay lets the newly added rows lay out before the scroll view jumps back
            // to the top.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 300);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the close button, the submit button, the live character counter and the one-star
     * minimum.
     */
    private void setListener() {
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons ignore taps that Tool.isFastDoubleClick reports as too quick; on
                // submit this keeps one tap from sending the evaluation twice.
                if (!Tool.isFastDoubleClick()) {
                    // Close passes false to the activity, while a successful submit passes true,
                    // so the host can tell the two exits apart.
                    clearFocus();
                    ((EvaluateConsultantActivity) getActivity()).close(false);
                }
            }
        });

        reviewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    evaluateCounselor();
                }
            }
        });

        reviewEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The counter shows the current length and is updated only while the box holds
                    // text; typing "abc" shows 3 in the co_review_content_num string.
                    if (!TextUtils.isEmpty(reviewEt.getText().toString())) {
                        contentNumTv.setText(
                                Tool.getForStringXml(getContext(), R.string.co_review_content_num,
                                        "" + reviewEt.getText().toString().length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        //把分数最小值设置为1
        review_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any rating under one star is set back to 1, so a user cannot pick zero.
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    private void initViews() {
        coBackBtn = (Button) view.findViewById(R.id.btn_cancel);
        guideTv = (TextView) view.findViewById(R.id.guideTv);
        guideImg = (SimpleDraweeView) view.findViewById(R.id.guideImg);
        revireNameTitleTv = (TextView) view.findViewById(R.id.revireNameTitleTv);
        review_ratingBar = (RatingBar) view.findViewById(R.id.review_ratingBar);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        reviewEt = (EditText) view.findViewById(R.id.reviewEt);
        // Keeps the review box from taking focus when the screen opens.
        reviewEt.clearFocus();
        contentNumTv = (TextView) view.findViewById(R.id.contentNumTv);
        reviewContentTv = (TextView) view.findViewById(R.id.reviewContentTv);
        reviewAction = (TextView) view.findViewById(R.id.reviewAction);
        reviewLayout = (LinearLayout) view.findViewById(R.id.reviewLayout);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
        // The max of 100 is the scale that both onLoading mappings assume.
        pbTitle.setMax(100);
        // Resizes the rating bar to the height of the star drawable.
        ViewUtil.resizeRatingBar(review_ratingBar, getResources().getDrawable(R.drawable.cs_star_conf_file).getIntrinsicHeight());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports when the fragment becomes visible and when it stops, keyed by class name, to the
        // statistics helper.
        StatisticalCollection.onFragmentStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(getClass().getName());
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    private boolean hideInputMethod(Context context, View view) {
        // Returns false when the input method service is missing; otherwise returns whatever
        // hideSoftInputFromWindow reports.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return false;
    }

    /**
     * 切换软键盘显示状态
     */
    private void clearFocus() {

        // Calls toggleSoftInput when the input method manager reports itself active. The back
        // button calls it before closing the activity.
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 顾问新评价选项项目
     */
    private void getCounselorEvaluationOptions() {
        // Only the client version is sent; the option list does not depend on the order.
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), getCounselorEvaluationOptionsCllBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        values.put("clientVer", Tool.getVersionCode());
        http.doSend("http://api.advisor-app.example/Adviser/GetAdviserEvaluationOptions", values, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * 获取顾问评价详情
     */

    private RESTCallBack<EvaluationInfoBean> getCounselorEvaluationDetailCllBack = new RESTCallBack<EvaluationInfoBean>() {

        // Keeps the response in evaluationInfoBean, caches it under the per-order key and redraws;
        // initParam then reads it back from that cache.
        @Override
        public void onSuccess(EvaluationInfoBean responseInfo) {
            if (responseInfo != null) {
                try {
                    evaluationInfoBean = responseInfo;
                    CacheUtil.newCache(MaiCheApplication.mApp,
                            new String[]{"http://api.advisor-app.example/Adviser/GetAdviserEvaluationDetail", orderid, counselorId},
                            responseInfo);
                    initParam();
                } catch (Exception e) {
                    Logger.e("evaluationItemsBean", e.toString());
                }

            }

            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long totalSize, long progress, boolean isSending) {
            // Same 20..100 mapping as the options request: 250 of 1000 bytes gives 250*80/1000 +
            // 20 = 40.
            int pro = (int) ((progress * 80) / totalSize) + 20;
            pbTitle.setProgress(pro);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            pbTitle.setVisibility(View.GONE);
        }
    };

    private void getCounselorEvaluationDetail() {
        RESTHttp<EvaluationInfoBean> http = new RESTHttp<>(getMaiCheActivity(), getCounselorEvaluationDetailCllBack, EvaluationInfoBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        // Asks for the evaluation saved for this order and consultant, the same two ids that form
        // the cache key.
        values.put("OrderId", orderid);
        values.put("AdviserId", counselorId);
        values.put("clientVer", Tool.getVersionCode());
        http.doSend("http://api.advisor-app.example/Adviser/GetAdviserEvaluationDetail", values, RESTHttp.HttpMethod.GET, true);
    }


    /**
     * 评论买车顾问
     */
    private RESTCallBack<JSONObject> evaluateCounselorCllBack = new RESTCallBack<JSONObject>() {
        // The progress dialog is dismissed before the toast, then the activity is closed with
        // true.
        @Override
        public void onSuccess(JSONObject responseInfo) {

            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }

            PopupUtil.showToast(mContext, "评论买车顾问成功！");

            ((EvaluateConsultantActivity) getActivity()).close(true);

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long totalSize, long progress, boolean isSending) {

        }

        // Any earlier dialog is dismissed first, so repeated submits do not stack dialogs. The new
        // dialog spins without end and cannot be cancelled, so it stays until a callback dismisses
        // it.
        @Override
        public void onStart() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }

            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在评论买车顾问,请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            // The server's error message is shown with a single "好" button that only closes the
            // alert; the screen stays open so the user can submit again.
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
    };


    /**
     * Every field comes from the current UI and the setters: order, consultant and to-do ids, the
     * star count, the ticked options as JSON, and the review text.
     */
    private void evaluateCounselor() {
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), evaluateCounselorCllBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        values.put("OrderId", orderid);
        values.put("AdviserId", counselorId);
        values.put("ToDoId", todoId);
        // The cast drops fractions, so 3.5 stars is sent as "3".
        values.put("EvaluationScore", "" + (int) review_ratingBar.getRating());
        // Option choices are sent as one JSON object mapping each EvaluationId to "1" or "0". A
        // repeated id keeps only its last value. This reads the list built in initParam; with no
        // options loaded (none cached and the request failed) an empty object is sent.
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<>();
        for (int i = 0; evaluationItemsBean != null && i < evaluationItemsBean.size(); i++) {
            tempMap.put(evaluationItemsBean.get(i).getEvaluationId(),
                    evaluationItemsBean.get(i).getEvaluationValue());
        }
        Gson gson = new Gson();
        String tempEvaluationItems = gson.toJson(tempMap);
        values.put("EvaluationItems", tempEvaluationItems);
        String evaluationText = "";
        // An empty review box is sent as an empty string, never null.
        if (!TextUtils.isEmpty(reviewEt.getText())) {
            evaluationText = reviewEt.getText().toString();
        }
        values.put("EvaluationText", evaluationText);
        values.put("clientVer", Tool.getVersionCode());
        http.doSend("http://api.advisor-app.example/Adviser/EvaluateAdviser", values, RESTHttp.HttpMethod.POST, true);
    }


    /**
     * Read by setOrder to choose between the edit and read-only modes, so it must be called before
     * setOrder.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTodoId(String todoid) {
        this.todoId = todoid;
    }

    public void setCounselorid(String counselorid) {
        this.counselorId = counselorid;
    }

    public void setCounselorname(String counselorname) {
        this.counselorName = counselorname;
    }

    public void setPhotoimage(String photoimage) {
        this.photoImage = photoimage;
    }
}
