/*
 * Feeds a list of weight_notes transactions, one lbl_goods_item row each with item name, quantity
 * and money, and highlights the row whose index equals selectid. The quantity uses sale_count when
 * it is positive and sale_weight otherwise. setSelectId only stores the index, so the highlight
 * updates when rows are next bound.
 */
package lf.eScale.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.ui.model.weight_notes;

/**
 *列表显示交易信息
 */

public class labGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private ArrayList<weight_notes> data;

	private int lastPosition=-1;
	/**
	 * -1 matches no row, so there is no highlight until setSelectId is called.
	 */
	private int selectid=-1;

	static class ViewHolder {
        public TextView sub_item_name;
        public TextView sub_item_count;
        public TextView sub_item_sum;
	}

	public labGoodsAdapter(Context context, ArrayList<weight_notes> data) {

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
	public weight_notes getItem(int position) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.lbl_goods_item, null);
		    holder.sub_item_name = (TextView) convertView.findViewById(R.id.sub_item_name);
            holder.sub_item_count=(TextView)convertView.findViewById(R.id.sub_item_count);
            holder.sub_item_sum=(TextView)convertView.findViewById(R.id.sub_item_sum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		weight_notes item = getItem(position);

		if (item != null) {
            holder.sub_item_name.setText(item.item_name);
			// Counted sales show the count and weighed ones the weight, both to three decimals.
			// For example, sale_count 2 gives 2.000, and sale_count 0 with sale_weight 1.25 gives
			// 1.250.
			if (item.sale_count>0)
                holder.sub_item_count.setText(String.format("%.3f",item.sale_count));
			else
                holder.sub_item_count.setText(String.format("%.3f",item.sale_weight));

            // Money is shown to two decimals, so 5.5 becomes 5.50.
            holder.sub_item_sum.setText(String.format("%.2f",item.sale_money));
		}

		// This runs even for a null item. Both branches set the background, so recycled rows lose
		// an old highlight.
		if (selectid == position) {
			convertView.setBackgroundResource(R.drawable.item_pressed);
		} else {
			convertView.setBackgroundResource(R.drawable.item_imags_shape);
		}

		return convertView;
	}
}
