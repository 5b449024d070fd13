/*
 * Runs the bank card list and the binding screen against the test server: an empty list, binding a
 * card and seeing it listed masked, deleting it from the row's bottom menu, and the refusals for
 * an unverified user, a failed list request and a sixth card. The list starts the binding screen
 * for a result and reloads when that result is handed back. Both open helpers wait for the
 * screen's content layout to become visible before a test touches it.
 */
package com.cydavel.personal.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AddBankCardActivity;
import com.cydavel.personal.view.activity.account.BankCardActivity;
import com.cydavel.personal.widget.BottomMenuDialog;
import com.cydavel.stub.api.AccountApi;
import com.cydavel.stub.api.ApiException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Bank cards — list, bind, delete, at most five. */
public class BankCardTest extends EarnTestBase {

    private static BankCardActivity openList() throws Exception {
        BankCardActivity a = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        await(() -> a.findViewById(R.id.bank_card_content_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    private static AddBankCardActivity openAdd(Intent intent) throws Exception {
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, intent).setup().get();
        await(() -> add.findViewById(R.id.add_bankcard_content_layout).getVisibility() == View.VISIBLE);
        return add;
    }

    @Test
    public void bindsACardAndDeletesIt() throws Exception {
        BankCardActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.bank_card_null_view).getVisibility());
        list.findViewById(R.id.bank_card_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;

        AddBankCardActivity add = openAdd(started);
        // The holder name is filled in from the user name EarnTestBase stores in preferences, and
        // the server records it as cardHolder.
        assertEquals("张三", text(add, R.id.add_bankcard_name));
        Spinner banks = add.findViewById(R.id.add_bankcard_spinner);
        // Item 0 of the bank spinner is a prompt rather than a bank; index 2 is selected below.
        assertEquals("请选择发卡银行", banks.getAdapter().getItem(0));
        assertEquals("中国农业银行", banks.getAdapter().getItem(2));
        // The checks run in order, card number first and then the bank, so each toast appears only
        // once the earlier field is valid.
        add.findViewById(R.id.add_bankcard_btn).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_bankcard_number)).setText("6228481234567890987");
        add.findViewById(R.id.add_bankcard_btn).performClick();
        assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
        banks.setSelection(2);
        // A Spinner reports a new selection through a posted callback, so the looper is idled
        // before submitting.
        idle();
        add.findViewById(R.id.add_bankcard_btn).performClick();
        await(add::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", AccountApi.bankCards(server, user.id).getJSONObject(0).getString("cardHolder"));

        // Handing the binding screen's result back makes the list load again, and the new card
        // arrives asynchronously.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView rv = list.findViewById(R.id.bank_card_rv);
        await(() -> rv.getAdapter().getItemCount() == 1);
        View row = layOut(rv).getChildAt(0);
        assertEquals("中国农业银行", text(row, R.id.item_bank_card_name));
        // Only the last four digits of 6228481234567890987 are shown.
        assertEquals("****  ****  ****  0987", text(row, R.id.item_bank_card_number));

        row.findViewById(R.id.item_bank_card_layout).performClick();
        // The bottom menu is a fragment shown under a tag; idling lets its transaction commit so
        // findFragmentByTag finds it.
        idle();
        BottomMenuDialog menu = (BottomMenuDialog) list.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog");
        LinearLayout items = menu.getView().findViewById(R.id.dialog_bottom_menu_items);
        assertEquals("删除", ((android.widget.TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bank_card_null_view).getVisibility());
        assertEquals(0, AccountApi.bankCards(server, user.id).size());
    }

    @Test
    public void unverifiedUsersAndASixthCardAreRefused() throws Exception {
        PersonalPreferences.setAudit(0);
        BankCardActivity list = openList();
        list.findViewById(R.id.bank_card_add).performClick();
        assertEquals("请先完成认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        PersonalPreferences.setAudit(1);
        // With the list request failing, the add button starts nothing.
        server.route("/v4/account/bank/list", req -> {
            throw new ApiException("银行卡列表获取失败");
        });
        BankCardActivity failed = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        await(() -> "银行卡列表获取失败".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.bank_card_add).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());
        AccountApi.register(server);

        // Five cards bound through the same request the app sends, numbers ending 0 to 4.
        for (int i = 0; i < 5; i++) {
            bindCard("622202123456789000" + i, "1");
        }
        BankCardActivity full = openList();
        full.findViewById(R.id.bank_card_add).performClick();
        // The list refuses a sixth with its own message and starts nothing.
        assertEquals("最多添加5张银行卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(full).getNextStartedActivity());

        // the binding screen is also opened from elsewhere (withdrawal, deposit); the server refuses
        AddBankCardActivity add = openAdd(new Intent());
        ((EditText) add.findViewById(R.id.add_bankcard_number)).setText("6222021234567899999");
        ((Spinner) add.findViewById(R.id.add_bankcard_spinner)).setSelection(1);
        idle();
        // With an empty intent the binding screen sends the request, and the server's refusal
        // comes back in a toast worded differently from the list's, which tells the two checks
        // apart.
        add.findViewById(R.id.add_bankcard_btn).performClick();
        await(() -> "最多绑定5张银行卡".equals(ShadowToast.getTextOfLatestToast()));
        // A refused binding leaves the screen open and the server still holds five cards.
        assertFalse(add.isFinishing());
        assertEquals(5, AccountApi.bankCards(server, user.id).size());
    }
}
