/*
 * Drives the search screen and checks both outcomes. A match lists the driver and opens its
 * profile. No match shows an empty view whose button either offers to create a store or, once the
 * user has one, opens a share dialog. search types the keyword, clicks search, and waits until the
 * list has rows or the empty view is visible.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.SearchActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.StoreShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Search. */
public class SearchJobsTest extends HomeTestBase {

    private SearchActivity search(String keyword) throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_input_box)).setText(keyword);
        a.findViewById(R.id.search_btn).performClick();
        RecyclerView list = a.findViewById(R.id.search_rv);
        View none = a.findViewById(R.id.search_null_view);
        // Waiting on either condition lets one helper serve both hits and misses. Without the
        // second condition, a search with no result would never satisfy the wait.
        await(() -> list.getAdapter().getItemCount() > 0 || none.getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void searchByPhoneListsTheDriverAndOpensItsProfile() throws Exception {
        SearchActivity a = search("13900000002");
        RecyclerView rv = a.findViewById(R.id.search_rv);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(1, rv.getAdapter().getItemCount());
        clickText(rv, "李师傅");
        Intent driver = next(a);
        assertEquals(DriverInfoActivity.class.getName(), driver.getComponent().getClassName());
        // The driver id travels as a string extra, not an int.
        assertEquals("9002", driver.getStringExtra("driverId"));
    }

    @Test
    public void noResultOffersToCreateAStoreOrToShareIt() throws Exception {
        SearchActivity a = search("沪Z99999");
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_null_view).getVisibility());
        a.findViewById(R.id.search_null_view_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Without a store, the empty view's button opens a two-button dialog, and its right button
        // leads to store creation.
        d.findViewById(R.id.custom_two_right_button).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());

        openStore("蓉城物流");
        a = search(PHONE); // the user's own store is no row: the list shows drivers alone
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_null_view).getVisibility());
        // Now that a store exists, the same button shares it instead of asking to create one.
        a.findViewById(R.id.search_null_view_btn).performClick();
        // The share dialog does not appear at once, so the test waits until the latest dialog is a
        // StoreShareView.
        await(() -> ShadowDialog.getLatestDialog() instanceof StoreShareView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Sharing must not start any screen.
        assertNull(next(a));
    }
}
