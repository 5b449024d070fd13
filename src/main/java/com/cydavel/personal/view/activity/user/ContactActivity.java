/*
 * Shows a map fixed on one coordinate with a marker, under a navigation bar titled "联系我们". The
 * AMap MapView must receive each activity lifecycle call (create, resume, pause, save state,
 * destroy), which is why every override forwards to it.
 */
package com.cydavel.personal.view.activity.user;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

/**
 * 联系我们
 */
public class ContactActivity extends BaseActivity {
    private NavigationBarView contact_bar;
    private MapView mMapView;
    private AMap aMap;
    private Marker marker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The MapView is looked up before initMap, which needs it to forward onCreate with the
        // saved state.
        mMapView = findViewById(R.id.contact_map);
        initView();
        initMap(savedInstanceState);
    }

    private void initView() {
        contact_bar = findViewById(R.id.contact_bar);
        contact_bar.getTitleView().setText("联系我们");
        contact_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    //初始化高德地图
    private void initMap(Bundle savedInstanceState) {
        // MapView.onCreate must run before getMap and before any camera or marker work.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // With all gestures off and zoom controls hidden, the user cannot pan or zoom away from
        // the point.
        aMap.getUiSettings().setAllGesturesEnabled(false);

        // Removes any earlier marker if initMap runs again; on the first run marker is null.
        if (marker != null) {
            marker.destroy();
        }
        marker = aMap.addMarker(new MarkerOptions().position(new LatLng(30.634136416641923, 103.97611543536188)).icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_location_marker))).draggable(true));

        // changeLatLng only moves the center, so the zoom level 17 set above stays in effect.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.634136416641923, 103.97611543536188)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the bundle that later comes back to initMap.
        mMapView.onSaveInstanceState(outState);
    }
}
