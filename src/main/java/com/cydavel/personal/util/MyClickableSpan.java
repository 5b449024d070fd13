/*
 * Styles a link span in a fixed color without underline and, on click, starts one of two agreement
 * pages with the link text as its title extra.
 */
package com.cydavel.personal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;

/**
 * 隐私弹窗里的协议链接：主题色、无下划线，点击打开对应的协议页面。
 * type 0 服务协议（ServiceAgreementActivity），1 隐私政策（PrivacyActivity）。
 */
public class MyClickableSpan extends ClickableSpan {

    public static final int TYPE_SERVICE_AGREEMENT = 0;
    public static final int TYPE_PRIVACY = 1;

    private final Context context;
    private final String text;// 链接文字，如《隐私政策》
    private final int type;

    public MyClickableSpan(Context context, String text, int type) {
        this.context = context;
        this.text = text;
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link color and underline first; both are then overridden.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#7D3DFF"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Any type other than TYPE_PRIVACY, not only 0, opens the service agreement page.
        Class<?> page = type == TYPE_PRIVACY ? PrivacyActivity.class : ServiceAgreementActivity.class;
        Intent intent = new Intent(context, page);
        intent.putExtra("title", text);
        // NEW_TASK is added only when the span was built with a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
