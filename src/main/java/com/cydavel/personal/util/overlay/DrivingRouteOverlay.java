/*
 * Draws one AMap DrivePath on an AMap map and can later take it back. addToMap turns one point
 * list (start, every step's polyline points, end, with consecutive duplicates dropped) into a
 * single polyline, then adds dot markers for each step's first point, each through point, the
 * start and the end, recording what it adds. removeFromMap destroys exactly those recorded
 * objects, and zoomToSpan rebuilds the same point list to fit the camera around it. The two
 * setters only take effect if called before addToMap.
 */
package com.cydavel.personal.util.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：在地图上画出一条 DrivePath —— 起点、终点标记，途经点与各路段节点标记，
 * 以及连接整条路线的折线。addToMap 画出，removeFromMap 清除本图层画过的内容，
 * zoomToSpan 移动镜头让整条路线可见。
 */
public class DrivingRouteOverlay {

    private static final int COLOR_ROUTE = Color.parseColor("#537EDC");// 默认路线颜色
    /**
     * With colouring on, the whole line takes this colour; no per-step traffic data is read.
     */
    private static final int COLOR_SMOOTH = Color.parseColor("#00BA1F");// 路况畅通颜色
    private static final int COLOR_START = Color.parseColor("#00BA1F");// 起点
    private static final int COLOR_END = Color.parseColor("#FA4C4A");// 终点
    private static final int COLOR_THROUGH = Color.parseColor("#FF9900");// 途经点
    private static final int COLOR_NODE = Color.parseColor("#537EDC");// 路段节点

    private final Context mContext;
    private final AMap mAMap;
    private final DrivePath drivePath;
    /**
     * Converted once here; a null LatLonPoint leaves this null, which skips its marker and turns
     * zoomToSpan into a no-op.
     */
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<LatLonPoint> throughPointList;

    private boolean nodeIconVisible = true;// 是否显示路段节点
    private boolean isColorfulline = false;// 是否按路况着色

    /**
     * Only objects this overlay added are recorded here, so removeFromMap leaves other map content
     * alone.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    /**
     * @param context          上下文
     * @param amap             地图
     * @param path             要画的驾车路线
     * @param start            起点
     * @param end              终点
     * @param throughPointList 途经点，可为 null
     */
    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path,
                               LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
        this.mContext = context;
        this.mAMap = amap;
        this.drivePath = path;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.throughPointList = throughPointList;
    }

    /**
     * 是否显示各路段起点的节点标记，需在 addToMap 之前设置
     */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /**
     * 是否按路况着色。路线没有拥堵信息时整条按畅通色绘制；不着色时用默认路线颜色。
     */
    public void setIsColorfulline(boolean isColorfulline) {
        this.isColorfulline = isColorfulline;
    }

    /**
     * 把路线画到地图上
     */
    public void addToMap() {
        if (mAMap == null) {
            return;
        }
        List<LatLng> points = routePoints();
        // Fewer than two points draws no line; for example a start equal to the end with no steps
        // dedupes to one point.
        if (points.size() >= 2) {
            PolylineOptions options = new PolylineOptions()
                    .addAll(points)
                    .width(dp2px(6))
                    .color(isColorfulline ? COLOR_SMOOTH : COLOR_ROUTE);
            // Calling addToMap again without removeFromMap draws a second copy; both copies are
            // recorded and removed together.
            polylines.add(mAMap.addPolyline(options));
        }
        if (nodeIconVisible && drivePath != null && drivePath.getSteps() != null) {
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLonPoint> stepPoints = step.getPolyline();
                // Node markers sit at the first point of each step; steps with no points get none.
                if (stepPoints != null && stepPoints.size() > 0) {
                    addMarker(toLatLng(stepPoints.get(0)), COLOR_NODE, 8);
                }
            }
        }
        if (throughPointList != null) {
            for (LatLonPoint through : throughPointList) {
                addMarker(toLatLng(through), COLOR_THROUGH, 12);
            }
        }
        // Marker radii grow from 8 dp for nodes to 12 dp for through points and 14 dp for the two
        // ends.
        addMarker(startPoint, COLOR_START, 14);
        addMarker(endPoint, COLOR_END, 14);
    }

    /**
     * 清除本图层画过的标记和折线
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            if (marker != null) {
                // Markers are destroyed and polylines removed, then both lists are cleared, so a
                // second call does nothing.
                marker.destroy();
            }
        }
        markers.clear();
        for (Polyline polyline : polylines) {
            if (polyline != null) {
                polyline.remove();
            }
        }
        polylines.clear();
    }

    /**
     * 移动镜头，让起点、终点与整条路线都在屏幕内
     */
    public void zoomToSpan() {
        if (mAMap == null || startPoint == null || endPoint == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLng point : routePoints()) {
            builder.include(point);
        }
        if (throughPointList != null) {
            for (LatLonPoint through : throughPointList) {
                LatLng latLng = toLatLng(through);
                if (latLng != null) {
                    builder.include(latLng);
                }
            }
        }
        // The 50 dp padding is cast to whole pixels, for example 150 at density 3.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) dp2px(50)));
    }

    /**
     * 整条路线的点：起点，各路段的折线点，终点（相邻重复点去掉）
     */
    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<>();
        addPoint(points, startPoint);
        if (drivePath != null && drivePath.getSteps() != null) {
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLonPoint> stepPoints = step.getPolyline();
                if (stepPoints == null) {
                    continue;
                }
                for (LatLonPoint point : stepPoints) {
                    addPoint(points, toLatLng(point));
                }
            }
        }
        addPoint(points, endPoint);
        return points;
    }

    private void addPoint(List<LatLng> points, LatLng point) {
        if (point == null) {
            return;
        }
        if (!points.isEmpty()) {
            LatLng last = points.get(points.size() - 1);
            // Exact equality, checked only against the last point: a step ending where the next
            // begins is kept once, but a repeat further back stays.
            if (last.latitude == point.latitude && last.longitude == point.longitude) {
                return;
            }
        }
        points.add(point);
    }

    private void addMarker(LatLng position, int color, int radiusDp) {
        if (position == null) {
            return;
        }
        // mAMap is not null here because only addToMap, which returns early on null, calls this.
        Marker marker = mAMap.addMarker(new MarkerOptions().position(position).icon(dotIcon(color, radiusDp)));
        if (marker != null) {
            markers.add(marker);
        }
    }

    /**
     * 白边圆点图标
     */
    private BitmapDescriptor dotIcon(int color, int radiusDp) {
        // At density 3 and radius 14 dp the bitmap is 84 by 84 px: a white disc of radius 42 with
        // a coloured disc of radius 31.5 on top, leaving a 10.5 px white ring.
        int radius = (int) dp2px(radiusDp);
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius * 0.75f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private float dp2px(float dp) {
        // dp times screen density, for example the 6 dp line is 12 px at density 2.
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
