/*
 * Custom layout that shows a store valuation and two percentage changes, loading them from the
 * server as soon as it is created. The constructor inflates the layout into itself, and init
 * starts the request straight away, so each inflated instance sends its own request. On success
 * the valuation text is shown as received, and each ratio is multiplied by 100, formatted to two
 * decimals and colored by its sign. On failure or an invalid token, all three fields fall back to
 * zero text.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.net.RequestCenter;

import java.text.DecimalFormat;

public class StoreValuationView extends RelativeLayout {
    private Context mContext;
    private JSONObject currentData;

    private TextView custom_store_valuation_price;
    private TextView custom_store_valuation_yesterday;
    private TextView custom_store_valuation_lastmonth;
    /**
     * The pattern keeps two decimals and at least one integer digit, so 5.234 shows as 5.23.
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public StoreValuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
    }

    private void init(){
        // With attachToRoot true the children are added to this layout and the returned view is
        // this layout itself.
        View view= LayoutInflater.from(mContext).inflate(R.layout.custom_store_valuation, this, true);

        custom_store_valuation_price=(TextView)view.findViewById(R.id.custom_store_valuation_price);
        custom_store_valuation_yesterday=(TextView)view.findViewById(R.id.custom_store_valuation_yesterday);
        custom_store_valuation_lastmonth=(TextView)view.findViewById(R.id.custom_store_valuation_lastmonth);

        // The request starts inside the constructor path, so the views above must be found first
        // for the callbacks to fill them.
        storeValuation();
    }
    private void storeValuation(){
        RequestCenter.shopMoney(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject=JSONObject.parseObject(responseObj.toString());
                // The response must contain a data object; without one currentData is null and the
                // next line throws.
                currentData=jsonObject.getJSONObject("data");
                custom_store_valuation_price.setText(currentData.getString("valuation"));
                // When PyUtils.isEmpty reports the ratio text as empty, the ratio stays at 0 and
                // the value is not parsed.
                double yesterdayRatio=0;
                if(!PyUtils.isEmpty(currentData.getString("yesterdayRatio"))){
                    yesterdayRatio=currentData.getDouble("yesterdayRatio");
                }
                // Zero is shown in neutral dark text, negatives in blue keeping their own minus
                // sign, and positives in orange with an added plus. For example, 0.0523 gives
                // +5.23% and -0.1 gives -10.00%.
                if(yesterdayRatio==0){
                    custom_store_valuation_yesterday.setTextColor(Color.parseColor("#333333"));
                    custom_store_valuation_yesterday.setText("0.00"+"%");
                }else if(yesterdayRatio<0){
                    custom_store_valuation_yesterday.setTextColor(Color.parseColor("#0078FF"));
                    custom_store_valuation_yesterday.setText(df.format(yesterdayRatio*100)+"%");
                }else{
                    custom_store_valuation_yesterday.setTextColor(Color.parseColor("#FF5000"));
                    custom_store_valuation_yesterday.setText("+"+df.format(yesterdayRatio*100)+"%");
                }
                // The last-month ratio follows the same empty check and sign-based coloring as the
                // yesterday ratio.
                double lastMonthRatio=0;
                if(!PyUtils.isEmpty(currentData.getString("lastMonthRatio"))){
                    lastMonthRatio=currentData.getDouble("lastMonthRatio");
                }
                if(lastMonthRatio==0){
                    custom_store_valuation_lastmonth.setTextColor(Color.parseColor("#333333"));
                    custom_store_valuation_lastmonth.setText("0.00"+"%");

                }else if(lastMonthRatio<0){
                    custom_store_valuation_lastmonth.setTextColor(Color.parseColor("#0078FF"));
                    custom_store_valuation_lastmonth.setText(df.format(lastMonthRatio*100)+"%");
                }else{
                    custom_store_valuation_lastmonth.setTextColor(Color.parseColor("#FF5000"));
                    custom_store_valuation_lastmonth.setText("+"+df.format(lastMonthRatio*100)+"%");
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Text colors are not reset here, so colors from an earlier success stay while the
                // texts fall back to zero.
                ToastUtil.showToast(mContext, e.getEmsg().toString());
                custom_store_valuation_price.setText("0.00");
                custom_store_valuation_yesterday.setText("0.00"+"%");
                custom_store_valuation_lastmonth.setText("0.00"+"%");
            }

            @Override
            public void onTokenInvald() {
                custom_store_valuation_price.setText("0.00");
                custom_store_valuation_yesterday.setText("0.00"+"%");
                custom_store_valuation_lastmonth.setText("0.00"+"%");
            }
        },"1");
    }
}
