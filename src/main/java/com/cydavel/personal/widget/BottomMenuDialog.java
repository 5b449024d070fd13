package com.cydavel.personal.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavel.personal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单：由 BottomMenuBuilder 逐项添加文字与点击事件，点击任一项后先执行事件再关闭；
 * 事件为 null 的项（如"取消"）只关闭菜单。
 */
public class BottomMenuDialog extends DialogFragment {

    private static final String TAG = "BottomMenuDialog";

    private final List<MenuItem> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        LinearLayout itemLayout = view.findViewById(R.id.dialog_bottom_menu_items);
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            TextView itemView = (TextView) inflater.inflate(R.layout.item_bottom_menu, itemLayout, false);
            itemView.setText(item.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                    dismissAllowingStateLoss();
                }
            });
            if (i > 0) {
                // 项之间的分割线
                View line = new View(inflater.getContext());
                line.setBackgroundColor(Color.parseColor("#EEEEEE"));
                itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            itemLayout.addView(itemView);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (items.isEmpty()) {
            // 重建后菜单项已不存在
            dismissAllowingStateLoss();
            return;
        }
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * 显示菜单
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    private static class MenuItem {
        final String name;
        final View.OnClickListener listener;

        MenuItem(String name, View.OnClickListener listener) {
            this.name = name;
            this.listener = listener;
        }
    }

    /**
     * 底部菜单构建器
     */
    public static class BottomMenuBuilder {
        private final List<MenuItem> items = new ArrayList<>();

        /**
         * 添加一项
         *
         * @param name     文字
         * @param listener 点击事件，null 表示只关闭菜单
         */
        public BottomMenuBuilder addItem(String name, View.OnClickListener listener) {
            items.add(new MenuItem(name, listener));
            return this;
        }

        public BottomMenuDialog build() {
            BottomMenuDialog dialog = new BottomMenuDialog();
            dialog.items.addAll(items);
            return dialog;
        }
    }
}
