/*
 * Checks the area search screen. The typed text filters areas into a list, or shows an empty view
 * when nothing matches. A row must be chosen before confirming, and confirming returns the chosen
 * area as the activity's result. The test types, reads the list or the empty view, picks rows with
 * clickRow, and at the end reads the finished activity's result code and Intent.
 */
package com.cydavel.personal.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.AreaSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** AreaSearchActivity finds the city or district typed in assets/address.json. */
public class AreaSearchTest extends PlaceTestBase {

    @Test
    public void typedCityOrDistrictIsFoundAndReturned() throws Exception {
        AreaSearchActivity s = Robolectric.buildActivity(AreaSearchActivity.class).setup().get();
        EditText input = s.findViewById(R.id.area_search_et);
        RecyclerView rows = s.findViewById(R.id.area_search_rv);

        // A name with no match shows the empty view, and confirming without a choice only toasts
        // 请选择 and leaves the screen open.
        input.setText("火星");
        assertEquals(View.VISIBLE, s.findViewById(R.id.area_search_null_view).getVisibility());
        s.findViewById(R.id.area_search_sure).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());

        // a city lists each of its districts
        input.setText("深圳");
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertTrue(rows.getAdapter().getItemCount() > 1);
        // clickRow picks the row whose text is the given city and district.
        clickRow(rows, "深圳市 南山区");

        // a district whose name also matches is listed once under its matching city
        input.setText("成");
        // 成 matches several cities and districts, and exactly four rows are expected, with no
        // district repeated.
        assertEquals(4, rows.getAdapter().getItemCount());

        // typing again drops the choice; a district is found under its city
        input.setText("天河");
        // The 深圳 choice is gone once the text changes, so confirming toasts again.
        s.findViewById(R.id.area_search_sure).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getItemCount());
        clickRow(rows, "广州市 天河区");
        s.findViewById(R.id.area_search_sure).performClick();

        assertTrue(s.isFinishing());
        // Confirming finishes with result code 10022. The Intent carries province, city and
        // district, plus the latitude and longitude as strings.
        assertEquals(10022, shadowOf(s).getResultCode());
        Intent r = shadowOf(s).getResultIntent();
        assertEquals("广东省", r.getStringExtra("province"));
        assertEquals("广州市", r.getStringExtra("city"));
        assertEquals("天河区", r.getStringExtra("district"));
        assertEquals("23.135589", r.getStringExtra("lat"));
        assertEquals("113.335367", r.getStringExtra("lng"));
    }
}
