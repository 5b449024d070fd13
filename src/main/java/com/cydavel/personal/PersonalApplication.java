/*
 * Runs once when the app process starts and sets up, in order: local preferences, the TUIKit
 * messaging layer with the app id from GenerateTestUserSig, JPush push and OpenInstall.
 */
package com.cydavel.personal;

import android.app.Application;

import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.fm.openinstall.OpenInstall;
import com.tencent.qcloud.tim.uikit.TUIKit;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：本地存储、即时通讯、推送与安装来源统计的初始化
 */
public class PersonalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PersonalPreferences.init(this);
        TUIKit.init(this, GenerateTestUserSig.SDKAPPID);
        JPushInterface.init(this);
        OpenInstall.init(this);
    }
}
