/*
 * Places an express order. The express use-car screen locates the send address, the second
 * category tab is chosen, and the receive address is found through the search screen behind the
 * map screen. The ExpressUseCarDialogView then takes services and a later time before it submits.
 * Child screens are fetched with started, and their results are passed back with returnResult and
 * code 10001. The placed order is then read back and compared with what the dialog showed,
 * including the platform price, which becomes the consignor price.
 */
package com.cydavel.personal.order.place;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressServiceActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarDialogView;
import com.cydavel.personal.view.activity.sendgoods.SearchAddressActivity;
import com.cydavel.personal.view.activity.sendgoods.SelectDetailedAddressActivity;
import com.cydavel.personal.widget.picker.CityTimePicker;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The express order, ExpressUseCarActivity and ExpressUseCarDialogView. */
public class ExpressOrderTest extends PlaceTestBase {

    private static String text(View v) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    @Test
    public void expressOrderIsPricedAndPlacedForTheChosenCategory() throws Exception {
        ExpressUseCarActivity a = Robolectric.buildActivity(ExpressUseCarActivity.class,
                new Intent().putExtra("title", "快送")).setup().get();
        TextView send = a.findViewById(R.id.express_use_car_send_text);
        await(() -> send.getText().length() > 0
                && ((TabLayout) a.findViewById(R.id.express_use_car_tablayout)).getTabCount() > 1);
        // Settling after the tabs appear lets the located address and tabs finish before the
        // category is changed.
        settle(200);
        assertEquals("国贸商城", send.getText().toString());
        // the second category, 面包车 (first model 小面包车, 311)
        ((TabLayout) a.findViewById(R.id.express_use_car_tablayout)).getTabAt(1).select();
        idle();

        a.findViewById(R.id.express_use_car_receive_layout).performClick();
        SelectDetailedAddressActivity map = started(a, SelectDetailedAddressActivity.class);
        SearchAddressActivity search = started(map, SearchAddressActivity.class);
        // The search screen starts in 北京市, so 北京站 brings tips without changing the city.
        await(() -> text(search.findViewById(R.id.search_address_city)).equals("北京市"));
        ((EditText) search.findViewById(R.id.search_address_et)).setText("北京站");
        ListView tips = search.findViewById(R.id.select_listiew);
        // The list's adapter may not be set yet when the text changes, so it is checked for null.
        await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        tips.performItemClick(null, 0, 0);
        await(search::isFinishing);
        returnResult(search, map, 10001);
        returnResult(map, a, 10001);

        ExpressUseCarDialogView d = dialog(ExpressUseCarDialogView.class);
        TextView price = d.findViewById(R.id.express_use_car_platform_price);
        // The price starts as 计算中, and its final text is later compared with consignorPrice.
        await(() -> !price.getText().toString().equals("计算中"));
        assertEquals("北京站", text(d.findViewById(R.id.express_use_car_view_receive_text)));
        d.findViewById(R.id.express_use_car_view_btn).performClick();
        // Submitting before choosing a time is refused with a toast.
        assertEquals("请选择用车时间", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.express_use_goods_service_layout).performClick();
        ExpressServiceActivity service = started(a, ExpressServiceActivity.class);
        service.findViewById(R.id.express_service_carry_layout).performClick();
        ((EditText) service.findViewById(R.id.express_service_remark_et)).setText("易碎品");
        service.findViewById(R.id.express_service_btn).performClick();
        returnResult(service, a, 10001);
        // The service line has a leading space, then 需要搬运 and the typed remark.
        assertEquals(" 需要搬运 易碎品", text(d.findViewById(R.id.express_use_service_text)));

        // a later slot: the second day on the wheel, its third hour, second minute
        d.findViewById(R.id.express_use_car_time_layout).performClick();
        await(() -> dialog(CityTimePicker.class) != null);
        CityTimePicker picker = dialog(CityTimePicker.class);
        ((WheelView) picker.findViewById(R.id.custom_city_time_picker_day)).setSelection(1);
        ((WheelView) picker.findViewById(R.id.custom_city_time_picker_hour)).setSelection(2);
        ((WheelView) picker.findViewById(R.id.custom_city_time_picker_minute)).setSelection(1);
        // Wheel selections 1, 2 and 1 pick the second day, third hour and second minute. The time
        // text shown afterwards is kept to compare with sendTime.
        picker.findViewById(R.id.custom_city_time_picker_btn).performClick();
        idle();
        String shownTime = text(d.findViewById(R.id.express_use_car_time_text));
        d.findViewById(R.id.express_use_car_view_btn).performClick();
        await(a::isFinishing);

        List<JSONObject> orders = orders();
        assertEquals(1, orders.size());
        JSONObject o = orders.get(0);
        Intent wait = lastStarted(a);
        assertEquals(CityOrderWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(o.getString("orderCode"), wait.getStringExtra("orderCode"));
        assertEquals("E", wait.getStringExtra("orderType"));
        assertEquals("E", o.getString("orderType"));
        assertEquals(10000, o.getIntValue("state"));
        // The order gets car model 311, 小面包车, from the second tab chosen above.
        assertEquals("311", o.getString("carTypeId"));
        assertEquals("小面包车", o.getString("carTypeName"));
        // consignorPrice is in hundredths: 2550, for example, formats to 25.50, which must equal
        // the shown price. With no own price entered, it also equals standardPrice.
        assertEquals(price.getText().toString(), String.format("%.2f", o.getLongValue("consignorPrice") / 100.0));
        assertEquals(o.getLongValue("standardPrice"), o.getLongValue("consignorPrice"));
        assertEquals("国贸商城", o.getString("sendAddress"));
        assertEquals("北京站", o.getString("receiveAddress"));
        assertEquals(1, o.getIntValue("carry"));
        assertEquals("易碎品", o.getString("remarks"));
        // A chosen later slot gives isNow 0.
        assertEquals(0, o.getIntValue("isNow"));
        // sendTime's first ten characters are its date, and characters 11 to 15 its hour and
        // minute. The date goes through PyUtils.dateToStamp and getDateToString and is joined with
        // a space to the time, and the result must equal the dialog's shown time.
        String date = o.getString("sendTime").substring(0, 10);
        assertEquals(PyUtils.getDateToString(PyUtils.dateToStamp(date), date) + " "
                + o.getString("sendTime").substring(11, 16), shownTime);
    }
}
