/*
 * Feeds a list widget with AMap input-tip suggestions, one row per Tip, showing its name and then
 * its district and address. Rows are recycled through convertView. A ViewHolder kept in the view's
 * tag means findViewById runs only when a row is first inflated.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.cydavel.personal.R;

import java.util.List;

/**
 * @description 地址搜索提示适配器
 */
public class SearchAddressAdapter extends BaseAdapter {

    private List<Tip> suggest;
    private Activity context;

    public SearchAddressAdapter(List<Tip> suggest, Activity context) {
        this.suggest = suggest;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One row per tip; the list must be non-null.
        return suggest.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the Tip at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder attached only when there is no view to reuse;
        // recycled rows take their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_address_text, null);
            holder.item_Search_Text = (TextView) convertView.findViewById(R.id.item_Search_Text);
            holder.item_Search_Address_Text = (TextView) convertView.findViewById(R.id.item_Search_Address_Text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item_Search_Text.setText(suggest.get(position).getName());
        // District and address are joined with one space: district D and address A give "D A".
        holder.item_Search_Address_Text.setText(suggest.get(position).getDistrict() + " " + suggest.get(position).getAddress());
        return convertView;
    }

    public class ViewHolder {
        private TextView item_Search_Text;
        private TextView item_Search_Address_Text;
    }

}
