package com.cydavel.personal.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.R;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.MessageActivity;
import com.cydavel.stub.api.Db;
import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A logged-in shipper (user id, token) whose IM id is "c_" + user id; drivers chat as "d_" + id. */
public abstract class MessageTestBase extends ApiTestBase {
    protected Db.User user;
    protected String me;

    @Before
    public void logIn() {
        user = server.db().register("13811112222", null);
        PersonalPreferences.setToken(server.db().issueToken(user));
        PersonalPreferences.setUserID(String.valueOf(user.id));
        me = "c_" + user.id;
    }

    protected void imLogin() {
        TUIKit.login(me, GenerateTestUserSig.genTestUserSig(me), null);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A driver writes to the logged-in shipper. */
    protected void driverSends(String driver, TIMMessage message) {
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, driver).receiveMessage(message);
        idle();
    }

    protected static TIMMessage text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return message;
    }

    /** The chat with a driver, opened the way MessageFragment opens it. */
    protected MessageActivity openChat(String peer, String name) {
        ChatInfo info = new ChatInfo();
        info.setId(peer);
        info.setChatName(name);
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chatInfo", info)).setup().get();
        idle();
        return chat;
    }

    /** The messages on the chat screen, oldest first (each: sender name over the bubble). */
    protected static ViewGroup messageList(MessageActivity chat) {
        return ((ChatLayout) chat.findViewById(R.id.message_chat_layout)).getMessageLayout();
    }

    /** The "+" panel entry with this title (位置, 优惠券, 快捷消息). */
    protected static View moreAction(MessageActivity chat, String title) {
        View found = find(((ChatLayout) chat.findViewById(R.id.message_chat_layout)).getInputLayout(), title);
        if (found == null) {
            throw new AssertionError("no action " + title);
        }
        return found;
    }

    /** What the driver received from the shipper: the text, or the custom JSON's "type". */
    protected List<String> driverReceived(String driver) {
        List<String> out = new ArrayList<>();
        for (TIMMessage m : StandInImStore.messages(driver, TIMConversationType.C2C, me)) {
            if (!me.equals(m.getSender())) {
                continue;
            }
            out.add(describe(m.getElement(0)));
        }
        return out;
    }

    /** The last custom message the shipper sent to the driver, as JSON. */
    protected JSONObject lastCustom(String driver) {
        JSONObject last = null;
        for (TIMMessage m : StandInImStore.messages(driver, TIMConversationType.C2C, me)) {
            if (m.getElement(0) instanceof TIMCustomElem && me.equals(m.getSender())) {
                last = JSONObject.parseObject(new String(((TIMCustomElem) m.getElement(0)).getData(), StandardCharsets.UTF_8));
            }
        }
        return last;
    }

    private static String describe(TIMElem elem) {
        if (elem instanceof TIMTextElem) {
            return ((TIMTextElem) elem).getText();
        }
        String json = new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8);
        return "[" + JSONObject.parseObject(json).getString("type") + "]";
    }

    /** The first TextView under root showing exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a recycler view out tall enough for all its rows. */
    protected static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }
}
