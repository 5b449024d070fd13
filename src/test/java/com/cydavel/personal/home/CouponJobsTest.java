/*
 * Checks the coupon screen's three tabs (unused, used and expired) against coupons granted to the
 * user through the stub grant endpoint. Tests switch tabs by tapping their layouts, and shownList
 * finds whichever coupon fragment is visible once it has stopped refreshing. The tests cover
 * paging the unused list by scrolling, the empty view and store banner of a nearly empty account,
 * and the fragment count after the activity is recreated.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.coupon.CouponActivity;
import com.cydavel.personal.view.fragment.CouponFragment;
import com.cydavel.stub.api.CouponApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Coupons. */
public class CouponJobsTest extends HomeTestBase {

    /**
     * Grants one coupon from the given template and returns its couponId from the answer's data.
     * days is sent only when it is not null. Given as -1, as in the first test, it puts the coupon
     * in the expired tab.
     */
    private String grant(String template, String days) throws Exception {
        JSONObject o = stub("/stub/coupon/grant?userId=" + user.id + "&templateId=" + template + (days == null ? "" : "&days=" + days));
        assertEquals(200, o.getIntValue("code"));
        return o.getJSONObject("data").getString("couponId");
    }

    /** The list of the tab now shown, once its first answer is in. */
    private static RecyclerView shownList(CouponActivity a) throws Exception {
        // Pending fragment transactions run first so that a tab switch has taken effect. The
        // condition then takes the first visible CouponFragment, records its list, and holds only
        // once its swipe refresh layout has stopped refreshing.
        a.getSupportFragmentManager().executePendingTransactions();
        // A one-element array lets the lambda hand the list back, since a local captured by a
        // lambda must be effectively final.
        final RecyclerView[] rv = new RecyclerView[1];
        await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof CouponFragment && f.isVisible()) {
                    View v = f.getView();
                    rv[0] = v.findViewById(R.id.fg_coupon_rv);
                    return !((SwipeRefreshLayout) v.findViewById(R.id.fg_coupon_sr)).isRefreshing();
                }
            }
            return false;
        });
        return rv[0];
    }

    @Test
    public void couponTabsListByStateAndPageOnScroll() throws Exception {
        for (int i = 0; i < 9; i++) {
            grant("T2", null);
        }
        String used = grant("T1", null);
        grant("T3", "-1");
        CouponApi.useCoupon(server, user.id, used);

        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView unused = shownList(a);
        // 3 张新人券 + 9 张 = 12 张未使用，每页 10 张
        assertEquals(10, unused.getAdapter().getItemCount());
        // Scrolling far past the end loads the second page, which brings the count to 12. A second
        // scroll leaves the count at 12 because there are no more coupons.
        unused.scrollBy(0, 100000);
        await(() -> unused.getAdapter().getItemCount() == 12);
        unused.scrollBy(0, 100000);
        assertEquals(12, unused.getAdapter().getItemCount());

        a.findViewById(R.id.coupon_beenuse_layout).performClick();
        RecyclerView usedList = shownList(a);
        assertEquals(1, usedList.getAdapter().getItemCount());
        assertEquals("星途通用券", ((TextView) usedList.getChildAt(0).findViewById(R.id.item_coupom_type)).getText().toString());

        a.findViewById(R.id.coupon_overdue_layout).performClick();
        RecyclerView expired = shownList(a);
        assertEquals(1, expired.getAdapter().getItemCount());
        assertEquals("适用类别:司机安全保证金抵用", ((TextView) expired.getChildAt(0).findViewById(R.id.item_coupom_type2)).getText().toString());
    }

    @Test
    public void anEmptyTabOffersToCreateAStoreAndTheBannerAsksForOne() throws Exception {
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        shownList(a);
        a.findViewById(R.id.coupon_beenuse_layout).performClick();
        RecyclerView usedList = shownList(a);
        // The empty view is not inside the list, so the search climbs from the list's parent until
        // it reaches an ancestor that contains fg_coupon_null_view. The banner is found the same
        // way below.
        View page = (View) usedList.getParent();
        while (page.findViewById(R.id.fg_coupon_null_view) == null) {
            page = (View) page.getParent();
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.fg_coupon_null_view).getVisibility());
        a.findViewById(R.id.coupon_available_layout).performClick();
        RecyclerView unused = shownList(a);
        View unusedPage = (View) unused.getParent();
        while (unusedPage.findViewById(R.id.fg_coupon_banner) == null) {
            unusedPage = (View) unusedPage.getParent();
        }
        unusedPage.findViewById(R.id.fg_coupon_banner).performClick();
        // The user has no store, so tapping the banner gives the create-a-store toast.
        await(() -> "请先创建货站".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecreatedScreenShowsOneTab() throws Exception {
        ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
        c.recreate();
        shownList(c.get());
        // After recreation the fragment manager holds exactly one fragment.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }
}
