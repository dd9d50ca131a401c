/*
 * Supplies a list widget with one text row per string in the given list, inflating
 * filter_keyword_item rows and caching their TextView in a ViewHolder tag so recycled rows skip
 * the lookup. getView also keeps the position-0 toggle described on lastPosition, and both of its
 * paths put the same string into the row.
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

/**
 * 扫描弹出的结果列表
 */

public class FilterKeyAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mlayoutInflater;
	/**
	 * The list is held by reference, not copied, so changes the caller makes to it show once the
	 * list widget is told to refresh.
	 */
	private ArrayList<String> data;
	/**
	 * Toggle read by getView: 0 right after a position-0 bind, -1 otherwise. Two position-0 calls
	 * in a row make the second rebind the row and return early without changing the toggle.
	 */
	private int lastPosition=-1;

	static class ViewHolder {
		public TextView filter_key_title;
	}

	public FilterKeyAdapter(Context context, ArrayList<String> data) {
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
	public String getItem(int position) {
		// Out-of-range positions give null instead of an exception, so getView can skip setText
		// for them.
		if (position >= data.size() || position < 0)
			return null;
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.filter_keyword_item, null);
			holder.filter_key_title = (TextView) convertView.findViewById(R.id.filter_key_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (lastPosition == 0 && position == 0 && convertView != null)
		{
			String firstItem = getItem(position);
			if (firstItem != null) {
				holder.filter_key_title.setText(firstItem);
			}
			return convertView;
		}

		// Any call other than the first position-0 call sets the toggle to -1. For example,
		// positions 0, 0, 3 leave it at 0, 0, -1, because the second call returns early above.
		if (lastPosition == -1 && position == 0)
		{
			lastPosition = 0;
		}
		else
		{
			lastPosition = -1;
		}
		
		String stritem = getItem(position);
		if (stritem != null) {

			holder.filter_key_title.setText(stritem);
		}
		return convertView;
	}

}
