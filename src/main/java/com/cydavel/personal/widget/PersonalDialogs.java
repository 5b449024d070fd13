/*
 * Static helpers that show the app's shared dialogs and, for order details, fetch an order's state
 * and open the matching screen. jumpDetails shows a loader, asks RequestCenter for the state of
 * one order, and stops the loader first in each callback before acting. An invalid-token callback
 * hands off to showTokenInvaldDialog, which starts an IM logout, wipes local data and opens a
 * login screen. The other methods build one- or two-button dialogs for plain prompts and for
 * runtime permission flows, where the buttons resume a PermissionsDispatcher request, open the
 * system app settings or finish the calling activity.
 */
package com.cydavel.personal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.BadgesUtils;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;
import com.cydavel.personal.view.activity.order.CityOngoingActivity;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.order.MainOngoingActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import permissions.dispatcher.PermissionRequest;

public class PersonalDialogs {
    /**
     * 界面跳转
     *
     * @param orderCode
     * @param orderType
     */
    public static void jumpDetails(final String orderCode, final String orderType, final Activity context) {
        // The loader is started before the request and must be stopped in each of the three
        // callbacks; a new callback path that leaves out Loader.stopLoading would keep it on
        // screen.
        Loader.showLoading(context, context.getApplication());
        RequestCenter.orderState(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The response is parsed as JSON and its "data" field carries the order state as
                // an integer; it is read as a string only to check that it is not empty before
                // getIntValue converts it.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!PyUtils.isEmpty(jsonObject.getString("data"))) {
                    int state = jsonObject.getIntValue("data");
                    // 按订单状态和类型跳转到等待页或进行中页
                    switch (state) {
                        // State 10000 opens a waiting screen: type L goes to
                        // MainOrderWaitActivity, C and E share CityOrderWaitActivity, and
                        // isShowDiaolg is passed as false. An orderType that matches no case opens
                        // nothing and shows no message.
                        case 10000:
                            switch (orderType) {
                                case "L":
                                    context.startActivity(new Intent(context, MainOrderWaitActivity.class)
                                            .putExtra("orderCode", orderCode)
                                            .putExtra("orderType", orderType)
                                            .putExtra("isShowDiaolg", false));
                                    break;
                                case "C":
                                case "E":
                                    context.startActivity(new Intent(context, CityOrderWaitActivity.class)
                                            .putExtra("orderCode", orderCode)
                                            .putExtra("orderType", orderType)
                                            .putExtra("isShowDiaolg", false));
                                    break;
                            }
                            break;
                        // States 20000 through 60000, in steps of 10000, all open the ongoing
                        // screen for the type, without the isShowDiaolg extra; for example state
                        // 40000 with type C opens CityOngoingActivity.
                        case 20000:
                        case 30000:
                        case 40000:
                        case 50000:
                        case 60000:
                            switch (orderType) {
                                case "L":
                                    context.startActivity(new Intent(context, MainOngoingActivity.class)
                                            .putExtra("orderCode", orderCode)
                                            .putExtra("orderType", orderType));
                                    break;
                                case "C":
                                case "E":
                                    context.startActivity(new Intent(context, CityOngoingActivity.class)
                                            .putExtra("orderCode", orderCode)
                                            .putExtra("orderType", orderType));
                                    break;
                            }

                            break;
                        // State 99999 only shows a toast. Any state not listed falls out of the
                        // switch silently, after the loader has already been stopped.
                        case 99999:
                            ToastUtil.showToast(context, "订单已取消");
                            break;
                    }
                } else {
                    // An empty data field is reported with this literal toast instead of
                    // navigating.
                    ToastUtil.showToast(context, "data = null");
                }
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                Loader.stopLoading();
                // The failure text is the exception's getEmsg value, converted with toString and
                // shown as is.
                ToastUtil.showToast(context, failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // An invalid token shows no toast; it sends the user through the re-login dialog
                // instead.
                showTokenInvaldDialog(context);
            }
        }, orderCode);
    }

    /**
     * Called from jumpDetails when the token is rejected; the single button runs the whole
     * sign-out sequence in the order below.
     */
    public static void showTokenInvaldDialog(final Activity context) {
        new SingleButtonDialogBuilder(context)
                .title("登陆失效")
                .message("当前登陆已失效,请重新登陆")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //退出IM
                        TIMManager.getInstance().logout(new TIMCallBack() {
                            // Both IM logout callbacks are empty, so the local cleanup below runs
                            // right after the logout is started, without waiting for or reacting
                            // to its result.
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                        //清除角标和本地数据
                        BadgesUtils.setBadges(context, 0);
                        // The badge count is reset to 0 and preferences are cleared before either
                        // login screen is started.
                        PersonalPreferences.removeData();
                        // LoginActivity is chosen only when the device both has a SIM card and
                        // passes PyUtils.isMobile; if either check fails the user is sent to
                        // PhoneLoginActivity.
                        if (PyUtils.hasSimCard(context) && PyUtils.isMobile(context)) {
                            //有SIM卡
                            ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                        } else {
                            //没有SIM卡
                            ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * 提示窗口
     *
     * @param title
     * @param msg
     * @param btn
     */
    public static void showPromptForSingleButton(String title, String msg, String btn, Context context) {
        // The button's click handler is empty, so this dialog is a plain notice and the caller
        // gets no callback when it is acknowledged.
        new SingleButtonDialogBuilder(context)
                .title(title)
                .message(msg)
                .sureText(btn)
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build()
                .show();
    }

    /**
     * 提示再次获取授权
     *
     * @param context
     */
    public static void showRequestPermissionAgain(Activity context, final PermissionRequest request) {
        new SingleButtonDialogBuilder(context)
                .title("提示")
                .message("开启权限才能继续使用")
                .sureText("我知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // proceed continues the pending PermissionsDispatcher request, so the
                        // system permission prompt is shown again after the user reads the
                        // explanation.
                        request.proceed();
                    }
                })
                .build()
                .show();
    }

    /**
     * 去设置里面开启权限
     *
     * @param context
     */
    public static void showToSettingOpenPermission(final Activity context) {
        // Two-button variant for when the permission can only be granted from the system settings.
        new TwoButtonDialogBuilder(context)
                .title("提示")
                .message("开启权限才能继续使用")
                .sureText("去开启")
                .cancelText("取消")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置中开启权限
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI built from this app's package name makes the settings
                        // screen open on this app's details page, where its permissions can be
                        // changed.
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes the calling activity rather than leaving it running
                        // without the permission.
                        context.finish();
                    }
                })
                .build()
                .show();
    }
}
