/*
 * Feeds a goods grid or list, picking the row layout from the column count given at construction.
 * Each row is filled from a Goods entry with name, code, price, an optional total, a status view
 * and an optional picture. Display rules come from the shared sys_variable flags and comm_funs
 * helpers, which are read on every bind. getView shares a position-0 toggle with
 * notifyDataSetChanged and lastView0: the first bind of position 0 arms it, and a repeat bind of
 * the same view at position 0 is skipped. Any data change disarms it so that row 0 is refilled.
 */
package lf.eScale.ui.adapter;

import android.content.Context;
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
 * 商品信息列表
 *
 */

public class GoodsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	/**
	 * Picks the layout: 2 or 4 use goods_item_image, 0 uses hot_goods_image, and any other value
	 * uses goods_manyitem_image.
	 */
	private int iLineNumColumns=4;
	private ArrayList<Goods> data;
	
	private int lastPosition=-1;
	private int selectid=-1;
	/**
	 * Row view last returned for position 0. The early return in getView fires only when the
	 * recycled view is this one.
	 */
	private View lastView0;

	static class ViewHolder {
		public ImageView Grid_imageview;
		public TextView Grid_BigTitleText;
		public TextView Grid_TitleText;
		public TextView Grid_PriceText;
		public TextView Grid_ItemCode;
		public TextView Grid_TotalSum;
	    public TextView Grid_goods_status;
	}

	public GoodsAdapter(Context context, ArrayList<Goods> data, int iLineNumColumns) {

		this.mContext = context;
		this.data = data;
		this.lastPosition=-1;
		this.iLineNumColumns=iLineNumColumns;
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

	public void setSelectId(int selvalue)
	{
		this.selectid=selvalue;
	}

	@Override
	public void notifyDataSetChanged() {
		lastPosition = -1;
		lastView0 = null;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsAdapter.ViewHolder holder = null;

		if (convertView == null) {
			holder = new GoodsAdapter.ViewHolder();
			// Only this layout's holder gets a total-sum view. With 0 columns both Grid_TotalSum
			// and Grid_goods_status stay null, which the later null checks rely on.
			if (iLineNumColumns==2 || iLineNumColumns==4) {
				convertView = mlayoutInflater.inflate(R.layout.goods_item_image, null);

				holder.Grid_TotalSum = (TextView) convertView.findViewById(R.id.goods_totalSum);
				holder.Grid_goods_status = (TextView) convertView.findViewById(R.id.goods_status);
			}
			else if (iLineNumColumns== 0) {
				convertView = mlayoutInflater.inflate(R.layout.hot_goods_image, null);
			} else
			{
				convertView = mlayoutInflater.inflate(R.layout.goods_manyitem_image, null);
				holder.Grid_goods_status=(TextView)convertView.findViewById(R.id.goods_status);
			}
			
			holder.Grid_TitleText = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.Grid_BigTitleText =(TextView) convertView
					.findViewById(R.id.goods_name_title);

			holder.Grid_PriceText = (TextView) convertView
					.findViewById(R.id.txt_goods_price);
			holder.Grid_ItemCode = (TextView) convertView
					.findViewById(R.id.goods_code);
			
			holder.Grid_imageview = (ImageView) convertView
					.findViewById(R.id.goods_image);
			convertView.setTag(holder);

		} else {
			holder = (GoodsAdapter.ViewHolder) convertView.getTag();
		}

		// The same position-0 toggle as in FilterKeyAdapter. A repeated position-0 call with the
		// view last bound there returns before any field is rebound.
		if (lastPosition == 0 && position == 0 && convertView != null && convertView == lastView0)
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
            // Per-piece items (by_count 2) show the plain unit price with /pcs. Other items show
            // the price per display unit, and when get_display_unit() returns 1 the unit price is
            // halved first. For example, 12.50 becomes 6.25, followed by the coin symbol, a slash
            // and the unit text.
            if(item.getby_count()==2)
                showprice=itemprice + sys_variable.comm_coin_symbol + "/pcs";
            else
            { if(comm_funs.get_display_unit()==1)
                  showprice= String.format("%.2f",(item.getunit_price()/(float)2));
            else
                  showprice=itemprice;
                showprice += sys_variable.comm_coin_symbol + "/" +comm_funs.getItemDisplayUnit();}
            holder.Grid_TitleText.setText(itemname);
            if (holder.Grid_TotalSum!=null) {
                //计算总价
                String total_sum = "";
                // With the flag on, per-piece items show the unit price and weighed items show
                // unit_price times net_weight, e.g. 12.50 × 0.400 = 5.00. With the flag off, the
                // view is hidden.
                if (sys_variable.itemlist_show_totalSum == 1) {
                    if (item.getby_count() == 2)
                        total_sum = String.format("%.2f", item.getunit_price());
                    else
                        total_sum = String.format("%.2f", item.getunit_price() * item.getnet_weight());
                    holder.Grid_TotalSum.setText(StringUtils.getString(R.string.comm_total_sum)+total_sum +sys_variable.comm_coin_symbol);
                }
                else
                    holder.Grid_TotalSum.setVisibility(View.GONE);
            }
            holder.Grid_PriceText.setText(showprice);
            holder.Grid_ItemCode.setText(itemcode);
            holder.Grid_BigTitleText.setText(itemname);

            if (holder.Grid_goods_status!=null)
            {
                // Status 1 shows the status view and any other value hides it, which also resets a
                // recycled row.
                if (item.getstatus()==1)
                {
                    holder.Grid_goods_status.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.Grid_goods_status.setVisibility(View.GONE);
                }
            }

			// With images enabled and an image URL for the code, the small title sits beside the
			// bitmap. Without a URL, or with images disabled, only the large title shows and the
			// image is hidden.
			if (sys_variable.show_itemImages_flag==1) {
				if (!comm_funs.getItemImageUrl(itemcode).equals("")) {
					holder.Grid_TitleText.setVisibility(View.VISIBLE);
					holder.Grid_BigTitleText.setVisibility(View.GONE);
					holder.Grid_imageview.setVisibility(View.VISIBLE);
					holder.Grid_imageview.setImageBitmap(comm_funs.getItemBitmap(itemcode));
				} else {
					holder.Grid_TitleText.setVisibility(View.GONE);
					holder.Grid_imageview.setVisibility(View.GONE);
					holder.Grid_BigTitleText.setVisibility(View.VISIBLE);
				}
			}
			else {
				holder.Grid_TitleText.setVisibility(View.GONE);
				holder.Grid_imageview.setVisibility(View.GONE);
				holder.Grid_BigTitleText.setVisibility(View.VISIBLE);
			}


		}

		// Stored after binding so that a later repeat bind of the same view at position 0 can be
		// recognised.
		if (position == 0)
			lastView0 = convertView;
		return convertView;
	}
}
