/*
 * Shows a flat list of BrandBean rows in an AdapterView, each row holding a brand name and a logo
 * loaded through BitmapHelp. Data arrives through setList, which swaps the backing list and
 * redraws. getView then reuses row views by keeping their child views in a BrandItemHolder stored
 * as the view's tag.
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
import com.talnezo.consultant.bean.BrandBean;
import com.talnezo.consultant.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

public class BrandistAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<BrandBean> brandBeans;

	public BrandistAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Starting with an empty list makes getCount return 0 before setList is first called.
		brandBeans = new ArrayList<BrandBean>();
	}

	public void setList(List<BrandBean> list) {
		brandBeans = list;
		// A null argument is replaced by an empty list, so getCount and getView never meet a null
		// list.
		if (brandBeans == null) {
			brandBeans = new ArrayList<BrandBean>();
		}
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
		// The id is just the position, so ids do not follow an item across setList calls.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		BrandItemHolder holder = null;
		// A recycled view already carries its holder as a tag, so inflation and findViewById run
		// only for newly created rows.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_brand, null);
			holder = new BrandItemHolder();
			holder.imgLogo = (SimpleDraweeView) view
					.findViewById(R.id.img_brandLogo);
			holder.txtBrandName = (TextView) view
					.findViewById(R.id.txt_brandName);
			view.setTag(holder);
		} else {
			holder = (BrandItemHolder) view.getTag();
		}
		holder.txtBrandName.setText(brandBeans.get(position).getBrandName());

		// 加载品牌图标
		BitmapHelp.display(holder.imgLogo, brandBeans.get(position)
				.getBrandLogo());
		return view;
	}

	private class BrandItemHolder {
		private TextView txtBrandName;
		private SimpleDraweeView imgLogo;
	}

}
