/*
 * Bottom-anchored, full-width wheel picker dialog that shows a title over a list of strings and
 * reports the one chosen. The constructor only stores the list, title and listener. onCreate lays
 * out the window, configures the wheel through setWheelView and getWheelViewStyle, and then loads
 * the list. The confirm button reads the wheel's current position, takes the string at that index
 * from the same list, and passes it to OnSinglePickerListener before dismissing.
 */
package com.cydavel.personal.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.personal.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

public class SinglePickerView extends Dialog {
    private Context mContext;
    private String  title;
    /**
     * The same list is given to the wheel and used to look up the confirmed item, so the two stay
     * aligned by index.
     */
    private List<String>  pickerDatas;

    private WheelView custom_goods_type_picker;
    private TextView custom_single_picker_title;

    private OnSinglePickerListener onSinglePickerListener;
    public void setOnSinglePickerListener(OnSinglePickerListener onSinglePickerListener) {
        this.onSinglePickerListener = onSinglePickerListener;
    }

    public SinglePickerView(@NonNull Context context, List<String> pickerDatas,String title, OnSinglePickerListener onSinglePickerListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.pickerDatas = pickerDatas;
        this.title=title;

        setOnSinglePickerListener(onSinglePickerListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_single_picker);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The slide animation and bottom gravity make the dialog behave like a sheet rising from
        // the screen edge.
        window.setWindowAnimations(R.style.PickerAnim);
        // Back presses are ignored; only the close button or the confirm button dismiss the
        // dialog.
        setCancelable(false);

        custom_single_picker_title=(TextView)findViewById(R.id.custom_single_picker_title);
        custom_single_picker_title.setText(title);

        findViewById(R.id.custom_goods_type_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing to the listener.
                dismiss();
            }
        });
        custom_goods_type_picker = (WheelView) findViewById(R.id.custom_goods_type_picker);
        setWheelView(custom_goods_type_picker);
        custom_goods_type_picker.setWheelData(pickerDatas);
        findViewById(R.id.custom_goods_type_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel position is used directly as an index into pickerDatas, so the list
                // must not change between loading and confirming. An empty list makes get throw.
                String goodsType = pickerDatas.get(custom_goods_type_picker.getCurrentPosition());
                // The listener must be non-null here, since it is called without a check.
                onSinglePickerListener.picker(goodsType);
                dismiss();
            }
        });

    }

    /**
     * The wheel starts at index 0 and its size is set to 5. The text style comes from
     * getWheelViewStyle.
     */
    private void setWheelView(WheelView wheelView) {
        wheelView.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setSelection(0);
        wheelView.setWheelSize(5);
        wheelView.setStyle(getWheelViewStyle());
    }
    /**
     * Selected and other rows share size 14 and differ only in color, with the selected row
     * darker; the border color is set for the Holo skin chosen above.
     */
    private WheelView.WheelViewStyle getWheelViewStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 14;
        style.textSize = 14;
        style.selectedTextColor = Color.parseColor("#333333");
        style.textColor = Color.parseColor("#999999");
        style.holoBorderColor = Color.parseColor("#dedede");
        return style;
    }
    /**
     * Receives the chosen string itself, not its index.
     */
    public interface OnSinglePickerListener {
        void picker(String content);
    }
}
