/*
 * Signs a user in with phone number and SMS code in two steps. The send-code button's countdown
 * listener validates the phone, asks UserApi to send a code and keeps the parsed RegisterResponse
 * in smsResult. The login button then sends the phone, the serial from that response and the typed
 * code to UserApi.smsLogin. On success the LoginResult is recorded and made current in
 * LoginRecords, and the screen finishes with result 2000, which PwdLoginActivity forwards. The
 * password-login link just finishes this screen.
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
import com.melretec.gamecenter.module.register.RegisterResponse;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.PhoneEditText;
import com.melretec.gamecenter.ui.SendAgainButton;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.widget.LoadingDialogs;

/**
 * 短信登录界面
 */
public class SmsLoginActivity extends BaseActivity {

    // Views
    private TitleBar titleBar;
    private PhoneEditText phoneEdit;
    private EditText smsCodeEdit;
    private Button loginButton;
    private TextView forgetPwdText;
    private TextView pwdLoginText;
    /**
     * Null until a code request succeeds in this activity instance; onLoginClick refuses to log in
     * without it and reads its data.serial.
     */
    private RegisterResponse smsResult;
    SendAgainButton sendCodeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this,true, true);
        findViews();
        bindListeners();
        titleBar.setOnBackListener(() -> goBack());
        titleBar.setTitleName(R.string.login_account);
        titleBar.setRightName(R.string.register);
    }

    private void goBack() {
        finish();
    }

    @Override
    public void initData() {

    }

    private void bindListeners() {
        titleBar.setOnTopRightListener(() -> onRegisterClick());
        loginButton.setOnClickListener(v -> onLoginClick(v));
        pwdLoginText.setOnClickListener(v -> onBackClick(v));
        forgetPwdText.setOnClickListener(v -> onForgetPwdClick(v));
        // canStartCountDown and onCountDownStarted both test the phone, so an invalid number never
        // reaches sendSmsCode.
        sendCodeButton.setCountDownListener(new SendAgainButton.CountDownListener() {
            @Override
            public void onCountDownStarted() {
                String phoneNumber = phoneEdit.getText().toString().trim();
                // Checked again here; for an invalid number the countdown is reset instead of
                // sending.
                if(Validator.isPhoneNumber(phoneNumber)) {
                    final Dialog loading = LoadingDialogs.createLoadingDialog(SmsLoginActivity.this, getString(R.string.send_sms_code));
                    LoadingDialogs.showDialog(loading);
                    UserApi.getInstance().sendSmsCode(phoneNumber, "2", new ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {

                            // Each successful send replaces smsResult, so login always uses the
                            // serial of the latest code request.
                            smsResult = GsonHolder.getGson().fromJson(response, RegisterResponse.class);
                            LoadingDialogs.dismissDialog(loading);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            ToastUtils.makeToast(SmsLoginActivity.this, ErrorMessages.getErrorMessage(errorCode, errorMsg)).show();
                            LoadingDialogs.dismissDialog(loading);
                            sendCodeButton.startCountDown();
                        }
                    });
                }else {
                    sendCodeButton.resetCountDown();
                }
            }

            @Override
            public void onCountDownFinished() {

            }

            @Override
            public boolean canStartCountDown() {
                // Uses the same trimmed text and validator as the send path, so both decisions
                // agree for the same input.
                String phoneNumber = phoneEdit.getText().toString().trim();
                return Validator.isPhoneNumber(phoneNumber);
            }

            // The countdown is reset after the toast.
            @Override
            public void onCountDownBlocked() {
                ToastUtils.makeToastFromRes(SmsLoginActivity.this, R.string.please_input_valid_phone_num).show();
                sendCodeButton.resetCountDown();
            }

        });

    }

    /**
     * Debounced with the same shared lastClickTime as login and forgot-password.
     */
    private void onRegisterClick() {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;
        startActivityForResult(new Intent(this, RegisterActivity.class), 0x03e9);
    }

    /**
     * Checks run in order: phone, then smsResult, then code, each failing with its own toast. For
     * example, a valid phone with no code sent yet stops at please_check_sms_code, however the
     * code field is filled.
     */
    private void onLoginClick(View v) {

        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;

        String phoneNumber = phoneEdit.getText().toString().trim();
        if(!Validator.isPhoneNumber(phoneNumber)){
            ToastUtils.makeToastFromRes(this, R.string.please_checkout_phone).show();
            return;
        }

        if(smsResult == null){
            ToastUtils.makeToastFromRes(this, R.string.please_check_sms_code).show();
            return;
        }

        // The phone is read again after the checks above, and the condition below tests it
        // together with the code before the request.
        phoneNumber = phoneEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();

        if (!Validator.isValidCode(smsCode)) {
            ToastUtils.makeToastFromRes(this, R.string.please_input_verify_code).show();
            return;
        }
        if (Validator.isPhoneNumber(phoneNumber) && Validator.isValidCode(smsCode)) {

            final Dialog loading = LoadingDialogs.createLoadingDialog(this, getString(R.string.login_ing));
            LoadingDialogs.showDialog(loading);
            //此处开始调用短信登录接口。
            UserApi.getInstance().smsLogin(phoneNumber, smsResult.data.serial, smsCode, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    // Same completion as the password screen: record, make current, dismiss, set
                    // result 2000, finish.
                    LoginResult authInfo = GsonHolder.getGson().fromJson(response, LoginResult.class);
                    LoginRecords.addLoginRecord(authInfo);
                    LoginRecords.setCurrentLogin(authInfo);
                    LoadingDialogs.dismissDialog(loading);
                    setResult(2000);
                    finish();


                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // smsResult is kept on failure, so a corrected code can be retried without
                    // requesting a new one.
                    ToastUtils.makeToast(SmsLoginActivity.this, ErrorMessages.getErrorMessage(errorCode, errorMsg)).show();
                    LoadingDialogs.dismissDialog(loading);
                }
            });

        } else {
            ToastUtils.makeToastFromRes(this, R.string.please_check_sms_code_or_phone_num).show();
        }
    }

    /**
     * Not debounced; finishing returns to the starting screen without result 2000, so
     * PwdLoginActivity, if it started this one, stays open.
     */
    private void onBackClick(View v) {
        finish();
    }


    /**
     * Started without a request code, so this screen stays underneath with its state intact.
     */
    private void onForgetPwdClick(View v) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;
        startActivity(new Intent(this, ForgetActivity.class));
    }


    /**
     * The ids must exist in activity_sms_login; the login button uses the pwd_sign_in_button id.
     */
    private void findViews() {
        titleBar = findViewById(R.id.title_bar);
        phoneEdit = findViewById(R.id.tv_phone_num);
        smsCodeEdit = findViewById(R.id.sms_code);
        loginButton = findViewById(R.id.pwd_sign_in_button);
        forgetPwdText = findViewById(R.id.tv_find_pwd);
        pwdLoginText = findViewById(R.id.tv_pwd_login);
        sendCodeButton = findViewById(R.id.send_code);

    }

}
