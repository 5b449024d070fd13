/*
 * Fills a vehicle card from a driver JSONObject that must be set through setDriverInfo before the
 * view is created. The vehicle name is shown in both states. The fanState field, read the same way
 * as in BaseInfoFragment, decides the rest. In state 0 the plate is partly masked, no license
 * images are loaded, and two text views stay visible. In any other state, the two license images
 * load with Picasso, the full plate is shown, and both text views are hidden.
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
import com.cydavel.personal.widget.RoundImageView;
import com.squareup.picasso.Picasso;

public class CarInfoFragment extends BaseFragment {
    private JSONObject driverInfo;
    private View mContentView;
    private TextView fg_driver_car_info_car_type,fg_driver_car_info_car_num,fg_driver_car_info_jsz_text,
        fg_driver_car_info_xsz_text;
    private RoundImageView fg_driver_car_info_jsz_img,fg_driver_car_info_xsz_img;

    /**
     * initView reads from driverInfo directly, so this must be set before onCreateView runs.
     */
    public void setDriverInfo(JSONObject driverInfo) {
        this.driverInfo = driverInfo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_driver_car_info, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_driver_car_info_car_type = mContentView.findViewById(R.id.fg_driver_car_info_car_type);
        fg_driver_car_info_car_num = mContentView.findViewById(R.id.fg_driver_car_info_car_num);
        fg_driver_car_info_jsz_img = mContentView.findViewById(R.id.fg_driver_car_info_jsz_img);
        fg_driver_car_info_xsz_img = mContentView.findViewById(R.id.fg_driver_car_info_xsz_img);
        fg_driver_car_info_xsz_text = mContentView.findViewById(R.id.fg_driver_car_info_xsz_text);
        fg_driver_car_info_jsz_text = mContentView.findViewById(R.id.fg_driver_car_info_jsz_text);
        fg_driver_car_info_car_type.setText(driverInfo.getString("vehicleName"));
        // A missing or empty fanState counts as 0. Any other value selects the bound layout in the
        // else branch.
        int userType = PyUtils.isEmpty(driverInfo.getString("fanState"))?0:driverInfo.getInteger("fanState");
        if(userType==0){
            String carNum = driverInfo.getString("licensePlate");
            if(!PyUtils.isEmpty(carNum)){
                // Keeps the first 2 and last 2 characters around three asterisks, for example
                // "AB12345" becomes "AB***45". An empty plate leaves the field as the layout set
                // it.
                fg_driver_car_info_car_num.setText(carNum.substring(0,2)+"***"+carNum.substring(carNum.length()-2));
            }
            // In this state no image is loaded, and these text views stay visible in place of the
            // license images.
            fg_driver_car_info_xsz_text.setVisibility(View.VISIBLE);
            fg_driver_car_info_jsz_text.setVisibility(View.VISIBLE);
        }else{
            if(!PyUtils.isEmpty(driverInfo.getString("driverLicenseImageUrl"))){
                // Picasso loads the image asynchronously into the view. When the URL is empty, the
                // load is skipped and the image keeps whatever the layout set.
                Picasso.with(context).load(driverInfo.getString("driverLicenseImageUrl")).into(fg_driver_car_info_jsz_img);
            }
            if(!PyUtils.isEmpty(driverInfo.getString("drivingLicenseImageUrl"))){
                Picasso.with(context).load(driverInfo.getString("drivingLicenseImageUrl")).into(fg_driver_car_info_xsz_img);
            }
            String carNum = driverInfo.getString("licensePlate");
            if(!PyUtils.isEmpty(carNum)){
                // The plate is shown in full here, with no masking.
                fg_driver_car_info_car_num.setText(carNum);
            }
            fg_driver_car_info_xsz_text.setVisibility(View.GONE);
            fg_driver_car_info_jsz_text.setVisibility(View.GONE);
        }
    }
}
