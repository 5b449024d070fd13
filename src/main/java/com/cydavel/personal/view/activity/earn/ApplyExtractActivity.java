/*
 * Collects a withdrawal request: the user picks a bound bank card, enters an amount in yuan and
 * confirms with the payment password, then the request is sent. The available balance arrives as
 * an Intent extra in cents and caps the amount. Choosing a card fetches the card list and opens
 * either a picker or, when no card exists, a prompt to bind one. Submitting runs check, then the
 * password dialog, then two chained requests (checkPayPwd followed by applyExtract) behind one
 * loading indicator.
 */
package com.cydavel.personal.view.activity.earn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.MoneyTextWatcherUtils;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AddBankCardActivity;
import com.cydavel.personal.widget.PayPasswordDialog;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.BankPickerView;

/**
 * 申请提现
 */
public class ApplyExtractActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView apply_extract_bar;

    private TextView apply_extract_bank_card, apply_extract_carriage_balance;

    private EditText apply_extract_money;

    /**
     * Card list from a successful bankList response, handed to BankPickerView.
     */
    private JSONArray bankCards;

    /**
     * Set only by the bank picker; check refuses to continue while it is empty, and applyExtract
     * sends it along with the amount.
     */
    private String selectBankId;

    /**
     * Available balance in cents from the "money" extra, 0 if absent.
     */
    private double money;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_extract);
        initView();
    }

    private void initView() {
        money = getIntent().getDoubleExtra("money", 0);
        apply_extract_bar = findViewById(R.id.apply_extract_bar);
        apply_extract_bar.setTitle("申请提现");
        apply_extract_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.apply_extract_bank_card_layout).setOnClickListener(this);
        apply_extract_bank_card = findViewById(R.id.apply_extract_bank_card);

        apply_extract_money = findViewById(R.id.apply_extract_money);
        apply_extract_money.addTextChangedListener(new MoneyTextWatcherUtils(apply_extract_money));
        apply_extract_carriage_balance = findViewById(R.id.apply_extract_carriage_balance);
        // Divides by 100 to show yuan, so a balance of 12345 cents becomes 123.45 before
        // formatting with df.
        apply_extract_carriage_balance.setText("可用余额 " + df.format(money * 0.01) + "元");
        findViewById(R.id.apply_extract_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_extract_bank_card_layout:
                // The loader started here is stopped in every callback of bankCarList.
                Loader.showLoading(context, getApplication());
                bankCarList();
                break;
            case R.id.apply_extract_btn:
                check();
                break;
        }
    }

    /**
     * 获取银行卡列表
     */
    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!PyUtils.isEmpty(jsonObject.getString("data"))) {
                    bankCards = jsonObject.getJSONArray("data");
                }
                // No cards, whether null or an empty list, leads to the bind prompt; otherwise the
                // picker is built from bankCards.
                if (bankCards == null || bankCards.size() <= 0) {
                    showAddBankCardDialog();
                } else {
                    showBankPickerView();
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void showBankPickerView() {
        BankPickerView bankPickerView = new BankPickerView(context, bankCards, new BankPickerView.OnBankPickerListener() {
            @Override
            public void clickBank(String bankName, String bankCardNo, String bankId) {
                selectBankId = bankId;
                // Shows the bank name followed by the last four characters of the card number, so
                // a number ending in 6789 displays as name(6789).
                apply_extract_bank_card.setText(bankName + "(" + bankCardNo.substring(bankCardNo.length() - 4) + ")");
            }
        });
        bankPickerView.show();
    }

    private void showAddBankCardDialog() {
        new TextPromptDialogBuilder(context)
                .title("提示")
                .message("您还没有绑定银行卡，请先绑定银行卡")
                .sureText("绑定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //绑定银行卡之前判断有没有实名认证
                        if (PersonalPreferences.getAudit() != 1) {
                            ToastUtil.showToast(context, "请先完成认证");
                            return;
                        }
                        startActivity(new Intent(context, AddBankCardActivity.class));
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setCancelable(false)//按返回键是否可以取消。
                .build()
                .show();
    }

    /**
     * 校验
     */
    private void check() {
        // Checks run in order: amount entered, amount above zero, card chosen, amount within
        // balance. The first failure shows a toast and returns.
        String moneyText = apply_extract_money.getText().toString();
        if (PyUtils.isEmpty(moneyText)) {
            ToastUtil.showToast(context, "请输入提现金额");
            return;
        }
        double moneyDou = Double.parseDouble(moneyText);
        if (moneyDou <= 0) {
            ToastUtil.showToast(context, "提现金额需大于0");
            return;
        }
        if (PyUtils.isEmpty(selectBankId)) {
            ToastUtil.showToast(context, "请选择银行卡");
            return;
        }

        // Converts yuan to cents with rounding rather than truncation, because the double product
        // can fall just short. For example, 0.29 * 100 is 28.999999999999996, which rounds to 29
        // instead of truncating to 28.
        final int price = (int) Math.round(100.0 * moneyDou);
        // money 以分为单位，输入金额以元为单位
        if (price > money) {
            ToastUtil.showToast(context, "余额不足");
            return;
        }

        // onPwd receives a price from the dialog, and that value is what gets forwarded to the
        // requests.
        PayPasswordDialog passwordDialog = new PayPasswordDialog(context, price, new PayPasswordDialog.OnPayPwdListener() {
            @Override
            public void onPwd(String pwd, int price) {
                Loader.showLoading(context, getApplication());
                // The password is hashed with PyUtils.getMD5 before it is sent; the loader started
                // here stays up across both requests.
                checkPayPassword(PyUtils.getMD5(pwd), price);
            }
        });
        passwordDialog.show();
    }

    /**
     * 验证支付密码
     *
     * @param payPwd 支付密码
     * @param price  提现金额
     */
    private void checkPayPassword(String payPwd, final int price) {
        RequestCenter.checkPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Loading is not stopped on success because applyExtract continues under the same
                // indicator and stops it in each of its callbacks; the amount goes out as a
                // decimal string of cents.
                applyExtract(price + "");
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, payPwd);
    }

    /**
     * 申请提现
     *
     */
    private void applyExtract(String price) {
        RequestCenter.applyExtract(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showApplySuccessDialog();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, selectBankId, price);
    }

    private void showApplySuccessDialog() {
        new TextPromptDialogBuilder(context)
                .title("申请成功")
                .message("你的提现申请已提交。")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Returns result code 10002 with an empty Intent, so the caller gets it
                        // after a successful submission, then closes the screen.
                        setResult(10002, intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }
}
