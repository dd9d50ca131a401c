/*
 * Feeds a grid of captured bitmaps, one study_item_image cell per Bitmap, and stores the ImageView
 * in a ViewHolder tag for recycled cells. getView carries the same position-0 toggle as the other
 * adapters, and both of its paths put the bitmap at the given position into the cell.
 */
package lf.eScale.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lf.eScale.R;

/**
 * 扫描学习所有图片列表
 *
 */

public class StudyAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private int iLineNumColumns=5;
	/**
	 * Bitmaps are held by reference, and the adapter neither copies nor recycles them.
	 */
	private ArrayList<Bitmap> data;
	private int lastPosition=-1;

	static class ViewHolder {
		public  ImageView Grid_imageview;
	}

	public StudyAdapter(Context context, ArrayList<Bitmap> data, int iLineNumColumns) {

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
	public Bitmap getItem(int position) {
		// Returns null for positions outside the list instead of throwing.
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
			convertView = mlayoutInflater.inflate(R.layout.study_item_image, null);
			holder.Grid_imageview = (ImageView) convertView
					.findViewById(R.id.item_image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The same position-0 toggle: a second position-0 call in a row sets the bitmap and
		// returns the view.
		if (lastPosition == 0 && position == 0 && convertView != null)
		{
			holder.Grid_imageview.setImageBitmap(getItem(position));
			return convertView;
		}

		// The first position-0 call arms the toggle. Any other call, such as position 2, sets it
		// back to -1.
		if (lastPosition == -1 && position == 0)
		{
			lastPosition = 0;
		}
		else
		{
			lastPosition = -1;
		}
		
		Bitmap item = getItem(position);

		// A null entry skips setImageBitmap.
		if (item != null) {
			if (item != null) {
				holder.Grid_imageview.setImageBitmap(item);
			}
		}

		return convertView;
	}
}
