/*
 * Signs a user in with phone number and password. The form is checked locally, UserApi.login runs
 * behind a loading dialog, and on success the parsed LoginResult is stored through LoginRecords,
 * both as a record and as the current login, before the screen closes with result code 2000. Links
 * open the SMS login, register and forgot-password screens, and results from the first two come
 * back through onActivityResult, which can close this screen too. Every click handler except back
 * shares the inherited lastClickTime, so taps on different controls within two seconds of each
 * other are dropped.
 */
package com.melretec.gamecenter.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.LoginRecords;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.utils.ToastUtils;
import com.melretec.gamecenter.utils.Validator;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.network.ErrorMessages;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.forget.ForgetActivity;
import com.melretec.gamecenter.module.register.RegisterActivity;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.PhoneEditText;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.widget.LoadingDialogs;

/**
 * 帐号密码登录Activity
 */
public class PwdLoginActivity extends BaseActivity {

    // Views
    private TitleBar titleBar;
    private PhoneEditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView forgetPwdText;
    private TextView smsLoginText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_login);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this,true, true);
        // findViews must run before bindListeners and the titleBar calls, since both use the
        // fields it fills.
        findViews();
        bindListeners();
        titleBar.setTitleName(R.string.login_account);
        titleBar.setRightName(R.string.register);
    }

    @Override
    public void initData() {

    }

    private void bindListeners() {
        loginButton.setOnClickListener(v -> onLoginClick(v));
        titleBar.setOnBackListener(() -> goBack());
        smsLoginText.setOnClickListener(v -> onSmsLoginClick(v));
        titleBar.setOnTopRightListener(() -> onRegisterClick());
        forgetPwdText.setOnClickListener(v -> onForgetPwdClick(v));
    }


    /**
     * The 2000 ms check uses the inherited lastClickTime that the other debounced handlers share,
     * so a tap 1500 ms after any of them returns without sending a request.
     */
    private void onLoginClick(View v) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;

        // Both inputs are trimmed, so leading or trailing spaces in the password are never sent.
        String phoneNumber = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (!Validator.isPhoneNumber(phoneNumber)) {
            ToastUtils.makeToastFromRes(this, R.string.please_checkout_phone).show();
            return;
        }

        if (!Validator.isValidPassword(password)){
            ToastUtils.makeToastFromRes(this, R.string.please_checkout_pwd).show();
            return;
        }
        // The dialog is created only after both checks pass, and each callback branch dismisses
        // it.
        final Dialog loading = LoadingDialogs.createLoadingDialog(this, getString(R.string.login_ing));
        LoadingDialogs.showDialog(loading);

        //登录
        UserApi.getInstance().login(phoneNumber, password, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                LoginResult authInfo = GsonHolder.getGson().fromJson(response, LoginResult.class);
                // The record is added and made current before setResult and finish, so it is
                // already in place when this screen closes.
                LoginRecords.addLoginRecord(authInfo);
                LoginRecords.setCurrentLogin(authInfo);
                LoadingDialogs.dismissDialog(loading);
                setResult(2000);
                finish();

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The dialog is dismissed but the screen stays open with the form filled in, ready
                // for another attempt.
                ToastUtils.makeToast(PwdLoginActivity.this, ErrorMessages.getErrorMessage(errorCode, errorMsg)).show();
                LoadingDialogs.dismissDialog(loading);
            }
        });

    }

    private void goBack() {
        finish();
    }

    private void onSmsLoginClick(View v) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;
        // Request code 0x03e8 is matched in onActivityResult so that a successful SMS login is
        // passed on.
        startActivityForResult(new Intent(this, SmsLoginActivity.class), 0x03e8);
    }

    private void onRegisterClick() {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;
        // Request code 0x03e9 lets onActivityResult close this screen once registration returns
        // 2000.
        startActivityForResult(new Intent(this, RegisterActivity.class), 0x03e9);
    }

    private void onForgetPwdClick(View v) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;
        // Started without a request code, so its outcome is never delivered back here.
        startActivity(new Intent(this, ForgetActivity.class));
    }


    private void findViews() {
        titleBar = findViewById(R.id.title_bar);
        phoneEdit = findViewById(R.id.tv_phone_num);
        passwordEdit = findViewById(R.id.password);
        loginButton = findViewById(R.id.pwd_sign_in_button);
        forgetPwdText = findViewById(R.id.tv_find_pwd);
        smsLoginText = findViewById(R.id.tv_use_code_login);
    }

    /**
     * An SMS login that returns 2000 is forwarded as 2000 to this screen's own caller. A
     * registration that returns 2000 closes the screen without setting a result. Any other
     * combination keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0x03e8 && resultCode == 2000){
            setResult(2000);
            finish();
        }
        if(requestCode == 0x03e9 && resultCode == 2000){
            finish();
        }
    }


}
