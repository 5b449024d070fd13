/*
 * Rewrites an amount field after each edit: afterTextChanged runs format on the whole text and,
 * only when the result differs, replaces the text and moves the cursor to the end.
 */
package com.cydavel.personal.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入框的 TextWatcher：只保留数字和一个小数点，小数最多两位；
 * 以 "." 开头补成 "0."，整数部分不能以多个 0 开头（"00" 变 "0"，"05" 变 "5"）。
 */
public class MoneyTextWatcherUtils implements TextWatcher {

    private static final int DECIMAL_DIGITS = 2;// 小数位数

    private final EditText editText;
    private boolean selfChange;// 本类自己改写文字时不再处理

    public MoneyTextWatcherUtils(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace fires afterTextChanged again from inside this call; the flag makes that nested
        // call return at once.
        if (selfChange) {
            return;
        }
        String text = s.toString();
        String money = format(text);
        if (!money.equals(text)) {
            selfChange = true;
            s.replace(0, s.length(), money);
            selfChange = false;
            // The cursor goes to the end because the rewrite can shorten the text in front of it.
            editText.setSelection(s.length());
        }
    }

    /**
     * 把输入整理成合法金额文字（可以是未输完的形式，如 "12."）
     */
    static String format(String text) {
        StringBuilder integer = new StringBuilder();
        StringBuilder decimal = new StringBuilder();
        boolean hasDot = false;
        // Trace: "a1.2.345" keeps 1, takes the first dot, keeps 2 and 3, drops 4 and 5 as third
        // and later decimals, ignores the second dot, giving "1.23".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (hasDot) {
                    if (decimal.length() < DECIMAL_DIGITS) {
                        decimal.append(c);
                    }
                } else {
                    integer.append(c);
                }
            } else if (c == '.' && !hasDot) {
                hasDot = true;
            }
        }
        // 去掉整数部分多余的前导 0
        while (integer.length() > 1 && integer.charAt(0) == '0') {
            integer.deleteCharAt(0);
        }
        // Empty input stays empty; "." becomes "0." and "000.5" becomes "0.5".
        if (hasDot && integer.length() == 0) {
            integer.append('0');
        }
        return hasDot ? integer + "." + decimal : integer.toString();
    }
}
