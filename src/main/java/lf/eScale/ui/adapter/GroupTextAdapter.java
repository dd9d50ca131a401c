/*
 * Feeds a list of Group entries as group_line_item rows that show only group_name, reusing
 * recycled rows through a ViewHolder tag. Positions must lie within the list, because getItem and
 * getView call data.get directly, which throws IndexOutOfBoundsException otherwise.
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
 * 管理-tab分组列表
 */

public class GroupTextAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mlayoutInflater;
	/**
	 * Held by reference, so the caller's later edits to the list appear once the list is
	 * refreshed.
	 */
	private ArrayList<Group> data;

	private int clickTemp = 0;

	static class ViewHolder {
		public TextView Grid_textview;
	}

	public GroupTextAdapter(Context context, ArrayList<Group> data) {

		this.mContext = context;
		this.data = data;
		mlayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Group getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.group_line_item,
					null);
			holder = new ViewHolder();

			holder.Grid_textview = (TextView) convertView
					.findViewById(R.id.list_group_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = data.get(position).group_name;
		// The text is set on every call, so a recycled row never keeps another group's name.
		holder.Grid_textview.setText(title);

		return convertView;
	}
}
