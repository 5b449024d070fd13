/*
 * Covers every way into and out of a session: one-tap login from the start screen, SMS and
 * password login, password reset by SMS, log out, and a session expired by the server. Each login
 * path checks that home opened. assertSession then confirms that every field of the user reached
 * the preferences and the IM profile. The one-tap number comes from the onekey.phone system
 * property. The device has a SIM card unless noSimCard is called, and that decides which login
 * screen opens.
 */
package com.cydavel.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.StartActivity;
import com.cydavel.personal.view.activity.login.CheckSmsCodeActivity;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PasswordLoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;
import com.cydavel.personal.view.activity.login.ResetPasswordActivity;
import com.cydavel.personal.view.activity.login.SmsCodeActivity;
import com.cydavel.personal.view.activity.account.AccountSecurityActivity;
import com.cydavel.personal.view.activity.user.SetActivity;
import com.cydavel.stub.api.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** One-tap, SMS and password login, password reset, log out and expired session. */
public class LoginJobsTest extends LoginTestBase {
    private static final String PHONE = "13812345678";

    @Test
    public void oneTapLoginFromTheStartScreen() throws Exception {
        // Sets the number the one-tap login reports. It is cleared in finally so that later code
        // sees no one-tap number.
        System.setProperty("onekey.phone", PHONE);
        try {
            // Granting the permissions and marking the first start done lets the test reach the
            // start screen's timer without permission prompts.
            shadowOf(app()).grantPermissions(PERMISSIONS);
            PersonalPreferences.setIsFirstStart(false);
            StartActivity start = open(StartActivity.class);
            // The skip label carries a countdown, so matching on "s跳过" accepts any remaining
            // seconds; for example, "[3s跳过]" contains it.
            await(() -> texts(start.getWindow().getDecorView()).contains("s跳过"));
            click(start, R.id.start_timer);
            // the host's device has a ready SIM card and mobile data: the one-tap screen
            follow(LoginActivity.class);
            // The one-tap page is a dialog that shows the number with its middle four digits
            // masked.
            Dialog page = dialogWith("138****5678");
            clickText(page.getWindow().getDecorView(), "本机一键登录");
            assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
            assertSession(server.db().userByPhone(PHONE));
            // A successful one-tap login must dismiss that dialog.
            assertFalse(page.isShowing());

            // "other login" on the auth page
            open(LoginActivity.class);
            // The dialog's "other login" button must lead to the phone login screen.
            dialogWith("本机一键登录").findViewById(R.id.custom_login_other).performClick();
            follow(PhoneLoginActivity.class);
        } finally {
            System.clearProperty("onekey.phone");
        }
        // without a one-tap number the screen hands over to the phone login, once
        open(LoginActivity.class);
        follow(PhoneLoginActivity.class);
        // Idling the looper and then finding no further started activity shows the hand-over to
        // phone login happens only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void smsLoginChecksTheNumberAndTheCode() throws Exception {
        PhoneLoginActivity p = open(PhoneLoginActivity.class);
        // A ten-digit number is refused before any code is requested.
        type(p, R.id.phone_login_et, "1381234567");
        click(p, R.id.phone_login_next);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(p, R.id.phone_login_et, PHONE);
        click(p, R.id.phone_login_next);
        SmsCodeActivity s = follow(SmsCodeActivity.class);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(s.getWindow().getDecorView()).contains("验证码已通过短信发送至: 138****5678"));
        String code = server.db().lastSms(PHONE);
        // Picks a code that surely differs from the one sent, so the server rejects it.
        type(s, R.id.sms_code_et, code.equals("000000") ? "111111" : "000000");
        click(s, R.id.sms_code_login);
        awaitToast("验证码错误或已失效");
        type(s, R.id.sms_code_et, code);
        click(s, R.id.sms_code_login);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertSession(server.db().userByPhone(PHONE));
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        // Registers the user directly on the server with a password, real name, status 1 and head
        // image. This lets assertSession check those fields with non-empty values.
        Db.User u = server.db().register(PHONE, null);
        u.loginPwdMd5 = PyUtils.getMD5("secret1");
        u.idcardName = "张三";
        u.status = 1;
        u.headImageUrl = server.baseUrl() + "/files/head.png";
        PhoneLoginActivity p = open(PhoneLoginActivity.class);
        type(p, R.id.phone_login_et, PHONE);
        click(p, R.id.phone_login_next);
        PasswordLoginActivity pw = follow(PasswordLoginActivity.class);
        type(pw, R.id.password_et, "secret2");
        click(pw, R.id.password_login);
        awaitToast("密码错误");
        type(pw, R.id.password_et, "secret1");
        click(pw, R.id.password_login);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertSession(u);
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndLogsIn() throws Exception {
        Db.User u = server.db().register(PHONE, null);
        u.loginPwdMd5 = PyUtils.getMD5("secret1");
        // Opened with the phone extra, as the phone login screen passes it.
        PasswordLoginActivity pw = open(PasswordLoginActivity.class, "phone", PHONE);
        click(pw, R.id.password_forget);
        CheckSmsCodeActivity check = follow(CheckSmsCodeActivity.class);
        type(check, R.id.check_sms_code_phone, PHONE);
        click(check, R.id.check_sms_code_send_sms_code);
        awaitToast("验证码已发送");
        String code = server.db().lastSms(PHONE);
        type(check, R.id.check_sms_code_sms_code, code.equals("000000") ? "111111" : "000000");
        click(check, R.id.check_sms_code_next);
        awaitToast("验证码错误或已失效");
        type(check, R.id.check_sms_code_sms_code, code);
        click(check, R.id.check_sms_code_next);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        assertTrue(texts(reset.getWindow().getDecorView()).contains("请为你的账号138****5678设置密码"));
        type(reset, R.id.reset_password_et, "newpw9");
        click(reset, R.id.reset_password_sure);
        awaitToast("设置成功");
        // The reset screen finishes itself once the new password is saved.
        assertTrue(reset.isFinishing());

        // Only the new password is typed, so reaching home proves the reset took effect.
        PasswordLoginActivity again = open(PasswordLoginActivity.class, "phone", PHONE);
        type(again, R.id.password_et, "newpw9");
        click(again, R.id.password_login);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertSession(u);
    }

    @Test
    public void logOutAndExpiredSessionEndAtTheLoginScreen() throws Exception {
        loggedIn(PHONE);
        SetActivity set = open(SetActivity.class);
        click(set, R.id.set_out_btn);
        // Logging out must clear the stored token before the login screen opens.
        assertEquals("", PersonalPreferences.getToken());
        // the host's device has a ready SIM card and mobile data: the one-tap login screen
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        Db.User u = loggedIn("13900001111");
        // Without a SIM card, leaving the session lands on the phone login screen instead of the
        // one-tap screen.
        noSimCard();
        // With the token expired on the server, the request behind the pay password row is
        // answered with the session-expired dialog.
        server.db().expireTokensOf(u);
        AccountSecurityActivity security = open(AccountSecurityActivity.class);
        click(security, R.id.account_securit_pay_pwd);
        Dialog d = dialogWith("当前登陆已失效,请重新登陆");
        // Confirming the dialog must clear both the token and the user id, then open phone login.
        d.findViewById(R.id.custom_single_button_dialog_btn).performClick();
        assertEquals("", PersonalPreferences.getToken());
        assertEquals("", PersonalPreferences.getUserID());
        assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
