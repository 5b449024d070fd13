/*
 * Stand-in for the OpenInstall SDK's AppWakeUpAdapter: OpenInstall calls onWakeUpFinish with the
 * data or an error; without an error it passes the data on to onWakeUp.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public abstract class AppWakeUpAdapter {

    public void onWakeUpFinish(AppData appData, Error error) {
        if (error == null && appData != null) {
            onWakeUp(appData);
        }
    }

    public abstract void onWakeUp(AppData appData);
}
