/*
 * Loads the full conversation list through the Tencent IM SDK conversation manager and shows it,
 * with pull-to-refresh. onRefresh resets the cursor to 0, and getMessage fetches 50 conversations
 * at a time. It calls itself again from the success callback until the SDK reports the list
 * finished, so one refresh can cause several requests. onLoad runs at the end of that chain or on
 * an error, and it switches between the list and the empty text.
 */
package com.cydavel.personal.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.MessageListAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class CustomMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "CustomMessageFragment";
    private View mContentView, fg_custom_message_state_bar;
    private SwipeRefreshLayout fg_custom_message_sr;
    private AVLoadingIndicatorView fg_custom_message_load_view;
    private TextView fg_custom_message_null_view;
    private RecyclerView fg_custom_message_rv;

    /**
     * Null until the first batch arrives; the adapter is first built with this null value.
     */
    private List<V2TIMConversation> conversations;
    private MessageListAdapter messageAdapter;

    /**
     * Paging cursor returned by the SDK; 0 asks for the start of the list.
     */
    private long nextSeq = 0;
    /**
     * Holds the SDK's finished flag from the last batch; getMessage keeps chaining requests while
     * it is false.
     */
    private boolean isFinish = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_custom_message, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_custom_message_state_bar = mContentView.findViewById(R.id.fg_custom_message_state_bar);
        ViewGroup.LayoutParams params = fg_custom_message_state_bar.getLayoutParams();
        // Sizes the placeholder view to the status bar height so the content starts below it.
        params.height = PyUtils.getStatusBarHeight(context);
        fg_custom_message_state_bar.setLayoutParams(params);
        fg_custom_message_sr = mContentView.findViewById(R.id.fg_custom_message_sr);
        fg_custom_message_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        fg_custom_message_sr.setOnRefreshListener(this);
        // The spinner is on before the first load, and onLoad turns it off.
        fg_custom_message_sr.setRefreshing(true);
        fg_custom_message_load_view = mContentView.findViewById(R.id.fg_custom_message_load_view);
        fg_custom_message_null_view = mContentView.findViewById(R.id.fg_custom_message_null_view);
        fg_custom_message_rv = mContentView.findViewById(R.id.fg_custom_message_rv);
        fg_custom_message_rv.setLayoutManager(new LinearLayoutManager(context));
        messageAdapter = new MessageListAdapter(conversations, context);
        fg_custom_message_rv.setAdapter(messageAdapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "...onRefresh...");
        nextSeq = 0;
        getMessage();
    }

    /**
     * 拉取聊天列表
     */
    private void getMessage() {
        // Captures the cursor this request used, so the callback can tell a first batch (seq 0)
        // from a continuation.
        final long seq = nextSeq;
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 50, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                // The first batch starts a new list and later batches are appended to it. The
                // cursor is stored after every batch, and onRefresh resets it to 0 before every
                // fetch.
                List<V2TIMConversation> batch = v2TIMConversationResult.getConversationList();
                if (seq == 0 || conversations == null) {
                    conversations = new ArrayList<>();
                }
                if (batch != null) {
                    conversations.addAll(batch);
                }
                isFinish = v2TIMConversationResult.isFinished();
                nextSeq = v2TIMConversationResult.getNextSeq();
                // The adapter is updated after each batch, so rows show up while later batches are
                // still loading.
                messageAdapter.setDatas(conversations);
                if (!isFinish) {
                    getMessage();
                    return;
                }
                onLoad();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "..........拉取失败..........");
                // An error stops the chain; conversations keeps whatever batches were loaded
                // before it.
                onLoad();
            }
        });
    }

    /**
     * 拉取完成的处理
     */
    private void onLoad() {
        // Runs once per chain, after the last batch or after an error, so the spinner stays on
        // while batches are still loading.
        if (fg_custom_message_sr.isRefreshing()){
            fg_custom_message_sr.setRefreshing(false);
        }
        fg_custom_message_load_view.setVisibility(View.GONE);
        // A null or empty list shows the empty text instead of the RecyclerView.
        if (conversations != null && conversations.size() > 0) {
            fg_custom_message_rv.setVisibility(View.VISIBLE);
            fg_custom_message_null_view.setVisibility(View.GONE);
        } else {
            fg_custom_message_rv.setVisibility(View.GONE);
            fg_custom_message_null_view.setVisibility(View.VISIBLE);
        }
    }
}
