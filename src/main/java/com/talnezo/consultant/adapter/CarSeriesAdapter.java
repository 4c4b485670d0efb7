/*
 * Lists car series grouped by section title, each row showing a series name and photo. A section's
 * title appears inline on its first row and on a pinned header. Both paths rely on
 * SectionListAdapter's position tables: getView turns a flat position into a section and an offset
 * into that section's list, and configurePinnedHeader picks the title for the first visible row.
 */
package com.talnezo.consultant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.CarSeriesBean;
import com.talnezo.consultant.utils.BitmapHelp;

import java.util.List;
import java.util.Map;

public class CarSeriesAdapter extends
		SectionListAdapter<CarSeriesBean> {
	public CarSeriesAdapter(LayoutInflater inflater, Map<String, List<CarSeriesBean>> datas) {
		super(inflater, datas);
	}
	/**
	 * header更新
	 * @param header
	 * @param position 当前listview第一条可见item的位置
	 * @param alpha
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		//header更新 （当前listview第一条可见item的位置需要传进来）
		position -= 1;//sticky时减一获得正确的值!!
	// The shifted position selects the section, and its title comes from mSections in the map's
	// iteration order.
	int section = getSectionForPosition(position);
	String title = mSections[section];
	((TextView)header.findViewById(R.id.tv_pinner)).setText(title);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Uses the inflater kept by SectionListAdapter, and the holder tag spares repeated
			// findViewById calls on recycled rows.
			convertView = inflater.inflate(R.layout.item_series, null);
			holder = new ViewHolder();
			holder.seriesName = (TextView) convertView
					.findViewById(R.id.txt_seriesName);
			holder.seriesLogo = (SimpleDraweeView) convertView
					.findViewById(R.id.img_seriesLogo);
			holder.headerParent=(View)convertView.findViewById(R.id.rv_pinner_parent);
			holder.headerTv=(TextView) convertView.findViewById(R.id.tv_pinner);
			holder.lineView=(View)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int section = getSectionForPosition(position);
		String title = mSections[section];
		List<CarSeriesBean> list = mDatas.get(title);

		int sectionPosition = getPositionForSection(section);
		// For example, section starts {0,4} and position 6 give an offset of 2 into the second
		// section's list.
		int secPosition = position - sectionPosition;
		int size= list.size();
		Logger.v("PriceAdapter", "size ="+size);
		Logger.v("PriceAdapter", "position"+secPosition);
		CarSeriesBean currentItem = list.get(secPosition);
		String name = currentItem.getSerialName();
		// The photo is requested on every bind, so a recycled row's image is replaced by the
		// current series' photo.
		BitmapHelp.display(holder.seriesLogo,currentItem.getSerialPhoto());
		if(currentItem!=null){
			holder.seriesName.setText(name);
			// Recycled rows may have had the header shown, so both branches set its visibility
			// explicitly.
			if(secPosition == 0){	
				holder.headerParent.setVisibility(View.VISIBLE);
				holder.headerTv.setText(title);
			} else {
				holder.headerParent.setVisibility(View.GONE);
			}
			// The last row of a section hides its divider line.
			if(secPosition == list.size()-1){
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView seriesName;
		SimpleDraweeView seriesLogo;
		View headerParent;
		View lineView;
		TextView headerTv;
	}
	
}
