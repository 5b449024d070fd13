/*
 * Stand-in for the AMap SDK's MapView: a plain View that draws nothing and owns one AMap. It takes
 * the activity lifecycle calls, keeps the camera across onSaveInstanceState / onCreate, and pans the
 * map with one-finger drags (while the map's scroll gestures are on).
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private AMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null && camera.length == 3) {
            getMap().restoreCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null || map == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    public void onResume() {
        // 无渲染, 无需恢复
    }

    public void onPause() {
        // 无渲染, 无需暂停
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    /**
     * Only one-finger panning is handled here. Unlike the SDK's MapView, touch gives no pinch zoom
     * or rotation, and rotateGesturesEnabled is never read.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap aMap = getMap();
        if (!aMap.getUiSettings().scrollGesturesEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                aMap.dragBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                aMap.dragEnded();
                return true;
            default:
                return true;
        }
    }
}
