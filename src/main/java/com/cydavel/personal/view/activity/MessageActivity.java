/*
 * Shows one IM conversation, either driver-facing or shop-facing, and adds this app's own message
 * kinds to the stock chat layout. The conversation arrives as a ChatInfo extra and is bound to the
 * ChatLayout. The title, the bubbles, the custom-message drawer, long-press copy and avatar taps
 * are then configured. Invitation, coupon and location messages are sent as custom elements whose
 * bytes are a JSON object carrying "type" and "version" keys; quick and automatic messages are
 * sent as plain text elements. The location and coupon pickers both return through
 * onActivityResult under request code 10001, and their result code decides which message is built.
 * Every successful send binds mChatInfo to the layout again.
 */
package com.cydavel.personal.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.im.ChatLayoutHelper;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.coupon.SelectCouponActivity;
import com.cydavel.personal.widget.QuickMessageView;
import com.cydavel.personal.widget.SendCouponView;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageActivity extends BaseActivity {

    private NavigationBarView message_bar;
    private ChatLayout message_chat_layout;
    private ChatInfo mChatInfo;
    private RelativeLayout message_driver_layout;

    /**
     * Holds the coupon chosen in SelectCouponActivity from the moment onActivityResult stores it
     * until the SendCouponView listener builds the coupon message from these fields.
     */
    private String giveCouponId;
    private String giveCouponName;
    private double giveCouponPrice;
    private String giveCouponType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }


    private void initView() {
        // The launching intent must carry extras with a Serializable ChatInfo under "chatInfo".
        // When that value is null, the only handling here is the log line below, and setup carries
        // on.
        mChatInfo = (ChatInfo) getIntent().getExtras().getSerializable("chatInfo");
        if (mChatInfo == null) {
            Log.e(TAG, "mChatInfo == null");
        }
        message_bar = findViewById(R.id.message_bar);
        message_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        message_driver_layout = findViewById(R.id.message_driver_layout);
        // The driver panel is shown only when a shop ID is stored in preferences. An empty or null
        // ID hides it completely (GONE), so it takes no layout space.
        if (PyUtils.isEmpty(PersonalPreferences.getShopID())) {
            message_driver_layout.setVisibility(View.GONE);
        } else {
            message_driver_layout.setVisibility(View.VISIBLE);
        }
        message_chat_layout = findViewById(R.id.message_chat_layout);
        //初始化聊天面板
        message_chat_layout.initDefault();
        message_chat_layout.setChatInfo(mChatInfo);
        // The layout's built-in title bar is hidden because the conversation name goes into
        // message_bar instead (see the setTitle call further down).
        message_chat_layout.getTitleBar().setVisibility(View.GONE);

        findViewById(R.id.message_inv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the invitation card as JSON with the fixed text, the stored shop ID, type
                // "invitation" and version "3". It is serialized with fastjson, turned into bytes
                // with the platform default charset (UTF-8 on Android) and wrapped in a custom
                // element inside a MessageInfo.
                TIMMessage timMessage = new TIMMessage();
                JSONObject descObject = new JSONObject();
                descObject.put("text", "司机兄弟，关注我的货站，货源多、运价好！");
                descObject.put("shopId", PersonalPreferences.getShopID());
                descObject.put("type", "invitation");
                descObject.put("version", "3");
                TIMCustomElem elem = new TIMCustomElem();
                elem.setData(descObject.toString().getBytes());
                timMessage.addElement(elem);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setTIMMessage(timMessage);
                // 发送
                message_chat_layout.getChatManager().sendMessage(messageInfo, true, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // After a successful send the same conversation is bound to the layout
                        // again. Errors are ignored, so a failed send gets no feedback from this
                        // screen.
                        message_chat_layout.setChatInfo(mChatInfo);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                    }
                });
            }
        });


        //设置自己气泡
        message_chat_layout.getMessageLayout().setRightBubble(getResources().getDrawable(R.drawable.card_dbd1ee));
        //设置他人气泡
        message_chat_layout.getMessageLayout().setLeftBubble(getResources().getDrawable(R.drawable.card_ffffff));
        // Custom elements, such as the invitation, coupon and location JSON built in this class,
        // are handed to this draw listener rather than the layout's default rendering.
        message_chat_layout.getMessageLayout().setOnCustomMessageDrawListener(new ChatLayoutHelper.CustomMessageDraw());
        message_chat_layout.getInputLayout().disableSendFileAction(false);
        // 自定义操作项
        addMoreView();
        message_bar.setTitle(mChatInfo.getChatName());
        message_chat_layout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // 文本消息长按复制
                if (messageInfo.getMsgType() == 0) {
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE, so this returns the
                    // system ClipboardManager.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService("clipboard");
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", ((TIMTextElem) messageInfo.getTIMMessage().getElement(0)).getText()));
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Taps on your own avatar do nothing. For the other side, the driver ID comes from
                // the conversation ID, not from the message, with its first two characters
                // removed: "ab1024" becomes "1024". An empty ID returns without navigating.
                if (!messageInfo.isSelf()) {
                    String id = mChatInfo.getId();
                    if (PyUtils.isEmpty(id)) {
                        return;
                    }
                    startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", id.substring(2)));
                }
            }
        });
        // Runs last, so the layout is fully configured and bound before any automatic message goes
        // out.
        sendMessage();

    }

    /*自动发送消息*/
    private void sendMessage() {
        // Sends only when the caller passes "sendMessage" as true; the default is false. The text
        // matches the invitation card's, but here it goes out as a plain text element, not custom
        // JSON.
        boolean sendMessage = getIntent().getBooleanExtra("sendMessage", false);
        if (sendMessage) {
            TIMTextElem audioElem = new TIMTextElem();
            String text = "司机兄弟，关注我的货站，货源多、运价好！";
            audioElem.setText(text);
            TIMMessage timMessage = new TIMMessage();
            timMessage.addElement(audioElem);
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTIMMessage(timMessage);
            // 发送
            message_chat_layout.getChatManager().sendMessage(messageInfo, true, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    message_chat_layout.setChatInfo(mChatInfo);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });
        }
    }


    /**
     * Adds three entries to the input layout's "more" panel: location, coupon and quick message.
     * Location and coupon share request code 10001, so onActivityResult tells them apart only by
     * result code.
     */
    private void addMoreView() {
        // 位置
        InputMoreActionUnit photoAction = new InputMoreActionUnit();
        photoAction.setIconResId(R.drawable.im_location);
        photoAction.setTitleId(R.string.location_tv);
        photoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, SendLocationActivity.class), 10001);
            }
        });
        message_chat_layout.getInputLayout().addAction(photoAction);

        // 优惠券
        InputMoreActionUnit couponAction = new InputMoreActionUnit();
        couponAction.setIconResId(R.drawable.im_coupon);
        couponAction.setTitleId(R.string.coupon_tv);
        couponAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, SelectCouponActivity.class), 10001);
            }
        });
        message_chat_layout.getInputLayout().addAction(couponAction);
        InputMoreActionUnit couponAction1 = new InputMoreActionUnit();
        couponAction1.setIconResId(R.drawable.im_message);
        couponAction1.setTitleId(R.string.quick_message_tv);
        couponAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quick-message picker. The chosen text is sent as an ordinary text
                // message, with the same success handling as the other sends.
                new QuickMessageView(context, new QuickMessageView.OnQuickMessageListener() {
                    @Override
                    public void quickMessage(String text) {
                        MessageInfo messageInfo = new MessageInfo();
                        TIMMessage timMessage = new TIMMessage();
                        TIMTextElem elem = new TIMTextElem();
                        elem.setText(text);
                        timMessage.addElement(elem);
                        messageInfo.setTIMMessage(timMessage);
                        message_chat_layout.getChatManager().sendMessage(messageInfo, true, new IUIKitCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                message_chat_layout.setChatInfo(mChatInfo);
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                            }
                        });
                    }
                }).show();
            }
        });
        message_chat_layout.getInputLayout().addAction(couponAction1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10002 means a coupon was picked. Its extras are saved into the fields (price
        // defaults to 0 if absent), and a SendCouponView is shown with the coupon and the
        // conversation's ID and name. The coupon message is built and sent only when that view
        // calls sendCouponMessage.
        if (requestCode == 10001 && resultCode == 10002) {
            giveCouponId = data.getStringExtra("couponId");
            giveCouponName = data.getStringExtra("couponName");
            giveCouponType = data.getStringExtra("couponType");
            giveCouponPrice = data.getDoubleExtra("couponPrice", 0d);
            new SendCouponView(context, context, giveCouponType, giveCouponId,
                    giveCouponPrice, mChatInfo.getId(), mChatInfo.getChatName(), new SendCouponView.OnSendCouponListener() {
                @Override
                public void sendCouponMessage() {
                    // The coupon card carries "couponAmount" as the double price, type "coupon"
                    // and version "2". The values are read from the fields at confirmation time.
                    JSONObject descObject = new JSONObject();
                    descObject.put("text", "送你一张优惠券！");
                    descObject.put("couponId", giveCouponId);
                    descObject.put("couponName", giveCouponName);
                    descObject.put("couponAmount", giveCouponPrice);
                    descObject.put("couponType", giveCouponType);
                    descObject.put("type", "coupon");
                    descObject.put("version", "2");
                    TIMCustomElem elem = new TIMCustomElem();
                    elem.setData(descObject.toString().getBytes());
                    TIMMessage timMessage = new TIMMessage();
                    timMessage.addElement(elem);
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setTIMMessage(timMessage);
                    message_chat_layout.getChatManager().sendMessage(messageInfo, true, new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            message_chat_layout.setChatInfo(mChatInfo);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                        }
                    });
                }
            }).show();
        }
        // Result code 10022 comes from the location picker. Both conditions require request code
        // 10001 but different result codes, so at most one branch runs for any result.
        if (requestCode == 10001 && resultCode == 10022) {
            MessageInfo messageInfo = new MessageInfo();
            TIMMessage timMessage = new TIMMessage();
            JSONObject descObject = new JSONObject();
            // The picker's "desc" extra becomes the JSON "text" and its "address" extra becomes
            // the JSON "desc". A missing latitude or longitude is sent as 0.0; the message has
            // type "location" and version "4".
            descObject.put("text", data.getStringExtra("desc"));
            descObject.put("desc", data.getStringExtra("address"));
            descObject.put("latitude", data.getDoubleExtra("lat", 0d));
            descObject.put("longitude", data.getDoubleExtra("lng", 0d));
            descObject.put("type", "location");
            descObject.put("version", "4");
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(descObject.toString().getBytes());
            timMessage.addElement(elem);
            messageInfo.setTIMMessage(timMessage);
            message_chat_layout.getChatManager().sendMessage(messageInfo, true, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    message_chat_layout.setChatInfo(mChatInfo);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });
        }
    }
}
