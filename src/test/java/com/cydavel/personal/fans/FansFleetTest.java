/*
 * Drives the fans tab of HomeActivity through its four lists: current, invited, lost and
 * recommended. Each test seeds the server first, using follow with a contract length and a start
 * some days ago, direct invites and added-by-phone fans, and only then opens the tab, so the first
 * load already sees the data. A fan whose contract ended before today appears as lost. The tests
 * cover the fan count, row order and its filters, paging of the invited list, row taps, and the
 * empty-list buttons with and without a store.
 */
package com.cydavel.personal.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.fragment.fans.HasInvitationFansFragment;
import com.cydavel.personal.widget.StoreShareView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The fan fleet — the count, the current / invited / lost lists, their filters, paging and empty views. */
public class FansFleetTest extends FansTestBase {

    @Test
    public void fleetShowsTheCountAndTheThreeLists() throws Exception {
        // Two 30-day fans are current. Driver 9003's 1-day contract began 3 days ago, so it ended
        // and 9003 is lost. 9004 is invited as a registered driver, and 马六 is added by phone only,
        // so he is unregistered.
        String shopId = openStore();
        follow(shopId, "9001", 30, 2);
        follow(shopId, "9002", 30, 1);
        follow(shopId, "9003", 1, 3);
        call("/v4/shop/fan/invite", "driverId", "9004");
        call("/v4/shop/fan/add", "fanName", "马六", "fanPhone", "13700000009", "vehicleName", "6.8米厢式");

        HomeActivity home = openFansTab();
        // Only 9001 and 9002 count as fans; the lost and invited drivers do not.
        assertEquals("2", text(home, R.id.fg_fans_count).getText().toString());
        RecyclerView current = list(home, R.id.fg_current_fans_rv);
        awaitRows(current, 2);
        // Latest join first: 9002 (joined 1 day ago) is 李志强 and comes before 9001 (2 days ago),
        // 王建国.
        assertEquals(Arrays.asList("李志强", "王建国"), column(current, R.id.item_current_fans_name));
        assertEquals("6.8米厢式", column(current, R.id.item_current_fans_car).get(0));

        home.findViewById(R.id.fg_fans_management_invitation_layout).performClick();
        RecyclerView invited = list(home, R.id.fg_has_invitation_fans_rv);
        awaitRows(invited, 2);
        // containsAll, because the order of the invited rows is not checked. The state column
        // tells the registered invitee from the one added by phone.
        assertTrue(column(invited, R.id.item_has_invitation_fans_name).containsAll(Arrays.asList("刘永福", "马六")));
        assertTrue(column(invited, R.id.item_has_invitation_fans_state).containsAll(Arrays.asList("已注册", "未注册")));

        home.findViewById(R.id.fg_fans_management_loss_layout).performClick();
        RecyclerView lost = list(home, R.id.fg_loss_fans_rv);
        awaitRows(lost, 1);
        assertEquals("张海涛", column(lost, R.id.item_loss_fans_name).get(0));
        // Only the prefix is checked, because the loss time depends on the current date.
        assertTrue(column(lost, R.id.item_loss_fans_time).get(0).startsWith("流失时间："));
    }

    @Test
    public void filtersAndSortsReorderTheListsAndRowsOpenTheDriver() throws Exception {
        String shopId = openStore();
        // Joins 3, 2 and 1 days ago for 王建国 (9001), 李志强 (9002) and 周国平 (9008). They hold 2, 1 and
        // 0 orders. 9005 and 9006 are lost, with contracts that ended 4 and 2 days ago.
        follow(shopId, "9001", 30, 3);
        follow(shopId, "9002", 30, 2);
        follow(shopId, "9008", 30, 1);
        orderTakenBy("9001");
        orderTakenBy("9001");
        orderTakenBy("9002");
        follow(shopId, "9005", 1, 5);
        follow(shopId, "9006", 1, 3);

        HomeActivity home = openFansTab();
        RecyclerView current = list(home, R.id.fg_current_fans_rv);
        awaitRows(current, 3);
        assertEquals(Arrays.asList("周国平", "李志强", "王建国"), column(current, R.id.item_current_fans_name));
        // join time: first tap earliest first, second tap latest first
        home.findViewById(R.id.fg_current_fans_filter_join_time_layout).performClick();
        // Earliest join first puts 王建国 (3 days ago) at the top.
        await(() -> column(current, R.id.item_current_fans_name).equals(Arrays.asList("王建国", "李志强", "周国平")));
        home.findViewById(R.id.fg_current_fans_filter_join_time_layout).performClick();
        await(() -> column(current, R.id.item_current_fans_name).equals(Arrays.asList("周国平", "李志强", "王建国")));
        // order count, fewest first: the same rows as before, so the wait is for this tap's own answer
        SwipeRefreshLayout refresh = home.findViewById(R.id.fg_current_fans_sr);
        home.findViewById(R.id.fg_current_fans_filter_order_num_layout).performClick();
        // Fewest orders first (0, 1, 2) gives the same names as the current order. Waiting for a
        // name change would pass at once, so the test waits for the refresh to stop and the layout
        // to settle.
        await(() -> !refresh.isRefreshing() && !current.isLayoutRequested());
        assertEquals(Arrays.asList("接单量0", "接单量1", "接单量2"), column(current, R.id.item_current_fans_order_num));
        // car type picked in the picker
        home.findViewById(R.id.fg_current_fans_filter_car_type_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView types = picker.findViewById(R.id.custom_car_picker_rv);
        await(() -> types.getChildCount() > 0);
        assertEquals("4.2米厢式", text(types.getChildAt(0), R.id.item_select_car_name).getText().toString());
        types.getChildAt(0).findViewById(R.id.item_select_car_layout).performClick();
        // Only rows with the first car type, 4.2米厢式, remain. 李志强's 6.8米厢式 row drops out.
        await(() -> column(current, R.id.item_current_fans_name).equals(Arrays.asList("周国平", "王建国")));
        assertEquals("4.2米厢式", text(home, R.id.fg_current_fans_filter_car_type).getText().toString());

        // The order-count view in a row dials the driver. Row 0 is 周国平, driver 9008, with phone
        // 13900000008.
        current.getChildAt(0).findViewById(R.id.item_current_fans_order_num).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000008", dial.getDataString());
        // A tap elsewhere on the row opens that driver's profile. Row 1 is now 王建国, driver 9001.
        current.getChildAt(1).findViewById(R.id.item_current_fans_layout).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9001", profile.getStringExtra("driverId"));

        // lost fans: latest loss first, a tap sorts earliest first
        home.findViewById(R.id.fg_fans_management_loss_layout).performClick();
        RecyclerView lost = list(home, R.id.fg_loss_fans_rv);
        awaitRows(lost, 2);
        // Latest loss first: 赵长江 (9006, ended 2 days ago) comes before 陈大伟 (9005, ended 4 days
        // ago).
        assertEquals(Arrays.asList("赵长江", "陈大伟"), column(lost, R.id.item_loss_fans_name));
        home.findViewById(R.id.fg_loss_fans_filter_loss_time_layout).performClick();
        await(() -> column(lost, R.id.item_loss_fans_name).equals(Arrays.asList("陈大伟", "赵长江")));
    }

    @Test
    public void invitedListPagesOnScroll() throws Exception {
        openStore();
        // Twelve fans added by phone, 司机10 to 司机21, so the invited list needs two pages: 10 rows,
        // then 2.
        for (int i = 10; i < 22; i++) {
            call("/v4/shop/fan/add", "fanName", "司机" + i, "fanPhone", "137000000" + i, "vehicleName", "9.6米平板");
        }
        HomeActivity home = openFansTab();
        home.findViewById(R.id.fg_fans_management_invitation_layout).performClick();
        RecyclerView invited = list(home, R.id.fg_has_invitation_fans_rv);
        await(() -> invited.getAdapter().getItemCount() == 10 && invited.getChildCount() > 0);
        // Reaching the tenth row loads the second page, bringing the count to 12.
        invited.scrollToPosition(9);
        await(() -> invited.getAdapter().getItemCount() == 12);

        invited.scrollToPosition(11);
        // Scrolls to the last row and waits until its holder is bound before tapping it.
        await(() -> invited.getChildCount() > 0 && invited.findViewHolderForAdapterPosition(11) != null);
        // Every row here was added by phone, so tapping one only shows the not-registered toast.
        invited.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_has_invitation_fans_layout).performClick();
        assertEquals("司机未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListsLeadToCreatingTheStoreOrSharingIt() throws Exception {
        // No store exists in this test, so the current list is empty and its empty view shows.
        HomeActivity home = openFansTab();
        View empty = home.findViewById(R.id.fg_current_fans_null_view);
        await(() -> empty.getVisibility() == View.VISIBLE);
        // Without a store, the empty button asks to create one, and the right-hand button opens
        // NewCreateStoreActivity.
        home.findViewById(R.id.fg_current_fans_null_view_btn).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertEquals("您还没有创建货站", text(create.getWindow().getDecorView(), R.id.custom_two_button_dialog_message).getText().toString());
        create.findViewById(R.id.custom_two_right_button).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the invited list's empty button goes to the recommended drivers, whose tip offers to create the store
        home.findViewById(R.id.fg_fans_management_invitation_layout).performClick();
        // An empty invited list hides its RecyclerView.
        await(() -> home.findViewById(R.id.fg_has_invitation_fans_rv) != null
                && home.findViewById(R.id.fg_has_invitation_fans_rv).getVisibility() == View.GONE);
        // The invited fragment's empty button has the same id as the current list's. Searching
        // inside that fragment's view finds the right button, where an activity-wide findViewById
        // could return the other one.
        fragment(home, HasInvitationFansFragment.class).getView().findViewById(R.id.fg_current_fans_null_view_btn).performClick();
        // The button leads to the recommended drivers. Their tip reads 去创建 while there is no
        // store.
        await(() -> text(home, R.id.fg_system_recomend_fans_tip_btn) != null
                && "去创建".contentEquals(text(home, R.id.fg_system_recomend_fans_tip_btn).getText()));
        home.findViewById(R.id.fg_system_recomend_fans_tip_btn).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // with a store the current list's empty button shares it
        openStore();
        // Back on the current list with a store open, the same empty button now opens the share
        // dialog instead.
        home.findViewById(R.id.fg_fans_management_layout).performClick();
        home.findViewById(R.id.fg_current_fans_null_view_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof StoreShareView);
        // The share title is private, so it is read reflectively. It begins with the store name
        // 顺达货站 set by openStore.
        assertEquals("顺达货站，为司机提供稳定货源、欢迎签约合作！", ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "title"));
    }
}
