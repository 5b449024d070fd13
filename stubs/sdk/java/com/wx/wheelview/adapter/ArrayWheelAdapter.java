/*
 * Stand-in for the WheelView library's ArrayWheelAdapter: each row is a WheelItem showing the
 * item's toString().
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wx.wheelview.widget.WheelItem;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private final Context mContext;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof WheelItem)) {
            convertView = new WheelItem(mContext);
        }
        T item = mList.get(position);
        ((WheelItem) convertView).setText(String.valueOf(item));
        return convertView;
    }
}
