/*
 * Tests the home screen's message tab: the conversation list, opening and deleting chats, and the
 * unread badge on the home tab. Driver messages are put into the IM store or received straight
 * through the SDK. Opening the tab logs the shipper into IM by itself, since neither test calls
 * imLogin. The second test forces that login to fail, then checks that tapping the error view
 * retries and succeeds.
 */
package com.cydavel.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The message tab (MessageFragment) and the home tab's unread badge. */
public class ConversationsTest extends MessageTestBase {

    @After
    public void clearKey() {
        // System properties are shared across the whole JVM. Clearing the key after each test
        // keeps a leftover bad key from breaking IM login in later tests.
        System.clearProperty("im.secret.key");
    }

    private HomeActivity messageTab() {
        // The extra "type" = 2 opens home on the message tab. The conversation-layout lookups
        // below depend on this.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get();
        idle();
        return home;
    }

    private static ViewGroup conversations(HomeActivity home) {
        return ((ConversationLayout) home.findViewById(R.id.fg_message_conversation_layout)).getConversationList();
    }

    @Test
    public void listOpenDeleteAndBadge() {
        // 两位司机在货主未登录 IM 时来消息；王建国设了昵称
        StandInImStore.putProfile("d_9001", Collections.singletonMap(StandInImStore.PROFILE_NICK, "王建国"));
        // These messages are stored before the shipper logs in to IM. The list and badge must pick
        // them up once the tab logs in.
        StandInImStore.send("d_9001", TIMConversationType.C2C, me, text("你好，有货吗"));
        StandInImStore.send("d_9002", TIMConversationType.C2C, me, text("在吗"));

        HomeActivity home = messageTab();
        TextView badge = home.findViewById(R.id.message_layout_count);
        ViewGroup list = conversations(home);
        assertEquals(me, TIMManager.getInstance().getLoginUser());
        // The most recent conversation comes first, so the second sender is in row 0. The badge
        // adds up unread messages across all conversations: 1 + 1 = "2".
        assertEquals(2, list.getChildCount());
        assertNotNull(find(list.getChildAt(0), "在吗"));
        assertEquals("2", badge.getText().toString());

        // 打开最新的会话：没有昵称的司机显示"未设置昵称"，读过后角标减一
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The row hands the chat its peer through the "chatInfo" extra. A peer with no stored
        // nickname gets the fallback name instead.
        ChatInfo info = (ChatInfo) intent.getSerializableExtra("chatInfo");
        assertEquals("d_9002", info.getId());
        assertEquals("未设置昵称", info.getChatName());
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        assertNotNull(find(messageList(chat), "在吗"));
        // The badge belongs to the home screen, yet it updates while the chat is open. Reading one
        // message drops it from 2 to 1.
        assertEquals("1", badge.getText().toString());

        // 长按王建国的会话 -> 删除聊天：列表只剩一个，角标消失
        assertNotNull(find(list.getChildAt(1), "王建国 (1)"));
        list.getChildAt(1).performLongClick();
        // The long-press menu is a PopupWindow, so it is fetched from the application shadow
        // rather than the activity.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = pop.getContentView().findViewById(R.id.pop_menu_list);
        // Renders item 0 of the menu adapter to read its label before clicking it.
        assertEquals("删除聊天", ((TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
        shadowOf(menu).performItemClick(0);
        idle();
        assertEquals(1, list.getChildCount());
        // With no unread messages left, the badge is hidden instead of showing "0".
        assertEquals(View.GONE, badge.getVisibility());

        // 新消息到达：出现在列表顶上，角标再亮
        driverSends("d_9003", text("到了"));
        // A conversation that did not exist before is created when its first message arrives, and
        // it goes on top.
        assertEquals(2, list.getChildCount());
        assertNotNull(find(list.getChildAt(0), "到了"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void failedImLoginShowsRetryThatLogsIn() {
        // 签名与服务端密钥不符：登录失败，显示"点击重试"
        System.setProperty("im.secret.key", "not-the-app-key");
        HomeActivity home = messageTab();
        View error = home.findViewById(R.id.fg_message_login_error);
        View layout = home.findViewById(R.id.fg_message_conversation_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, layout.getVisibility());
        // After a failed login, the SDK reports an empty login user.
        assertEquals("", TIMManager.getInstance().getLoginUser());

        // The key must be cleared before the retry, or the retry fails the same way.
        System.clearProperty("im.secret.key");
        error.performClick();
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(me, TIMManager.getInstance().getLoginUser());
    }
}
