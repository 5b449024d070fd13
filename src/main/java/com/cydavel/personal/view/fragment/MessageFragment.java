/*
 * Shows the user's chat conversations from the TUIKit IM library, with a status-bar spacer, a
 * title bar and an error label that replaces the list when IM login fails. onCreateView inflates
 * the layout and hands off to initView. initView wires a tap on a row to open the chat screen and
 * a long press to a popup menu, then either starts a login or shows the list, depending on the
 * SDK's login status. A successful login and the already-logged-in path both reveal the list and
 * call update, while a failed login shows the error label, and tapping that label retries.
 * Long-press menu actions are kept in mConversationPopActions and shared by every popup.
 */
package com.cydavel.personal.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.MessageActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment
{
    private final static String TAG = "MessageFragment";
    /**
     * Root view inflated in onCreateView; initView finds every child through it, and the popup
     * window and its delayed dismiss are attached to it.
     */
    private View mContentView;
    /**
     * The adapter, list and window of the most recent long-press popup; each call to
     * showItemPopMenu replaces all three.
     */
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    private PopupWindow mConversationPopWindow;
    /**
     * Actions offered in the long-press menu. The popup's row click looks up an action by row
     * index, so the order of this list must match the adapter rows built from it.
     * initPopMenuAction clears and refills this same list object rather than assigning a new one.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();

    private NavigationBarView fg_message_bar;
    private View fg_message_state_bar;
    private ConversationLayout fg_message_conversation_layout;

    private TextView fg_message_login_error;//登录失败时显示

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The context is taken before initView because the status-bar height lookup needs it.
        this.context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_message, container, false);
        initView();
        return mContentView;
    }

    private void initView()
    {
        //设置状态栏高度
        fg_message_state_bar = mContentView.findViewById(R.id.fg_message_state_bar);
        // The spacer's height is set to the system status bar height so the title bar sits below
        // the status bar.
        ViewGroup.LayoutParams lp = fg_message_state_bar.getLayoutParams();
        lp.height = PyUtils.getStatusBarHeight(context);
        fg_message_state_bar.setLayoutParams(lp);
        fg_message_bar = (NavigationBarView) mContentView.findViewById(R.id.fg_message_bar);
        fg_message_bar.setTitle("消息");
        fg_message_bar.getBackView().setVisibility(View.GONE);
        fg_message_conversation_layout = (ConversationLayout) mContentView.findViewById(R.id.fg_message_conversation_layout);
        // 初始化会话面板
        fg_message_conversation_layout.initDefault();
        // 隐藏标题栏
        fg_message_conversation_layout.getTitleBar().setVisibility(View.GONE);
        // 会话列表点击事件
        fg_message_conversation_layout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo)
            {
                startChatActivity(messageInfo);
            }
        });
        fg_message_conversation_layout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener()
        {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo messageInfo)
            {
                // The pressed row view is passed along so the popup can be placed at that row's
                // position.
                startPopShow(view, position, messageInfo);
            }
        });
        fg_message_login_error = (TextView) mContentView.findViewById(R.id.fg_message_login_error);
        // Tapping the error label runs the same login again, so a failed login can be retried
        // without leaving the page.
        fg_message_login_error.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginIM();
            }
        });
        // The SDK reports login status as an int. A value of 3 starts a new login, which shows the
        // list only once it succeeds. Any other value shows the list and refreshes it at once.
        if (TIMManager.getInstance().getLoginStatus() == 3)
        {
            loginIM();
        } else
        {
            fg_message_login_error.setVisibility(View.GONE);
            fg_message_conversation_layout.setVisibility(View.VISIBLE);
            update();
        }
        // The menu actions are filled after the login branch. A popup can only open after a long
        // press on the list, so the actions are ready by then.
        initPopMenuAction();
    }

    private void loginIM()
    {
        // The IM user ID is "c_" followed by the stored user ID, e.g. user 42 logs in as "c_42".
        // The signature is generated locally from that same ID.
        String userId = "c_" + PersonalPreferences.getUserID();
        String userSig = GenerateTestUserSig.genTestUserSig(userId);
        TUIKit.login(userId, userSig, new IUIKitCallBack()
        {
            @Override
            public void onSuccess(Object data)
            {
                // Success shows the list and refreshes it, which is the same state as the
                // already-logged-in path in initView.
                fg_message_login_error.setVisibility(View.GONE);
                fg_message_conversation_layout.setVisibility(View.VISIBLE);
                update();
            }

            @Override
            public void onError(String module, int code, String desc)
            {
                // Failure hides the list and shows the error label; the label's click handler
                // calls loginIM again.
                fg_message_login_error.setVisibility(View.VISIBLE);
                fg_message_conversation_layout.setVisibility(View.GONE);
            }
        });
    }

    private void initPopMenuAction()
    {
        // Builds one "删除聊天" action into a local list first, then copies it into the shared field.
        List<PopMenuAction> conversationPopActions = new ArrayList<>();

        PopMenuAction action = new PopMenuAction();
        action.setActionClickListener(new PopActionClickListener()
        {
            @Override
            public void onActionClick(int position, Object data)
            {
                // data is the ConversationInfo that the popup row click in showItemPopMenu passes,
                // and position is the row's index in the conversation list.
                fg_message_conversation_layout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        action.setActionName("删除聊天");
        conversationPopActions.add(action);


        // ------ 删除已有列表 ------
        mConversationPopActions.clear();

        // ------ 添加新列表 ------
        mConversationPopActions.addAll(conversationPopActions);
    }

    private void update()
    {
        // Collects the peer ID of each conversation the SDK currently holds, in list order, and
        // requests the profiles for those IDs.
        List<String> list = new ArrayList<String>();
        List<TIMConversation> conversationList = TIMManager.getInstance().getConversationList();
        for (int i = 0; i < conversationList.size(); i++)
        {
            TIMConversation conv = conversationList.get(i);
            list.add(conv.getPeer());
        }
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>()
        {
            @Override
            public void onError(int i, String s)
            {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles)
            {
            }
        });
        // Guards list.get(0), which would throw when there are no conversations.
        if (list.size() > 0)
        {
            TIMFriendshipManager.getInstance().queryUserProfile(list.get(0));
        }
    }

    /**
     * 展示列表Item的长按弹窗
     *
     * @param position
     */
    private void showItemPopMenu(final int position, final ConversationInfo conversationInfo, float x, float y)
    {
        // Returns without showing anything when no actions exist, so an empty menu never appears.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0)
        {
            return;
        }
        // The popup layout is inflated with no parent because it goes into a PopupWindow, not into
        // the fragment's view tree.
        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // pos is the tapped menu row and picks the action. position and conversationInfo
                // come from the long-pressed conversation, and the action acts on them. The window
                // closes after any row tap, even one whose action has no listener.
                PopMenuAction menuAction = mConversationPopActions.get(pos);
                if (menuAction.getActionClickListener() != null)
                {
                    menuAction.getActionClickListener().onActionClick(position, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });

        // Sets any pin-toggle label to match the conversation: a pinned conversation shows "取消置顶"
        // and an unpinned one shows "置顶聊天". Labels change on the shared action objects and carry
        // into later popups, which is why both directions are checked each time. Other labels are
        // left untouched.
        for (int i = 0; i < mConversationPopActions.size(); ++i)
        {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversationInfo.isTop())
            {
                if (action.getActionName().equals("置顶聊天"))
                {
                    action.setActionName("取消置顶");
                }
            } else
            {
                if (action.getActionName().equals("取消置顶"))
                {
                    action.setActionName("置顶聊天");
                }
            }
        }

        // Each popup gets a new adapter backed by the shared action list, so row i shows action i,
        // matching the lookup in the row click.
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // Coordinates are truncated to int before the window is placed relative to mContentView.
        mConversationPopWindow = PopWindowUtil.popupWindow(itemPop, mContentView, (int) x, (int) y);
        // Copied into a final local so the delayed dismiss closes this popup, not a later one that
        // a new long press has stored in the field.
        final PopupWindow popupWindow = mConversationPopWindow;
        // 10s后自动消失
        mContentView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                popupWindow.dismiss();
            }
        }, 10000);
    }

    private void startPopShow(View view, int position, ConversationInfo conversationInfo)
    {
        // Anchors the popup at the row's left edge and vertical middle, using integer halving.
        // E.g. a row at y=200 with height 121 gives 200 + 60 = 260.
        showItemPopMenu(position, conversationInfo, view.getX(), view.getY() + view.getHeight() / 2);
    }

    /**
     * 启动聊天页面
     *
     * @param conversationInfo 会话
     */
    private void startChatActivity(ConversationInfo conversationInfo)
    {
        ChatInfo chatInfo = new ChatInfo();
        // Group conversations open as Group chats; every other conversation opens as C2C.
        TIMConversationType type = conversationInfo.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C;
        chatInfo.setType(type);
        chatInfo.setId(conversationInfo.getId());
        // A title containing "d_" anywhere is replaced with "未设置昵称". E.g. "d_1001" shows "未设置昵称",
        // while "Alice" is kept as it is.
        if (conversationInfo.getTitle().indexOf("d_") == -1)
        {
            chatInfo.setChatName(conversationInfo.getTitle());
        } else
        {
            chatInfo.setChatName("未设置昵称");
        }
        Intent intent = new Intent(context, MessageActivity.class);
        // The chat screen receives the conversation as the "chatInfo" extra.
        // FLAG_ACTIVITY_NEW_TASK is added before starting it.
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
