/*
 * Exercises the home activity for a logged-in user. It covers the bottom tabs switching between
 * the home and profile fragments, and the unread badge following an incoming IM message. It checks
 * that the store guidance dialog leads to a different screen with no store, with a store, and with
 * a store plus a project. It checks that the home list has entries that start their screens or
 * show a toast, and that the send-goods menu opens an order form. Started screens are read one at
 * a time from the shadow activity's queue through next, which removes each intent it returns.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.HomeSendGoodsActivity;
import com.cydavel.personal.view.activity.WebActivity;
import com.cydavel.personal.view.activity.coupon.CouponActivity;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarActivity;
import com.cydavel.personal.view.activity.store.InvitingDriversActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.fragment.HomeFragment;
import com.cydavel.personal.view.fragment.MeFragment;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home shell, home page, send-goods menu. */
public class HomeJobsTest extends HomeTestBase {

    /**
     * Builds the home activity and waits until the home list has an adapter and at least one
     * child, and the guidance dialog is showing, so a test can tap the dialog straight away.
     */
    private HomeActivity home() throws Exception {
        final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.fg_home_rv);
        await(() -> rv.getAdapter() != null && rv.getChildCount() > 0 && guidance() != null);
        return a;
    }

    /** The store guidance dialog on screen, or null. */
    private static Dialog guidance() {
        // Looks only at the latest dialog. It counts as the guidance dialog only while it is
        // showing and contains the banner view, so any dialog shown after it hides it from this
        // check.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_home_banner) != null ? d : null;
    }

    @Test
    public void homeShellSwitchesTabsFollowsUnreadAndGuidesToCreateAStore() throws Exception {
        HomeActivity a = home();
        // 没有货站：引导去开设货站
        guidance().findViewById(R.id.dialog_home_banner).performClick();
        // With no store, the banner leads to store creation and the dialog closes.
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
        assertNull(guidance());

        a.findViewById(R.id.me_layout_view).performClick();
        // Idling the main looper lets the tab switch's fragment transaction run before the
        // fragments are inspected. The profile fragment is then visible, and the home fragment is
        // hidden rather than removed.
        idle();
        Fragment me = null, homeFragment = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) me = f;
            if (f instanceof HomeFragment) homeFragment = f;
        }
        assertNotNull(me);
        assertTrue(me.isVisible());
        assertTrue(homeFragment.isHidden());

        TextView badge = a.findViewById(R.id.message_layout_count);
        assertEquals(View.GONE, badge.getVisibility());
        TIMMessage m = new TIMMessage();
        TIMTextElem t = new TIMTextElem();
        t.setText("货到了");
        m.addElement(t);
        // A C2C text message from d_2001 to this user's IM id, c_ plus the server user id, makes
        // the badge appear with a count of 1.
        StandInImStore.send("d_2001", TIMConversationType.C2C, "c_" + user.id, m);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void guidanceFollowsTheStoreState() throws Exception {
        openStore("蓉城物流");
        HomeActivity a = home();
        guidance().findViewById(R.id.dialog_home_banner).performClick();
        // With a store but no project, the banner leads to project creation. After addProject, a
        // newly built home screen leads to driver invitation instead.
        assertEquals(NewProjectActivity.class.getName(), next(a).getComponent().getClassName());

        addProject();
        a = home();
        guidance().findViewById(R.id.dialog_home_banner).performClick();
        assertEquals(InvitingDriversActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void homePageFillsFromTheTreeAndItsButtonsOpenTheirScreens() throws Exception {
        HomeActivity a = home();
        // The guidance dialog is closed first. findText counts only shown views, and for a user
        // without a store the list offers store creation but no income entry.
        guidance().findViewById(R.id.dialog_home_close).performClick();
        RecyclerView rv = a.findViewById(R.id.fg_home_rv);
        View page = a.findViewById(R.id.fg_home_content_layout);
        assertNotNull(findText(rv, "创建门店"));
        assertNull(findText(rv, "门店收益"));

        ViewPager banner =
                ((RollPagerView) a.findViewById(R.id.fg_home_top_banner)).getViewPager();
        // getRealCount gives the number of distinct banner pages, here 2.
        assertEquals(2, ((LoopPagerAdapter) banner.getAdapter()).getRealCount());
        banner.getChildAt(0).performClick();
        Intent web = next(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://p.freight.example/"));
        // A banner page opens the web screen with a url extra that ends with the current token as
        // a query parameter.
        assertTrue(web.getStringExtra("url").endsWith("?token=" + PersonalPreferences.getToken()));

        clickText(rv, "卡券中心");
        assertEquals(CouponActivity.class.getName(), next(a).getComponent().getClassName());
        clickText(rv, "618 开店有礼");
        assertEquals("https://p.freight.example/activity618", next(a).getStringExtra("url"));
        clickText(rv, "粉丝车队");
        await(() -> "请先创建货站".equals(ShadowToast.getTextOfLatestToast()));
        // Without a store, the fans entry shows a toast and starts nothing, which the null from
        // next confirms.
        assertNull(next(a));
        clickText(rv, "线上货站");
        // The online-store entry queues its intent only later, so the test waits for one to be
        // queued before taking it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
        clickText(rv, "创建门店");
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void storeOwnersHomePageShowsIncomeAndValuation() throws Exception {
        openStore("蓉城物流");
        // A driver follows the new store through the stub endpoint before the home screen is
        // built. The store owner's list then shows income instead of store creation, and the
        // valuation text is waited on until it reads 100.00.
        JSONObject followed = stub("/stub/driver/follow?driverId=9001&shopId=" + PersonalPreferences.getShopID());
        assertEquals(200, followed.getIntValue("code"));
        HomeActivity a = home();
        RecyclerView rv = a.findViewById(R.id.fg_home_rv);
        assertNull(findText(rv, "创建门店"));
        assertNotNull(findText(rv, "门店收益"));
        TextView price = a.findViewById(R.id.custom_store_valuation_price);
        await(() -> "100.00".equals(price.getText().toString()));
        clickText(rv, "粉丝车队");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(InvitingDriversActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void aRecreatedShellKeepsItsTwoFragments() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.recreate();
        // A recreated shell holds exactly two fragments in its manager.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sendGoodsMenuOpensTheOrderForms() throws Exception {
        // 首页还没加载完：发货按钮自己去取资源树
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        first.findViewById(R.id.send_goods_view).performClick();
        // The menu intent is queued only after that fetch, hence the wait. The second home
        // instance below has loaded its list, so its button starts the menu at once.
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(HomeSendGoodsActivity.class.getName(), next(first).getComponent().getClassName());

        HomeActivity a = home();
        a.findViewById(R.id.send_goods_view).performClick();
        Intent menu = next(a);
        assertEquals(HomeSendGoodsActivity.class.getName(), menu.getComponent().getClassName());
        HomeSendGoodsActivity s = Robolectric.buildActivity(HomeSendGoodsActivity.class, menu).setup().get();
        RecyclerView grid = s.findViewById(R.id.dialog_home_send_goods_rv);
        // The menu grid holds three entries. Tapping one starts the form with that entry's text as
        // the title extra, and the menu finishes itself.
        assertEquals(3, grid.getAdapter().getItemCount());
        clickText(grid, "同城配送");
        Intent form = next(s);
        assertEquals(CityUseCarActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("同城配送", form.getStringExtra("title"));
        assertTrue(s.isFinishing());
    }
}
