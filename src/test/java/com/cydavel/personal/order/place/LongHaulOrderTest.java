/*
 * Drives the long-haul branch of MainUseCarActivity end to end under Robolectric. The first test
 * fills every section of the form in the order a user would: car models, send and receive address,
 * goods with photos, time, then payment and count. It then reads the recorded orders back field by
 * field. The second test submits after each section to check that the form names the next missing
 * item and keeps the order count between one and five. Both tests use PlaceTestBase to find
 * dialogs and list rows by their text and to hand results back between screens with request code
 * 10001.
 */
package com.cydavel.personal.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.AreaSearchActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.cydavel.personal.view.activity.sendgoods.GoodsServiceActivity;
import com.cydavel.personal.view.activity.sendgoods.MainUseCarActivity;
import com.cydavel.personal.widget.picker.AddressPickerView;
import com.cydavel.personal.widget.picker.TimePicker;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The long-haul order form, MainUseCarActivity with its pickers and GoodsServiceActivity. */
public class LongHaulOrderTest extends PlaceTestBase {

    /**
     * Starts the form with its title extra and returns it only once the tab layout holds more than
     * one tab. This is so the model cards, found later by their text in the view pager, are in
     * place.
     */
    private MainUseCarActivity openForm() throws Exception {
        MainUseCarActivity a = Robolectric.buildActivity(MainUseCarActivity.class,
                new Intent().putExtra("title", "干线用车")).setup().get();
        await(() -> ((TabLayout) a.findViewById(R.id.main_use_car_tablayout)).getTabCount() > 1);
        return a;
    }

    /** Picks province, city and district in the address picker the form opened. */
    private static void pickArea(String province, String city, String district) {
        // Uses the newest showing picker. The three clicks go to the same list in turn, so each
        // click must leave the next level (cities, then districts) in that list. clickRow's layout
        // and idle make that level visible before the next search.
        AddressPickerView picker = dialog(AddressPickerView.class);
        RecyclerView rows = picker.findViewById(R.id.custom_address_picker_rv);
        clickRow(rows, province);
        clickRow(rows, city);
        clickRow(rows, district);
        picker.findViewById(R.id.custom_address_picker_sure).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void longHaulOrderIsPlacedWithGoodsPhotosAndTime() throws Exception {
        MainUseCarActivity a = openForm();
        // Submitting before any address is chosen must stop at the address check first, whatever
        // else is missing.
        a.findViewById(R.id.main_use_car_btn).performClick();
        assertEquals("请将地址选择完整", ShadowToast.getTextOfLatestToast());
        // a second model of the first category, 厢式: 4.2米 and 6.8米; a tap on the one selected keeps it
        find(a.findViewById(R.id.main_use_car_viewpager), "4.2米").performClick();
        find(a.findViewById(R.id.main_use_car_viewpager), "6.8米").performClick();

        // send: the address picker; receive: the picker's search, AreaSearchActivity
        a.findViewById(R.id.main_use_car_send_layout).performClick();
        idle();
        pickArea("北京市", "北京市", "朝阳区");
        a.findViewById(R.id.main_use_car_receive_layout).performClick();
        idle();
        dialog(AddressPickerView.class).findViewById(R.id.custom_address_picker_search).performClick();
        idle();
        // started fails unless the picker's search launched AreaSearchActivity for a result. It
        // then builds that screen from the same intent.
        AreaSearchActivity search = started(a, AreaSearchActivity.class);
        ((EditText) search.findViewById(R.id.area_search_et)).setText("天河");
        clickRow((RecyclerView) search.findViewById(R.id.area_search_rv), "广州市 天河区");
        search.findViewById(R.id.area_search_sure).performClick();
        // The clicked row reads only city and district, yet the receive text checked below starts
        // with 广东省, so the province is filled in on the way back.
        returnResult(search, a, 10001);
        assertEquals("北京市 北京市 朝阳区", text(a, R.id.main_use_car_send_text));
        assertEquals("广东省 广州市 天河区", text(a, R.id.main_use_car_receive_text));
        // The pattern needs digits on both sides of the decimal point, as in 预计2123.4公里. When the
        // check fails, its message carries the real text.
        assertTrue(text(a, R.id.main_use_car_mileage), text(a, R.id.main_use_car_mileage).matches("预计\\d+\\.\\d+公里"));

        // goods: two labels, weight and volume, paper receipt, a quick remark, two photos
        a.findViewById(R.id.main_use_goods_service_layout).performClick();
        GoodsServiceActivity goods = started(a, GoodsServiceActivity.class);
        ViewGroup labels = goods.findViewById(R.id.goods_service_labels);
        // Goods labels are not there right after the screen is built, so the clicks wait for the
        // first child.
        await(() -> labels.getChildCount() > 0);
        // Children 0 and 2 stand for goods ids 1 and 3, 日用百货 and 建材, as the order's goodsIds and
        // goodsNames checks below confirm.
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        ((EditText) goods.findViewById(R.id.goods_service_weight)).setText("2.5");
        ((EditText) goods.findViewById(R.id.goods_service_volume)).setText("12");
        // Paper receipt gives the order receiptType 1, and the fourth quick remark becomes its
        // remarks text 货物重量为估算.
        goods.findViewById(R.id.goods_service_paper_receipt_layout).performClick();
        ((ViewGroup) goods.findViewById(R.id.goods_service_remark_labels)).getChildAt(3).performClick();
        // Camera and storage are granted first so that tapping the photo row opens the gallery for
        // a result, which pickPictures asserts, and not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView photos = goods.findViewById(R.id.good_service_photo_rv);
        // A null text clicks the first row of the photo list. After two pictures come back, the
        // adapter counts three items, and the await polls until it does.
        clickRow(photos, null);
        pickPictures(goods, picture("box1.png"), picture("box2.png"));
        await(() -> photos.getAdapter().getItemCount() == 3);
        goods.findViewById(R.id.goods_service_btn).performClick();
        returnResult(goods, a, 10001);
        // The summary joins the labels with a space and shows weight and volume with one decimal
        // each, so 12 becomes 12.0方.
        assertEquals("日用百货 建材 2.5吨/12.0方", text(a, R.id.main_use_goods_service_text));

        // time: the second day on the wheel, its fourth hour
        a.findViewById(R.id.main_use_car_time_layout).performClick();
        // The time picker is not showing right after the tap, hence the wait before it is fetched.
        await(() -> dialog(TimePicker.class) != null);
        TimePicker picker = dialog(TimePicker.class);
        ((WheelView) picker.findViewById(R.id.custom_time_picker_day)).setSelection(1);
        ((WheelView) picker.findViewById(R.id.custom_time_picker_hour)).setSelection(3);
        // Day index 1 and hour index 3 are confirmed here, and the final check expects that hour
        // as 09:00.
        picker.findViewById(R.id.custom_time_picker_btn).performClick();
        idle();
        // Kept to compare with the order's sendTime at the end.
        String shownTime = text(a, R.id.main_use_car_time_text);

        // offline payment at 1024.10 yuan, two orders, drivers with a deposit only
        a.findViewById(R.id.main_use_car_offline_btn).performClick();
        ((EditText) a.findViewById(R.id.main_use_car_offline_price)).setText("1024.1");
        // Offline payment at 1024.1 gives orderPayType 2 and consignorPrice 102410, the price
        // times 100. One tap on pluse raises the count from 1 to 2, so two orders are made, and
        // the margin row sets driverWhetherMargin to 1.
        a.findViewById(R.id.main_use_car_pluse).performClick();
        a.findViewById(R.id.main_use_car_margin_layout).performClick();
        a.findViewById(R.id.main_use_car_btn).performClick();
        // The form finishes only once placing has gone through. The waiting screen it started is
        // read afterwards.
        await(a::isFinishing);

        List<JSONObject> orders = orders();
        assertEquals(2, orders.size());
        // orders() lists the newest first, so index 1 is the first order placed, and its code is
        // the one handed to the waiting screen.
        JSONObject o = orders.get(1);
        Intent wait = lastStarted(a);
        assertEquals(MainOrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(o.getString("orderCode"), wait.getStringExtra("orderCode"));
        assertEquals("L", wait.getStringExtra("orderType"));
        // Every order placed, not only the one checked in detail, starts in state 10000 with type
        // L.
        for (JSONObject order : orders) {
            assertEquals(10000, order.getIntValue("state"));
            assertEquals("L", order.getString("orderType"));
        }
        assertEquals("101,102", o.getString("carTypeId"));
        assertEquals("4.2米厢式,6.8米厢式", o.getString("carTypeName"));
        assertEquals("北京市北京市朝阳区", o.getString("sendAddress"));
        assertEquals("广东省广州市天河区", o.getString("receiveAddress"));
        assertEquals("1,3", o.getString("goodsIds"));
        assertEquals("日用百货,建材", o.getString("goodsNames"));
        assertEquals(2.5, o.getDoubleValue("goodsWeight"), 0);
        assertEquals(12, o.getDoubleValue("goodsVolume"), 0);
        assertEquals(1, o.getIntValue("receiptType"));
        assertEquals("货物重量为估算", o.getString("remarks"));
        assertEquals(102410, o.getLongValue("consignorPrice"));
        assertEquals(2, o.getIntValue("orderPayType"));
        assertEquals(2, o.getIntValue("orderCount"));
        assertEquals(1, o.getIntValue("driverWhetherMargin"));
        // Stripping everything but digits and dots turns 预计12.3公里 into 12.3. The 0.051 tolerance
        // allows for the shown value being rounded to one decimal.
        double shownKm = Double.parseDouble(text(a, R.id.main_use_car_mileage).replaceAll("[^0-9.]", ""));
        assertEquals(shownKm, o.getDoubleValue("kmSum"), 0.051);
        // The first ten characters of sendTime are the day. Formatted through PyUtils and followed
        // by 09:00, they must equal the text the form showed after the picker closed.
        String date = o.getString("sendTime").substring(0, 10);
        assertEquals(PyUtils.getDateToString(PyUtils.dateToStamp(date), date) + " 09:00", shownTime);
        // Each of the two file entries must name, by its imgKey, a file that the server's db
        // stored, so both photos reached the server.
        JSONArray files = o.getJSONArray("fileDtos");
        assertEquals(2, files.size());
        for (int i = 0; i < files.size(); i++) {
            assertNotNull(server.db().file(files.getJSONObject(i).getString("imgKey")));
        }
    }

    /**
     * Checks the form's messages in the order it validates (complete addresses, goods weight or
     * volume, then time), and the bounds of the order count.
     */
    @Test
    public void formRefusesMissingGoodsAndTimeAndKeepsTheCountWithinOneToFive() throws Exception {
        MainUseCarActivity a = openForm();
        a.findViewById(R.id.main_use_car_send_layout).performClick();
        idle();
        AddressPickerView picker = dialog(AddressPickerView.class);
        RecyclerView rows = picker.findViewById(R.id.custom_address_picker_rv);
        clickRow(rows, "上海市");
        picker.findViewById(R.id.custom_address_picker_sure).performClick();
        // Confirming with only a province chosen is refused with a prompt to complete the choice.
        assertEquals("请选择完整", ShadowToast.getTextOfLatestToast());
        // closed and opened again, the picker goes on where it was: the cities of 上海市
        picker.findViewById(R.id.custom_address_picker_close).performClick();
        a.findViewById(R.id.main_use_car_send_layout).performClick();
        idle();
        // The same dialog instance is showing again, so the list still holds the cities of 上海市.
        // The next click on 上海市 therefore picks the city, not the province.
        assertTrue(picker.isShowing());
        clickRow(rows, "上海市");
        clickRow(rows, "浦东新区");
        picker.findViewById(R.id.custom_address_picker_sure).performClick();
        idle();
        // With only the send address set, the address check still fails.
        a.findViewById(R.id.main_use_car_btn).performClick();
        assertEquals("请将地址选择完整", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.main_use_car_receive_layout).performClick();
        idle();
        pickArea("浙江省", "杭州市", "西湖区");
        a.findViewById(R.id.main_use_car_btn).performClick();
        // With both addresses set, the next check is the goods weight.
        assertEquals("请输入货物重量", ShadowToast.getTextOfLatestToast());

        // the goods screen wants weight or volume; a long remark is cut to 60 and counted so
        a.findViewById(R.id.main_use_goods_service_layout).performClick();
        GoodsServiceActivity goods = started(a, GoodsServiceActivity.class);
        goods.findViewById(R.id.goods_service_btn).performClick();
        // The goods screen will not return while neither weight nor volume is filled in.
        assertEquals("货品方量至少填写一项", ShadowToast.getTextOfLatestToast());
        EditText remark = goods.findViewById(R.id.goods_service_remark_et);
        // Sixty-five characters are set; the field keeps the first 60, and the counter reads
        // 60/60.
        remark.setText(new String(new char[65]).replace('\0', '轻'));
        assertEquals(60, remark.getText().length());
        assertEquals("60/60", ((TextView) goods.findViewById(R.id.goods_service_remark_num)).getText().toString());
        ((EditText) goods.findViewById(R.id.goods_service_volume)).setText("3");
        goods.findViewById(R.id.goods_service_btn).performClick();
        returnResult(goods, a, 10001);
        // Only the volume was given, so the summary shows just 3.0方, and the form moves on to the
        // time check.
        assertEquals("3.0方", text(a, R.id.main_use_goods_service_text));
        a.findViewById(R.id.main_use_car_btn).performClick();
        assertEquals("请选择用车时间", ShadowToast.getTextOfLatestToast());

        // At 1 the minus tap changes nothing, so the count stays 1.
        a.findViewById(R.id.main_use_car_minus).performClick();
        assertEquals("1", text(a, R.id.main_use_car_order_num));
        // Five taps from 1 would reach 6, but the count stops at 5 and the last tap brings the
        // limit toast.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.main_use_car_pluse).performClick();
        }
        assertEquals("5", text(a, R.id.main_use_car_order_num));
        assertEquals("最多一次下5单", ShadowToast.getTextOfLatestToast());
        // No submission in this test passed validation, so the user has no orders.
        assertTrue(orders().isEmpty());
    }
}
