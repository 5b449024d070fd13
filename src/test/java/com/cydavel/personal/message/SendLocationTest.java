/*
 * Tests sending a place in the chat and opening it. The "+" entry opens the place picker for a
 * result. The picker lists nearby places, or keyword matches, against the location given in the
 * "amap.location" system property, and its result makes the chat send a custom location message.
 * Tapping that message's card opens the location screen with a marker and a navigation menu. With
 * no location set, the picker can still search by keyword, but it cannot send until a place is
 * listed.
 */
package com.cydavel.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.LocationActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.cydavel.personal.view.activity.SendLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sending a place in the chat (SendLocationActivity) and viewing it (LocationActivity). */
public class SendLocationTest extends MessageTestBase {

    @After
    public void clearLocation() {
        // The property is JVM-wide. Clearing it keeps the no-location test from inheriting a
        // location.
        System.clearProperty("amap.location");
    }

    /**
     * The intent the chat started for a result. Results from the picker are delivered against it.
     */
    private Intent request;

    private SendLocationActivity openPicker(MessageActivity chat) {
        moreAction(chat, "位置").performClick();
        request = shadowOf(chat).getNextStartedActivityForResult().intent;
        SendLocationActivity picker = Robolectric.buildActivity(SendLocationActivity.class, request).setup().get();
        idle();
        return picker;
    }

    private static RecyclerView places(SendLocationActivity picker) {
        // Lays the list out again on every call, because a new search replaces its rows and unlaid
        // rows are not returned by getChildAt.
        return layOut((RecyclerView) picker.findViewById(R.id.send_location_rv));
    }

    private static String title(RecyclerView places, int i) {
        return ((TextView) places.getChildAt(i).findViewById(R.id.item_send_location_title)).getText().toString();
    }

    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Every event has the same timestamp, and there is a single move, so the gesture is a drag
        // from (500, 500) by (dx, dy) with no fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
    }

    @Test
    public void sendAPlaceAndOpenIt() {
        // The value is "latitude,longitude". It is the location the picker gets when it locates.
        System.setProperty("amap.location", "39.9096,116.4610"); // 国贸
        imLogin();
        MessageActivity chat = openChat("d_9001", "王建国");
        SendLocationActivity picker = openPicker(chat);

        // 定位后列出附近的地点，最近的已选中
        RecyclerView places = places(picker);
        // The nearest place comes first and is preselected. A distance under 100 m shows as
        // "100m内" instead of a number.
        assertEquals("国贸商城", title(places, 0));
        assertEquals("100m内", ((TextView) places.getChildAt(0).findViewById(R.id.item_send_location_km)).getText().toString());

        // 拖动地图到朝阳公园一带：按新的中心重新搜附近
        drag(picker.findViewById(R.id.send_location_mapview), -805, 1877);
        idle();
        assertEquals("朝阳公园", title(places(picker), 0));

        // 关键字搜索，选第二个地点发送
        ((TextView) picker.findViewById(R.id.send_location_et)).setText("广场");
        idle();
        places = places(picker);
        assertEquals("天安门广场", title(places, 0));
        assertEquals("朝阳公园", title(places, 1));
        places.getChildAt(1).findViewById(R.id.item_send_location_layout).performClick();
        idle();
        // Selecting a row marks it with the check image and keeps the order unchanged.
        assertEquals("朝阳公园", title(places(picker), 1));
        assertEquals(View.VISIBLE, places(picker).getChildAt(1).findViewById(R.id.item_send_location_img).getVisibility());
        picker.findViewById(R.id.send_location_btn).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the chat by hand, which then sends the location message.
        shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        JSONObject sent = lastCustom("d_9001");
        assertEquals("location", sent.getString("type"));
        assertEquals("朝阳公园", sent.getString("text"));
        assertEquals("朝阳公园南路1号", sent.getString("desc"));
        // The coordinates are doubles, so they are compared within 1e-6.
        assertEquals(39.9405, sent.getDoubleValue("latitude"), 1e-6);

        // 点位置卡片：位置页显示地点与标记，导航只给出已安装的地图（这里一个都没有）
        TextView card = messageList(chat).findViewById(R.id.im_custom_location_title);
        assertEquals("朝阳公园", card.getText().toString());
        ((View) card.getParent()).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        assertEquals("朝阳公园", ((TextView) location.findViewById(R.id.location_title)).getText().toString());
        assertEquals("朝阳公园南路1号", ((TextView) location.findViewById(R.id.location_desc)).getText().toString());
        // The location screen puts its place marker on the map, and that marker's longitude is
        // checked.
        LatLng marker = ((MapView) location.findViewById(R.id.location_mapview)).getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(116.4783, marker.longitude, 1e-6);
        // The navigation button opens a bottom menu of map apps. Picking one that is not installed
        // only shows a toast.
        location.findViewById(R.id.location_btn).performClick();
        idle();
        DialogFragment menu = (DialogFragment) location.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog");
        ViewGroup items = menu.getDialog().findViewById(R.id.dialog_bottom_menu_items);
        find(items, "高德地图").performClick();
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        // Picking an entry closes the menu, so it is opened again and looked up again by its tag.
        location.findViewById(R.id.location_btn).performClick();
        idle();
        menu = (DialogFragment) location.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog");
        find((View) menu.getDialog().findViewById(R.id.dialog_bottom_menu_items), "腾讯地图").performClick();
        assertEquals("尚未安装腾讯地图", ShadowToast.getTextOfLatestToast());
        // Drains every activity started from the location screen. None of them may be an
        // ACTION_VIEW that would launch a map app.
        for (Intent started; (started = shadowOf(location).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void withoutLocationNothingIsSentUntilAPlaceIsFound() {
        imLogin();
        MessageActivity chat = openChat("d_9001", "王建国");
        SendLocationActivity picker = openPicker(chat);
        // With no "amap.location" set, locating fails. The list stays empty, and the send button
        // does nothing without a selected place.
        assertEquals("获取位置信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, places(picker).getChildCount());
        picker.findViewById(R.id.send_location_btn).performClick();
        assertFalse(picker.isFinishing());

        // 关键字仍可搜，距离未知
        ((TextView) picker.findViewById(R.id.send_location_et)).setText("外滩");
        idle();
        RecyclerView places = places(picker);
        assertEquals("外滩", title(places, 0));
        // With no location, distances cannot be worked out and show as "--km".
        assertEquals("--km", ((TextView) places.getChildAt(0).findViewById(R.id.item_send_location_km)).getText().toString());
        picker.findViewById(R.id.send_location_btn).performClick();
        // Search results preselect their first row, so sending now succeeds and returns that place
        // in the result's "desc" extra.
        assertTrue(picker.isFinishing());
        assertEquals("外滩", shadowOf(picker).getResultIntent().getStringExtra("desc"));
    }
}
