/*
 * Tests store management and its projects. Data is seeded on the server through call(), screens
 * are built with Robolectric, and results from child activities are fed back by hand with
 * receiveResult so that lists reload. The tests cover the overview, the main project list, adding
 * and editing a main project through its pickers, and LCL businesses. Server state is checked
 * through list(). openProjects first closes the dialog that NewProjectActivity shows on opening
 * and can switch to the LCL tab.
 */
package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.store.AddLclActivity;
import com.cydavel.personal.view.activity.store.MarginActivity;
import com.cydavel.personal.view.activity.store.NewAddProjectActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.activity.store.PayMarginActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.view.activity.store.StoreQrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store overview, main projects, add / edit a main project, LCL businesses. */
public class StoreProjectsTest extends StoreTestBase {
    /**
     * Route format as the server stores it: province, city and district on each side joined by
     * commas, with the two sides joined by "->"; several routes are joined by ";", as the later
     * asserts show.
     */
    private static final String MAIN_LINE = "北京市,北京市,朝阳区->广东省,深圳市,南山区";

    /**
     * shownDialog fails unless a dialog is showing, so this relies on NewProjectActivity opening
     * with one; for LCL, the tab is tapped and the looper idled so the tab's list attaches.
     */
    private NewProjectActivity openProjects(boolean lcl) {
        NewProjectActivity np = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        shownDialog().findViewById(R.id.dialog_home_close).performClick();
        if (lcl) {
            np.findViewById(R.id.new_project_lcl_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return np;
    }

    /**
     * The add action sits in the navigation bar's right view, not in the list.
     */
    private static void clickRight(NewProjectActivity np) {
        ((NavigationBarView) np.findViewById(R.id.new_project_bar)).getRightView().performClick();
    }

    @SuppressWarnings("unchecked")
    private JSONArray list(String path) throws Exception {
        return (JSONArray) call(path);
    }

    @Test
    public void overviewShowsTheStoreItsFirstProjectAndFirstLclAndLinksOn() throws Exception {
        openStore("京津冀快运货站");
        // Seeds one main project and one LCL business before the overview opens, so both sections
        // have data.
        call("/v4/shop/upgrade/project/add", "projectName", "北京到深圳家电", "goodsIds", "1", "carTypeId", "101",
                "linePath", MAIN_LINE, "monthlyTraffic", "30-50车");
        call("/v4/shop/upgrade/delivery/add", "businessName", "京沪零担", "linePath", "北京市,不限,不限->上海市,上海市,浦东新区",
                "freightPaySummary", "按方计费", "carServiceSummary", "两天到");
        StoreManagementActivity sm = Robolectric.buildActivity(StoreManagementActivity.class).setup().get();
        View content = sm.findViewById(R.id.store_management_content_layout);
        // Waits until both the store name and the project name are shown; only then is the opening
        // dialog closed.
        await(() -> shows(content, "京津冀快运货站") && shows(content, "北京到深圳家电"));
        shownDialog().findViewById(R.id.dialog_home_close).performClick();
        assertEquals("货站简介:专跑京津冀整车", ((TextView) content.findViewById(R.id.store_info_introduce)).getText().toString());
        assertTrue(shows(content.findViewById(R.id.store_info_label), "结款快"));
        // The overview writes route places without commas, so 北京市,北京市,朝阳区 appears as "北京市北京市朝阳区".
        assertTrue(shows(content.findViewById(R.id.store_info_main_project_rv), "北京市北京市朝阳区"));
        assertTrue(shows(content.findViewById(R.id.store_info_main_project_label), "30-50车"));

        content.findViewById(R.id.store_info_lcl_project).performClick();
        // the LCL businesses come in their own request
        await(() -> content.findViewById(R.id.store_info_lcl_project_view).isShown()
                && "京沪零担".equals(((TextView) content.findViewById(R.id.store_info_lcl_project_name)).getText().toString()));
        // A 不限 city is shown after its province, giving "北京市不限".
        assertTrue(shows(content.findViewById(R.id.store_info_lcl_project_rv), "北京市不限"));

        content.findViewById(R.id.store_info_name_edit).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), nextStarted(sm).getComponent().getClassName());
        content.findViewById(R.id.store_info_project_edit).performClick();
        // The project-edit link passes the shop id as the storeId extra.
        assertEquals(store().getString("shopId"), nextStarted(sm).getStringExtra("storeId"));
        content.findViewById(R.id.store_info_qrcode).performClick();
        assertEquals(StoreQrCodeActivity.class.getName(), nextStarted(sm).getComponent().getClassName());
        // 未缴保证金：去缴纳
        content.findViewById(R.id.store_info_security).performClick();
        assertEquals(PayMarginActivity.class.getName(), nextStarted(sm).getComponent().getClassName());
    }

    @Test
    public void mainProjectListDeletesAfterConfirming() throws Exception {
        openStore("京津冀快运");
        // goodsIds "1,3" makes 建材 appear among the project's goods labels.
        call("/v4/shop/upgrade/project/add", "projectName", "北京到深圳家电", "goodsIds", "1,3", "carTypeId", "101", "linePath", MAIN_LINE);
        NewProjectActivity np = openProjects(false);
        View content = np.findViewById(R.id.new_project_content);
        await(() -> shows(content, "北京到深圳家电"));
        assertTrue(shows(content, "建材"));
        // Edit mode must be switched on, with the looper idled so the rows rebind, before the
        // delete buttons respond.
        content.findViewById(R.id.fg_main_project_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        content.findViewById(R.id.item_main_project_dele).performClick();
        // The left button cancels, so the list keeps its single project; the right button confirms
        // and the empty view appears.
        shownDialog().findViewById(R.id.custom_two_left_button).performClick();
        assertEquals(1, list("/v4/shop/upgrade/project/view").size());
        content.findViewById(R.id.item_main_project_dele).performClick();
        shownDialog().findViewById(R.id.custom_two_right_button).performClick();
        await(() -> content.findViewById(R.id.fg_decor_order_null_view).isShown());
        assertEquals(0, list("/v4/shop/upgrade/project/view").size());
    }

    @Test
    public void addAndEditAMainProjectThroughItsPickers() throws Exception {
        openStore("京津冀快运");
        NewProjectActivity np = openProjects(false);
        // The add screen is built from the intent that was actually started, so its result can
        // later be returned to np.
        clickRight(np);
        Intent add = nextStarted(np);
        NewAddProjectActivity a = Robolectric.buildActivity(NewAddProjectActivity.class, add).setup().get();
        View save = a.findViewById(R.id.new_add_project_btn);
        // Save checks the fields in a fixed order: name, goods type, car type, then route.
        save.performClick();
        assertEquals("请输入项目名称", toast());
        ((EditText) a.findViewById(R.id.new_add_project_name)).setText("北京到深圳家电");
        save.performClick();
        assertEquals("请选择货品类型", toast());

        a.findViewById(R.id.new_add_project_goods).performClick();
        Dialog goods = awaitDialogWith(R.id.custom_goods_type_picker_label);
        ViewGroup labels = goods.findViewById(R.id.custom_goods_type_picker_label);
        // The first and third labels give "日用百货,建材", which the server later stores as goodsIds
        // "1,3".
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        goods.findViewById(R.id.custom_goods_type_picker_btn).performClick();
        assertEquals("日用百货,建材", ((TextView) a.findViewById(R.id.new_add_project_goods)).getText().toString());
        save.performClick();
        assertEquals("请选择常用车型", toast());

        a.findViewById(R.id.new_add_project_car).performClick();
        // a tap before the types have come
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_car_picker_sure).performClick();
        assertEquals("请选择车型", toast());
        // Clears the toast record so the next assertion reflects a new toast and not the one shown
        // before the types loaded.
        ShadowToast.reset();
        Dialog cars = awaitCarPicker();
        // Even with the types loaded, confirming without a chosen row still gives the same toast.
        cars.findViewById(R.id.custom_car_picker_sure).performClick();
        assertEquals("请选择车型", toast());
        clickRow(cars.findViewById(R.id.custom_car_picker_rv), "6.8米厢式", R.id.item_select_car_layout);
        cars.findViewById(R.id.custom_car_picker_sure).performClick();
        assertEquals("6.8米厢式", ((TextView) a.findViewById(R.id.new_add_project_car)).getText().toString());
        save.performClick();
        assertEquals("请将线路选择完整", toast());

        View root = a.getWindow().getDecorView();
        // The empty route row shows 请选择; tapping it opens the area picker, where six places fill
        // both sides.
        clickText(root, "请选择");
        pickRoute("北京市", "北京市", "朝阳区", "广东省", "深圳市", "南山区");
        assertTrue(shows(root, "北京市北京市朝阳区->广东省深圳市南山区"));
        // Confirming the monthly-traffic picker without choosing anything stores "30-50车", as
        // asserted below.
        a.findViewById(R.id.new_add_project_carnum).performClick();
        shownDialog().findViewById(R.id.custom_goods_type_picker_btn).performClick();
        save.performClick();
        await(a::isFinishing);
        assertEquals("添加成功", toast());
        JSONObject p = list("/v4/shop/upgrade/project/view").getJSONObject(0);
        assertEquals("1,3", p.getString("goodsIds"));
        assertEquals("30-50车", p.getString("monthlyTraffic"));
        // The server returns the routes in a "line" array, and its first entry equals MAIN_LINE.
        assertEquals(MAIN_LINE, p.getJSONArray("line").getString(0));

        // 保存后列表刷新并请分享
        View content = np.findViewById(R.id.new_project_content);
        // Returning the add screen's result reloads the list and brings up the share dialog, which
        // the left button dismisses.
        shadowOf(np).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        await(() -> shows(content, "北京到深圳家电"));
        assertTrue(shows(shownDialog().getWindow().getDecorView(), "分享货站"));
        shownDialog().findViewById(R.id.custom_two_left_button).performClick();

        // 编辑：带出原值，加一条 全国 -> 广东省 不限（加两条、删去中间一条后再确认它）
        content.findViewById(R.id.fg_main_project_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        content.findViewById(R.id.item_main_project_edit).performClick();
        NewAddProjectActivity e = Robolectric.buildActivity(NewAddProjectActivity.class, nextStarted(np)).setup().get();
        View eroot = e.getWindow().getDecorView();
        assertTrue(shows(eroot, "北京市北京市朝阳区->广东省深圳市南山区"));
        assertEquals("日用百货,建材", ((TextView) e.findViewById(R.id.new_add_project_goods)).getText().toString());
        // Adds a third route and removes the second; pickRoute with no places then confirms the
        // row that now stands second. Picking 全国 fills all three levels on one side, and 不限 fills
        // the remaining levels, giving "全国,全国,全国->广东省,不限,不限".
        pickThirdRouteThenRemoveTheSecond(e.findViewById(R.id.new_add_project_rv), R.id.item_new_route_btn,
                R.id.item_new_route_address, "全国", "广东省", "不限");
        ((EditText) e.findViewById(R.id.new_add_project_name)).setText("北京到深圳家电专线");
        e.findViewById(R.id.new_add_project_btn).performClick();
        await(e::isFinishing);
        p = list("/v4/shop/upgrade/project/view").getJSONObject(0);
        assertEquals("北京到深圳家电专线", p.getString("projectName"));
        assertEquals(MAIN_LINE + ";全国,全国,全国->广东省,不限,不限", p.getString("linePath"));
    }

    @Test
    public void lclBusinessIsAddedEditedAndDeleted() throws Exception {
        openStore("京津冀快运");
        NewProjectActivity np = openProjects(true);
        View content = np.findViewById(R.id.new_project_content);
        // An empty LCL list shows 暂无数据.
        await(() -> shows(content, "暂无数据"));
        clickRight(np);
        Intent add = nextStarted(np);
        AddLclActivity a = Robolectric.buildActivity(AddLclActivity.class, add).setup().get();
        ((EditText) a.findViewById(R.id.add_lcl_name_et)).setText("京沪零担");
        a.findViewById(R.id.add_lcl_btn).performClick();
        // LCL save checks the name, then the route, then the price and payment text.
        assertEquals("请将线路选择完整", toast());
        clickText(a.getWindow().getDecorView(), "请选择");
        // Only five places are picked: 不限 as the destination city ends that side, and it is stored
        // as "上海市,不限,不限".
        pickRoute("北京市", "北京市", "海淀区", "上海市", "不限");
        a.findViewById(R.id.add_lcl_btn).performClick();
        assertEquals("请输入运费价格及付款方式", toast());
        ((EditText) a.findViewById(R.id.add_lcl_price_et)).setText("按方计费，回单付");
        ((EditText) a.findViewById(R.id.add_lcl_service_et)).setText("9.6米高栏，两天到");
        pickThirdRouteThenRemoveTheSecond(a.findViewById(R.id.add_lcl_rv), R.id.item_lcl_route_btn,
                R.id.item_lcl_route_address, "全国", "广东省", "不限");
        a.findViewById(R.id.add_lcl_btn).performClick();
        await(a::isFinishing);
        // The two routes are stored in one linePath, joined by ";".
        assertEquals("北京市,北京市,海淀区->上海市,不限,不限;全国,全国,全国->广东省,不限,不限",
                list("/v4/shop/upgrade/delivery/view").getJSONObject(0).getString("linePath"));

        // Feeding the result back reloads the list; after the dialog is dismissed, the row shows
        // the origin city and district.
        shadowOf(np).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        await(() -> shows(content, "京沪零担"));
        shownDialog().findViewById(R.id.custom_two_left_button).performClick();
        assertTrue(shows(content, "北京市海淀区"));

        // Edit mode must be on, with the looper idled, before the row's edit button exists to be
        // clicked.
        content.findViewById(R.id.fg_lcl_project_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        content.findViewById(R.id.item_lcl_project_edit).performClick();
        Intent edit = nextStarted(np);
        AddLclActivity e = Robolectric.buildActivity(AddLclActivity.class, edit).setup().get();
        assertTrue(shows(e.getWindow().getDecorView(), "北京市北京市海淀区->上海市不限"));
        ((EditText) e.findViewById(R.id.add_lcl_name_et)).setText("京沪零担快线");
        e.findViewById(R.id.add_lcl_btn).performClick();
        await(e::isFinishing);
        assertEquals("京沪零担快线", list("/v4/shop/upgrade/delivery/view").getJSONObject(0).getString("businessName"));

        shadowOf(np).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        await(() -> shows(content, "京沪零担快线"));
        shownDialog().findViewById(R.id.custom_two_left_button).performClick();
        // The delete is confirmed with the right button, which empties both the screen list and
        // the server's delivery list.
        content.findViewById(R.id.item_lcl_project_dele).performClick();
        shownDialog().findViewById(R.id.custom_two_right_button).performClick();
        await(() -> shows(content, "暂无数据"));
        assertEquals(0, list("/v4/shop/upgrade/delivery/view").size());
    }
}
