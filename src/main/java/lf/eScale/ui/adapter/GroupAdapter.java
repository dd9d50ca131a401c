/*
 * Feeds a list of Group entries, one group_item row each, showing group_name with a pressed
 * background on the selected row and the normal background on the rest. setSelection only stores
 * the index. The highlight changes when getView next runs for the rows, for example after
 * notifyDataSetChanged.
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
import lf.eScale.ui.model.Group;

/**
 * 管理员-管理-分组信息,左侧分组列表
 */

public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private ArrayList<Group> data;

	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int clickTemp = -1;

	static class ViewHolder {
		public TextView Grid_textview;
	}

	public GroupAdapter(Context context, ArrayList<Group> data) {

		this.mContext = context;
		this.data = data;
		mlayoutInflater = LayoutInflater.from(context);
	}

	// 改变选中value
	public void setSelection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Group getItem(int position) {
		// No range check: ArrayList.get throws IndexOutOfBoundsException for a position outside
		// 0..size-1.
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
			convertView = mlayoutInflater.inflate(R.layout.group_item, null);
			holder = new ViewHolder();

			holder.Grid_textview = (TextView) convertView
					.findViewById(R.id.group_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = data.get(position).group_name;
		holder.Grid_textview.setText(title);

		// Both branches set the background, so a recycled row drops an earlier highlight.
		if (clickTemp == position) {
			holder.Grid_textview.setBackgroundResource(R.drawable.item_pressed);
		} else {
			holder.Grid_textview.setBackgroundResource(R.drawable.item_normal);
		}

		return convertView;
	}
}
