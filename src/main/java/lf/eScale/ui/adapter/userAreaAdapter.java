/*
 * Feeds a list of area name strings, one city_item row each. The row at the selected index is
 * coloured gold and every other row gets the primary colour. setSeclection stores that index
 * without refreshing, so the caller must refresh the list to repaint it.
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
 * 所在省份列表
 *
 */

public class userAreaAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mlayoutInflater;
    private ArrayList<String> data;

    /**
     * -1 matches no position, so every row starts with the primary colour.
     */
    private int clickTemp = -1;

    static class ViewHolder {
        public TextView Grid_textview;
    }

    public userAreaAdapter(Context context, ArrayList<String> data) {

        this.mContext = context;
        this.data = data;
        mlayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        // No range check: ArrayList.get throws IndexOutOfBoundsException for a position outside
        // the list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes when entries are inserted or
        // removed before it.
        return position;
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.city_item,
                    null);
            holder = new ViewHolder();

            holder.Grid_textview = (TextView) convertView
                    .findViewById(R.id.list_city_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text is replaced on every call, so recycled rows never show a stale name.
        String title = data.get(position);
        holder.Grid_textview.setText(title);

        // The highlight is applied on every call.
        // Context.getColor needs API level 23 or later.
        if (clickTemp == position) {
            holder.Grid_textview.setBackgroundColor(mContext.getColor(R.color.colorGold));
        } else {
            holder.Grid_textview.setBackgroundColor(mContext.getColor(R.color.colorPrimary));
        }

        return convertView;
    }
}
