/*
 * Feeds a list of hotkey classes, one row per entry showing class_name in the group_item layout,
 * and marks one row as selected with the pressed background. setSelection stores the index without
 * refreshing, so the caller must refresh the list to repaint it.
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
import lf.eScale.ui.model.hotkey;

public class HotKeyClassAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private ArrayList<hotkey> data;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelection is called with a valid
	 * index.
	 */
	private int clickTemp=-1;	   

	static class ViewHolder {
		public TextView Grid_textview;
	}

	public HotKeyClassAdapter(Context context, ArrayList<hotkey> data) {
		   
		this.mContext = context;
		this.data = data;
		mlayoutInflater = LayoutInflater.from(context);
	}

	//改变选中value
	public void setSelection(int position) {
		clickTemp = position;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public hotkey getItem(int position) {
		// Unchecked: a position outside the list throws IndexOutOfBoundsException from
		// ArrayList.get.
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

		String title = data.get(position).class_name;
		holder.Grid_textview.setText(title);
		// Setting the background in both branches clears the highlight on recycled rows.
		if(clickTemp==position){
			holder.Grid_textview.setBackgroundResource(R.drawable.item_pressed);
		}
		else{
			holder.Grid_textview.setBackgroundResource(R.drawable.item_normal);
		}

		return convertView;
	}	   
}
