/*
 * Lets the user bind a bank card under the name stored in PersonalPreferences. onCreate builds the
 * form and immediately loads the bank list. The list fills a spinner whose first entry is a
 * prompt, and the content layout is made visible only once the list arrives. The spinner listener
 * maps the chosen row back to a bankCategoryId in the loaded JSON array. The submit button
 * validates the card number and bank, posts them with the holder name, and returns result code
 * 10002 to the caller on success.
 */
package com.cydavel.personal.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;

import java.util.ArrayList;
import java.util.List;

public class AddBankCardActivity extends BaseActivity {

    private NavigationBarView add_bankcard_bar;
    private LinearLayout add_bankcard_content_layout;
    private TextView add_bankcard_name;
    private EditText add_bankcard_number;
    private Spinner add_bankcard_spinner;

    private ArrayAdapter<String> arr_adapter;
    /**
     * Spinner labels: index 0 is the prompt entry, and index i+1 holds datas[i]'s
     * bankCategoryName, keeping it one position ahead of datas.
     */
    private List<String> data_list;

    /**
     * Raw "data" array from the banks request. The spinner listener indexes into it, so it must
     * stay in the same order as data_list.
     */
    private JSONArray datas;

    /**
     * Null until the spinner reports a selection and set to "" for the prompt row. bindBanCard
     * rejects both, because TextUtils.isEmpty covers null.
     */
    private String bankCategoryId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initView();
        getBanks();
    }

    private void initView() {
        add_bankcard_bar = findViewById(R.id.add_bankcard_bar);
        add_bankcard_bar.setTitle("绑定银行卡");
        add_bankcard_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        add_bankcard_content_layout = findViewById(R.id.add_bankcard_content_layout);
        add_bankcard_name = findViewById(R.id.add_bankcard_name);
        add_bankcard_name.setText(PersonalPreferences.getUserName());
        data_list = new ArrayList<String>();

        add_bankcard_number = findViewById(R.id.add_bankcard_number);
        add_bankcard_spinner = findViewById(R.id.add_bankcard_spinner);
        add_bankcard_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // Subtracts one to skip the prompt row. For example, spinner position 2 reads
                    // datas[1].
                    bankCategoryId = datas.getJSONObject(position - 1).getString("bankCategoryId");
                } else {
                    bankCategoryId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.add_bankcard_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBanCard();
            }
        });
    }

    private void getBanks() {
        RequestCenter.banks(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject res = JSONObject.parseObject(responseObj.toString());
                datas = res.getJSONArray("data");
                // Clearing before refilling keeps the prompt at index 0 even if the list is loaded
                // again.
                data_list.clear();
                data_list.add("请选择发卡银行");
                for (int i = 0; i < datas.size(); i++) {
                    data_list.add(datas.getJSONObject(i).getString("bankCategoryName"));
                }
                arr_adapter = new ArrayAdapter<String>(AddBankCardActivity.this, android.R.layout.simple_spinner_item, data_list);
                arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                add_bankcard_spinner.setAdapter(arr_adapter);
                // The form becomes visible only here, so if the request fails the form stays
                // hidden and the failure callbacks report the error instead.
                add_bankcard_content_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                ToastUtil.showToast(context, failuereObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void bindBanCard() {
        String bankNum = add_bankcard_number.getText().toString();
        // Only emptiness is checked. The card number's format and length are left to the server.
        if (TextUtils.isEmpty(bankNum)) {
            ToastUtil.showToast(context, "请输入正确的银行卡号");
            return;
        }
        if (TextUtils.isEmpty(bankCategoryId)) {
            ToastUtil.showToast(context, "请选择开户银行");
            return;
        }
        // From here every callback stops the loader.
        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        params.put("bankCarNumber", bankNum);
        params.put("bankCategoryId", bankCategoryId);
        // The holder name sent is the same stored name shown in add_bankcard_name. The user never
        // edits it.
        params.put("cardHolder", PersonalPreferences.getUserName());
        RequestCenter.bindBankCard(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "绑定成功");
                Intent intent = new Intent();
                // The caller reads result code 10002 as a successful binding. The Intent carries
                // no extras.
                setResult(10002, intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuereObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }
}
