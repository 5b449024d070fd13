/*
 * Shows a bottom-anchored, full-width dialog that loads car types from the server and lets the
 * user pick one or several of them. The chosen names and ids are reported through
 * OnCarTypeViewListener. onCreate builds the window and starts getCarType, whose success callback
 * stores the JSON rows in mCarTypes, gives each row an isSelect flag and only then attaches
 * CarAdapter. Row taps change those flags in mCarTypes and the adapter redraws from them. The sure
 * button reads the same flags back, so mCarTypes holds the selection state shared by the adapter
 * and the dialog.
 */
package com.cydavel.personal.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class CarTypeView extends Dialog implements View.OnClickListener {

    private Context mContext;
    private RecyclerView custom_car_picker_rv;
    /**
     * Rows from the response's data array, each later given a boolean isSelect; null until the
     * request succeeds.
     */
    private JSONArray mCarTypes;

    /**
     * True for single choice: the sure button is hidden and a row tap reports that row at once.
     */
    private boolean isRadio;
    /**
     * Comma-joined results, reset to empty before each build and rebuilt on every confirmation.
     */
    private String carNames;
    private String carIds;
    /**
     * When true, a row named 全部 with id 0000 is put first, and tapping it toggles every row.
     */
    private boolean limit;
    private CarAdapter adapter;
    private OnCarTypeViewListener onCarTypeViewListener;

    /**
     * Only stores the flags; no view or request work happens until onCreate.
     */
    public CarTypeView(@NonNull Context context, boolean isRadio, boolean limit) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.isRadio = isRadio;
        this.limit = limit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_car_picker_view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        // Back and outside-touch dismissal are blocked, so the dialog closes only through
        // dismiss() calls in this class.
        setCancelable(false);

        custom_car_picker_rv = (RecyclerView) findViewById(R.id.custom_car_picker_rv);
        custom_car_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        findViewById(R.id.custom_car_picker_close).setOnClickListener(this);
        findViewById(R.id.custom_car_picker_sure).setOnClickListener(this);
        if (isRadio) {
            findViewById(R.id.custom_car_picker_sure).setVisibility(View.GONE);
        } else {
            findViewById(R.id.custom_car_picker_sure).setVisibility(View.VISIBLE);
        }
        // Runs after the RecyclerView is set up because the success callback attaches the adapter
        // to it.
        getCarType();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_car_picker_close:
                dismiss();
                break;
            case R.id.custom_car_picker_sure:
                carNames = "";
                carIds = "";
                // The null check covers a confirm tap before the request has returned, which then
                // falls through to the empty-selection toast.
                for (int i = 0; mCarTypes != null && i < mCarTypes.size(); i++) {
                    // The 全部 row is skipped, so only real types are reported even when it is
                    // selected.
                    if (mCarTypes.getJSONObject(i).getBoolean("isSelect") && !mCarTypes.getJSONObject(i).getString("carTypeName").equals("全部")) {
                        carNames += mCarTypes.getJSONObject(i).getString("carTypeName") + ",";
                        carIds += mCarTypes.getJSONObject(i).getString("carTypeId") + ",";
                    }
                }
                if (PyUtils.isEmpty(carNames)) {
                    ToastUtil.showToast(mContext, "请选择车型");
                    return;
                }
                // Strips the trailing comma from both strings, e.g. selected A (id 3) and B (id 7)
                // build "A," then "A,B," and "3,7,", which become "A,B" and "3,7"; carIds gained
                // one entry per name, so both end in a comma here.
                carNames = carNames.substring(0, carNames.length() - 1);
                carIds = carIds.substring(0, carIds.length() - 1);
                // Without a listener the dialog stays open and nothing is reported.
                if (onCarTypeViewListener != null) {
                    dismiss();
                    onCarTypeViewListener.clickSure(carNames, carIds);
                }
                break;
        }
    }

    private void getCarType() {

        RequestCenter.getCarType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Parses the response's string form; a missing or empty data field closes the
                // dialog after a toast.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(mContext, "carType null");
                    dismiss();
                    return;
                }
                mCarTypes = jsonObject.getJSONArray("data");
                // The 全部 row is inserted before the flag loop so it also gets an isSelect value.
                if (limit) {
                    JSONObject object = new JSONObject();
                    object.put("carTypeName", "全部");
                    object.put("carTypeId", "0000");
                    mCarTypes.add(0, object);
                }
                // Every row, including the inserted one, starts unselected because binding and
                // both click paths read this flag with getBoolean.
                for (int i = 0; i < mCarTypes.size(); i++) {
                    mCarTypes.getJSONObject(i).put("isSelect", false);
                }
                // The adapter is created only after data arrives because getItemCount reads
                // mCarTypes.size().
                adapter = new CarAdapter();
                custom_car_picker_rv.setAdapter(adapter);
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                // Stops the shared loading indicator, closes the picker and shows the exception's
                // message.
                Loader.stopLoading();
                dismiss();
                ToastUtil.showToast(mContext, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // On an invalid-token reply the picker closes and PersonalDialogs shows its dialog
                // for the owner activity.
                Loader.stopLoading();
                dismiss();
                PersonalDialogs.showToSettingOpenPermission(getOwnerActivity());
            }
        });
    }

    /**
     * Adapter over mCarTypes; each tap changes flags in that array, then notifyDataSetChanged
     * redraws every row from it.
     */
    class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {

        @Override
        public CarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_car, parent, false));
        }

        @Override
        public void onBindViewHolder(CarAdapter.ViewHolder holder, final int position) {
            // item and position are captured for the click listener, which is replaced on each
            // bind, so it matches the row's latest binding.
            final JSONObject item = mCarTypes.getJSONObject(position);
            holder.mTitle.setText(item.getString("carTypeName"));
            if (item.getBoolean("isSelect")) {
                holder.mImg.setImageResource(R.drawable.icon_select);
            } else {
                holder.mImg.setImageResource(R.drawable.icon_no_select);
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With limit, row 0 is the 全部 row: all rows take the opposite of its current
                    // flag, e.g. if it is unselected, every row including itself becomes selected.
                    if (limit && position == 0) {
                        if (mCarTypes.getJSONObject(0).getBoolean("isSelect")) {
                            for (int i = 0; i < mCarTypes.size(); i++) {
                                mCarTypes.getJSONObject(i).put("isSelect", false);
                            }
                        } else {
                            for (int i = 0; i < mCarTypes.size(); i++) {
                                mCarTypes.getJSONObject(i).put("isSelect", true);
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        // Single choice reports the tapped row alone without touching isSelect;
                        // with no listener the tap does nothing.
                        if (isRadio) {
                            carNames = "";
                            carIds = "";
                            if (onCarTypeViewListener != null) {
                                carNames += mCarTypes.getJSONObject(position).getString("carTypeName");
                                carIds += mCarTypes.getJSONObject(position).getString("carTypeId");
                                dismiss();
                                onCarTypeViewListener.clickSure(carNames, carIds);
                            }
                        } else {
                            // Multi choice flips only the tapped row; the 全部 row's own flag is
                            // left as it is.
                            if (item.getBoolean("isSelect")) {
                                mCarTypes.getJSONObject(position).put("isSelect", false);
                            } else {
                                mCarTypes.getJSONObject(position).put("isSelect", true);
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCarTypes.size();
        }

        /**
         * Holds the row's clickable container, its name text and its selection icon from
         * item_select_car.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout mLayout;
            TextView mTitle;
            ImageView mImg;

            ViewHolder(View itemView) {
                super(itemView);
                mLayout = (RelativeLayout) itemView.findViewById(R.id.item_select_car_layout);
                mTitle = (TextView) itemView.findViewById(R.id.item_select_car_name);
                mImg = (ImageView) itemView.findViewById(R.id.item_select_car_img);
            }
        }
    }

    /**
     * clickSure gets comma-joined names and ids in row order, or a single name and id in radio
     * mode; the dialog is already dismissed when it is called.
     */
    public interface OnCarTypeViewListener {
        void clickSure(String names, String ids);
    }

    public void setOnCarTypeViewListener(OnCarTypeViewListener onCarTypeViewListener) {
        this.onCarTypeViewListener = onCarTypeViewListener;
    }
}
