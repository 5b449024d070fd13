/*
 * Renders string items in a wheel picker, reusing WheelItem views and showing each string without
 * everything up to and including its first letter a.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelItem;

public class ArrayWheelAdapter extends BaseWheelAdapter<String> {

    private Context mContext;

    public ArrayWheelAdapter(Context context){
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        WheelItem wheelItem;
        // A recycled view is reused as it is; only a null one gets a new WheelItem.
        if (convertView == null) {
            convertView = new WheelItem(mContext);
        }
        wheelItem = (WheelItem) convertView;
        String name = mList.get(position);
        // Only the text after the first 'a' is shown, so "12aName" shows "Name"; a string with no
        // 'a' shows whole.
        if (name.indexOf("a") != -1) {
            wheelItem.setText(name.substring(name.indexOf("a") + 1, name.length()));
        } else {
            wheelItem.setText(name);
        }
        return convertView;
    }
}
