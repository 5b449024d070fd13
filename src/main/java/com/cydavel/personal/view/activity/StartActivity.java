/*
 * Startup screen that gates the app behind a privacy agreement on first start, a runtime
 * permission check, a server version check and an optional chat login, then counts down and routes
 * the user onward. initView starts the chain: the agreement (first start only) leads to the
 * permission dispatcher, and a full grant calls needPermission, which runs checkAppVersion. When
 * no update is offered, checkAppVersion either starts the timer directly (no token) or logs into
 * the chat SDK, which starts it on success or failure. The countdown, or a tap on its label, picks
 * the next screen from the first-start flag, the stored token and SIM/network state.
 */
package com.cydavel.personal.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.update.UpdateManager;
import com.cydavel.personal.util.MyClickableSpan;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.text.MessageFormat;
import java.util.Timer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class StartActivity extends BaseActivity implements ITimerListener, View.OnClickListener {

    /**
     * Non-null only while a countdown runs; each stop path cancels it and nulls it so a later stop
     * is a no-op.
     */
    private Timer mTimer = null;
    private TextView start_timer;
    /**
     * Seconds shown on the label; decremented once per tick and the countdown ends when it drops
     * below zero.
     */
    private int mCount = 3;
    private String appVersion;
    private String serviceVersion;
    private String apkUrl;
    private String currentDesc;
    private UpdateManager updateManager;
    private Dialog updateDialog;
    /**
     * Starts false and is only refreshed on Android O and later, so on older versions it stays
     * false.
     */
    private boolean haveInstallPermission = false;
    private Dialog privacyDialog;


    //初始化定时器
    private void initTimer() {
        // The label is made visible only here, when the countdown actually begins.
        start_timer.setVisibility(View.VISIBLE);
        mTimer = new Timer();
        // The task is given this activity as its ITimerListener, so onTimer is the per-tick
        // callback.
        BaseTimerTask timerTask = new BaseTimerTask(this);
        //每秒执行一次
        mTimer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        //操作主UI是需要在主线程的
        if (null != start_timer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is shown before it is decremented, so the label's last reading is
                    // 0 rather than -1.
                    start_timer.setText(MessageFormat.format("{0}s跳过", mCount));
                    mCount -= 1;
                    if (mCount < 0) {
                        //执行完毕，界面跳转
                        if (null != mTimer) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        //执行跳转
                        if (PersonalPreferences.getIsFirstStart()) {
                            ActivityCollector.startCleanActivity(new Intent(context, GuideActivity.class), context);
                        } else {
                            if (PyUtils.isEmpty(PersonalPreferences.getToken())) {
                                // Without a token, a device with a SIM on a mobile connection goes
                                // to LoginActivity and any other goes to PhoneLoginActivity.
                                if (hasSimCard(context) && isMobile(context)) {
                                    ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                                } else {
                                    ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                                }
                            } else {
                                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
    }

    private void initView() {
        start_timer = findViewById(R.id.start_timer);
        start_timer.setOnClickListener(this);

        //调起OpenInstall
        if (PersonalPreferences.getIsFirstStart()) {
            // Runs only on first start, in parallel with the privacy dialog; its callback does not
            // gate any later step.
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    //获取渠道数据
                    String channelCode = appData.getChannel();
                    //获取自定义数据
                    String bindData = appData.getData();
                    //检测是否是邀请数据
                    if (!PyUtils.isEmpty(bindData)) {
                        int invitCodeIndex = bindData.indexOf("invitCode");
                        // The substring test means only data mentioning the key is parsed as JSON;
                        // the code is stored for later use, and when the key is absent nothing is
                        // written.
                        if (invitCodeIndex != -1) {
                            JSONObject object = JSONObject.parseObject(bindData);
                            String recommend = object.getString("invitCode");
                            PersonalPreferences.setRecommend(recommend);
                        }
                    }
                }
            });
        }

        // This class never writes the first-start flag, so both first-start branches here depend
        // on it being cleared elsewhere.
        if (PersonalPreferences.getIsFirstStart()) {
            showPrivacyPolicyDialog();
        } else {
            StartActivityPermissionsDispatcher.needPermissionWithPermissionCheck(StartActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_timer:
                // A tap can arrive before or after the timer starts; the null check covers both
                // cases.
                if (null != mTimer) {
                    mTimer.cancel();
                    mTimer = null;
                }
                //执行跳转
                if (PersonalPreferences.getIsFirstStart()) {
                    ActivityCollector.startCleanActivity(new Intent(context, GuideActivity.class), context);
                } else {
                    if (PyUtils.isEmpty(PersonalPreferences.getToken())) {
                        if (hasSimCard(context) && isMobile(context)) {
                            ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                        } else {
                            ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                        }
                    } else {
                        ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                    }
                }

                break;
        }
    }

    //检测版本更新
    private void checkAppVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //判断安装未知应用权限是否开启
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
        }
        try {
            // Falls back to "1.0.0" when package info can't be read, so the comparison still has a
            // value to work with.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "1.0.0";
        }
        RequestCenter.requestCheckAppversion(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Reads versionName, modifyContent and downloadUrl from the "data" object; the
                // download URL is stored only when an update will be offered.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                //服务端版本信息
                serviceVersion = object.getJSONObject("data").getString("versionName");
                currentDesc = object.getJSONObject("data").getString("modifyContent");
                //检测新版本
                if (compareVersion(appVersion, serviceVersion) < 0) {
                    //执行升级
                    apkUrl = object.getJSONObject("data").getString("downloadUrl");
                    showUpdateInfoDialog();
                } else {
                    if (PyUtils.isEmpty(PersonalPreferences.getToken())) {
                        initTimer();
                    } else {
                        loginIM();
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // A failed check continues startup the same way as an up-to-date version.
                if (PyUtils.isEmpty(PersonalPreferences.getToken())) {
                    initTimer();
                } else {
                    loginIM();
                }
            }

            @Override
            public void onTokenInvald() {

            }
        });
    }

    //按段比较版本号，每段只取开头的数字
    private static int compareVersion(String a, String b) {
        // Leading zeros and any non-digit tail are stripped from each segment, and a missing
        // segment becomes "". A longer digit string is the larger number, and equal lengths are
        // compared as text. For "1.10.0" vs "1.9.2", segment 1 gives "10" vs "9", so the result is
        // 1 (newer). For "1.2" vs "1.2.1", segment 2 gives "" vs "1", so the result is -1. "1.0"
        // equals "1" because "0" reduces to "".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "03beta" becomes "3", and "0" becomes "".
            String m = i < x.length ? x[i].replaceAll("(?s)^0*(\\d*).*$", "$1") : "";
            String n = i < y.length ? y[i].replaceAll("(?s)^0*(\\d*).*$", "$1") : "";
            if (m.length() != n.length()) return m.length() - n.length();
            if (m.compareTo(n) != 0) return m.compareTo(n);
        }
        return 0;
    }

    //登录聊天SDK
    private void loginIM() {
        //登录聊天SDK
        String userId = "c_" + PersonalPreferences.getUserID();
        // The user id gets a "c_" prefix before signing and login.
        final String userSig = GenerateTestUserSig.genTestUserSig(userId);
        TUIKit.login(userId, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, ".....im login onSuccess.....");
                // Success and error both continue to the countdown, so a chat login failure never
                // blocks startup.
                initTimer();
            }

            @Override
            public void onError(String module, int code, String desc) {
                Log.e(TAG, ".....im login onError.....");
                initTimer();
            }
        });
    }

    private void showUpdateInfoDialog() {
        updateDialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_update_info, null);
        TextView infoText = v.findViewById(R.id.dialog_update_info_content);
        // Semicolons in the server's change notes become line breaks; when the notes are empty the
        // layout's own text is kept.
        if (!PyUtils.isEmpty(currentDesc)) infoText.setText(currentDesc.replace(";", "\n"));
        v.findViewById(R.id.dialog_update_info_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(apkUrl);
                intent.setData(content_url);
                startActivity(intent);
                updateDialog.cancel();
            }
        });
        v.findViewById(R.id.dialog_update_info_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On O and later without install permission, the user is sent to this app's
                // unknown-sources settings first, and onActivityResult finishes the download under
                // request code 1012. On older versions the download starts right away, because the
                // field is never set there.
                if (!haveInstallPermission) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Uri packageUri = Uri.parse("package:com.cydavel.personal");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        startActivityForResult(intent, 1012);
                    } else {
                        updateManager = new UpdateManager(context, apkUrl);
                        updateManager.showDownloadProgres();
                    }
                } else {
                    updateManager = new UpdateManager(context, apkUrl);
                    updateManager.showDownloadProgres();
                }
                updateDialog.cancel();
            }
        });
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature must be requested before content is added; the content view is set
        // only after show and the width change below.
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can't be dismissed by back or an outside touch, so the user has to pick one
        // of the two buttons.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
        // Widens the window to the full display width.
        p.width = (int) (1 * display.getWidth());
        updateDialog.getWindow().setAttributes(p);
        updateDialog.getWindow().setContentView(v);
    }

    private void showPrivacyPolicyDialog() {
        privacyDialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_privacy, null);
        TextView infoText2 = v.findViewById(R.id.privacy_tv);
        SpannableString span3 = new SpannableString("《星禾服务协议》");
        // Each agreement title becomes a clickable span over its whole text, passed to
        // MyClickableSpan with its own text and index.
        span3.setSpan(new MyClickableSpan(this, "《星禾服务协议》", 0), 0, "《星禾服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString span4 = new SpannableString("《隐私政策》");
        span4.setSpan(new MyClickableSpan(this, "《隐私政策》", 1), 0, "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText2.setText("为保障您自身的权益，在使用星禾货主服务前，请您务必认真阅读");
        infoText2.append(span3);
        infoText2.append("和");
        infoText2.append(span4);
        infoText2.append("后再点击同意。点击同意即表示您阅读并同意上述协议条款。");
        // Without LinkMovementMethod the spans would draw but not receive clicks.
        infoText2.setMovementMethod(LinkMovementMethod.getInstance());
        v.findViewById(R.id.privacy_no_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.cancel();
                privacyDialog = null;
                // Declining closes the activity without any permission request or version check.
                finish();
            }
        });
        v.findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.cancel();
                privacyDialog = null;
                // Agreeing continues into the same permission check used on later starts.
                StartActivityPermissionsDispatcher.needPermissionWithPermissionCheck(StartActivity.this);
            }
        });
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setCancelable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        p.height = (int) display.getHeight();
        p.width = (int) display.getWidth();
        privacyDialog.getWindow().setAttributes(p);
        privacyDialog.getWindow().setContentView(v);
        // Both the attributes and setLayout make the dialog fill the whole screen.
        privacyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//设置弹窗的大小
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 is the request code used by both the update dialog and the retry prompt below, so
        // every return from the settings screen lands here.
        if (requestCode == 1012) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //再次判断安装未知应用权限是否开启
                haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            }
            if (!haveInstallPermission) {
                // The prompt is not cancelable. "Open" sends the user back to settings under the
                // same code, which can repeat any number of times, and "Cancel" closes the
                // activity.
                new TextPromptDialogBuilder(context)
                        .title("提示").message("请打开安装未知来源应用的权限").sureText("打开")
                        .cancelText("取消")
                        .setSureOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri packageUri = Uri.parse("package:com.cydavel.personal");
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                        startActivityForResult(intent, 1012);
                                    }
                                })
                        .setCancelOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .build().show();
            } else {
                // With permission now granted, the download starts from the URL stored during the
                // version check.
                updateManager = new UpdateManager(context, apkUrl);
                updateManager.showDownloadProgres();
            }
        }
    }

    /**
     * Runs only once all five permissions are granted, through StartActivityPermissionsDispatcher;
     * the annotation lists must match the dispatcher's array.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void needPermission() {
        checkAppVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which decides between proceeding, denial and the
        // never-ask-again path.
        StartActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void whyPermission(PermissionRequest request) {
        // The request object handed over lets the dialog either re-request the permissions or
        // cancel into deniedPermission.
        PersonalDialogs.showRequestPermissionAgain(context, request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void deniedPermission() {
        // Any denial ends startup by closing the activity.
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void againPermission() {
        // Reached when the system will no longer show the prompt; the activity stays open and
        // startup does not continue from here.
        PersonalDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the timer so no further tick posts work to a destroyed activity.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
