/*
 * Embeds a web page in the fragment with AgentWeb and keeps the embedded browser in step with the
 * fragment's lifecycle. initView attaches the browser inside fg_web_content and loads a marketing
 * page whose address carries the token from PersonalPreferences. onPause, onResume and
 * onDestroyView pass the matching events on to AgentWeb's web lifecycle.
 */
package com.cydavel.personal.view.fragment.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.util.storage.PersonalPreferences;

public class SalesManagementFragment extends BaseFragment {

    private View mContentView; // 总的布局
    private LinearLayout fg_web_content;
    private AgentWeb mAgentWeb;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_web, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_web_content = mContentView.findViewById(R.id.fg_web_content);
        // A value of -1 for both sizes is MATCH_PARENT, so the browser fills the container. The
        // token is read only here, so a later token change takes effect only when the view is
        // rebuilt.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(fg_web_content, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go("https://share.example/article?token=" + PersonalPreferences.getToken()+"&shopFanType=marketing"
                );
        fg_web_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Pauses the web view together with the fragment.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view because the browser lives in this view's container; a recreated
        // view builds a new one in initView.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
