/*
 * Fills a driver summary card from a JSONObject passed in through setDriverInfo. The fanState
 * field picks one of two layouts. When fanState is missing or 0, the card shows a masked phone
 * number, fixed not-following texts, and a hidden reminder button. Otherwise it shows the full
 * phone, the join time, and the countdown in days, and the button appears once that countdown is 5
 * or less.
 */
package com.cydavel.personal.view.fragment.driver;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;

public class BaseInfoFragment extends BaseFragment {
    private JSONObject driverInfo;
    private View mContentView;
    private TextView fg_driver_base_info_name,fg_driver_base_info_phone,fg_driver_base_info_time,
            fg_driver_base_info_downtime,fg_driver_base_info_toast_btn;


    /**
     * Must be called before the view is created, because initView reads from driverInfo directly.
     */
    public void setDriverInfo(JSONObject driverInfo) {
        this.driverInfo = driverInfo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_driver_base_info, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_driver_base_info_name = mContentView.findViewById(R.id.fg_driver_base_info_name);
        fg_driver_base_info_time = mContentView.findViewById(R.id.fg_driver_base_info_time);
        fg_driver_base_info_phone = mContentView.findViewById(R.id.fg_driver_base_info_phone);
        fg_driver_base_info_downtime = mContentView.findViewById(R.id.fg_driver_base_info_downtime);
        fg_driver_base_info_toast_btn = mContentView.findViewById(R.id.fg_driver_base_info_toast_btn);

        if(PyUtils.isEmpty(driverInfo.getString("fanName"))){
            fg_driver_base_info_name.setText("司机姓名");
        }else{
            // Shows only the first character of fanName followed by a fixed suffix. When fanName
            // is empty, a fixed placeholder is shown instead.
            fg_driver_base_info_name.setText(driverInfo.getString("fanName").substring(0,1)+"师傅");
        }
        String username = driverInfo.getString("fanPhone");
        // An empty or missing fanState counts as 0. Otherwise the value is read as an integer.
        int userType = PyUtils.isEmpty(driverInfo.getString("fanState"))?0:driverInfo.getInteger("fanState");
        if(userType==0){//师傅未绑定关注货站
            if(PyUtils.isEmpty(username)){
                // Fixed masked placeholder used when no phone number is present.
                fg_driver_base_info_phone.setText("000****0000");
            }else{
                // Keeps the first 3 and last 4 characters around four asterisks, for example
                // "12345678901" becomes "123****8901".
                fg_driver_base_info_phone.setText(username.substring(0,3)+"****"+username.substring(username.length()-4));
            }
            fg_driver_base_info_time.setText("未关注货站");
            fg_driver_base_info_downtime.setText("未关注货站");
            fg_driver_base_info_toast_btn.setVisibility(View.GONE);
        }else{//绑定成功
            // In this state the phone is shown unmasked.
            fg_driver_base_info_phone.setText(username);
            if(!PyUtils.isEmpty(driverInfo.getString("joinTime"))){
                // Shows only the text before the first space in joinTime. If joinTime is empty,
                // the field keeps its layout text.
                fg_driver_base_info_time.setText(driverInfo.getString("joinTime").split(" ")[0]);
            }
            // Stays -1 when countdownDays is empty, so the field then reads "-1" plus the day
            // unit.
            int downTime = -1;
            if(!PyUtils.isEmpty(driverInfo.getString("countdownDays"))){
                downTime = driverInfo.getInteger("countdownDays");
            }
            fg_driver_base_info_downtime.setText(downTime+"天");
            // The threshold is inclusive: 5 shows the button and 6 hides it. The -1 default also
            // shows it.
            if(downTime<=5){
                fg_driver_base_info_toast_btn.setVisibility(View.VISIBLE);
            }else{
                fg_driver_base_info_toast_btn.setVisibility(View.GONE);
            }
        }
    }
}
