/*
 * Lists the pick-up time types returned by Making.getPlanSellTimeTypes as single-choice radio
 * rows, and closes itself as soon as a row is tapped. A caller can preset the current id with
 * setSelectedSellPlanId so the matching row starts checked. It can also register a
 * SelectSellPalnCallBack, which receives the chosen row's description and id. The adapter keeps
 * the last checked button in the fragment field checked, so it can uncheck the old choice before
 * reporting the new one.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.R;
import com.talnezo.consultant.utils.Making;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

@SuppressLint("ValidFragment")
public class CarOrderPlanFragment extends BaseFragment {

    private ListView coListView;
    private View view;
    public Context mContext;
    /**
     * May be null. A tap then still updates the check mark and dismisses, but reports nothing.
     */
    private SelectSellPalnCallBack callBack;
    /**
     * A null value or "-1" means no row starts checked.
     */
    private String selectedSellPlanId;
    /**
     * Shared by all rows, so only one button stays checked.
     */
    private RadioButton checked;

    /**
     * 选择取车时间类型后回调
     *
     * @param callBack SelectSellPalnCallBack
     */
    public void SetOnSelectSellPlanCallBack(SelectSellPalnCallBack callBack) {
        this.callBack = callBack;
    }

    public CarOrderPlanFragment() {

    }

    public CarOrderPlanFragment(Context context) {
        this.mContext = context;
    }

    /**
     * All setup happens here, before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_plan_frag, container, false);
        initViews();
        onTouch();
        initParam();
        return view;
    }

    private void initViews() {
        coListView = (ListView) view.findViewById(R.id.coListView);
        MyAdapter adapter = new MyAdapter();
        coListView.setAdapter(adapter);

        Button coBackBtn = (Button) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps flagged by Tool.isFastDoubleClick are ignored. Otherwise the
                // screen closes without reporting a choice.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                dimiss();
            }
        });

    }

    private void initParam() {

    }

    private void onTouch() {

    }

    /**
     * @return 当前选中的取车时间类型编号
     */
    public String getSelectedSellPlanId() {
        return selectedSellPlanId;
    }

    /**
     * @param selectedSellPlanId 现在选中的取车时间类型编号
     */
    public void setSelectedSellPlanId(String selectedSellPlanId) {
        this.selectedSellPlanId = selectedSellPlanId;
    }


    private class MyAdapter extends BaseAdapter {

        private LinearLayout coColorItemMainLayout;
        /**
         * Read once when the adapter is created. Its length is the row count, and each entry is an
         * id that getPlanSellTimeTypeDesc turns into display text.
         */
        private String[] sValue = Making.getPlanSellTimeTypes();

        @Override
        public int getCount() {
            return sValue.length;
        }

        /**
         * Rows are addressed by position into sValue, not through getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View convertView1 = null;


            // A fresh row is inflated on every call, ignoring convertView, so each row keeps its
            // own button and listener.
            convertView1 = getMaiCheActivity().getLayoutInflater().inflate(R.layout.co_item, null);
            TextView mTextView = ((TextView) convertView1.findViewById(R.id.coItemTV));
            mTextView.setText(Making.getPlanSellTimeTypeDesc(sValue[position]));

            final RadioButton radioButton = (RadioButton) convertView1.findViewById(R.id.coItemRB);
            // The position becomes the button id, which the click handler compares to tell rows
            // apart.
            radioButton.setId(position);
            // The preset id is compared with each type id. For example, with sValue {"1","2"} and
            // "2" preset, only the second row is checked and remembered.
            if (selectedSellPlanId != null && !selectedSellPlanId.equals("-1") && sValue[position].equals(selectedSellPlanId)) {
                radioButton.setChecked(true);
                checked = radioButton;
            }


            // The last row swaps the indented divider for the full-width one.
            if (position == sValue.length - 1) {
                View lin1 = convertView1.findViewById(R.id.lineHaveLeft);
                View lin2 = convertView1.findViewById(R.id.lineWithoutLeft);

                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
            }

            coColorItemMainLayout = (LinearLayout) convertView1.findViewById(R.id.coItemMainLayout);
            coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (Tool.isFastDoubleClick()) {
                        return;
                    }
                    // The previous button is unchecked only if it belongs to a different row.
                    if (null != checked) {
                        if (checked.getId() != radioButton.getId()) {
                            checked.setChecked(false);
                        }
                    }
                    checked = radioButton;
                    radioButton.setChecked(true);

                    if (null != callBack) {
                        // The description and id of the same position are reported, and then the
                        // screen closes.
                        callBack.onSellPlanSelected(Making.getPlanSellTimeTypeDesc(sValue[position]), sValue[position]);
                    }
                    dimiss();
                }
            });
            return convertView1;
        }
    }

    /**
     * Implemented by the caller to receive the choice.
     */
    public interface SelectSellPalnCallBack {
        void onSellPlanSelected(String planTypeDesc, String planTypeId);
    }

    public void onResume() {
        super.onResume();
        // The class name pairs start and end for statistics.
        StatisticalCollection.onFragmentStart(this.getClass().getName());

    }

    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(this.getClass().getName());

    }

}
