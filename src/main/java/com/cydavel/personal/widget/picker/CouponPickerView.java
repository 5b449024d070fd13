/*
 * Shows a bottom-anchored dialog that lists coupons from a JSON array and reports the one the user
 * taps. The dialog holds the array, the package price and a listener. onCreate builds a
 * RecyclerView whose inner adapter reads the outer coupons field directly and binds each row from
 * its JSON fields. Tapping a row checks the coupon's spend threshold against the package price,
 * then either shows a toast or calls the listener with the coupon id and amount and closes the
 * dialog. The close button dismisses without a choice.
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
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;

public class CouponPickerView extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Rows to show. The adapter indexes into this array by position and uses its size as the item
     * count, so it must be non-null before the list is drawn.
     */
    private JSONArray coupons;
    private RecyclerView custom_coupon_picker_rv;
    private CouponPickerAdapter couponPickerAdapter;
    /**
     * Compared with each coupon's whole-unit threshold when a row is tapped. It is used as given
     * and never rescaled.
     */
    private double packagePrice;

    /**
     * Only stores its arguments; views are built later in onCreate. The listener passed here is
     * called on every accepted tap, so a null one would throw at that point.
     */
    public CouponPickerView(@NonNull Context context, JSONArray coupons, double packagePrice,OnCouponPickerListener onCouponPickerListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.coupons = coupons;
        this.packagePrice=packagePrice;
        setOnCouponPickerListener(onCouponPickerListener);
    }

    /**
     * Set by the constructor through the setter and read by each row's click handler.
     */
    private OnCouponPickerListener onCouponPickerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_coupon_picker_view);

        // Anchors the window at the bottom, stretches it to full width and gives it the picker
        // animation.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PickerAnim);
        // The back key and outside touches leave the dialog open. It closes only through the close
        // button or an accepted coupon.
        setCancelable(false);


        findViewById(R.id.custom_coupon_picker_close).setOnClickListener(this);

        custom_coupon_picker_rv = (RecyclerView) findViewById(R.id.custom_coupon_picker_rv);
        custom_coupon_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        couponPickerAdapter = new CouponPickerAdapter();
        custom_coupon_picker_rv.setAdapter(couponPickerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_coupon_picker_close:
                dismiss();
                break;
        }
    }

    /**
     * Binds one row per entry of the outer coupons array. It keeps no data of its own, so it
     * always reads the dialog's current array.
     */
    public class CouponPickerAdapter extends RecyclerView.Adapter<CouponPickerAdapter.ViewHolder> {

        @Override
        public CouponPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon_list, viewGroup, false);
            return new CouponPickerAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CouponPickerAdapter.ViewHolder viewHolder, int i) {
            // Declared final so the click listener below can read this row's object.
            final JSONObject item = coupons.getJSONObject(i);
            //优惠券金额
            viewHolder.item_coupom_price.setText((int) (item.getIntValue("couponAmount") * 0.01) + "");
            // Amounts are scaled by 0.01 and cast to int, which truncates: 1550 gives 15 and 5000
            // gives 50. A threshold under 100 becomes 0 here and is shown as having no threshold.
            final int usingThreshold = (int) (item.getIntValue("usingThreshold") * 0.01);
            // A positive threshold shows the spend rule. Otherwise the rules line is hidden, so
            // the text set in the else branch is not visible.
            if (usingThreshold> 0) {
                viewHolder.item_coupom_rules.setText("满" + usingThreshold+"可用");
                viewHolder.item_coupom_rules.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_coupom_rules.setText("无门槛券");
                viewHolder.item_coupom_rules.setVisibility(View.GONE);
            }
            // The category line follows keywords found in the coupon name. The checks run in
            // order, so when a name holds more than one keyword the last match wins.
            viewHolder.item_coupom_type.setText(item.getString("couponName"));
            if (item.getString("couponName").indexOf("保证金") != -1){
                viewHolder.item_coupom_type2.setText("适用类别:安全保证金");
            }
            if (item.getString("couponName").indexOf("司机") != -1){
                viewHolder.item_coupom_type2.setText("适用类别:司机服务费");
            }
            if (item.getString("couponName").indexOf("通用") != -1){
                viewHolder.item_coupom_type2.setText("适用类别:通用");
            }
            //有效期
            String effectEndTime = item.getString("effectiveEndTime");
            // Keeps only the text before the first space of the end time. A value with no space is
            // shown whole.
            viewHolder.item_coupom_time.setText("有限期至:" + effectEndTime.split(" ")[0]);

            // getInteger returns a boxed value that is unboxed into int here, so each coupon needs
            // both keys.
            int couponType = item.getInteger("couponType");
            int couponStatus = item.getInteger("couponStatus");
            // Status 1 picks a background by coupon type (1, 2, or anything else) and hides the
            // button, state image and extra view. Statuses 2 and 3 share one background and differ
            // only in the state image. Any other status leaves these views unchanged.
            switch (couponStatus) {
                case 1:
                    if (couponType == 1) {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg1);
                    } else if (couponType == 2) {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg2);
                    } else {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg3);
                    }

                    viewHolder.item_coupom_use_btn.setVisibility(View.GONE);
                    viewHolder.item_coupom_stete_image.setVisibility(View.GONE);
                    viewHolder.item_coupom_view.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);

                    viewHolder.item_coupom_use_btn.setVisibility(View.GONE);
                    viewHolder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                    viewHolder.item_coupom_stete_image.setImageResource(R.drawable.coupon_use);
                    viewHolder.item_coupom_view.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);

                    viewHolder.item_coupom_use_btn.setVisibility(View.GONE);
                    viewHolder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                    viewHolder.item_coupom_stete_image.setImageResource(R.drawable.coupon_overdue);
                    viewHolder.item_coupom_view.setVisibility(View.GONE);
                    break;
            }
            // The listener is replaced on every bind, so a recycled row always acts on the coupon
            // currently bound to it.
            viewHolder.item_coupom_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //存在使用门槛
                    if (item.getDouble("usingThreshold")>0){
                        // The raw threshold decides whether a rule exists, but the price is
                        // compared with the truncated whole-unit value. With usingThreshold 5000,
                        // a price of 49.9 shows the toast and 50 is accepted.
                        if (packagePrice<usingThreshold){
                            ToastUtil.showToast(mContext,"未达到使用条件");
                        }else{
                            // Passes the unscaled couponAmount (1550 stays 1550), not the value
                            // shown in the row.
                            onCouponPickerListener.clickCoupon(item.getString("couponId"), item.getDouble("couponAmount"));
                            dismiss();
                        }
                    }else{
                        // Without a threshold the coupon is accepted at any package price.
                        onCouponPickerListener.clickCoupon(item.getString("couponId"), item.getDouble("couponAmount"));
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the outer array, so a null array would throw here.
            return coupons.size();
        }

        /**
         * Looks up the row's child views once per inflated row, so binding does no view lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView item_coupom_price;
            private TextView item_coupom_rules;
            private TextView item_coupom_use_btn;
            private ImageView item_coupom_stete_image;
            private View item_coupom_view;
            private TextView item_coupom_type;
            private TextView item_coupom_type2;
            private TextView item_coupom_time;
            private RelativeLayout item_coupom_layout;
            private RelativeLayout item_coupom_bg_layout;

            public ViewHolder(View itemView) {
                super(itemView);
                item_coupom_layout = (RelativeLayout) itemView.findViewById(R.id.item_coupom_layout);
                item_coupom_bg_layout = (RelativeLayout) itemView.findViewById(R.id.item_coupom_bg_layout);
                item_coupom_price = (TextView) itemView.findViewById(R.id.item_coupom_price);
                item_coupom_rules = (TextView) itemView.findViewById(R.id.item_coupom_rules);
                item_coupom_use_btn = (TextView) itemView.findViewById(R.id.item_coupom_use_btn);
                item_coupom_stete_image = (ImageView) itemView.findViewById(R.id.item_coupom_stete_image);
                item_coupom_view = itemView.findViewById(R.id.item_coupom_view);
                item_coupom_type = (TextView) itemView.findViewById(R.id.item_coupom_type);
                item_coupom_type2 = (TextView) itemView.findViewById(R.id.item_coupom_type2);
                item_coupom_time = (TextView) itemView.findViewById(R.id.item_coupom_time);
            }
        }
    }

    /**
     * Replaces the callback used by row taps. The constructor also goes through here.
     */
    public void setOnCouponPickerListener(OnCouponPickerListener onCouponPickerListener) {
        this.onCouponPickerListener = onCouponPickerListener;
    }

    /**
     * Callback for an accepted coupon; it receives the coupon id and the unscaled amount.
     */
    public interface OnCouponPickerListener{
        void clickCoupon(String couponId,double money);
    }
}
