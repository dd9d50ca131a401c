/*
 * Feeds a goods management list whose rows show name, code, price, a not-for-sale label and a
 * picture, with one row highlighted as selected. setSelectedPosition stores the selected index and
 * refreshes the list. getView paints the highlight before anything else, so the background is
 * right even when row 0 takes the early return. The price text follows the same rules as in
 * GoodsAdapter, and Grid_item remembers which Goods object a row last showed.
 */
package lf.eScale.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

/**
 *商品管理界面，选中效果
 */

public class GoodsMagAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private ArrayList<Goods> data;
	

	private int lastPosition=-1;
	/**
	 * Index of the highlighted row. -1 matches no position, so nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectid=-1;

	static class ViewHolder {
		public ImageView Grid_imageview;
		public TextView Grid_TitleText;
		public TextView Grid_PriceText;
		public TextView Grid_ItemCode;
	    public TextView Grid_goods_status;
		/**
		 * Goods object bound to this row. It is compared by reference to decide whether row 0 can
		 * be left as it is.
		 */
		public Goods Grid_item;
	}

	public GoodsMagAdapter(Context context, ArrayList<Goods> data) {

		this.mContext = context;
		this.data = data;
		this.lastPosition=-1;
		mlayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Goods getItem(int position) {
		if (position >= data.size() || position < 0)
			return null;
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int pos)
	{
		this.selectid=pos;
		// Refreshing here makes getView repaint every visible row, so the old selection loses its
		// highlight and the new one gains it.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.goods_item_mag, null);

			holder.Grid_TitleText = (TextView) convertView
					.findViewById(R.id.goods_name);
		    holder.Grid_PriceText = (TextView) convertView
					.findViewById(R.id.txt_goods_price);
			holder.Grid_ItemCode = (TextView) convertView
					.findViewById(R.id.goods_code);
			holder.Grid_imageview = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.Grid_goods_status = (TextView) convertView
					.findViewById(R.id.goods_status);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//选中效果
		if (position == selectid) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorbtnnum));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
		}

		// Skips rebinding only when the toggle is armed and the row still holds the very object at
		// index 0. A different object there, even an equal one, forces a full bind.
		if (lastPosition == 0 && position == 0 && convertView != null && holder.Grid_item == getItem(0))
		{
			return convertView;
		}

		if (lastPosition == -1 && position == 0)
		{
			lastPosition = 0;
		}
		else
		{
			lastPosition = -1;
		}
		
		Goods item = getItem(position);

		if (item != null) {

			String itemname = item.getplu_name();
			String itemprice = String.format("%.2f",item.getunit_price());
			String itemcode = item.getplu_code();
			String showprice="";
            // Per-piece items (by_count 2) show the price with /pcs. Others show the price per
            // display unit, halved when get_display_unit() returns 1, so 8.00 gives 4.00.
            if(item.getby_count()==2)
                showprice=itemprice + sys_variable.comm_coin_symbol + "/pcs";
            else
            { if(comm_funs.get_display_unit()==1)
                  showprice= String.format("%.2f",(item.getunit_price()/(float)2));
            else
                  showprice=itemprice;
                showprice += sys_variable.comm_coin_symbol + "/" +comm_funs.getItemDisplayUnit();}


			holder.Grid_TitleText.setText(itemname);
			holder.Grid_PriceText.setText(showprice);
			holder.Grid_ItemCode.setText(itemcode);
			holder.Grid_item = item;
            if (holder.Grid_goods_status!=null) {
                // Status 1 shows the not-for-sale text from resources. Other values clear it, so a
                // recycled row does not keep the label.
                if (item.getstatus() == 1) {
                    holder.Grid_goods_status.setText(StringUtils.getString(R.string.main_nosale_name));
                } else {
                    holder.Grid_goods_status.setText("");
                }
            }
			if (sys_variable.show_itemImages_flag==1) {
				// The bitmap is set only when an image URL exists. Otherwise the ImageView goes back
				// to the layout's placeholder so a recycled row does not keep another item's picture.
				if (!TextUtils.isEmpty(comm_funs.getItemImageUrl(itemcode))) {
					holder.Grid_imageview.setImageBitmap(comm_funs.getItemBitmap(itemcode));
				} else {
					holder.Grid_imageview.setImageResource(R.drawable.item_none);
				}
			}

		}

		return convertView;
	}
}
