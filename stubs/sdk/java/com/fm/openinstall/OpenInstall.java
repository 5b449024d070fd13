/*
 * Stand-in for the OpenInstall SDK's OpenInstall (install attribution and link wake-up).
 * getWakeUp reads the intent's data Uri: every query parameter goes into the data as a JSON
 * object of strings (cydavelpersonal://open?invitCode=ABC gives {"invitCode":"ABC"}), the
 * channel is the channelCode parameter. getInstall reads the system property openinstall.data
 * (JSON text, given as the data; channel = its "channelCode"); empty AppData when unset.
 * Both answer on the main looper.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public class OpenInstall {
    private static final String CHANNEL_KEY = "channelCode";
    private static final int ERR_NO_WAKE_UP_DATA = -1;

    private OpenInstall() {
    }

    /** Nothing to set up: the data comes from the intent or the setting. */
    public static void init(Context context) {
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        if (adapter == null) {
            return;
        }
        String text = System.getProperty("openinstall.data");
        String channel = "";
        if (text == null || text.trim().length() == 0) {
            text = "";
        } else {
            try {
                JSONObject json = JSON.parseObject(text);
                if (json != null && json.getString(CHANNEL_KEY) != null) {
                    channel = json.getString(CHANNEL_KEY);
                }
            } catch (RuntimeException e) {
                // not JSON: handed over as it is, without a channel
            }
        }
        final AppData appData = new AppData(channel, text);
        post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(appData);
            }
        });
    }

    public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
        if (adapter == null) {
            return;
        }
        final Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !uri.isHierarchical()) {
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.onWakeUpFinish(null, new Error(ERR_NO_WAKE_UP_DATA, "the intent carries no link"));
                }
            });
            return;
        }
        JSONObject json = new JSONObject(true);
        for (String name : uri.getQueryParameterNames()) {
            json.put(name, uri.getQueryParameter(name));
        }
        String channel = uri.getQueryParameter(CHANNEL_KEY);
        final AppData appData = new AppData(channel, json.isEmpty() ? "" : json.toJSONString());
        post(new Runnable() {
            @Override
            public void run() {
                adapter.onWakeUpFinish(appData, null);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
