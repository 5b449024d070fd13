/*
 * Shows one place from the intent extras on an AMap map, with a marker plus title and description
 * text. It also offers navigation to that place through external map apps in a bottom menu. The
 * activity forwards its onCreate, onResume, onPause, onSaveInstanceState and onDestroy calls to
 * the MapView, which needs them to manage its rendering and state.
 */
package com.cydavel.personal.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.util.MapUtil;
import com.cydavel.personal.widget.BottomMenuDialog;

public class LocationActivity extends BaseActivity {

    private NavigationBarView location_bar;
    private MapView mMapView = null;

    private AMap aMap;

    private Marker marker;
    private double lat, lng;

    private TextView location_title, location_desc;
    private String title, desc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mMapView = (MapView) findViewById(R.id.location_mapview);
        // Must run before initView, because initView calls getMap on this view.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Missing extras default to 0, which puts the camera and marker at 0,0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");

        location_bar = findViewById(R.id.location_bar);
        location_bar.setTitle("位置信息");
        location_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        aMap = mMapView.getMap();
        // The later zoomTo(16) overrides this, so the camera ends at zoom 16 centred on the
        // target.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setZoomControlsEnabled(false);

        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        // Applies the custom style data from the two style buffers before the marker is added.
        customMapStyleOptions.setStyleData(buffer1);
        customMapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(customMapStyleOptions);

        LatLng locationLatLng = new LatLng(lat, lng);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(locationLatLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        // marker is null on the first pass, since initView runs once per onCreate. The destroy
        // only matters if initView runs again.
        if (marker != null) {
            marker.destroy();
        }

        // The marker can be dragged, but lat and lng keep the intent values, so navigation still
        // targets the original point.
        marker = aMap.addMarker(new MarkerOptions().position(locationLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_marker)))
                .draggable(true));

        location_title = findViewById(R.id.location_title);
        location_desc = findViewById(R.id.location_desc);
        location_title.setText(title);
        location_desc.setText(desc);
        findViewById(R.id.location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog();
            }
        });

    }

    /**
     * Each map item first checks whether its app is installed and shows a toast if not. Otherwise
     * it passes lat, lng and title as the destination, with 0, 0 and null for the other arguments.
     */
    private void showBottomDialog() {
        BottomMenuDialog buildBottom = new BottomMenuDialog.BottomMenuBuilder().addItem("高德地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(context, 0, 0, null, lat, lng, title);
                } else {
                    ToastUtil.showToast(context, "尚未安装高德地图");
                }
            }
        }).addItem("腾讯地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(context, 0, 0, null, lat, lng, title);
                } else {
                    ToastUtil.showToast(context, "尚未安装腾讯地图");
                }
            }
        }).addItem("取消", null)
                .build();
        // The menu is shown through the support fragment manager, so it follows this activity's
        // lifecycle.
        buildBottom.show(getSupportFragmentManager());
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
        mMapView.onSaveInstanceState(outState);
    }
}
