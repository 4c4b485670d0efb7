/*
 * Shows a flat list of MasterBean rows, each a brand name and a logo, and reuses row views through
 * a holder stored as the view's tag. setList replaces the backing list and redraws, and a null
 * argument leaves an empty list.
 */
package com.talnezo.consultant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.MasterBean;
import com.talnezo.consultant.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

public class MasterBrandistAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<MasterBean> brandBeans;

	public MasterBrandistAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The empty initial list keeps getCount at 0 until setList supplies data.
		brandBeans = new ArrayList<MasterBean>();
	}

	public void setList(List<MasterBean> list) {
		brandBeans = list;
		if (brandBeans == null) {
			brandBeans = new ArrayList<MasterBean>();
		}
		// Tells the attached list to query getCount and getView again for the new data.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return brandBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return brandBeans.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids do not follow an item across setList calls.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		BrandItemHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_brand, null);
			holder = new BrandItemHolder();
			holder.imgLogo = (SimpleDraweeView) view.findViewById(R.id.img_brandLogo);
			holder.txtBrandName = (TextView) view.findViewById(R.id.txt_brandName);
			view.setTag(holder);
		} else {
			holder = (BrandItemHolder) view.getTag();
		}
		// The name comes from getMBrandName and the logo from getLogo of the bean at the same
		// position.
		holder.txtBrandName.setText(brandBeans.get(position).getMBrandName());

		// 加载品牌图标
		BitmapHelp.display(holder.imgLogo, brandBeans.get(position).getLogo());
		return view;
	}

	private class BrandItemHolder {
		private TextView txtBrandName;
		private SimpleDraweeView imgLogo;
	}

}
