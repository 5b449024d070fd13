/*
 * Edits the user's nickname: the field is pre-filled with the stored nickname, and the server is
 * called only when the text is non-empty and different from it. On success it sets result 10002 so
 * the previous screen can refresh, and then finishes. An unchanged name simply finishes with no
 * result, and empty input only shows a toast.
 */
package com.cydavel.personal.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 修改昵称
 */
public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView change_nike_name_bar;
    private EditText change_nike_name_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        initView();
    }

    private void initView() {
        change_nike_name_bar = findViewById(R.id.change_nike_name_bar);
        change_nike_name_bar.setTitle("修改昵称");
        change_nike_name_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        change_nike_name_et = findViewById(R.id.change_nike_name_et);
        change_nike_name_et.setText(PersonalPreferences.getNikeName());
        // inputFilter is not declared in this class, so it comes from BaseActivity; setFilters
        // replaces any filters the layout set on the field.
        change_nike_name_et.setFilters(new InputFilter[]{inputFilter});
        // Opens the soft keyboard on the field as soon as the screen is built.
        showSoftInputFromWindow(context,change_nike_name_et);

        findViewById(R.id.change_nike_name_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_nike_name_btn:
                //判断修改的昵称是否和原来的相同
                checkNikeName();
                break;
            default:
                break;

        }
    }

    private void checkNikeName() {
        if (PyUtils.isEmpty(change_nike_name_et.getText().toString())) {
            ToastUtil.showToast(context, "昵称不能为空");
            return;
        }
        //若修改了则修改，否则直接退出
        if (PersonalPreferences.getNikeName().equals(change_nike_name_et.getText().toString())) {
            finish();
        }else {
            // The loader is shown before the request and stopped in each of its callbacks.
            Loader.showLoading(context,getApplication());
            changeNikeName();
        }

    }

    //修改昵称
    private void changeNikeName() {

        // The field's current text, read when the request is built, is passed as the new nickname.
        RequestCenter.changeNickName(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                //用此来通知上个页面刷新数据
                Intent intent = new Intent();
                // Only this path sets 10002, so the caller refreshes only after a successful
                // change.
                setResult(10002,intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // An invalid token stops the loader and shows the shared token-invalid dialog
                // instead of a toast.
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, change_nike_name_et.getText().toString());
    }

}
