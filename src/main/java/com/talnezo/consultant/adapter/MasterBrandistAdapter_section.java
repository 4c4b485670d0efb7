/*
 * Lists master brands grouped into sections, using SectionListAdapter's tables to map a flat
 * position to a section title and an offset into that section's list. Each row shows a name and a
 * logo, and the section title appears inline on a section's first row. configurePinnedHeader puts
 * the title of the first visible row's section on the pinned header.
 */
package com.talnezo.consultant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.MasterBean;
import com.talnezo.consultant.utils.BitmapHelp;

import java.util.List;
import java.util.Map;

public class MasterBrandistAdapter_section extends
		SectionListAdapter<MasterBean> {
	private Context mContext;

	public MasterBrandistAdapter_section(LayoutInflater inflater, Map<String, List<MasterBean>> datas) {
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
		BrandItemHolder holder;
		if (convertView == null) {
			// Uses the item_brand_2 layout, which adds header and divider views to the plain brand
			// row.
			convertView = inflater.inflate(R.layout.item_brand_2, null);
			holder = new BrandItemHolder();
			holder.txtBrandName = (TextView) convertView
					.findViewById(R.id.txt_brandName);
			holder.imgLogo = (SimpleDraweeView) convertView
					.findViewById(R.id.img_brandLogo);
			holder.headerParent=(View)convertView.findViewById(R.id.rv_pinner_parent);
			holder.headerTv=(TextView) convertView.findViewById(R.id.tv_pinner);
			holder.lineView=(View)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (BrandItemHolder) convertView.getTag();
		}
		int section = getSectionForPosition(position);
		String title = mSections[section];
		List<MasterBean> list = mDatas.get(title);

		int sectionPosition = getPositionForSection(section);
		// For example, section starts {0,2,5} put position 5 at offset 0 of section 2, so that row
		// shows the header.
		int secPosition = position - sectionPosition;
		int size= list.size();
		Logger.v("PriceAdapter", "size ="+size);
		Logger.v("PriceAdapter", "position"+secPosition);
		MasterBean currentItem = list.get(secPosition);
		// For a null bean nothing is set, so the recycled row keeps its previous contents.
		if(currentItem!=null){
			String name = currentItem.getMBrandEname();
			BitmapHelp.display(holder.imgLogo,currentItem.getLogo());
			holder.txtBrandName.setText(currentItem.getMBrandName());
			// Both branches set visibility, because a recycled row may come from either a first or
			// a later row.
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

	private class BrandItemHolder {
		private TextView txtBrandName;
		private SimpleDraweeView imgLogo;
		private View lineView;
		private TextView headerTv;
		private View headerParent;
	}

}
