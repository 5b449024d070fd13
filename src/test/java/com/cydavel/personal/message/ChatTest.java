/*
 * Tests chatting with a driver on the chat screen, driving each activity by hand: an intent is
 * captured from the Robolectric shadow, the next activity is built from it, and idle() runs
 * whatever the clicks posted to the main looper. The first test goes from the driver profile into
 * the chat. It sends a typed text, an invitation and a quick message, then checks both what the
 * driver received and how the messages render. The second test covers a shipper with no shop ID,
 * copying a message on long press, tapping your own avatar, and a custom message type the screen
 * does not recognise.
 */
package com.cydavel.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Chatting with a driver in MessageActivity. */
public class ChatTest extends MessageTestBase {

    @Test
    public void chatFromDriverProfile() throws Exception {
        // The shop ID does two things here. It makes the chat show the invitation control, which
        // the second test shows is hidden without it. It is also the "shopId" the invitation
        // message carries, checked below as "77".
        PersonalPreferences.setShopID("77");
        // Log in to IM before opening any chat, because every send below goes out as the logged-in
        // shipper `me`.
        imLogin();
        // 司机资料页 -> 发消息：打开会话并自动发出招呼
        DriverInfoActivity profile = Robolectric.buildActivity(DriverInfoActivity.class,
                new Intent().putExtra("driverId", "9001")).setup().get();
        // The profile loads the driver asynchronously, so wait until its content is shown before
        // pressing the IM button.
        await(() -> profile.findViewById(R.id.driver_info_content).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.driver_info_im_btn).performClick();
        // Robolectric records the started activity but does not launch it, so the chat is built
        // from this captured intent.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // Runs the posted work, including the greeting that opening a chat from the profile sends
        // on its own.
        idle();
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.core_nav_title)).getText().toString());

        // 输入文字发送、邀请关注、快捷消息
        ChatLayout layout = chat.findViewById(R.id.message_chat_layout);
        // The text box is reached by position: child 0 of child 0 of the input layout. Any change
        // to that layout's structure breaks this lookup.
        EditText input = (EditText) ((ViewGroup) layout.getInputLayout().getChildAt(0)).getChildAt(0);
        input.setText("明天装货吗");
        find(layout.getInputLayout(), "发送").performClick();
        idle();
        chat.findViewById(R.id.message_inv).performClick();
        idle();
        moreAction(chat, "快捷消息").performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        // Robolectric does not lay out the dialog's list, so without layOut getChildAt returns
        // null. Row 6 is the seventh quick message.
        RecyclerView rows = layOut((RecyclerView) quick.findViewById(R.id.custom_quick_message_rv));
        rows.getChildAt(6).findViewById(R.id.item_quick_message_tv).performClick();
        idle();

        String greeting = "司机兄弟，关注我的货站，货源多、运价好！";
        // The expected order is the automatic greeting, the typed text, the invitation, then the
        // quick message. The invitation is a custom message, so driverReceived reports it by its
        // JSON type in brackets.
        assertEquals(Arrays.asList(greeting, "明天装货吗", "[invitation]", "装卸货快，不用担心！"), driverReceived("d_9001"));
        // lastCustom returns the latest custom message, which is the invitation, because the quick
        // message and the typed text are plain text.
        assertEquals("77", lastCustom("d_9001").getString("shopId"));
        // 邀请是自定义消息，由 ChatLayoutHelper 画成邀请卡片
        TextView card = messageList(chat).findViewById(R.id.im_custom_invitation_text);
        assertEquals(greeting, card.getText().toString());

        // 司机回复；点他的头像打开司机资料
        driverSends("d_9001", text("好的"));
        // Rows 0 to 3 are the four messages the shipper sent, so the driver's reply lands in row
        // 4. Its child 0 is the avatar clicked below.
        ViewGroup last = (ViewGroup) messageList(chat).getChildAt(4);
        assertNotNull(find(last, "好的"));
        last.getChildAt(0).performClick();
        Intent driver = shadowOf(chat).getNextStartedActivity();
        assertEquals(DriverInfoActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("9001", driver.getStringExtra("driverId"));
    }

    @Test
    public void chatRulesWithoutShopAndForOwnMessages() {
        // No shop ID is set in this test, so the invitation layout stays hidden.
        imLogin();
        // The driver writes before the chat is opened, so the message shows in row 0 as history.
        driverSends("d_9002", text("几点装货"));
        MessageActivity chat = openChat("d_9002", "李志强");
        // 没有货站：不显示邀请关注
        assertEquals(View.GONE, chat.findViewById(R.id.message_driver_layout).getVisibility());

        // 长按文字消息复制
        ViewGroup theirs = (ViewGroup) messageList(chat).getChildAt(0);
        // Child 1 of a message row is the bubble, and a long press on it copies the text to the
        // system clipboard.
        theirs.getChildAt(1).performLongClick();
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("几点装货", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // 点自己的头像不跳转；不认识的自定义消息显示占位文字
        TIMMessage unknown = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The custom JSON has a "type" the chat does not handle. It is received as row 1 and must
        // render as the placeholder text asserted at the end.
        elem.setData("{\"type\":\"order\",\"version\":\"9\"}".getBytes(StandardCharsets.UTF_8));
        unknown.addElement(elem);
        driverSends("d_9002", unknown);
        moreAction(chat, "快捷消息").performClick();
        RecyclerView rows = layOut((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_quick_message_rv));
        rows.getChildAt(0).findViewById(R.id.item_quick_message_tv).performClick();
        idle();
        // Row 2 is the quick message the shipper just sent. Its avatar (child 0) starts no
        // activity, unlike a driver's avatar.
        ViewGroup mine = (ViewGroup) messageList(chat).getChildAt(2);
        mine.getChildAt(0).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertNotNull(find(messageList(chat).getChildAt(1), "[不支持的消息类型]"));
    }
}
