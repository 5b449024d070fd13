/*
 * Invites drivers from the recommended list and from the lost-fan list, then checks two results.
 * The driver must receive one custom IM message of type invitation, and the server must record the
 * driver as invited for the shop. Without a store, inviting is refused with a toast. A second
 * invitation to the same driver is refused even after a refresh clears the on-screen mark. A lost
 * fan who is invited leaves the lost list and appears in the invited list.
 */
package com.cydavel.personal.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.fragment.fans.LossFansFragmnet;
import com.cydavel.personal.view.fragment.fans.SystemRecomendFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Inviting a recommended driver or a lost fan — the stand-in's fan state and the IM invitation. */
public class FansInviteTest extends FansTestBase {

    /**
     * Opens the fans tab, switches to recommended drivers, and returns once rows and the tip are
     * both showing.
     */
    private HomeActivity openRecommended() throws Exception {
        HomeActivity home = openFansTab();
        home.findViewById(R.id.fg_fans_system_recomend_layout).performClick();
        RecyclerView drivers = list(home, R.id.fg_system_recomend_fans_rv);
        // the tip shows once the store has come: an invite needs it
        await(() -> drivers.getChildCount() > 0 && home.findViewById(R.id.fg_system_recomend_fans_tip_layout).isShown());
        return home;
    }

    /**
     * The invite button of the given laid-out row.
     */
    private static View inviteButton(RecyclerView drivers, int row) {
        return drivers.getChildAt(row).findViewById(R.id.item_system_recomend_fans_invitation);
    }

    /**
     * The text of the invite button in the given row: 邀请 before inviting, 已邀请 after.
     */
    private static String inviteText(RecyclerView drivers, int row) {
        return text(drivers.getChildAt(row), R.id.item_system_recomend_fans_invitation_text).getText().toString();
    }

    @Test
    public void recommendedDriverIsInvitedAndReceivesTheInvitation() throws Exception {
        String shopId = openStore();
        HomeActivity home = openRecommended();
        RecyclerView drivers = list(home, R.id.fg_system_recomend_fans_rv);
        // The first recommended driver is 刘永福, driver 9004.
        assertEquals("刘永福", text(drivers.getChildAt(0), R.id.item_system_recomend_fans_name).getText().toString());
        assertEquals("邀请", inviteText(drivers, 0));

        inviteButton(drivers, 0).performClick();
        await(() -> "已邀请".equals(inviteText(drivers, 0)));

        await(() -> messagesTo("9004").size() == 1);
        JSONObject invitation = customData(messagesTo("9004").get(0));
        assertEquals("invitation", invitation.getString("type"));
        assertEquals(shopId, invitation.getString("shopId"));
        // The server's invited list now has 9004 as its first record.
        JSONObject invited = (JSONObject) call("/v4/shop/fans", "shopFanType", "invited");
        assertEquals("9004", invited.getJSONArray("records").getJSONObject(0).getString("driverId"));
    }

    @Test
    public void invitesNeedAStoreFilterByCarTypeAndAreRefusedTwice() throws Exception {
        HomeActivity storeless = openRecommended();
        // Without a store, the tip offers 去创建 and the invite button only shows a toast.
        assertEquals("去创建", text(storeless, R.id.fg_system_recomend_fans_tip_btn).getText().toString());
        inviteButton(list(storeless, R.id.fg_system_recomend_fans_rv), 0).performClick();
        assertEquals("请先创建货站", ShadowToast.getTextOfLatestToast());

        openStore();
        HomeActivity home = openRecommended();
        home.findViewById(R.id.fg_system_recomend_fans_filter_car_type_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView types = picker.findViewById(R.id.custom_car_picker_rv);
        await(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.item_select_car_layout).performClick();
        RecyclerView drivers = list(home, R.id.fg_system_recomend_fans_rv);
        // The first car type leaves 王建国 (9001) and 周国平 (9008).
        await(() -> column(drivers, R.id.item_system_recomend_fans_name).equals(Arrays.asList("王建国", "周国平")));

        inviteButton(drivers, 0).performClick();
        await(() -> "已邀请".equals(inviteText(drivers, 0)));
        // a refresh forgets the mark; the stand-in refuses the second invitation
        fragment(home, SystemRecomendFragment.class).onRefresh();
        await(() -> "邀请".equals(inviteText(drivers, 0)));
        inviteButton(drivers, 0).performClick();
        await(() -> "已邀请过该司机，请等待司机确认".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first invitation reached 9001; the refused one sent no message.
        assertEquals(1, messagesTo("9001").size());
    }

    @Test
    public void lostFanIsInvitedAgain() throws Exception {
        String shopId = openStore();
        // A 1-day contract that started 3 days ago, so 9003 (张海涛) is a lost fan.
        follow(shopId, "9003", 1, 3);
        HomeActivity home = openFansTab();
        home.findViewById(R.id.fg_fans_management_loss_layout).performClick();
        RecyclerView lost = list(home, R.id.fg_loss_fans_rv);
        awaitRows(lost, 1);
        LossFansFragmnet lossFans = fragment(home, LossFansFragmnet.class);
        // the invite needs the store, which the fragment loads beside the list
        Field storeInfo = LossFansFragmnet.class.getDeclaredField("storeInfo");
        storeInfo.setAccessible(true);
        await(() -> storeInfo.get(lossFans) != null);
        lost.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_loss_fans_invitation).performClick();
        await(() -> messagesTo("9003").size() == 1);
        assertEquals("invitation", customData(messagesTo("9003").get(0)).getString("type"));

        // Once invited, the fan no longer counts as lost, so a refresh empties the lost list.
        lossFans.onRefresh();
        await(() -> lost.getAdapter().getItemCount() == 0);
        // The lost fragment's empty view shares the current list's id, so it is looked up inside
        // that fragment's view.
        assertTrue(lossFans.getView().findViewById(R.id.fg_current_fans_null_view).isShown());
        home.findViewById(R.id.fg_fans_management_invitation_layout).performClick();
        RecyclerView invited = list(home, R.id.fg_has_invitation_fans_rv);
        awaitRows(invited, 1);
        // The invited fan now appears in the invited list.
        assertEquals("张海涛", column(invited, R.id.item_has_invitation_fans_name).get(0));
    }
}
