/*
 * Stand-in for the AMap SDK's PoiSearch: keyword search over the stand-in place list. A place matches
 * when the keyword is in its name, address or type and the category (if any) is in its type; places
 * of the query's city come first (only they, with setCityLimit(true)). The requested page comes
 * asynchronously on the main looper with code 1000 (1901 without keyword and category).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int CODE_OK = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {

        final String query;
        final String ctgr;
        final String city;
        boolean cityLimit;
        boolean distanceSort;
        int pageSize = 20;
        int pageNum = 0;

        /**
         * query: keyword; ctgr: POI type ("" for any); city: city name, city code or adcode ("" for
         * the whole country).
         */
        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query.trim();
            this.ctgr = ctgr == null ? "" : ctgr.trim();
            this.city = city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /** Kept with the query; with no search bound there is no centre to sort by distance from. */
        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result;
        final int code;
        if (query == null || (query.query.isEmpty() && query.ctgr.isEmpty())) {
            result = new PoiResult(new ArrayList<PoiItem>());
            code = CODE_INVALID_PARAMETER;
        } else {
            result = new PoiResult(page(matches(query), query.pageNum, query.pageSize));
            code = CODE_OK;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    private static List<StubPlaces.Place> matches(Query query) {
        List<StubPlaces.Place> inCity = new ArrayList<>();
        List<StubPlaces.Place> others = new ArrayList<>();
        for (StubPlaces.Place place : StubPlaces.all()) {
            boolean keywordOk = query.query.isEmpty() || place.name.contains(query.query)
                    || place.address.contains(query.query) || place.type.contains(query.query);
            boolean typeOk = query.ctgr.isEmpty() || place.type.contains(query.ctgr);
            if (!keywordOk || !typeOk) {
                continue;
            }
            if (StubPlaces.inCity(place, query.city)) {
                inCity.add(place);
            } else if (!query.cityLimit) {
                others.add(place);
            }
        }
        inCity.addAll(others);
        return inCity;
    }

    private static ArrayList<PoiItem> page(List<StubPlaces.Place> places, int pageNum, int pageSize) {
        ArrayList<PoiItem> items = new ArrayList<>();
        int size = Math.max(1, pageSize);
        int from = Math.max(0, pageNum) * size;
        for (int i = from; i < places.size() && i < from + size; i++) {
            items.add(StubPlaces.toPoiItem(places.get(i)));
        }
        return items;
    }
}
