/*
 * Runs a bottom-tab home screen that swaps four fragments inside one container and shows the chat
 * unread count on the message tab. onCreate builds the views and adds the message fragment first.
 * If the intent asks for it, the message tab opens. Otherwise the home tab opens and the server is
 * asked about the user's store, which decides a guidance dialog. Each tab click runs one fragment
 * transaction that hides every created fragment except the chosen one, which is shown or added,
 * and recolours the tab icons and labels. The send-goods button looks for the permission entry
 * with viewType 2, taken from the home fragment's data or fetched fresh, and hands it as JSON to
 * HomeSendGoodsActivity.
 */
package com.cydavel.personal.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.BadgesUtils;
import com.cydavel.personal.view.activity.store.InvitingDriversActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.fragment.FansFragment;
import com.cydavel.personal.view.fragment.HomeFragment;
import com.cydavel.personal.view.fragment.MeFragment;
import com.cydavel.personal.view.fragment.MessageFragment;
import com.cydavel.personal.widget.PersonalDialogs;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ConversationManagerKit.MessageUnreadWatcher {

    /**
     * Shared by every tab method. It is assigned in initView, so initView must run before any
     * click method.
     */
    private FragmentManager fm;
    /**
     * Tab fragments are created lazily. A null field means the fragment was never added, and
     * hideFragment skips it.
     */
    private HomeFragment homeFragment;
    private FansFragment fansFragment;
    private MeFragment meFragment;
    private MessageFragment messageFragment;
    private TextView message_layout_count;

    private TextView home_image_view, message_image_view, fans_image_view, me_image_view;
    private TextView home_tv_view, message_tv_view, fans_tv_view, me_tv_view;
    /**
     * Holds the childrenAuthoritys array of the first permission group from the latest
     * getViewPermission response. It is only read inside that callback.
     */
    private JSONArray viewData;
    /**
     * Replaced on every showHomePageDialog call. The banner and close listeners act on whatever
     * dialog this field holds when they are clicked.
     */
    private Dialog pageDialog;
    private ImageView dialog_home_banner;
    private ImageView dialog_home_close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        // The extra defaults to 0, so only an explicit 2 opens the message tab. On that path the
        // store check is skipped entirely.
        if (getIntent().getIntExtra("type", 0) == 2) {
            clickMessageLayout();
        } else {
            clickHomeLayout();
            judgeStroeJump();
        }

    }

    private void initView() {
        fm = getSupportFragmentManager();
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        fansFragment = (FansFragment) fm.findFragmentByTag("fans");
        messageFragment = (MessageFragment) fm.findFragmentByTag("message");
        meFragment = (MeFragment) fm.findFragmentByTag("me");
        findViewById(R.id.home_layout_view).setOnClickListener(this);
        findViewById(R.id.fans_layout_view).setOnClickListener(this);
        findViewById(R.id.message_layout_view).setOnClickListener(this);
        findViewById(R.id.me_layout_view).setOnClickListener(this);
        findViewById(R.id.send_goods_view).setOnClickListener(this);
        home_image_view = (TextView) findViewById(R.id.home_image_view);
        message_image_view = (TextView) findViewById(R.id.message_image_view);
        fans_image_view = (TextView) findViewById(R.id.fans_image_view);
        me_image_view = (TextView) findViewById(R.id.me_image_view);

        home_tv_view = (TextView) findViewById(R.id.home_tv_view);
        message_tv_view = (TextView) findViewById(R.id.message_tv_view);
        fans_tv_view = (TextView) findViewById(R.id.fans_tv_view);
        me_tv_view = (TextView) findViewById(R.id.me_tv_view);
        message_layout_count = findViewById(R.id.message_layout_count);
        // After registration, the chat kit reports counts through updateUnread, which drives the
        // tab badge.
        ConversationManagerKit.getInstance().addUnreadWatcher(this);


        GroupChatManagerKit.getInstance();
        // The message fragment is added before any tab is chosen (unless it was restored), so
        // messageFragment is never null afterwards. clickMessageLayout therefore always takes its
        // show branch, and the home path hides this fragment in its own transaction.
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            fm.beginTransaction().add(R.id.content_layout, messageFragment, "message").commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout_view:
                clickHomeLayout();
                break;
            case R.id.fans_layout_view:
                clickFansLayout();
                break;
            case R.id.message_layout_view:
                clickMessageLayout();
                break;
            case R.id.me_layout_view:
                clickMeLayout();
                break;
            case R.id.send_goods_view:
                // Falls back to a network request when the home fragment doesn't exist yet or has
                // no permission list. Otherwise the fragment's cached list is searched.
                if (homeFragment == null || homeFragment.getViewData() == null || homeFragment.getViewData().size() == 0) {
                    getViewPermission();
                } else {
                    // Opens the first entry whose viewType is 2 and stops. If no entry matches,
                    // the click does nothing.
                    for (int p_i = 0; p_i < homeFragment.getViewData().size(); p_i++) {
                        JSONObject jsonObject = homeFragment.getViewData().getJSONObject(p_i);
                        if (jsonObject.getInteger("viewType") == 2) {
                            startActivity(new Intent(context, HomeSendGoodsActivity.class).putExtra("data", jsonObject.toString()));
                            // The enter animation pairs with the exit animation that
                            // HomeSendGoodsActivity.finish plays.
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_silent);
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取当前用户权限标识
     */
    private void getViewPermission() {
        // The loader stays up until a callback arrives, and each callback stops it before doing
        // anything else.
        Loader.showLoading(context, getApplication());
        RequestCenter.getViewPermission(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty "data" field only produces a toast; no screen opens.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                } else {
                    viewData = jsonObject.getJSONArray("data");
                    // Only the first group's children are searched. For example,
                    // data=[{childrenAuthoritys:[{viewType:1},{viewType:2,...}]}] opens the
                    // send-goods screen with the second child.
                    viewData = viewData.getJSONObject(0).getJSONArray("childrenAuthoritys");
                    for (int p_i = 0; p_i < viewData.size(); p_i++) {
                        JSONObject jsonObject1 = viewData.getJSONObject(p_i);
                        if (jsonObject1.getInteger("viewType") == 2) {
                            startActivity(new Intent(context, HomeSendGoodsActivity.class).putExtra("data", jsonObject1.toString()));
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_silent);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 首页加载结束做门店判断
     */
    private void judgeStroeJump() {
        // Picks the guidance dialog from the store info. An empty storeName gives type 3 (create
        // store). Otherwise projectSum > 0 gives type 1 (invite drivers) and anything else gives
        // type 2 (new project).
        Loader.showLoading(context, context.getApplication());
        RequestCenter.newStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(json.getJSONObject("data").getString("storeName"))) {
                    //弹未创建门店
                    showHomePageDialog(3);
                } else {
                    //创建了门店
                    Integer integer = !PyUtils.isEmpty(json.getJSONObject("data").getString("projectSum")) ? json.getJSONObject("data").getInteger("projectSum") : 0;
                    if (integer > 0) {
                        //弹跳未创建车队
                        showHomePageDialog(1);
                    } else {
                        //弹跳未创建项目
                        showHomePageDialog(2);
                    }
                }
            }

            // On request failure or token expiry no guidance dialog is shown.
            @Override
            public void onFailure(OkHttpException failuer) {
            }

            @Override
            public void onTokenInvald() {
            }
        });
    }

    /**
     * 显示跳转dialog
     *
     * @param type 1 邀请司机，2 新建项目，其他 新建门店
     */
    private void showHomePageDialog(final int type) {
        // Builds a full-width dialog that only the banner or the close view can dismiss.
        pageDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_page, null);
        dialog_home_banner = view.findViewById(R.id.dialog_home_banner);
        dialog_home_banner.setImageResource(R.drawable.store_page);
        dialog_home_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 and 2 map to their screens. Type 3, or any other value, opens the
                // store-creation screen.
                if (type == 1) {
                    startActivity(new Intent(context, InvitingDriversActivity.class));
                } else if (type == 2) {
                    startActivity(new Intent(context, NewProjectActivity.class));
                } else {
                    //未新建门店
                    startActivity(new Intent(context, NewCreateStoreActivity.class));
                }
                // The dialog is dismissed after the target activity starts, so it is gone when the
                // user comes back.
                pageDialog.dismiss();
            }
        });
        dialog_home_close = view.findViewById(R.id.dialog_home_close);
        dialog_home_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageDialog.cancel();
            }
        });
        // A transparent window background leaves only the inflated layout visible.
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside touches are both disabled, so the banner and close buttons are the
        // only ways out.
        pageDialog.setCancelable(false);
        pageDialog.setCanceledOnTouchOutside(false); // 禁止外部点击取消
        pageDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = pageDialog.getWindow().getAttributes();
        // A multiplier of 1 makes the dialog exactly as wide as the default display.
        lp.width = (int) (display.getWidth() * 1);
        pageDialog.getWindow().setAttributes(lp);
        // The content view is set after show() and after the width is applied.
        pageDialog.getWindow().setContentView(view);
    }

    /**
     * All four tab methods follow the same pattern. The chosen tab gets the *_click drawable and
     * color7D3DFF, the others get *_normal and color999999, the other fragments are hidden, and
     * the chosen one is added or shown, all in one transaction. Adding or removing a tab means
     * editing all four methods.
     */
    private void clickHomeLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        home_image_view.setBackgroundResource(R.drawable.home_click);
        message_image_view.setBackgroundResource(R.drawable.message_normal);
        fans_image_view.setBackgroundResource(R.drawable.fans_normal);
        me_image_view.setBackgroundResource(R.drawable.me_normal);

        home_tv_view.setTextColor(getResources().getColor(R.color.color7D3DFF));
        message_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        fans_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        me_tv_view.setTextColor(getResources().getColor(R.color.color999999));

        hideFragment(fansFragment, ft);
        hideFragment(messageFragment, ft);
        hideFragment(meFragment, ft);

        // The first visit adds the fragment. Later visits show the existing instance, so its state
        // survives tab switches.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            ft.add(R.id.content_layout, homeFragment, "home");
        } else {
            ft.show(homeFragment);
        }
        // commit schedules the hide, add and show operations to run together, so the fragments
        // never appear half-switched.
        ft.commit();
    }

    private void clickFansLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        home_image_view.setBackgroundResource(R.drawable.home_normal);
        message_image_view.setBackgroundResource(R.drawable.message_normal);
        fans_image_view.setBackgroundResource(R.drawable.fans_click);
        me_image_view.setBackgroundResource(R.drawable.me_normal);

        home_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        message_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        fans_tv_view.setTextColor(getResources().getColor(R.color.color7D3DFF));
        me_tv_view.setTextColor(getResources().getColor(R.color.color999999));

        hideFragment(homeFragment, ft);
        hideFragment(messageFragment, ft);
        hideFragment(meFragment, ft);
        // Same lazy add-or-show rule as the home tab.
        if (fansFragment == null) {
            fansFragment = new FansFragment();
            ft.add(R.id.content_layout, fansFragment, "fans");
        } else {
            ft.show(fansFragment);
        }
        ft.commit();
    }

    private void clickMessageLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        home_image_view.setBackgroundResource(R.drawable.home_normal);
        message_image_view.setBackgroundResource(R.drawable.message_click);
        fans_image_view.setBackgroundResource(R.drawable.fans_normal);
        me_image_view.setBackgroundResource(R.drawable.me_normal);

        home_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        message_tv_view.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fans_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        me_tv_view.setTextColor(getResources().getColor(R.color.color999999));

        hideFragment(homeFragment, ft);
        hideFragment(fansFragment, ft);
        hideFragment(meFragment, ft);
        // Because initView already added this fragment, the add branch here is only reached if
        // that step is removed.
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            ft.add(R.id.content_layout, messageFragment, "message");
        } else {
            ft.show(messageFragment);
        }
        ft.commit();
    }

    private void clickMeLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        home_image_view.setBackgroundResource(R.drawable.home_normal);
        message_image_view.setBackgroundResource(R.drawable.message_normal);
        fans_image_view.setBackgroundResource(R.drawable.fans_normal);
        me_image_view.setBackgroundResource(R.drawable.me_click);

        home_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        message_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        fans_tv_view.setTextColor(getResources().getColor(R.color.color999999));
        me_tv_view.setTextColor(getResources().getColor(R.color.color7D3DFF));

        hideFragment(homeFragment, ft);
        hideFragment(fansFragment, ft);
        hideFragment(messageFragment, ft);

        // Same lazy add-or-show rule. meFragment stays null until this tab is opened once.
        if (meFragment == null) {
            meFragment = new MeFragment();
            ft.add(R.id.content_layout, meFragment, "me");
        } else {
            ft.show(meFragment);
        }
        ft.commit();
    }

    /**
     * Null-safe helper, so tabs never visited are simply skipped.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        if (fragment != null) {
            ft.hide(fragment);
        }
    }


    @Override
    protected void onDestroy() {
        if (pageDialog != null && pageDialog.isShowing()) {
            pageDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10002 for request 10001 refreshes the me tab's user info. Other results
        // are ignored.
        if (requestCode == 10001 && resultCode == 10002) {
            meFragment.setUserInfo();
        }
    }

    /**
     * 未读消息监听
     */
    @Override
    public void updateUnread(int count) {
        // The badge is hidden at zero or below. For example, 5 shows "5" and 150 shows "99+".
        if (count > 0) {
            message_layout_count.setVisibility(View.VISIBLE);
        } else {
            message_layout_count.setVisibility(View.GONE);
        }
        String unRead = String.valueOf(count);
        if (count > 99) {
            unRead = "99+";
        }
        // The app badge gets the raw count, not the capped text.
        BadgesUtils.setBadges(context, count);
        message_layout_count.setText(unRead);
    }
}
