package com.cydavel.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;
import com.cydavel.personal.view.activity.login.SmsCodeActivity;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the start and login screens as a user would: type, click, wait for the stand-in's answer,
 * follow the screen the app opens next.
 */
public abstract class LoginTestBase extends ApiTestBase {
    public static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started (waits for it; permission requests are skipped). */
    protected static Intent next() throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the next screen, checks it is of the given class and opens it. */
    protected static <T extends Activity> T follow(Class<T> screen) throws Exception {
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens a screen with one string extra, as the screen before it does. */
    protected static <T extends Activity> T open(Class<T> screen, String key, String value) {
        Intent i = new Intent(app(), screen).putExtra(key, value);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Logs in through the phone login and SMS code screens; ends when the app opens home. */
    protected void smsLogin(String phone) throws Exception {
        PhoneLoginActivity p = open(PhoneLoginActivity.class);
        type(p, R.id.phone_login_et, phone);
        click(p, R.id.phone_login_next);
        SmsCodeActivity s = follow(SmsCodeActivity.class);
        type(s, R.id.sms_code_et, server.db().lastSms(phone));
        click(s, R.id.sms_code_login);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the given toast shows. */
    protected static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the visible views under root, in order, as [a][b]... */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Clicks the view under root that shows the given text. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing dialog whose texts contain the given text (waits for it). */
    protected static Dialog dialogWith(String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The device has no SIM card (the phone login screen's condition; the host's device has one). */
    protected static void noSimCard() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    /** A registered user whose session the app keeps (for jobs that start logged in). */
    protected Db.User loggedIn(String phone) {
        Db.User u = server.db().register(phone, null);
        PersonalPreferences.setToken(server.db().issueToken(u));
        PersonalPreferences.setUserID(String.valueOf(u.id));
        PersonalPreferences.setUserPhone(phone);
        PersonalPreferences.setIsFirstStart(false);
        return u;
    }

    /** Every field the login answer carries reached the preferences, and the IM runs as the user. */
    protected void assertSession(Db.User u) {
        assertSame(u, server.db().byToken.get(PersonalPreferences.getToken()));
        assertEquals(String.valueOf(u.id), PersonalPreferences.getUserID());
        assertEquals(u.phone, PersonalPreferences.getUserPhone());
        assertEquals(u.nickname, PersonalPreferences.getNikeName());
        assertEquals(u.invitCode, PersonalPreferences.getInvitCode());
        assertEquals(u.status, PersonalPreferences.getAudit());
        String head = u.headImageUrl == null ? "" : u.headImageUrl;
        assertEquals(u.idcardName == null ? "" : u.idcardName, PersonalPreferences.getUserName());
        assertEquals(head, PersonalPreferences.getHeadImage());
        assertEquals("", PersonalPreferences.getRecommend());
        assertEquals("c_" + u.id, TIMManager.getInstance().getLoginUser());
        assertNotNull(TIMFriendshipManager.getInstance().queryUserProfile("c_" + u.id));
        assertEquals(u.nickname, TIMFriendshipManager.getInstance().queryUserProfile("c_" + u.id).getNickName());
        assertEquals(head, TIMFriendshipManager.getInstance().queryUserProfile("c_" + u.id).getFaceUrl());
    }
}
