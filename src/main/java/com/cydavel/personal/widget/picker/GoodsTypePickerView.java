/*
 * Shows a bottom-anchored dialog of selectable labels, one per goods type name. On confirm it
 * passes the chosen names and their ids to a listener as two comma-joined strings. The goodsType
 * array supplies both the label text and, through a lookup by name, the ids.
 */
package com.cydavel.personal.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypePickerView extends Dialog {

    private Context mContext;
    private LabelsView custom_goods_type_picker_label;
    /**
     * Filled from goodsType in onCreate and never cleared, so each onCreate call appends the names
     * again.
     */
    private List<String> list = new ArrayList<>();
    private OnGoodsTypeListener onGoodsTypeListener;
    private JSONArray goodsType;

    public GoodsTypePickerView(@NonNull Context context, JSONArray goodsType, OnGoodsTypeListener onGoodsTypeListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.goodsType=goodsType;
        setOnGoodsTypeListener(onGoodsTypeListener);
    }
    public void setOnGoodsTypeListener(OnGoodsTypeListener onGoodsTypeListener) {
        this.onGoodsTypeListener = onGoodsTypeListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_goods_type_picker);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PickerAnim);
        // The dialog closes only through the close button or confirm.
        setCancelable(false);

        custom_goods_type_picker_label = (LabelsView) findViewById(R.id.custom_goods_type_picker_label);

        for (int i = 0; i < goodsType.size(); i++) {
            list.add(goodsType.getJSONObject(i).getString("name"));
        }

        custom_goods_type_picker_label.setLabels(list);
        findViewById(R.id.custom_goods_type_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.custom_goods_type_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selected label texts. The cast assumes the labels were set as strings,
                // which is what setLabels(list) does above.
                List<String> strings = (List<String>) custom_goods_type_picker_label.getSelectLabelDatas();
                String names = "";
                // Joins the names and drops the trailing comma: ["A","B"] gives "A,B".
                for (int i = 0; i < strings.size(); i++) {
                    names += strings.get(i) + ",";
                }
                if (!PyUtils.isEmpty(names)) {
                    names = names.substring(0, names.length() - 1);
                }

                // Ids are matched by name, so each selected name adds the id of every goodsType
                // entry with that name. Two entries that share a name add two ids, in selection
                // order.
                String goodsTypeId = "";
                for (int i = 0; i < strings.size(); i++) {
                    for (int j=0;j<goodsType.size();j++){
                        if (strings.get(i).equals(goodsType.getJSONObject(j).getString("name"))){
                            goodsTypeId += goodsType.getJSONObject(j).getString("id") + ",";
                        }
                    }
                }

                if (!PyUtils.isEmpty(goodsTypeId)) {
                    goodsTypeId = goodsTypeId.substring(0, goodsTypeId.length() - 1);
                }

                // Also runs with nothing selected, in which case both arguments are empty strings.
                onGoodsTypeListener.goodsPicker(names, goodsTypeId);
                dismiss();
            }
        });

    }

    public interface OnGoodsTypeListener {
        void goodsPicker(String picker, String picker2);
    }
}
