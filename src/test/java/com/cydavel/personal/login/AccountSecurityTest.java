/*
 * Tests the account security screen: setting and then changing the login and pay passwords, and
 * changing the phone number. Each test starts logged in through loggedIn, clicks a row and follows
 * the screen it opens. The same row opens a set screen while no password exists and a change
 * screen once one does. Passwords are checked on the server's user record as the lower-case MD5
 * hex of the plain text.
 */
package com.cydavel.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AccountSecurityActivity;
import com.cydavel.personal.view.activity.account.ModLoginPwdActivity;
import com.cydavel.personal.view.activity.account.ModPayPwdActivity;
import com.cydavel.personal.view.activity.account.SetLoginPwdActivity;
import com.cydavel.personal.view.activity.account.SetPayPwdActivity;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.user.ChangeMobileActivity;
import com.cydavel.stub.api.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login and pay passwords from AccountSecurityActivity, and changing the phone. */
public class AccountSecurityTest extends LoginTestBase {
    private static final String PHONE = "13812345678";

    @Test
    public void loginPasswordIsSetThenChanged() throws Exception {
        Db.User u = loggedIn(PHONE);
        AccountSecurityActivity security = open(AccountSecurityActivity.class);
        click(security, R.id.account_securit_login_pwd);
        // The freshly registered user has no login password, so the row leads to the set screen.
        SetLoginPwdActivity set = follow(SetLoginPwdActivity.class);
        type(set, R.id.set_login_pwd_et, "abc123");
        type(set, R.id.set_login_pwd_reet, "abc124");
        click(set, R.id.set_login_pwd_btn);
        // The mismatch is checked right after the click without waiting, so this toast comes from
        // the screen itself and not from a server answer.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.set_login_pwd_reet, "abc123");
        click(set, R.id.set_login_pwd_btn);
        awaitToast("设置成功");
        // The server record must hold the lower-case MD5 hex of "abc123", the value the app sent.
        assertEquals(PyUtils.getMD5("abc123").toLowerCase(), u.loginPwdMd5);

        click(security, R.id.account_securit_login_pwd);
        // With a password now set, the same row opens the change screen instead.
        ModLoginPwdActivity mod = follow(ModLoginPwdActivity.class);
        type(mod, R.id.mod_old_et, "abc999");
        type(mod, R.id.mod_new_et, "xyz789");
        click(mod, R.id.mod_login_pwd_btn);
        // A wrong old password is refused by the server, so the test waits for the toast rather
        // than reading it at once.
        awaitToast("原密码错误");
        type(mod, R.id.mod_old_et, "abc123");
        click(mod, R.id.mod_login_pwd_btn);
        awaitToast("修改成功");
        assertEquals(PyUtils.getMD5("xyz789").toLowerCase(), u.loginPwdMd5);
    }

    @Test
    public void payPasswordIsSetThenChanged() throws Exception {
        Db.User u = loggedIn(PHONE);
        AccountSecurityActivity security = open(AccountSecurityActivity.class);
        click(security, R.id.account_securit_pay_pwd);
        SetPayPwdActivity set = follow(SetPayPwdActivity.class);
        type(set, R.id.set_pay_pwd_et, "12345");
        type(set, R.id.set_pay_pwd_reet, "12345");
        click(set, R.id.set_pay_pwd_btn);
        // Five digits are refused locally, because a pay password must have exactly six.
        assertEquals("密码为6位", ShadowToast.getTextOfLatestToast());
        type(set, R.id.set_pay_pwd_et, "123456");
        type(set, R.id.set_pay_pwd_reet, "123456");
        click(set, R.id.set_pay_pwd_btn);
        awaitToast("设置成功");
        assertEquals(PyUtils.getMD5("123456").toLowerCase(), u.payPwd);

        click(security, R.id.account_securit_pay_pwd);
        ModPayPwdActivity mod = follow(ModPayPwdActivity.class);
        type(mod, R.id.mod_old_pay_pwd_et, "654321");
        type(mod, R.id.mod_new_pay_pwd_et, "246810");
        click(mod, R.id.mod_pay_pwd_btn);
        // A wrong old pay password is refused by the server with its own toast.
        awaitToast("原支付密码错误");
        type(mod, R.id.mod_old_pay_pwd_et, "123456");
        click(mod, R.id.mod_pay_pwd_btn);
        awaitToast("修改成功");
        assertEquals(PyUtils.getMD5("246810").toLowerCase(), u.payPwd);
    }

    @Test
    public void changedPhoneLogsInAfterwards() throws Exception {
        String newPhone = "13987654321";
        Db.User u = loggedIn(PHONE);
        ChangeMobileActivity change = open(ChangeMobileActivity.class);
        type(change, R.id.change_mobile_phone, newPhone);
        click(change, R.id.change_mobile_time);
        awaitToast("验证码已发送");
        String code = server.db().lastSms(newPhone);
        // Picks a code that surely differs from the one sent. If the sent code is "000000" it
        // types "111111"; otherwise it types "000000".
        type(change, R.id.change_mobile_sms_code_et, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.change_mobile_btn);
        awaitToast("验证码错误或已失效");
        type(change, R.id.change_mobile_sms_code_et, code);
        click(change, R.id.change_mobile_btn);
        // Confirming the prompt must clear the token and send the user to the login screen.
        dialogWith("更换手机号码后需要重新登录").findViewById(R.id.core_prompt_sure).performClick();
        assertEquals("", PersonalPreferences.getToken());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // The old number no longer finds a user, so the record was moved to the new number.
        assertNull(server.db().userByPhone(PHONE));

        // The property sets the minimum interval between SMS codes to zero, so a second code for
        // the new number can be sent right away. The finally block clears it so later tests keep
        // the default interval.
        System.setProperty("api.sms.interval", "0"); // no waiting the minute for a second code
        try {
            smsLogin(newPhone);
        } finally {
            System.clearProperty("api.sms.interval");
        }
        // The new token maps to the very same user object, so logging in with the new number
        // reaches the original account.
        assertSame(u, server.db().byToken.get(PersonalPreferences.getToken()));
        assertEquals(newPhone, PersonalPreferences.getUserPhone());
    }
}
