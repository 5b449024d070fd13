/*
 * Shows the store's safety deposit record and lets the user request a refund to a bound bank card.
 * onCreate loads the record through marginInfo, and setView fills in the amounts and sets the
 * action button from the status code. Only status 3 enables the button and the card selector.
 * Choosing a card loads the bound list with bankCarList, which then either opens a picker that
 * stores selectBankId or offers to bind a card. A refund goes from the button to a confirm dialog,
 * then to backMargin with selectBankId, then to a success or failure dialog, and leaving the
 * screen returns result code 10002.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AddBankCardActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.BankPickerView;

public class MarginActivity extends BaseActivity implements View.OnClickListener {


    private NavigationBarView margin_bar;                   //标题
    private LinearLayout margin_content_layout;             //金额
    private TextView margin_pay_time;                       //缴纳时间
    private TextView margin_price;                          //缴纳金额
    private TextView margin_pay_coupon;                     //代金券
    private TextView margin_pay_price;                      //支付金额
    private RelativeLayout margin_bank_card_layout;         //银行卡
    private TextView margin_bank_card;                      //账户信息
    private TextView margin_btn;                            //缴纳/退还

    /**
     * Replaced only when a bank list response carries non-empty data, so an empty response keeps
     * the earlier list.
     */
    private JSONArray bankCards;                            //所有银行卡信息
    /**
     * Set only by the bank picker; the refund confirmation refuses to go on while it is empty.
     */
    private String selectBankId;                            //选择银行卡id
    /**
     * Holds the "data" object from the last marginInfo response, which setView reads.
     */
    private JSONObject marginData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin);
        initView();
        marginInfo();
    }

    private void initView() {
        margin_bar = (NavigationBarView) findViewById(R.id.margin_bar);
        margin_bar.setTitle("安全保障金");
        margin_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                back();
            }

            @Override
            public void onRightClick() {

            }
        });
        margin_content_layout = (LinearLayout) findViewById(R.id.margin_content_layout);
        margin_pay_time = (TextView) findViewById(R.id.margin_pay_time);
        margin_price = (TextView) findViewById(R.id.margin_price);
        margin_pay_coupon = (TextView) findViewById(R.id.margin_pay_coupon);
        margin_pay_price = (TextView) findViewById(R.id.margin_pay_price);
        margin_bank_card_layout = (RelativeLayout) findViewById(R.id.margin_bank_card_layout);
        margin_bank_card_layout.setOnClickListener(this);
        margin_bank_card = (TextView) findViewById(R.id.margin_bank_card);
        margin_btn = (TextView) findViewById(R.id.margin_btn);
        margin_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.margin_bank_card_layout: {//选择银行卡
                // The loading indicator is shown before the request, and every callback branch of
                // bankCarList stops it.
                Loader.showLoading(context, getApplication());
                bankCarList();
                break;
            }
            case R.id.margin_btn: {//退款保障金
                backToastDiaog();
                break;
            }
        }
    }

    //提示退款
    private void backToastDiaog() {
        new TextPromptDialogBuilder(context)
                .title("提示")
                .message("确定退款保障金?")
                .sureText("退款")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps backMargin from being called without a card; the user must first
                        // pick one through margin_bank_card_layout.
                        if (PyUtils.isEmpty(selectBankId)) {
                            ToastUtil.showToast(context, "请选择银行卡");
                        } else {
                            Loader.showLoading(context, getApplication());
                            backMargin();
                        }
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    //保证金信息
    private void marginInfo() {
        // Called from onCreate and again after a successful refund when the user picks the cancel
        // button, so the status and button are rebuilt from fresh server data.
        RequestCenter.marginInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // Stops the loader even on the first load, where none was started here.
                Loader.stopLoading();
                // An empty "data" string leaves the content hidden, since only setView makes
                // margin_content_layout visible.
                if (PyUtils.isEmpty(data.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                } else {
                    marginData = data.getJSONObject("data");
                    setView();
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

    private void setView() {
        // Keeps only the text before the first space; a value with no space is shown whole.
        margin_pay_time.setText(marginData.getString("actualPayTime").split(" ")[0]);//支付时间
        double storeMargin = marginData.getDouble("storeMargin");//保证金
        // Amounts are multiplied by 0.01 before formatting, so a storeMargin of 50000 is formatted
        // from 500.0.
        margin_price.setText("￥" + df.format(storeMargin * 0.01));//缴纳金额
        double storeVoucher = marginData.getDouble("storeVoucher");//抵用券
        margin_pay_coupon.setText("￥" + df.format(storeVoucher * 0.01));//代金券
        double actualPayment = marginData.getDouble("actualPayment");//实际支付
        margin_pay_price.setText("￥" + df.format(actualPayment * 0.01));
        int actualStatus = marginData.getIntValue("actualStatus");
        // Statuses 1, 2, 4 and 5 disable the button and hide the card selector, and only 3 allows
        // a refund. Any other code leaves the button as the layout defines it.
        switch (actualStatus) {
            case 1: {//缴纳保证金
                margin_btn.setText("代缴纳保证金");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            }
            case 2: {//缴纳保证金
                margin_btn.setText("保证金缴纳中");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            }
            case 3: {//退还保证金
                margin_btn.setText("退款保障金");
                margin_btn.setEnabled(true);
                margin_btn.setClickable(true);
                margin_bank_card_layout.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {//退还保证金
                margin_btn.setText("保障金退款中");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            }
            case 5: {//退还保证金
                margin_btn.setText("保证金已退款");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            }
        }
        // Made visible last, so the section appears only after all fields are filled.
        margin_content_layout.setVisibility(View.VISIBLE);
    }

    //查询绑定银行卡
    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // getString on "data" is used as an emptiness test before the value is read as an
                // array.
                if (!PyUtils.isEmpty(data.getString("data"))) {
                    bankCards = data.getJSONArray("data");
                }
                // A non-empty list opens the picker; a null or empty one prompts the user to bind
                // a card instead.
                if (null != bankCards && bankCards.size() > 0) {
                    showBankPickerView();
                } else {
                    showAddBankCardDialog();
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

    //展示显示银行卡选择器
    private void showBankPickerView() {
        BankPickerView bankPickerView = new BankPickerView(context, bankCards, new BankPickerView.OnBankPickerListener() {
            @Override
            public void clickBank(String companyName, String bankCard, String bankId) {
                selectBankId = bankId;
                // The label shows the company name and the last four characters of the card, so
                // "1234567890" gives "Name(7890)".
                margin_bank_card.setText(companyName + "(" + bankCard.substring(bankCard.length() - 4) + ")");
            }
        });
        bankPickerView.show();
    }

    //提示添加银行卡
    private void showAddBankCardDialog() {
        new TextPromptDialogBuilder(context)
                .title("提示")
                .message("您还没有绑定银行卡，请先绑定银行卡")
                .sureText("绑定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Binding is allowed only when getAudit returns 1; any other value shows a
                        // toast and stays here. After binding, the user must tap the card row
                        // again to reload the list.
                        if (PersonalPreferences.getAudit() == 1) {
                            startActivity(new Intent(context, AddBankCardActivity.class));
                        } else {
                            ToastUtil.showToast(context, "请先完成认证");
                        }
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    //申请退款保证金
    private void backMargin() {
        // Sends selectBankId as the refund card; the confirm dialog makes sure it is non-empty.
        RequestCenter.backMargin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showBackSuccessDialog();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // Every failure shows the same fixed dialog, whatever the error message is.
                showBackErrorDialog();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, selectBankId);
    }

    //退还成功提示
    private void showBackSuccessDialog() {
        new TextPromptDialogBuilder(context)
                .title("退还成功")
                .message("系统将在7个工作日（具体时间依据各银行到款时间）内将退款金额返还到您的退款账户中，如遇节假日顺延")
                .sureText("完善货站")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sure button leaves the screen with result code 10002 through back().
                        back();
                    }
                })
                .cancelText("返回")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel button stays on the screen and reloads the record, so setView
                        // shows the status now held on the server.
                        Loader.showLoading(context, getApplication());
                        marginInfo();
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    //退还失败
    private void showBackErrorDialog() {
        new TextPromptDialogBuilder(context)
                .title("退还失败")
                .message("请查看您的货站是否还有粉丝司机等，如有疑问请联系客服。")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    /**
     * Shared exit for the navigation back button and the success dialog; it always returns an
     * empty intent with result code 10002.
     */
    private void back() {
        Intent back = new Intent();
        setResult(10002, back);
        finish();
    }
}
