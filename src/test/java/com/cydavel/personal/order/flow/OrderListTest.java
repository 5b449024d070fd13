/*
 * Checks OrderListActivity, whose tabs each host a fragment with its own RecyclerView and
 * SwipeRefreshLayout. visibleList finds the list of the fragment that is not hidden. rows waits
 * for that list to exist and its refresh spinner to stop before counting, so every count reflects
 * a finished load. One test seeds one order per state, counts every tab and opens each row; the
 * other checks that scrolling to the end fetches a second page and nothing after it.
 */
package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.CityOngoingActivity;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.order.MainOngoingActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The order list: tabs by type, paging, rows open the screen of the order's state. */
public class OrderListTest extends OrderFlowTestBase {

    /** The list of the tab now shown. */
    private static RecyclerView visibleList(OrderListActivity a) {
        // Returns the list of the first fragment that is not hidden and has a view. It returns
        // null while none does, and rows treats that as not loaded yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f.getView().findViewById(R.id.order_list_rv);
            }
        }
        return null;
    }

    /** Rows of the shown tab once loaded (the spinner off). */
    private static int rows(OrderListActivity a) throws Exception {
        await(() -> {
            RecyclerView rv = visibleList(a);
            // The refresh layout is looked up from the list's parent, which finds it whether it is
            // that parent itself or inside it.
            return rv != null && !((android.support.v4.widget.SwipeRefreshLayout) ((View) rv.getParent()).findViewById(R.id.order_list_sr)).isRefreshing();
        });
        return visibleList(a).getAdapter().getItemCount();
    }

    @Test
    public void tabsListByTypeAndRowsOpenTheScreenOfTheState() throws Exception {
        // Five orders, one per state, with the expected list state in each comment. placeLine(0,
        // 2) gives a price of 0, which the list shows as a text label instead of an amount (row 4
        // below).
        String waiting = placeLine(0, 2);                    // 待选车
        String taken = placeCity("C", 5000);                 // 进行中, 待付款
        driver("apply", taken, WANG);
        String done = placeCity("E", 3000);                  // 已完成, 待付款
        driver("apply", done, LI);
        driver("depart", done, LI);
        driver("deliver", done, LI);
        String moving = placeLine(150000, 1);                // 进行中
        driver("apply", moving, WANG);
        ok("/v4/line/driver/checked", "orderCode", moving, "driverId", WANG);
        String cancelled = placeLine(150000, 1);             // 已取消
        ok("/v4/order/cancel", "orderCode", cancelled);

        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 0)).setup().get();
        TabLayout tabs = a.findViewById(R.id.order_list_tab);
        List<Integer> counts = new ArrayList<>();
        counts.add(rows(a));
        for (int t = 1; t < 7; t++) {
            tabs.getTabAt(t).select();
            // Idling the main looper lets the tab selection swap fragments before rows looks for
            // the visible list.
            shadowOf(Looper.getMainLooper()).idle();
            counts.add(rows(a));
        }
        // Counts for tabs 0 to 6. Tab 0 holds all five orders and tab 6 only the cancelled one;
        // the other tabs split the orders by state.
        assertEquals("[5, 1, 2, 1, 2, 0, 1]", counts.toString());

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = visibleList(a);
        // newest first: cancelled, moving, done, taken, waiting
        assertEquals("已取消", text(row(rv, 0), R.id.item_order_list_order_state));
        assertEquals("待确认司机", text(row(rv, 1), R.id.item_order_list_order_state));
        assertEquals("已完成", text(row(rv, 2), R.id.item_order_list_order_state));
        assertEquals("待出发", text(row(rv, 3), R.id.item_order_list_order_state));
        assertEquals("议价", text(row(rv, 4), R.id.item_order_list_price));
        // Only the finished express order offers payment here; the long-haul order in row 1 shows
        // no pay button.
        assertTrue(row(rv, 2).findViewById(R.id.item_order_list_pay_btn).getVisibility() == View.VISIBLE);
        assertFalse(row(rv, 1).findViewById(R.id.item_order_list_pay_btn).getVisibility() == View.VISIBLE);

        // A cancelled row answers with a toast and starts no screen, which next returning null
        // confirms.
        assertEquals("订单已取消", clickForToast(row(rv, 0).findViewById(R.id.item_order_list_layout)));
        assertEquals(null, next(a));
        // Rows 1 to 4 each open the screen for their state. The finished express and the taken
        // city order both open the city ongoing screen, and the unassigned long-haul order opens
        // its waiting screen.
        Class<?>[] screens = {MainOngoingActivity.class, CityOngoingActivity.class, CityOngoingActivity.class, MainOrderWaitActivity.class};
        String[] codes = {moving, done, taken, waiting};
        for (int i = 0; i < 4; i++) {
            // The index is shifted by one because row 0 is the cancelled order. awaitNext is used
            // because opening goes through a request before the intent is started.
            row(rv, i + 1).findViewById(R.id.item_order_list_layout).performClick();
            Intent open = awaitNext(a);
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(codes[i], open.getStringExtra("orderCode"));
        }
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageUntilTheLast() throws Exception {
        // Twelve orders, none taken by a driver: a long-haul order, the city order, then ten more
        // long-haul ones. All twelve land on tab 1.
        placeLine(150000, 1);
        placeCity("C", 5000);
        for (int i = 0; i < 10; i++) {
            placeLine(150000, 1);
        }
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 1)).setup().get();
        // The first load shows ten rows, one page.
        assertEquals(10, rows(a));
        RecyclerView rv = visibleList(a);
        // Scrolling far past the end loads page two and brings the count to 12. The second scroll
        // must add nothing, since the short last page ends the paging.
        rv.scrollBy(0, 100000);
        await(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, rv.getAdapter().getItemCount());

        // the oldest but one is the city order, on page 2
        assertEquals(CityOrderWaitActivity.class.getName(), openRow(a, rv, 10).getComponent().getClassName());
    }

    /**
     * Scrolls the row into view and idles so its holder is bound, because
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. With newest
     * first, position 10 is the city order and 11 the first long-haul order.
     */
    private static Intent openRow(OrderListActivity a, RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View v = rv.findViewHolderForAdapterPosition(position).itemView;
        v.findViewById(R.id.item_order_list_layout).performClick();
        return awaitNext(a);
    }
}
