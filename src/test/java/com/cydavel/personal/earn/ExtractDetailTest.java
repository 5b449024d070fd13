/*
 * Checks the withdrawal history: the empty state, then 23 withdrawals made through the app's own
 * requests, shown newest first and fetched ten at a time as the list is scrolled to its end.
 */
package com.cydavel.personal.earn;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.earn.ExtractDetailActivity;
import com.cydavel.stub.api.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

/** The withdrawal history, ten a page, more pages on scrolling to the bottom. */
public class ExtractDetailTest extends EarnTestBase {

    /**
     * Laying out first gives the list a size to scroll in; the large offset reaches the end, and
     * idling runs the scroll callbacks that request the next page.
     */
    private static void scrollToBottom(RecyclerView rv) {
        layOut(rv);
        rv.scrollBy(0, 100_000);
        idle();
    }

    @Test
    public void listsWithdrawalsAndPagesOnScroll() throws Exception {
        ExtractDetailActivity empty = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.extract_detail_null_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.extract_detail_rv).getVisibility());

        // 100000 cents covers the 1 + 2 + … + 23 = 276.00 yuan withdrawn below.
        AccountApi.credit(server, user.id, 100_000);
        String card = bindCard("6217001234567894321", "4");
        for (int i = 1; i <= 23; i++) {
            withdraw(card, i * 100);
        }

        ExtractDetailActivity a = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.extract_detail_rv);
        await(() -> rv.getAdapter().getItemCount() == 10);
        View newest = layOut(rv).getChildAt(0);
        assertEquals("中国建设银行（尾号4321）", text(newest, R.id.item_extract_detail_bank));
        // The newest row is the last withdrawal, 23 × 100 cents.
        assertEquals("￥23.00", text(newest, R.id.item_extract_detail_price));
        assertEquals(LocalDate.now().toString(), text(newest, R.id.item_extract_detail_time));
        assertEquals("处理中", text(newest, R.id.item_extract_detail_state));

        scrollToBottom(rv);
        await(() -> rv.getAdapter().getItemCount() == 20);
        scrollToBottom(rv);
        // The third page holds only 23 − 20 = 3 rows, so the load-more footer is hidden.
        await(() -> rv.getAdapter().getItemCount() == 23);
        assertEquals(View.GONE, a.findViewById(R.id.extract_detail_load_more).getVisibility());
    }
}
