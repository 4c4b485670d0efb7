/*
 * Shows sell types as a single-choice list and reports the user's pick to a listener. The inner
 * adapter builds one row per value from Making.getSellTypeValues(), labelling it with
 * Making.getSellType(value) and pre-checking the row whose value equals selectedOrderProjectId.
 * Tapping a row moves the check to it, calls SelectOrderProjectCallBack with label and value, then
 * closes the fragment. The cancel button closes without calling back. setSelectedOrderProjectId
 * must run before the rows are built for the preset check to appear.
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
public class CarOrderProjectFragment extends BaseFragment {

	public Context mContext;

	private View view;
	private ListView coListView;
	private Button mCarOrderBackBtn;
	/**
	 * Value of the row to pre-check; null or "-1" leaves every row unchecked.
	 */
	private String selectedOrderProjectId;

	/**
	 * Radio button checked most recently, shared by all rows so a tap can clear the previous
	 * choice.
	 */
	private RadioButton checked;

	public interface SelectOrderProjectCallBack {
		/**
		 * Receives the label shown to the user first and the raw value second.
		 */
		void OnSelectOrderProject(String sellTypeText, String sellTypeValue);
	}

	private SelectOrderProjectCallBack callBack;

	public void setOnSelectOrderProjectCallBack(
			SelectOrderProjectCallBack callBack) {
		this.callBack = callBack;
	}

	public CarOrderProjectFragment() {
	}

	public CarOrderProjectFragment(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_project_frag, container, false);
		coListView = (ListView) view.findViewById(R.id.coListView);
		Button coBackBtn = (Button) view.findViewById(R.id.btn_cancel);

		MyAdapter adapter = new MyAdapter();
		coListView.setAdapter(adapter);

		coBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap in quick succession is ignored.
				if (!Tool.isFastDoubleClick()) {
					dimiss();
				}
			}
		});
		return view;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Values are read once, when the adapter is created, so the row count is fixed for this
		 * adapter.
		 */
		private String sValue[] = Making.getSellTypeValues();

		private LinearLayout coColorItemMainLayout;

		private int temp = -1;

		@Override
		public int getCount() {
			return sValue.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = getMaiCheActivity().getLayoutInflater().inflate(
					R.layout.co_item, null);
			final TextView mTextView = (TextView) view
					.findViewById(R.id.coItemTV);
			mTextView.setText(Making.getSellType(sValue[position]));
			final RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.coItemRB);
			// The button id becomes the row position so the click handler can tell rows apart.
			radioButton.setId(position);

			if (selectedOrderProjectId != null
					&& !selectedOrderProjectId.equals("-1")) {
				if (sValue[position].equals(selectedOrderProjectId)) {
					radioButton.setChecked(true);
					checked = radioButton;
				}
			}

			// Only the last row swaps the indented divider for the full-width one.
			if (position == sValue.length - 1) {
				View lin1 = (View) view.findViewById(R.id.lineHaveLeft);
				View lin2 = (View) view.findViewById(R.id.lineWithoutLeft);
				lin1.setVisibility(View.GONE);
				lin2.setVisibility(View.VISIBLE);
			}

			coColorItemMainLayout = (LinearLayout) view
					.findViewById(R.id.coItemMainLayout);
			coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!Tool.isFastDoubleClick()) {
						// Example: with row 2 checked, tapping row 4 unchecks button 2 and checks
						// button 4; tapping row 2 again leaves it checked.
						if (checked != null && checked.getId() != radioButton.getId()) {
							checked.setChecked(false);
						}
						checked = radioButton;
						radioButton.setChecked(true);
						if (callBack != null)
							callBack.OnSelectOrderProject(
									Making.getSellType(sValue[position]),
									sValue[position]);
						// Closes after every accepted tap, whether or not a callback is set.
						dimiss();
					}
				}
			});

			return view;
		}

	}

	public String getSelectedOrderProjectId() {
		return selectedOrderProjectId;
	}

	public void setSelectedOrderProjectId(String selectedOrderProjectId) {
		this.selectedOrderProjectId = selectedOrderProjectId;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(getClass().getName());
	}
}
