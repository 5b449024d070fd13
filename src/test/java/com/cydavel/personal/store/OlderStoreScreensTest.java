/*
 * Tests the older store screens by building each activity from the intent the previous one
 * started. The flow covers creating a store, creating a project with several route rows, then
 * listing, renaming and deleting it, renaming the store, and passing the margin tip on to payment.
 * Results are checked against the server through call, store() and oldProjects(), and toasts and
 * dialogs through helpers from StoreTestBase.
 */
package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.CreateProjectActivity;
import com.cydavel.personal.view.activity.store.CreateStoreActivity;
import com.cydavel.personal.view.activity.store.EditProjectActivity;
import com.cydavel.personal.view.activity.store.MarginTipActivity;
import com.cydavel.personal.view.activity.store.ModifyStoreNameActivity;
import com.cydavel.personal.view.activity.store.PayMarginActivity;
import com.cydavel.personal.view.activity.store.ProjectListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The older store screens, started by intent with their extras. */
public class OlderStoreScreensTest extends StoreTestBase {

    /**
     * Reads the user's projects from the /v4/shop/projects endpoint. Each project's routeDtos
     * holds the routes that were sent.
     */
    private JSONArray oldProjects() throws Exception {
        return (JSONArray) call("/v4/shop/projects");
    }

    @Test
    @Config(qualifiers = "h1600dp") // room for three route rows
    public void createStoreThenProjectListEditAndDelete() throws Exception {
        CreateStoreActivity cs = Robolectric.buildActivity(CreateStoreActivity.class).setup().get();
        // An empty name is refused with a toast.
        cs.findViewById(R.id.create_store_btn).performClick();
        assertEquals("货站名称不能为空", toast());
        ((EditText) cs.findViewById(R.id.create_store_name_et)).setText("老城货站");
        cs.findViewById(R.id.create_store_btn).performClick();
        // After the store is created, a prompt offers a choice. Cancelling finishes the screen,
        // which starts the project screen with the new shopId.
        awaitDialogWith(R.id.core_prompt_cancel).findViewById(R.id.core_prompt_cancel).performClick();
        await(cs::isFinishing);
        Intent next = nextStarted(cs);
        assertEquals(store().getString("shopId"), next.getStringExtra("shopId"));

        CreateProjectActivity p = Robolectric.buildActivity(CreateProjectActivity.class, next).setup().get();
        ((EditText) p.findViewById(R.id.add_project_name_et)).setText("老城专线");
        // A name alone is not enough, because the first route row still lacks its route.
        p.findViewById(R.id.create_project_sure).performClick();
        assertEquals("请将线路填写完整", toast());
        p.findViewById(R.id.item_add_route_tv).performClick();
        // The five values are the send province, city and district, the receive province, and 不限
        // for the receive city, which the check below reads as receiveCity.
        pickRoute("广东省", "广州市", "天河区", "浙江省", "不限");
        p.findViewById(R.id.item_add_route_cartype).performClick();
        Dialog cars = awaitCarPicker();
        // Choosing 4.2米厢式 gives this route carTypeId 101.
        clickRow(cars.findViewById(R.id.custom_car_picker_rv), "4.2米厢式", R.id.item_select_car_layout);
        cars.findViewById(R.id.custom_car_picker_sure).performClick();
        // two more rows; the third gets its route and car type, the second is removed, and the
        // pickers of the row that now stands second are confirmed again: they write into that row
        RecyclerView routes = p.findViewById(R.id.add_project_rv);
        // Each add tap inserts a row. Idling between taps lets the list lay out the new row before
        // the next getChildAt, so three rows stand after the loop.
        for (int row = 0; row < 2; row++) {
            routes.getChildAt(row).findViewById(R.id.item_add_route_add_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        routes.getChildAt(2).findViewById(R.id.item_add_route_tv).performClick();
        pickRoute("北京市", "北京市", "海淀区", "上海市", "不限");
        routes.getChildAt(2).findViewById(R.id.item_add_route_cartype).performClick();
        cars = awaitCarPicker();
        clickRow(cars.findViewById(R.id.custom_car_picker_rv), "6.8米厢式", R.id.item_select_car_layout);
        cars.findViewById(R.id.custom_car_picker_sure).performClick();
        // Removing the empty second row moves the filled third row to index 1.
        routes.getChildAt(1).findViewById(R.id.item_add_route_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // pickRoute() with no values and a bare confirm of the car picker keep this row's earlier
        // choices. The saved routes below still show 海淀区 and 102 for it.
        routes.getChildAt(1).findViewById(R.id.item_add_route_tv).performClick();
        pickRoute();
        routes.getChildAt(1).findViewById(R.id.item_add_route_cartype).performClick();
        shownDialog().findViewById(R.id.custom_car_picker_sure).performClick();
        p.findViewById(R.id.create_project_sure).performClick();
        awaitDialogWith(R.id.core_prompt_cancel);
        // Two routes are saved, in row order, since the deleted row sent nothing.
        JSONArray sent = oldProjects().getJSONObject(0).getJSONArray("routeDtos");
        assertEquals(2, sent.size());
        JSONObject route = sent.getJSONObject(0);
        assertEquals("天河区", route.getString("sendRegion"));
        assertEquals("不限", route.getString("receiveCity"));
        assertEquals("101", route.getString("carTypeId"));
        assertEquals("海淀区", sent.getJSONObject(1).getString("sendRegion"));
        assertEquals("102", sent.getJSONObject(1).getString("carTypeId"));

        // The list screen takes the shop id under the extra storeId.
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class,
                new Intent().putExtra("storeId", store().getString("shopId"))).setup().get();
        await(() -> shows(list.getWindow().getDecorView(), "老城专线"));
        // The edit screen is built from the intent the list started, and it shows the route's car
        // type.
        list.findViewById(R.id.item_project_list_edit).performClick();
        EditProjectActivity e = Robolectric.buildActivity(EditProjectActivity.class, nextStarted(list)).setup().get();
        assertTrue(shows(e.getWindow().getDecorView(), "4.2米厢式"));
        ((EditText) e.findViewById(R.id.edit_project_name_et)).setText("老城专线二");
        e.findViewById(R.id.edit_project_sure).performClick();
        await(e::isFinishing);
        assertEquals("老城专线二", oldProjects().getJSONObject(0).getString("projectName"));

        // Building the edit screen directly from a data extra that holds the project's JSON is
        // enough to delete the project.
        EditProjectActivity d = Robolectric.buildActivity(EditProjectActivity.class,
                new Intent().putExtra("data", oldProjects().getJSONObject(0).toJSONString())).setup().get();
        d.findViewById(R.id.edit_project_del).performClick();
        await(d::isFinishing);
        assertEquals(0, oldProjects().size());
    }

    @Test
    public void storeNameChangesOnceAndTheMarginTipLeadsToPaying() throws Exception {
        openStore("老城货站");
        ModifyStoreNameActivity mn = Robolectric.buildActivity(ModifyStoreNameActivity.class, new Intent()
                .putExtra("storeId", store().getString("shopId")).putExtra("oldStoreName", "老城货站")).setup().get();
        // The field is prefilled from the oldStoreName extra.
        assertEquals("老城货站", ((EditText) mn.findViewById(R.id.modify_store_name_et)).getText().toString());
        ((EditText) mn.findViewById(R.id.modify_store_name_et)).setText("新城货站");
        mn.findViewById(R.id.modify_store_name_btn).performClick();
        // The new name is saved both locally and on the server, a prompt follows, and no other
        // screen is started.
        await(() -> "新城货站".equals(PersonalPreferences.getShopName()));
        awaitDialogWith(R.id.core_prompt_cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(mn));
        assertEquals("新城货站", store().getString("storeName"));
        ((EditText) mn.findViewById(R.id.modify_store_name_et)).setText("三城货站");
        // A second change right after the first is refused, because the name can change only once
        // in half a year.
        mn.findViewById(R.id.modify_store_name_btn).performClick();
        await(() -> "半年内只能修改一次货站名称".equals(toast()));

        MarginTipActivity tip = Robolectric.buildActivity(MarginTipActivity.class).setup().get();
        tip.findViewById(R.id.margin_tip_btn).performClick();
        Intent pay = nextStarted(tip);
        assertEquals(PayMarginActivity.class.getName(), pay.getComponent().getClassName());
        // The tip screen passes result code 10002 from the payment screen on as its own result and
        // finishes.
        shadowOf(tip).receiveResult(pay, 10002, new Intent().putExtra("isRefresh", true));
        assertTrue(tip.isFinishing());
        assertEquals(10002, shadowOf(tip).getResultCode());
    }
}
