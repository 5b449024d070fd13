/*
 * Fetches a list of items through RequestCenter.getLclProject and shows them in a RecyclerView
 * that does not scroll by itself. When the server returns no data, an empty-state label appears
 * instead. onCreateView builds the views first, because the request callbacks use the adapter and
 * both views. The adapter starts with a null array and receives the server data later through
 * setDatas. Before reaching the adapter, each item gets an "isEdit" flag set to false, and every
 * callback stops the shared loading indicator.
 */
package com.cydavel.personal.view.fragment.decor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.LclAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class LclProjectFragment extends BaseFragment
{
    /**
     * Inflated root; initView finds both child views through it.
     */
    private View mContentView;
    private TextView fg_decor_order_null_view;
    private RecyclerView fg_decor_lcl_project_rv;
    private LclAdapter adapter;
    /**
     * Null until the first successful response, then replaced as a whole by each response rather
     * than appended to.
     */
    private JSONArray lclProjects;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_decor_lcl_project, container, false);
        // initView must run before the request starts, because the success callback calls
        // adapter.setDatas and changes both views.
        initView();
        getLclProject();
        return mContentView;
    }

    private void initView()
    {
        fg_decor_order_null_view = (TextView) mContentView.findViewById(R.id.fg_decor_order_null_view);
        fg_decor_lcl_project_rv = (RecyclerView) mContentView.findViewById(R.id.fg_decor_lcl_project_rv);
        nestedProblem(fg_decor_lcl_project_rv);
        // lclProjects is still null here; the real data reaches the adapter through setDatas in
        // the success callback.
        adapter = new LclAdapter(lclProjects, context);
        fg_decor_lcl_project_rv.setAdapter(adapter);
    }

    private void getLclProject()
    {
        RequestCenter.getLclProject(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj)
            {
                // The response object is turned into a string and parsed again as JSON before its
                // "data" field is read.
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A "data" value judged empty by PyUtils.isEmpty becomes an empty array, so the
                // size check below always has an array to read and the empty-state label appears.
                if (PyUtils.isEmpty(response.getString("data")))
                {
                    lclProjects = new JSONArray();
                } else
                {
                    lclProjects = response.getJSONArray("data");
                    for (int i = 0; i < lclProjects.size(); i++)
                    {
                        JSONObject lclProject = lclProjects.getJSONObject(i);
                        // Each item is changed in place to carry "isEdit" = false before the array
                        // is handed to the adapter.
                        lclProject.put("isEdit", false);
                    }
                }
                adapter.setDatas(lclProjects);
                // Zero items show the empty label and hide the list; one or more items do the
                // reverse.
                if (lclProjects.size() > 0)
                {
                    fg_decor_order_null_view.setVisibility(View.GONE);
                    fg_decor_lcl_project_rv.setVisibility(View.VISIBLE);
                } else
                {
                    fg_decor_order_null_view.setVisibility(View.VISIBLE);
                    fg_decor_lcl_project_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj)
            {
                Loader.stopLoading();
                // The error message from the HTTP exception is shown as a toast; the list and
                // label keep their current state.
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald()
            {
                Loader.stopLoading();
                // An invalid token shows the shared token-invalid dialog instead of a toast.
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 禁用nestedScrollView时候item焦点问题
     */
    private void nestedProblem(RecyclerView recyclerView)
    {
        // The layout manager reports that it cannot scroll vertically, so the RecyclerView never
        // scrolls its own content.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context)
        {
            @Override
            public boolean canScrollVertically()
            {
                // 直接禁止垂直滑动
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling is turned off, and the list is not focusable, so it does not take focus
        // or scroll events from a surrounding scroll container. setHasFixedSize tells RecyclerView
        // that content changes do not change its own size.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }
}
