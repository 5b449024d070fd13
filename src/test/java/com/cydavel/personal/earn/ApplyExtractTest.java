/*
 * Drives the withdrawal screen against the test server: picking a card from the dialog, the amount
 * checks made before any request, and the pay password dialog that leads to the application. The
 * main test enters from the earnings screen and reuses the intent that screen starts for a result.
 * It then hands the withdrawal screen's result back so the earnings screen reloads its balance.
 * Amounts are typed in yuan, while the server and the extras hold cents.
 */
package com.cydavel.personal.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AddBankCardActivity;
import com.cydavel.personal.view.activity.earn.ApplyExtractActivity;
import com.cydavel.personal.view.activity.earn.EarningCenterActivity;
import com.cydavel.personal.widget.PayPasswordDialog;
import com.cydavel.stub.api.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing — card picker, amount checks, pay password. */
public class ApplyExtractTest extends EarnTestBase {

    /** The withdrawal screen as the earnings screen opens it (balance in cents). */
    private static ApplyExtractActivity openWithBalance(double cents) {
        // The extra is a double in cents: openWithBalance(5000) is a balance of 50.00 yuan.
        Intent intent = new Intent().putExtra("money", cents);
        return Robolectric.buildActivity(ApplyExtractActivity.class, intent).setup().get();
    }

    private static void pickFirstCard(ApplyExtractActivity a) throws Exception {
        a.findViewById(R.id.apply_extract_bank_card_layout).performClick();
        // The picker dialog is awaited rather than read at once; laying its list out creates the
        // rows, so the first can be clicked, and that click also closes the picker.
        Dialog picker = awaitDialogWith(R.id.custom_bank_picker_rv);
        RecyclerView rows = layOut((RecyclerView) picker.findViewById(R.id.custom_bank_picker_rv));
        rows.getChildAt(0).findViewById(R.id.item_bank_select_layout).performClick();
        assertFalse(picker.isShowing());
    }

    private static void apply(ApplyExtractActivity a, String yuan) {
        ((EditText) a.findViewById(R.id.apply_extract_money)).setText(yuan);
        a.findViewById(R.id.apply_extract_btn).performClick();
    }

    @Test
    public void withdrawsFromTheEarningsScreenAndTheBalanceDrops() throws Exception {
        bindCard("6222021234567890123", "1");
        // 11234 cents, shown as 112.34; the card ending 0123 with bank id 1 is the first row of
        // the picker and is shown as its bank name with those four digits.
        AccountApi.credit(server, user.id, 11234);
        EarningCenterActivity center = Robolectric.buildActivity(EarningCenterActivity.class).setup().get();
        await(() -> text(center, R.id.earning_center_can_price).equals("112.34"));
        center.findViewById(R.id.earning_center_extract_btn).performClick();
        // The intent the earnings screen really starts, so the withdrawal screen receives the
        // extras the app passes.
        Intent started = shadowOf(center).getNextStartedActivityForResult().intent;

        ApplyExtractActivity a = Robolectric.buildActivity(ApplyExtractActivity.class, started).setup().get();
        assertEquals("可用余额 112.34元", text(a, R.id.apply_extract_carriage_balance));
        pickFirstCard(a);
        assertEquals("中国工商银行(0123)", text(a, R.id.apply_extract_bank_card));
        apply(a, "0.29");
        // The password dialog is read without waiting. Setting its text alone is enough to bring
        // the success prompt awaited next.
        Dialog pwd = shownDialogWith(R.id.dialog_password);
        assertTrue(pwd instanceof PayPasswordDialog);
        ((EditText) pwd.findViewById(R.id.dialog_password)).setText(PAY_PWD);

        Dialog done = awaitDialogWith(R.id.core_prompt_sure);
        assertEquals("申请成功", text(done, R.id.core_prompt_title));
        done.findViewById(R.id.core_prompt_sure).performClick();
        // Confirming the success prompt finishes the screen with a result.
        assertTrue(a.isFinishing());

        // back on the earnings screen, which fetches the balance again: 0.29 yuan is 29 cents
        shadowOf(center).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        await(() -> text(center, R.id.earning_center_can_price).equals("112.05"));
        assertEquals("0.29", text(center, R.id.earning_center_use));
        // The server agrees: 11234 − 29 = 11205 cents.
        assertEquals(11205, availableCents());
    }

    @Test
    public void withoutCardsItOffersBindingToVerifiedUsersOnly() throws Exception {
        AccountApi.credit(server, user.id, 5000);
        ApplyExtractActivity a = openWithBalance(5000);
        // The verification flag is changed after the screen is open, and the confirm below still
        // sees it, so it is read on the click, not at start.
        PersonalPreferences.setAudit(0);
        a.findViewById(R.id.apply_extract_bank_card_layout).performClick();
        Dialog bind = awaitDialogWith(R.id.core_prompt_message);
        assertEquals("您还没有绑定银行卡，请先绑定银行卡", text(bind, R.id.core_prompt_message));
        bind.findViewById(R.id.core_prompt_sure).performClick();
        assertEquals("请先完成认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        PersonalPreferences.setAudit(1);
        a.findViewById(R.id.apply_extract_bank_card_layout).performClick();
        // The first prompt is excluded by identity, so the wait ends only when a second prompt
        // appears.
        await(() -> shownDialogWith(R.id.core_prompt_message) != null && shownDialogWith(R.id.core_prompt_message) != bind);
        shownDialogWith(R.id.core_prompt_sure).findViewById(R.id.core_prompt_sure).performClick();
        assertEquals(AddBankCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountAndPayPasswordChecks() throws Exception {
        bindCard("6222021234567890123", "1");
        AccountApi.credit(server, user.id, 56);
        ApplyExtractActivity a = openWithBalance(56);

        // The checks come in a fixed order, each blocking the rest: empty amount, zero, no card
        // chosen, then more than the 56 cent balance; 0.57 yuan is 57 cents and is refused before
        // any password dialog opens.
        a.findViewById(R.id.apply_extract_btn).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        apply(a, "0");
        assertEquals("提现金额需大于0", ShadowToast.getTextOfLatestToast());
        apply(a, "0.56");
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        pickFirstCard(a);
        apply(a, "0.57");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialogWith(R.id.dialog_password));

        // the whole balance may be taken out (0.56 * 100 is a hair above 56 in floating point)
        apply(a, "0.56");
        Dialog pwd = shownDialogWith(R.id.dialog_password);
        assertNotNull(pwd);
        ((EditText) pwd.findViewById(R.id.dialog_password)).setText("654321");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shownDialogWith(R.id.core_prompt_sure));
        assertFalse(a.isFinishing());
        assertEquals(56, availableCents());
    }
}
