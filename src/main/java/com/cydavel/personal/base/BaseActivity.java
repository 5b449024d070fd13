/*
 * Base Activity for the app's screens. onCreate stores the Activity in context and loads two map
 * style files from assets. The class also holds shared helpers: a two-decimal money format, an
 * input filter that strips emoji-like characters, SIM and mobile-network checks, a method that
 * focuses an input field and shows the keyboard, and a text watcher that keeps amount input to two
 * decimals.
 */
package com.cydavel.personal.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the runtime subclass's simple name, not "BaseActivity".
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Null until onCreate runs.
     */
    protected Activity context;
    /**
     * 金额显示，保留两位小数
     */
    protected DecimalFormat df = new DecimalFormat("0.00");
    /**
     * 输入过滤：不能输入表情符号
     */
    protected InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder();
            // Keeps every character that is not a surrogate and not OTHER_SYMBOL. Any character
            // outside the BMP is dropped, since it is made of surrogates. For input "a☺b", U+263A
            // is OTHER_SYMBOL, so the result is "ab".
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                    builder.append(c);
                }
            }
            // Returns null when nothing was removed, which tells the framework to accept the input
            // unchanged. Otherwise it returns the shortened text.
            return builder.length() == end - start ? null : builder.toString();
        }
    };
    /**
     * 地图自定义样式数据（assets/style.data 与 assets/style_extra.data）
     */
    protected byte[] buffer1;
    protected byte[] buffer2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Reads both files on every onCreate. A file that is missing or unreadable leaves its
        // buffer null.
        buffer1 = readAsset("style.data");
        buffer2 = readAsset("style_extra.data");
    }

    private byte[] readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            // The buffer is sized from available() and filled by one read() call. A short read
            // returns null rather than a partly filled array.
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            return read == buffer.length ? buffer : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 是否插了可用的 SIM 卡
     */
    public boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. Absent, locked and unknown states all return false.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 当前是否使用移动数据网络
     */
    public boolean isMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only for a connected active network of TYPE_MOBILE. With no active network the
        // result is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks the window to show the soft keyboard once the field has taken focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * 金额输入框：最多两位小数，"." 补成 "0."，0 后只能跟小数点
     */
    public void dotReservedTwo(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                int dot = text.indexOf(".");
                // Checked first. "12.345" has its dot at 2, and 6 - 1 - 2 = 3 digits follow it, so
                // the text becomes "12.34" with the cursor at 5. The setText calls here run this
                // watcher again, and on that pass the text is already valid.
                if (dot >= 0 && text.length() - 1 - dot > 2) {
                    editText.setText(text.substring(0, dot + 3));
                    editText.setSelection(dot + 3);
                } else if (text.trim().equals(".")) {
                    editText.setText("0.");
                    editText.setSelection(2);
                } else if (text.startsWith("0") && text.trim().length() > 1 && text.charAt(1) != '.') {
                    editText.setText("0");
                    editText.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
