/*
 * Draws the custom chat messages for TUIKit. CustomMessageDraw is the draw listener: for each
 * message it resolves a Context, decodes the JSON payload through customData, and chooses a card
 * view by the "type" field. The card is added to the message container. Every failure along the
 * way, such as a missing message, a first element that is not custom, an empty payload or text
 * that does not parse, ends in the unsupported-type card. The only case that draws nothing is when
 * no Context is found.
 */
package com.cydavel.personal.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.LocationActivity;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 聊天界面的自定义消息：货站邀请、优惠券、位置。
 * 消息内容是 TIMCustomElem 的 data，一个带 "type" 的 JSON：
 * invitation {text, shopId}；coupon {text, couponId, couponName, couponAmount(分), couponType}；
 * location {text(地点名), desc(地址), latitude, longitude}。
 */
public class ChatLayoutHelper {

    /**
     * These strings are compared with the payload's "type" value. A type not listed here gets the
     * unsupported card.
     */
    public static final String TYPE_INVITATION = "invitation";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_LOCATION = "location";

    /**
     * 绘制自定义消息，设置给 MessageLayout.setOnCustomMessageDrawListener
     */
    public static class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo info) {
            // With no Context, no view is added for this message.
            Context context = contextOf(parent);
            if (context == null) {
                return;
            }
            JSONObject data = customData(info);
            // An undecodable payload gives a null type, which falls through to unknownView.
            String type = data == null ? null : data.getString("type");
            View view;
            if (TYPE_INVITATION.equals(type)) {
                view = invitationView(context, data);
            } else if (TYPE_COUPON.equals(type)) {
                view = couponView(context, data);
            } else if (TYPE_LOCATION.equals(type)) {
                view = locationView(context, data);
            } else {
                view = unknownView(context);
            }
            parent.addMessageContentView(view);
        }
    }

    /**
     * 取出消息里自定义元素的 JSON，不是自定义消息或内容不是 JSON 时返回 null
     */
    static JSONObject customData(MessageInfo info) {
        if (info == null) {
            return null;
        }
        TIMMessage message = info.getTIMMessage();
        if (message == null) {
            return null;
        }
        Object elem;
        try {
            // Only the first element is examined. A message with no elements throws here and is
            // treated as not custom.
            elem = message.getElement(0);
        } catch (IndexOutOfBoundsException e) {
            // 没有元素的消息
            return null;
        }
        if (!(elem instanceof TIMCustomElem)) {
            return null;
        }
        byte[] bytes = ((TIMCustomElem) elem).getData();
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            // The payload bytes are decoded as UTF-8 before parsing. Any of the caught exceptions
            // turns the result into null rather than ending the draw.
            return JSONObject.parseObject(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
            return null;
        }
    }

    /**
     * 货站邀请卡片
     */
    private static View invitationView(Context context, JSONObject data) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_custom_invitation_message, null, false);
        TextView text = view.findViewById(R.id.im_custom_invitation_text);
        text.setText(data.getString("text"));
        return view;
    }

    /**
     * 优惠券卡片，金额以分存放
     */
    private static View couponView(Context context, JSONObject data) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_custom_coupon_message, null, false);
        TextView text = view.findViewById(R.id.im_custom_coupon_text);
        TextView name = view.findViewById(R.id.im_custom_coupon_name);
        TextView amount = view.findViewById(R.id.im_custom_coupon_amount);
        text.setText(data.getString("text"));
        name.setText(data.getString("couponName"));
        // couponAmount is in fen and multiplied by 0.01. For example, 1250 becomes 12.5 and is
        // shown as "￥12.50". A missing amount reads as 0 and shows "￥0.00".
        amount.setText("￥" + new DecimalFormat("0.00").format(data.getDoubleValue("couponAmount") * 0.01));
        return view;
    }

    /**
     * 位置卡片，点击打开位置页
     */
    private static View locationView(Context context, JSONObject data) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_custom_location_message, null, false);
        TextView title = view.findViewById(R.id.im_custom_location_title);
        TextView desc = view.findViewById(R.id.im_custom_location_desc);
        final String titleText = data.getString("text");
        final String descText = data.getString("desc");
        // Missing coordinates read as 0, and the tap then passes 0 to LocationActivity.
        final double lat = data.getDoubleValue("latitude");
        final double lng = data.getDoubleValue("longitude");
        title.setText(titleText);
        desc.setText(descText);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's Context at tap time. Without an Activity behind it,
                // starting the screen needs FLAG_ACTIVITY_NEW_TASK.
                Context viewContext = v.getContext();
                Intent intent = new Intent(viewContext, LocationActivity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("title", titleText);
                intent.putExtra("desc", descText);
                if (!(viewContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                viewContext.startActivity(intent);
            }
        });
        return view;
    }

    private static View unknownView(Context context) {
        // Reuses the invitation layout with its title hidden, so unsupported messages still draw
        // as a text card.
        View view = LayoutInflater.from(context).inflate(R.layout.im_custom_invitation_message, null, false);
        TextView text = view.findViewById(R.id.im_custom_invitation_text);
        view.findViewById(R.id.im_custom_invitation_title).setVisibility(View.GONE);
        text.setText("[不支持的消息类型]");
        return view;
    }

    /**
     * 消息容器是 View 时用它的 Context，否则用 Application
     */
    private static Context contextOf(ICustomMessageViewGroup parent) {
        // Container views use their own Context. Otherwise the current Application is fetched by
        // reflection. Any reflection failure, or a result that is not an Application, returns
        // null.
        if (parent instanceof View) {
            return ((View) parent).getContext();
        }
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (Exception e) {
            return null;
        }
    }
}
