/*
 * Starts each of the app's own manifest activities and attaches each listed fragment under
 * Robolectric, collecting every failure instead of stopping at the first. Both tests run after a
 * user is registered on the test server and its token and id are stored in preferences, so screens
 * that request data on start get authenticated answers. Activities share one intent carrying every
 * extra the screens read at start, while each fragment gets a fresh themed host activity with a
 * container. The failure list is the assertion message, so one run names all broken screens.
 */
package com.cydavel.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.fragment.CouponFragment;
import com.cydavel.stub.api.Db;
import com.cydavel.personal.view.fragment.driver.BaseInfoFragment;
import com.cydavel.personal.view.fragment.driver.CarInfoFragment;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Every activity of the manifest starts and every fragment attaches: no missing resource, no view
 * of the wrong type.
 */
public class AllScreensStartTest extends ApiTestBase {
    /**
     * Class names relative to com.cydavel.personal.view.fragment, some with a sub-package prefix
     * such as driver.; they go straight to Class.forName, so each must match its class name
     * exactly as spelled.
     */
    private static final String[] FRAGMENTS = {
            "CouponFragment", "CustomMessageFragment", "FansFragment", "HomeFragment", "MeFragment",
            "MessageFragment", "decor.LclProjectFragment", "decor.MainProjectFragment",
            "decor.OrderFragment", "decor.ProjectFragment", "driver.BaseInfoFragment",
            "driver.CarInfoFragment", "driver.OrderInfoFragmnet", "fans.FansManagementFragment", "fans.HasInvitationFansFragment", "fans.LossFansFragmnet",
            "fans.SystemRecomendFragment", "order.OrderListFragmnet", "store.DataReportFragment",
            "store.InvitationAddStoreFragment", "store.LCLProjectFragment", "store.MainProjectFragment",
            "store.ManualAddFragment", "store.SalesManagementFragment", "store.StoreDecorFragment",
            "store.StoreInfoFragment"};

    @Before
    public void logIn() {
        Db.User user = server.db().register("13800000000", null);
        PersonalPreferences.setToken(server.db().issueToken(user));
        PersonalPreferences.setUserID(String.valueOf(user.id));
    }

    @Test
    public void everyActivityStarts() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.cydavel.personal", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int started = 0;
        for (ActivityInfo info : activities) {
            // The manifest also lists activities from libraries; only classes in the app's package
            // are started.
            if (!info.name.startsWith("com.cydavel.personal")) {
                continue;
            }
            Intent intent = new Intent().setClassName("com.cydavel.personal", info.name);
            // the extras the screens are started with: a project to edit, the send-goods buttons,
            // photos, the phone an SMS code went to, the service options, the chat partner
            intent.putExtra("data", "{\"projectId\":\"1\",\"projectName\":\"干线\",\"routeDtos\":[],"
                    + "\"childrenAuthoritys\":[{\"text\":\"干线\",\"remark\":\"1\"}]}");
            intent.putExtra("images", "[]");
            intent.putExtra("phone", "13800000000");
            intent.putExtra("isCarry", "0");
            intent.putExtra("isCart", "0");
            intent.putExtra("receiptTypeId", "0");
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setId("d_1");
            chatInfo.setType(TIMConversationType.C2C);
            chatInfo.setChatName("司机");
            intent.putExtra("chatInfo", chatInfo);
            try {
                // setup() drives create, start and resume and makes the window visible, so both
                // view inflation and start-up requests run; any Throwable, errors included, is
                // recorded and the loop goes on.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                started++;
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // A floor on the count, so the test cannot pass when the activity lookup or the package
        // filter leaves almost nothing to start.
        assertTrue(started > 70);
    }

    @Test
    public void everyFragmentAttaches() throws Exception {
        List<String> failed = new ArrayList<>();
        for (String name : FRAGMENTS) {
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set before setup so the host's onCreate builds an AppCompat window for
            // the fragments to inflate into.
            host.get().setTheme(R.style.AppTheme);
            host.setup();
            FrameLayout container = new FrameLayout(host.get());
            // A framework id, so the add() below can target the container without an app resource.
            container.setId(android.R.id.custom);
            host.get().setContentView(container);
            try {
                Fragment fragment = (Fragment) Class.forName("com.cydavel.personal.view.fragment." + name).newInstance();
                JSONObject driver = JSONObject.parseObject("{\"fanState\":0,\"licensePlate\":\"京A12345\"}");
                // These three fragments are given state through setters before they are added: a
                // coupon state of "0", or the parsed driver JSON.
                if (fragment instanceof CouponFragment) {
                    ((CouponFragment) fragment).setCouponState("0");
                } else if (fragment instanceof CarInfoFragment) {
                    ((CarInfoFragment) fragment).setDriverInfo(driver);
                } else if (fragment instanceof BaseInfoFragment) {
                    ((BaseInfoFragment) fragment).setDriverInfo(driver);
                }
                // commitNow runs the transaction synchronously, so onCreateView has returned
                // before the assertion and getView shows what it built.
                host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
                assertTrue(name, fragment.isAdded() && fragment.getView() != null);
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
