/*
 * Stand-in for the AMap SDK's Inputtips: input tips from the stand-in place list, i.e. the places
 * whose name or address contains the keyword, kept to or led by the query's city. The list comes
 * asynchronously on the main looper with code 1000 (1901 without a keyword).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private static final int CODE_OK = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        final int code;
        String keyword = query == null || query.keyword == null ? "" : query.keyword.trim();
        if (keyword.isEmpty()) {
            code = CODE_INVALID_PARAMETER;
        } else {
            code = CODE_OK;
            List<Tip> others = new ArrayList<>();
            for (StubPlaces.Place place : StubPlaces.all()) {
                if (!place.name.contains(keyword) && !place.address.contains(keyword)) {
                    continue;
                }
                if (StubPlaces.inCity(place, query.city)) {
                    tips.add(new Tip(place));
                } else if (!query.cityLimit) {
                    others.add(new Tip(place));
                }
            }
            tips.addAll(others);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        });
    }
}
