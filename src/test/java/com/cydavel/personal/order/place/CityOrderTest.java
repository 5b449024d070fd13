/*
 * Places a same-city order from start to finish. The use-car screen locates the send address, and
 * the bar's city picker and the map screen change it. A search screen opened from a map screen
 * sets the receive address. The CityUseCarDialogView that then appears takes the car type,
 * services, time and price before it submits. Each child screen is fetched with started and
 * driven, and its result is passed back by hand with returnResult and code 10001. At the end the
 * single placed order is read back and each field the dialog set is checked.
 */
package com.cydavel.personal.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.sendgoods.CityServiceActivity;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarDialogView;
import com.cydavel.personal.view.activity.sendgoods.SearchAddressActivity;
import com.cydavel.personal.view.activity.sendgoods.SelectDetailedAddressActivity;
import com.cydavel.personal.widget.picker.CityTimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The same-city order, CityUseCarActivity, its address screens and CityUseCarDialogView. */
public class CityOrderTest extends PlaceTestBase {

    /** Picks the city named {@code name} in the CityPicker the screen opened. */
    private static void pickCity(FragmentActivity screen, String name) {
        // idle runs pending main-looper work, so the picker fragment has been added before it is
        // looked up by its tag. After the name is typed, the first list item is clicked, and
        // idling again lets the choice reach the screen.
        idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("core_city_picker");
        ((EditText) picker.getView().findViewById(R.id.core_city_search)).setText(name);
        ((ListView) picker.getView().findViewById(R.id.core_city_list)).performItemClick(null, 0, 0);
        idle();
    }

    private static String text(View v) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    private static void awaitPrice(CityUseCarDialogView d) throws Exception {
        // The price reads 计算中 while it is being worked out, and waiting past that avoids comparing
        // that placeholder text.
        await(() -> !text(d.findViewById(R.id.city_use_car_platform_price)).equals("计算中"));
    }

    @Test
    public void sameCityOrderIsPlacedFromMapSearchAndDialog() throws Exception {
        CityUseCarActivity a = Robolectric.buildActivity(CityUseCarActivity.class,
                new Intent().putExtra("title", "同城配送")).setup().get();
        TextView send = a.findViewById(R.id.city_use_car_send_text);
        // Waits both for the located send address and for more than one car-type tab before
        // settling.
        await(() -> send.getText().length() > 0
                && ((TabLayout) a.findViewById(R.id.city_use_car_tablayout)).getTabCount() > 1);
        settle(200);
        assertEquals("国贸商城", send.getText().toString());
        NavigationBarView bar = a.findViewById(R.id.city_use_car_bar);
        assertEquals("北京市", bar.getRightView().getText().toString());

        // the bar's city picker moves the map to the centre of 北京; the send screen confirms the
        // point under the marker
        bar.getRightView().performClick();
        pickCity(a, "北京");
        // Picking 北京 moves the map, and the send text changes to 东长安街.
        await(() -> send.getText().toString().equals("东长安街"));
        settle(200);
        a.findViewById(R.id.city_use_car_send_layout).performClick();
        SelectDetailedAddressActivity map = started(a, SelectDetailedAddressActivity.class);
        TextView mapAddress = map.findViewById(R.id.select_address_info);
        // The map screen shows 获取中... until the address under the marker arrives, and that address
        // is kept to check sendAddress.
        await(() -> mapAddress.length() > 0 && !text(mapAddress).equals("获取中..."));
        String sendAddress = text(mapAddress);
        map.findViewById(R.id.select_detaile_btn).performClick();
        returnResult(map, a, 10001);
        await(() -> send.getText().toString().equals(sendAddress));

        // receive: the search screen behind the map screen; tips of the city chosen there
        a.findViewById(R.id.city_use_car_receive_layout).performClick();
        SelectDetailedAddressActivity receiveMap = started(a, SelectDetailedAddressActivity.class);
        SearchAddressActivity search = started(receiveMap, SearchAddressActivity.class);
        // The search screen starts in 北京市. In 上海, 三里屯 finds nothing and shows the empty layout;
        // switching back to 北京 brings tips.
        await(() -> text(search.findViewById(R.id.search_address_city)).equals("北京市"));
        search.findViewById(R.id.search_address_city).performClick();
        pickCity(search, "上海");
        ((EditText) search.findViewById(R.id.search_address_et)).setText("三里屯");
        ListView tips = search.findViewById(R.id.select_listiew);
        await(() -> search.findViewById(R.id.select_no_layout).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.search_address_city).performClick();
        pickCity(search, "北京");
        await(() -> tips.getAdapter().getCount() > 0);
        tips.performItemClick(null, 0, 0);
        // The chosen tip finishes the search screen, and its result goes back through the map
        // screen to the use-car screen, after which the dialog is shown.
        await(search::isFinishing);
        returnResult(search, receiveMap, 10001);
        returnResult(receiveMap, a, 10001);

        CityUseCarDialogView d = dialog(CityUseCarDialogView.class);
        settle(300);
        awaitPrice(d);
        // The first price is kept to show later that changing the address changes the price.
        String firstPrice = text(d.findViewById(R.id.city_use_car_platform_price));
        assertEquals("三里屯太古里", text(d.findViewById(R.id.city_use_car_view_receive_text)));
        ((TabLayout) d.findViewById(R.id.city_use_car_view_tab)).getTabAt(1).select();
        idle();
        awaitPrice(d);

        // the dialog edits the receive address: map screen, its search bar, the current position
        d.findViewById(R.id.city_use_car_view_receive_layout).performClick();
        SelectDetailedAddressActivity editMap = started(a, SelectDetailedAddressActivity.class);
        editMap.findViewById(R.id.select_autocomplete_tv).performClick();
        SearchAddressActivity here = started(editMap, SearchAddressActivity.class);
        // Waits until the current-position row holds the located street. Choosing it makes the
        // receive address the current place, 国贸商城 in 朝阳区.
        await(() -> text(here.findViewById(R.id.search_address_current)).contains("建国门外大街"));
        here.findViewById(R.id.search_address_current).performClick();
        await(here::isFinishing);
        returnResult(here, editMap, 10001);
        returnResult(editMap, a, 10001);
        assertEquals("国贸商城", text(d.findViewById(R.id.city_use_car_view_receive_text)));
        awaitPrice(d);
        String shownPrice = text(d.findViewById(R.id.city_use_car_platform_price));
        // The new receive address must give a different price, and the shown price is kept to
        // compare with standardPrice.
        assertTrue(!shownPrice.equals(firstPrice));

        d.findViewById(R.id.city_use_goods_service_layout).performClick();
        CityServiceActivity service = started(a, CityServiceActivity.class);
        service.findViewById(R.id.city_service_carry_layout).performClick();
        service.findViewById(R.id.city_service_cart_layout).performClick();
        service.findViewById(R.id.city_service_paper_receipt_layout).performClick();
        ((ViewGroup) service.findViewById(R.id.city_service_remark_labels)).getChildAt(1).performClick();
        service.findViewById(R.id.city_service_btn).performClick();
        returnResult(service, a, 10001);
        // The service line starts with a space and lists the three chosen services, then the
        // label.
        assertEquals(" 需要搬运 需要推车 纸质回单 2人跟车", text(d.findViewById(R.id.city_use_service_text)));

        d.findViewById(R.id.city_use_car_view_btn).performClick();
        // Submitting without a time only toasts.
        assertEquals("请选择用车时间", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.city_use_car_time_layout).performClick();
        await(() -> dialog(CityTimePicker.class) != null);
        // the first hour, which the picker orders as "立即发货", reads 现在 at any hour of the day
        ViewGroup hours = dialog(CityTimePicker.class).findViewById(R.id.custom_city_time_picker_hour);
        assertTrue(String.valueOf(((ListView) hours.getChildAt(0)).getItemAtPosition(0)).endsWith("现在"));
        // Confirming the picker's default choice shows 今天 立即发货 and makes the order's isNow 1.
        dialog(CityTimePicker.class).findViewById(R.id.custom_city_time_picker_btn).performClick();
        idle();
        assertEquals("今天 立即发货", text(d.findViewById(R.id.city_use_car_time_text)));

        // own price 19.99 yuan, two pieces
        d.findViewById(R.id.car_use_car_custom_btn).performClick();
        // In own-price mode an empty price and a price of 0 are refused with different toasts.
        d.findViewById(R.id.city_use_car_view_btn).performClick();
        assertEquals("请输入运价", ShadowToast.getTextOfLatestToast());
        EditText ownPrice = d.findViewById(R.id.car_use_car_custom_price);
        ownPrice.setText("0");
        d.findViewById(R.id.city_use_car_view_btn).performClick();
        assertEquals("输入的运价不合理", ShadowToast.getTextOfLatestToast());
        ownPrice.setText("19.99");
        // One press of plus raises the piece count to 2, as orderCount shows.
        d.findViewById(R.id.city_use_car_pluse).performClick();
        d.findViewById(R.id.city_use_car_view_btn).performClick();
        // A valid submit places the order and finishes the screen.
        await(a::isFinishing);

        List<JSONObject> orders = orders();
        assertEquals(1, orders.size());
        JSONObject o = orders.get(0);
        Intent wait = lastStarted(a);
        assertEquals(CityOrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(o.getString("orderCode"), wait.getStringExtra("orderCode"));
        assertEquals("C", wait.getStringExtra("orderType"));
        assertEquals("C", o.getString("orderType"));
        assertEquals(10000, o.getIntValue("state"));
        assertEquals("211", o.getString("carTypeId"));
                assertEquals(sendAddress, o.getString("sendAddress"));
        assertEquals("国贸商城", o.getString("receiveAddress"));
        assertEquals("朝阳区", o.getString("receiveArea"));
        // An own price of 19.99 yuan is stored as 1999. standardPrice divided by 100 and formatted
        // to two decimals must equal the price shown after the address change.
        assertEquals(1999, o.getLongValue("consignorPrice"));
        assertEquals(shownPrice, String.format("%.2f", o.getLongValue("standardPrice") / 100.0));
        assertEquals(1, o.getIntValue("isNow"));
        assertEquals(2, o.getIntValue("orderCount"));
        assertEquals(1, o.getIntValue("carry"));
        assertEquals(1, o.getIntValue("cart"));
        assertEquals(1, o.getIntValue("receiptType"));
        assertEquals("2人跟车", o.getString("remarks"));
    }
}
