/*
 * Binds coupon objects from a JSON array into RecyclerView rows. Each row shows the amount and
 * usage threshold (integers divided by 100, with two decimals), the coupon name, a category line
 * picked by couponType and the text before the first space of effectiveEndTime. couponStatus and
 * couponType choose the row background, and couponStatus also chooses a stamp image. A null
 * initial array becomes an empty one so the item count works before setDatas. Row taps are passed
 * by position to an optional OnCouponAdapterListener.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;

import java.text.DecimalFormat;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;
    /**
     * Always prints exactly two decimals with at least one integer digit; for example, 1500 * 0.01
     * prints as "15.00".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");
    private OnCouponAdapterListener onCouponAdapterListener;

    public CouponAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CouponAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, parent, false);
        return new CouponAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponAdapter.ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        // Amounts are stored as integer hundredths; for example, a couponAmount of 1250 shows as
        // "12.50".
        double couponAmount = item.getIntValue("couponAmount");
        holder.item_coupom_price.setText(df.format(couponAmount * 0.01) + "");
        double usingThreshold = item.getIntValue("usingThreshold");
        // A positive threshold shows the minimum-spend text, scaled the same way. For zero or
        // below, the no-threshold text is set but the view is hidden.
        if (usingThreshold > 0) {
            holder.item_coupom_rules.setText("满" + df.format(usingThreshold * 0.01) + "可用");
            holder.item_coupom_rules.setVisibility(View.VISIBLE);
        } else {
            holder.item_coupom_rules.setText("无门槛券");
            holder.item_coupom_rules.setVisibility(View.GONE);
        }
        holder.item_coupom_type.setText(item.getString("couponName"));
        int couponType = item.getInteger("couponType");
        // Only couponType values 1 to 4 set text on item_coupom_type2; other values leave that
        // view untouched.
        switch (couponType) {
            case 1:
                holder.item_coupom_type2.setText("适用类别:通用");
                break;
            case 2:
                holder.item_coupom_type2.setText("适用类别:司机服务费抵用");
                break;
            case 3:
                holder.item_coupom_type2.setText("适用类别:司机安全保证金抵用");
                break;
            case 4:
                holder.item_coupom_type2.setText("适用类别:货主安全保障抵用");
                break;
        }
        String effectiveEndTime = item.getString("effectiveEndTime");
        // Keeps only the text before the first space of effectiveEndTime, which is the date part
        // of a "date time" value.
        holder.item_coupom_time.setText("有限期至:" + effectiveEndTime.split(" ")[0]);
        int couponStatus = item.getInteger("couponStatus");
        // Status 1 picks bg1, bg2 or bg3 from couponType and hides the use button, stamp and
        // item_coupom_view. Statuses 3 and 2 both use bg4 and show a stamp, with a different
        // drawable for each. Each handled status sets all four views, so a recycled row carries no
        // state over. Other status values change none of them.
        switch (couponStatus) {
            case 1:
                switch (couponType) {
                    case 1:
                        holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg1);
                        break;
                    case 2:
                        holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg2);
                        break;
                    default:
                        holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg3);
                        break;
                }
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.GONE);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
            case 3:
                holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                holder.item_coupom_stete_image.setImageResource(R.drawable.coupon_overdue);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
            case 2:
                holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                holder.item_coupom_stete_image.setImageResource(R.drawable.coupon_use);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
        }
        holder.item_coupom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCouponAdapterListener != null){
                    // Reports the position captured at bind time; with no listener set, the tap is
                    // ignored.
                    onCouponAdapterListener.clickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the ten row views found once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item_coupom_layout;
        private RelativeLayout item_coupom_bg_layout;
        private TextView item_coupom_price;
        private TextView item_coupom_rules;
        private TextView item_coupom_use_btn;
        private ImageView item_coupom_stete_image;
        private View item_coupom_view;
        private TextView item_coupom_type;
        private TextView item_coupom_type2;
        private TextView item_coupom_time;

        public ViewHolder(View view) {
            super(view);
            item_coupom_layout = view.findViewById(R.id.item_coupom_layout);
            item_coupom_bg_layout = view.findViewById(R.id.item_coupom_bg_layout);
            item_coupom_price = view.findViewById(R.id.item_coupom_price);
            item_coupom_rules = view.findViewById(R.id.item_coupom_rules);
            item_coupom_use_btn = view.findViewById(R.id.item_coupom_use_btn);
            item_coupom_stete_image = view.findViewById(R.id.item_coupom_stete_image);
            item_coupom_view = view.findViewById(R.id.item_coupom_view);
            item_coupom_type = view.findViewById(R.id.item_coupom_type);
            item_coupom_type2 = view.findViewById(R.id.item_coupom_type2);
            item_coupom_time = view.findViewById(R.id.item_coupom_time);
        }
    }

    public interface OnCouponAdapterListener{
        void clickItem(int position);
    }

    public void setOnCouponAdapterListener(OnCouponAdapterListener onCouponAdapterListener){
        this.onCouponAdapterListener = onCouponAdapterListener;
    }
}
