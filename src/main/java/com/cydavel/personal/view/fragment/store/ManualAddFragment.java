/*
 * A form for inviting a driver by hand: the user enters a phone number and a name, picks a vehicle
 * type from a CarTypeView picker, and submits. check requires all three values and passes them to
 * addDriver, which sends the request and shows a toast with the outcome. The picker is created on
 * the first tap, reused afterwards, and cancelled in onDestroy.
 */
package com.cydavel.personal.view.fragment.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CarTypeView;

public class ManualAddFragment extends BaseFragment implements View.OnClickListener{

    private View mContentView; // 总的布局
    private TextView fg_manua_cartype_text;
    private EditText fg_manua_phone_et;
    private EditText fg_manua_name_et;

    /**
     * Both are set only by the picker's confirm callback. carTypeId serves as the "type chosen"
     * check, while only carTypeName goes into the request.
     */
    private String carTypeName;
    private String carTypeId;
    private CarTypeView carTypeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_manua_add, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_manua_phone_et = mContentView.findViewById(R.id.fg_manua_phone_et);
        fg_manua_name_et = mContentView.findViewById(R.id.fg_manua_name_et);
        fg_manua_cartype_text = mContentView.findViewById(R.id.fg_manua_cartype_text);
        fg_manua_cartype_text.setOnClickListener(this);

        mContentView.findViewById(R.id.fg_manua_btn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_manua_cartype_text:
                // Built once, so later taps reopen the same picker with its listener still
                // attached.
                if (carTypeView == null) {
                    carTypeView = new CarTypeView(context, true, false);
                    carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                        @Override
                        public void clickSure(String name, String id) {
                            carTypeName = name;
                            carTypeId = id;
                            fg_manua_cartype_text.setText(carTypeName);
                        }
                    });
                }
                carTypeView.show();
                break;
            case R.id.fg_manua_btn:
                check();
                break;
        }
    }

    private void check() {
        String phone = fg_manua_phone_et.getText().toString();
        String fanName = fg_manua_name_et.getText().toString();

        // All three values must be non-empty; otherwise no request is sent and a toast asks the
        // user to fill everything in. For example, with phone and name filled but no type picked,
        // the check fails on carTypeId.
        if (!PyUtils.isEmpty(phone)&&!PyUtils.isEmpty(fanName)&&!PyUtils.isEmpty(carTypeId)){
            // Each addDriver callback stops this loader, whatever the outcome.
            Loader.showLoading(context,context.getApplication());
            RequestParams params = new RequestParams();
            params.put("fanName",fanName);
            params.put("fanPhone",phone);
            params.put("vehicleName",carTypeName);

            addDriver(params);
        }else
            ToastUtil.showToast(context,"填写完整");
    }

    private void addDriver(RequestParams params) {
        RequestCenter.addDriver(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The form fields keep their entered values after a successful invite.
                ToastUtil.showToast(context,"邀请成功");
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picker is cancelled and the reference dropped, so the dialog does not outlive the
        // fragment.
        if (carTypeView!=null){
            carTypeView.cancel();
            carTypeView = null;
        }
    }
}
