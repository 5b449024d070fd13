package com.cydavel.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydavel.personal.login.LoginTestBase;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.StartActivity;
import com.cydavel.stub.api.Db;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host (README: mvn test -Dtest=AppRunTest): a returning user with a token
 * launches StartActivity with the API stand-in running; the version check, the IM login and the
 * 3 s countdown run, then the app opens HomeActivity. Prints what each screen shows.
 */
public class AppRunTest extends LoginTestBase {

    @Test
    public void returningUserStartsIntoHome() throws Exception {
        Db.User u = loggedIn("13812345678");
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String shown = "";
        Intent next = null;
        while (next == null) {
            String now = texts(start.getWindow().getDecorView());
            if (!now.equals(shown)) {
                System.out.println("StartActivity: " + now);
                shown = now;
            }
            next = shadowOf(app()).getNextStartedActivity();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c_" + u.id, TIMManager.getInstance().getLoginUser());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int i = 0; i < 50; i++) { // let the home page's requests answer
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("HomeActivity: " + texts(home.getWindow().getDecorView()));
    }
}
