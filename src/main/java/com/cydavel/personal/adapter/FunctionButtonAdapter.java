/*
 * Builds a grid of function buttons from an array whose entries carry icon, remark, text and url
 * fields. The remark acts as a key: it overrides some labels, toggles the hot badge and, when the
 * entry has no web url, picks the screen that a tap opens. Two remarks first fetch store info
 * through RequestCenter behind a loading indicator. They then route to store creation, store
 * management or driver invitation depending on whether a store name comes back.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.WebActivity;
import com.cydavel.personal.view.activity.coupon.CouponActivity;
import com.cydavel.personal.view.activity.earn.EarningCenterActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.cydavel.personal.view.activity.store.InvitingDriversActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;

public class FunctionButtonAdapter extends RecyclerView.Adapter<FunctionButtonAdapter.ViewHolder> {
    private JSONArray datas;
    /**
     * Used to start activities, and also cast to Activity for the loader and the login dialog, so
     * it has to be an Activity.
     */
    private Context context;

    public FunctionButtonAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_function_btn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each bind resets the icon, the label and the hot badge from this entry, because recycled
        // holders keep the previous row's state. Four remarks replace the server text with a fixed
        // label, and only the store-management remark shows the badge.
        final JSONObject item = datas.getJSONObject(position);
        //图片
        Picasso.with(context).load(item.getString("icon")).into(holder.item_fg_home_function_btn_img);
        //tag
        if (item.getString("remark").equals("货站管理")) {
            holder.item_fg_home_function_hot.setVisibility(View.VISIBLE);
            holder.item_fg_home_function_btn_tv.setText("线上货站");
        } else if (item.getString("remark").equals("邀请司机")) {
            holder.item_fg_home_function_btn_tv.setText("粉丝车队");
            holder.item_fg_home_function_hot.setVisibility(View.GONE);
        } else if (item.getString("remark").equals("订单管理")) {
            holder.item_fg_home_function_btn_tv.setText("我的订单");
            holder.item_fg_home_function_hot.setVisibility(View.GONE);
        } else if (item.getString("remark").equals("事业评估")) {
            holder.item_fg_home_function_btn_tv.setText("货站评估");
            holder.item_fg_home_function_hot.setVisibility(View.GONE);
        } else {
            holder.item_fg_home_function_hot.setVisibility(View.GONE);
            // Entries with any other remark display their server-supplied text unchanged.
            holder.item_fg_home_function_btn_tv.setText(item.getString("text"));
        }
        // An entry opens in WebActivity only when its url contains "http" somewhere. An empty url,
        // or one without "http", falls back to routing by remark, and the url value itself is then
        // ignored.
        holder.item_fg_home_function_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //功能按钮判断跳转
                if (PyUtils.isEmpty(item.getString("url"))) {
                    //url为空，内部跳转
                    click(item.getString("remark"), item.getString("text"));
                } else {
                    //url不为空，判断是否需要内部跳转
                    if (item.getString("url").indexOf("http") == -1) {
                        click(item.getString("remark"), item.getString("text"));
                    } else {
                        // The entry's text becomes the web page title.
                        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", item.getString("text")).putExtra("url", item.getString("url")));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Maps a remark to its screen. The two store-related remarks pass a type code to
     * judgeStroeJump: 1 for inviting drivers and 2 for store management. The invoice remark and
     * any unknown remark do nothing, and text is used only by the store-related cases.
     */
    private void click(String remark, String text) {
        switch (remark) {
            case "货站管理":
                judgeStroeJump(2, text);
                break;
            case "订单管理":
                // Opens the order list on its first tab, index 0.
                context.startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 0));
                break;
            case "发票管理":
                break;
            case "创业辅导":
                // Builds the web page address by appending the stored login token as a query
                // parameter.
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", "创业辅导").putExtra("url", "https://portal.freightco.example/article?token=" + PersonalPreferences.getToken() + "&shopFanType=pioneer"));
                break;
            case "卡券中心":
                context.startActivity(new Intent(context, CouponActivity.class));
                break;
            case "收益中心":
                context.startActivity(new Intent(context, EarningCenterActivity.class));
                break;
            case "邀请司机":
                judgeStroeJump(1, text);
                break;
            case "事业评估":
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", "事业评估").putExtra("url", "https://portal.freightco.example/cause"));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loader, fetches the store info asynchronously and routes according to whether the
     * returned data has a storeName. Each of the three callbacks stops the loader as its first
     * step, so the spinner is closed whichever way the request ends.
     */
    private void judgeStroeJump(final int type, final String title) {
        Loader.showLoading(context, ((Activity) context).getApplication());
        //请求货站信息，判断货站是否存在
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                //判断是否存在货站
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                JSONObject data = result.getJSONObject("data");
                if (PyUtils.isEmpty(data.getString("storeName"))) {
                    // Without a store, type 1 only shows a prompt to create one, while type 2 goes
                    // straight to store creation.
                    if (type == 1) {
                        ToastUtil.showToast(context, "请先创建货站");
                    } else {
                        context.startActivity(new Intent(context, NewCreateStoreActivity.class));
                    }
                } else {
                    // With a store, the button's text is passed on as the title of the next
                    // screen.
                    if (type == 1) {
                        context.startActivity(new Intent(context, InvitingDriversActivity.class).putExtra("title", title));
                    } else {
                        context.startActivity(new Intent(context, StoreManagementActivity.class).putExtra("title", title));
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException emsg) {
                Loader.stopLoading();
                // Shows the message carried by the failure as a toast.
                ToastUtil.showToast(context, emsg.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                //登录弹窗
                PersonalDialogs.showTokenInvaldDialog((Activity) context);
            }
        });
    }

    /**
     * Holds the tappable container, the icon, the hot badge and the label of one button.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_fg_home_function_layout;
        ImageView item_fg_home_function_btn_img;
        ImageView item_fg_home_function_hot;
        TextView item_fg_home_function_btn_tv;

        public ViewHolder(View convertView) {
            super(convertView);
            item_fg_home_function_layout = convertView.findViewById(R.id.item_fg_home_function_layout);
            item_fg_home_function_btn_img = convertView.findViewById(R.id.item_fg_home_function_btn_img);
            item_fg_home_function_hot = convertView.findViewById(R.id.item_fg_home_function_hot);
            item_fg_home_function_btn_tv = convertView.findViewById(R.id.item_fg_home_function_btn_tv);
        }
    }
}
