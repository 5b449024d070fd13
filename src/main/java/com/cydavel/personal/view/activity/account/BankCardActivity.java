/*
 * Shows the user's bank cards in a list loaded from the server, and lets the user add a card
 * through AddBankCardActivity or delete one from a bottom menu. The bankCards field holds the last
 * loaded array and is shared by the add button's checks, the adapter and the delete menu.
 * bankCarList reloads it after the screen opens, after an add returns result 10002, and after a
 * successful delete. Each reload chooses between the empty view and the list.
 */
package com.cydavel.personal.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.BankCardAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.BottomMenuDialog;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 银行卡
 */
public class BankCardActivity extends BaseActivity implements BankCardAdapter.OnBankCardAdapterListener {

    private NavigationBarView bank_card_bar;
    private LinearLayout bank_card_content_layout;
    private BankCardAdapter adapter;
    private RecyclerView bank_card_rv;
    private TextView bank_card_null_view;

    /**
     * Stays null until the first successful list response; a failed load leaves it null.
     */
    private JSONArray bankCards;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actyivity_bank_card);
        initView();
        // Runs after initView because the response callback writes to the adapter and the views
        // bound there.
        bankCarList();
    }

    private void initView() {
        bank_card_bar = findViewById(R.id.bank_card_bar);
        bank_card_bar.setTitle("银行卡");
        bank_card_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bank_card_content_layout = findViewById(R.id.bank_card_content_layout);

        findViewById(R.id.bank_card_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While bankCards is still null, a user whose audit value is 1 gets no response
                // here; this avoids calling size() on null below.
                if (bankCards == null && PersonalPreferences.getAudit() == 1)
                    return;
                // The first else pairs with the inner if and the second with the outer one. With
                // audit 1, a user with 4 cards opens the add screen and a user with 5 sees the
                // limit toast; any other audit value gets the verification toast.
                if (PersonalPreferences.getAudit() == 1)
                    if (bankCards.size() < 5)
                        startActivityForResult(new Intent(context, AddBankCardActivity.class), 10001);
                    else
                        ToastUtil.showToast(context, "最多添加5张银行卡");
                else
                    ToastUtil.showToast(context, "请先完成认证");
            }
        });


        bank_card_null_view = findViewById(R.id.bank_card_null_view);

        bank_card_rv = findViewById(R.id.bank_card_rv);
        bank_card_rv.setLayoutManager(new LinearLayoutManager(context));
        // bankCards is still null at this point; the real data reaches the adapter later through
        // setDatas.
        adapter = new BankCardAdapter(bankCards, context);
        adapter.setOnBankCardAdapterListener(this);
        bank_card_rv.setAdapter(adapter);
    }


    /**
     * Fetches the card list and refreshes the adapter and visibility; it is also the success path
     * of delBankCard.
     */
    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Stops the spinner that the delete menu starts, since delBankCard's success
                // handler leaves it running.
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" value becomes an empty array, so the size check below
                // shows the empty view instead of failing.
                if (PyUtils.isEmpty(jsonObject.getString("data")))
                    bankCards = new JSONArray();
                else
                    bankCards = jsonObject.getJSONArray("data");
                adapter.setDatas(bankCards);
                if (bankCards.size() > 0) {
                    bank_card_null_view.setVisibility(View.GONE);
                    bank_card_rv.setVisibility(View.VISIBLE);
                } else {
                    bank_card_null_view.setVisibility(View.VISIBLE);
                    bank_card_rv.setVisibility(View.GONE);
                }
                // The content area is made visible only after a successful response.
                bank_card_content_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException reason) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reason.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 with result 10002 reloads the list; a plain back press returns
        // RESULT_CANCELED and leaves the list unchanged.
        if (requestCode == 10001 && resultCode == 10002) {
            bankCarList();
        }
    }

    @Override
    public void clickItem(int index) {
        showBottomDialog(index);
    }

    private void showBottomDialog(int index) {
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Loader.showLoading(context, getApplication());
                // The index is a position in the current bankCards array, and the card id is read
                // when "删除" is tapped.
                delBankCard(bankCards.getJSONObject(index).getString("cardId"));
            }
        }).addItem("取消", null).build()
                .show(getSupportFragmentManager());
    }

    /**
     * On success this only reloads the list, and bankCarList stops the spinner; the other two
     * callbacks stop it here.
     */
    private void delBankCard(String cardId) {
        RequestCenter.delBankCard(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                bankCarList();
            }

            @Override
            public void onFailure(OkHttpException reason) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reason.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, cardId);
    }



}
