/*
 * Lists car models grouped into named sections, with each section's title drawn inline above its
 * first row and also on a pinned header that stays on top while scrolling. SectionListAdapter
 * turns the Map from section title to list into flat positions. getView maps a flat position back
 * to a section and an offset within it, then fills in the name, gearbox, price and a selection
 * mark.
 */
package com.talnezo.consultant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.utils.Tool;

import java.util.List;
import java.util.Map;

public class CarListAdapter extends
		SectionListAdapter<CarListBean> {
	private Context mContext;
	private final LayoutInflater mInflater;

	public CarListAdapter(Context context, LayoutInflater inflater,
			Map<String, List<CarListBean>> datas) {
		super(inflater, datas);
		mContext = context;
		// Rows are inflated with an inflater built from the context, not with the one passed to
		// the superclass.
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * header更新
	 * 
	 * @param header
	 * @param position
	 *            当前listview第一条可见item的位置
	 * @param alpha
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// header更新 （当前listview第一条可见item的位置需要传进来）
		position -= 1;// sticky时减一获得正确的值!!
		// After the one-step shift, the section index picks the pinned title from mSections, whose
		// order is the map's iteration order.
		int section = getSectionForPosition(position);
		String title = mSections[section];
		((TextView) header.findViewById(R.id.tv_pinner)).setText(title);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		CarsItemHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_car_list, null);
			holder = new CarsItemHolder();
			holder.carNameTv = (TextView) view.findViewById(R.id.carNameTv);
			holder.carGearboxTv = (TextView) view.findViewById(R.id.carGearboxTv);
			holder.priceTv=(TextView) view.findViewById(R.id.priceTv);
			holder.headerTv=(TextView) view.findViewById(R.id.tv_pinner);
			holder.lineView=(View)view.findViewById(R.id.line);
			holder.headerParent=(View)view.findViewById(R.id.rv_pinner_parent);
			holder.img_selected = (ImageView)view.findViewById(R.id.img_selected);
			view.setTag(holder);
		} else {
			holder = (CarsItemHolder) view.getTag();
		}
		int section = getSectionForPosition(position);
		String title = mSections[section];
		List<CarListBean> list = mDatas.get(title);

		// The offset is the flat position minus the section's start. For example, sections of 3
		// and 2 items start at 0 and 3, so flat position 4 is section 1, offset 4-3=1.
		int sectionPosition = getPositionForSection(section);
		int secPosition = position - sectionPosition;

		CarListBean currentItem = list.get(secPosition);
		if(currentItem!=null){
			//set data
			holder.carNameTv.setText(currentItem.getCarName());
			holder.carGearboxTv.setText(currentItem.getCarGearbox());
			// The price is formatted by Tool.getDouble and given the 万 (ten-thousand) unit suffix.
			holder.priceTv.setText(Tool.getDouble(currentItem.getCarReferPrice())+"万");
			//show header or not
			if(secPosition == 0){	
				// Only a section's first row shows the inline title, and both branches set
				// visibility because a recycled row may come from either case.
				holder.headerParent.setVisibility(View.VISIBLE);
				holder.headerTv.setText(title);
			} else {
				holder.headerParent.setVisibility(View.GONE);
			}
			//show line or not
			if(secPosition == list.size()-1){
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
			// INVISIBLE keeps the mark's space in the layout, so the row lays out the same whether
			// or not it is selected.
			if (currentItem.getIsselected()) {
				holder.img_selected.setVisibility(View.VISIBLE);
			} else {
				holder.img_selected.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	private class CarsItemHolder {
		private TextView carNameTv;
		private TextView carGearboxTv;
		private TextView priceTv;
		private View lineView;
		private TextView headerTv;
		private View headerParent;
		private ImageView img_selected;
	}
}
