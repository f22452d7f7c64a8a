/*
 * Phone-number registration screen. The send-code button's countdown callbacks validate the phone
 * and password, then call UserApi.sendSmsCode and keep the parsed RegisterResponse. The register
 * button checks the inputs, that response and the agreement box, then calls UserApi.register with
 * the returned serial. On success the login is stored in LoginRecords, passed as JSON to the
 * CallbackHolder callback, and the activity finishes with result code 2000; registering therefore
 * needs a successful code request in the same activity instance first.
 */
package com.melretec.gamecenter.module.register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.login.LoginResult;
import com.melretec.gamecenter.network.ErrorMessages;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.PhoneEditText;
import com.melretec.gamecenter.ui.SendAgainButton;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.utils.LoginRecords;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.utils.ToastUtils;
import com.melretec.gamecenter.utils.Validator;
import com.melretec.gamecenter.widget.LoadingDialogs;

public class RegisterActivity extends BaseActivity {

    private TitleBar titleBar;

    private PhoneEditText phoneEdit;
    private EditText passwordEdit;
    private TextView smsCodeText;
    private SendAgainButton sendCodeButton;
    private CheckBox agreementCheck;
    private Button registerButton;
    private TextView loginLink;
    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The status bar colour is black at 0x33 alpha, about 20% opacity.
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);
        // Views must be looked up before listeners are bound and before the title and agreement
        // text below use the fields.
        findViews();
        bindListeners();

        titleBar.setTitleName(R.string.phone_num_register);
        String text = getResources().getString(R.string.user_agreement);
        SpannableString spText = new SpannableString(text);
        // The highlight colour covers indexes 1 to length-1 exclusive, leaving the first and last
        // characters plain; a 10-character string gets characters 1 to 8 coloured.
        spText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spText);
    }

    @Override
    public void initData() {

    }


    /**
     * Set only when an SMS code request succeeds, and never cleared; null tells onRegisterClick
     * that no code has been obtained, and its serial is sent with the register call.
     */
    private RegisterResponse registerResponse;

    /**
     * Shows a toast for the first failing check, phone before password, and returns false; it
     * returns true only if both pass.
     */
    private boolean checkInput(String phone, String password) {
        if (!Validator.isPhoneNumber(phone)) {
            ToastUtils.makeToastFromRes(this, R.string.please_check_phone_num).show();
            return false;
        }
        if (!Validator.isValidPassword(password)) {
            ToastUtils.makeToastFromRes(this, R.string.please_checkout_pwd).show();
            return false;
        }
        return true;
    }

    private void bindListeners() {
        titleBar.setOnBackListener(this::closeActivity);
        loginLink.setOnClickListener(this::onLoginClick);
        agreementText.setOnClickListener(this::onAgreementClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        sendCodeButton.setCountDownListener(new SendAgainButton.CountDownListener() {
            @Override
            public boolean canStartCountDown() {
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                return Validator.isPhoneNumber(phone) && Validator.isValidPassword(password);
            }

            @Override
            public void onCountDownStarted() {
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // Inputs are checked again here; on failure checkInput shows the toast and no
                // request is sent.
                boolean check = checkInput(phone, password);
                if (!check) return;
                Dialog smsCodeDialog = LoadingDialogs.createLoadingDialog(RegisterActivity.this, getString(R.string.send_sms_code));
                LoadingDialogs.showDialog(smsCodeDialog);
                UserApi.getInstance().sendSmsCode(phone, "1", new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Keeps the reply so its serial can be sent with the later register call.
                        registerResponse = GsonHolder.getGson().fromJson(response, RegisterResponse.class);
                        LoadingDialogs.dismissDialog(smsCodeDialog);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        sendCodeButton.startCountDown();
                        String message = ErrorMessages.getErrorMessage(code, msg);
                        ToastUtils.makeToast(RegisterActivity.this, message).show();
                        LoadingDialogs.dismissDialog(smsCodeDialog);
                    }
                });
            }

            @Override
            public void onCountDownBlocked() {
                // When the countdown is refused, the toast for the invalid field is shown and the
                // button is reset.
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                checkInput(phone, password);
                sendCodeButton.resetCountDown();
            }

            @Override
            public void onCountDownFinished() {

            }
        });
    }

    private void closeActivity() {
        finish();
    }

    private void onLoginClick(View view) {
        finish();
    }

    private void onAgreementClick(View view) {
        // A click within 2000 ms of the last accepted click is ignored; the agreement and register
        // handlers share lastClickTime, so either one blocks the other.
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
            // A generic VIEW intent lets any app that handles http links open the agreement page.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://user.gamecenter.example/agreement.html");
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    private void onRegisterClick(View view) {
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // The checks run in order: phone and password, code format, a completed code request,
            // then the agreement box. Each stops at its first failure with a toast.
            String smsCode = smsCodeText.getText().toString().trim();
            boolean check = checkInput(phone, password);
            if (!check) {
                return;
            }
            if (!Validator.isValidCode(smsCode)) {
                ToastUtils.makeToastFromRes(this, R.string.please_input_verify_code).show();
                return;
            }
            if (registerResponse == null) {
                ToastUtils.makeToastFromRes(this, R.string.please_check_sms_code).show();
                return;
            }
            if (!agreementCheck.isChecked()) {
                ToastUtils.makeToastFromRes(this, R.string.please_check_use_agreement).show();
                return;
            }
            // Apart from repeating the earlier checks, this adds only the non-empty serial test;
            // with an empty serial nothing happens and no message is shown.
            if (Validator.isPhoneNumber(phone) && Validator.isValidPassword(password) && Validator.isValidCode(smsCode) && !registerResponse.getData().serial.isEmpty()) {
                Dialog registerDialog = LoadingDialogs.createLoadingDialog(RegisterActivity.this, getString(R.string.registering));
                LoadingDialogs.showDialog(registerDialog);
                UserApi.getInstance().register(phone, password, registerResponse.getData().serial,
                        smsCode, new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i(">>>>>", "register success");
                                // The reply is parsed as a login, added to the records and made
                                // current, and then re-serialized for the login callback.
                                LoginResult loginResult = GsonHolder.getGson().fromJson(response, LoginResult.class);
                                LoginRecords.addLoginRecord(loginResult);
                                LoginRecords.setCurrentLogin(loginResult);
                                String loginJson = GsonHolder.getGson().toJson(loginResult);
                                CallbackHolder.getCallback().onLoginSuccess(loginJson);
                                ToastUtils.makeToastFromRes(RegisterActivity.this, R.string.phone_register_success).show();
                                LoadingDialogs.dismissDialog(registerDialog);
                                // Result code 2000 tells the calling activity that registration
                                // succeeded.
                                RegisterActivity.this.setResult(2000);
                                RegisterActivity.this.finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // ErrorMessages turns the failure code and server message into the
                                // text shown to the user.
                                msg = ErrorMessages.getErrorMessage(code, msg);
                                ToastUtils.makeToast(RegisterActivity.this, msg).show();
                                LoadingDialogs.dismissDialog(registerDialog);
                            }
                        });
            }

        }
    }

    private void findViews() {
        titleBar = findViewById(R.id.title_bar);
        phoneEdit = findViewById(R.id.tv_phone_num);
        passwordEdit = findViewById(R.id.password);
        agreementCheck = findViewById(R.id.user_agreement);
        sendCodeButton = findViewById(R.id.send_code);
        registerButton = findViewById(R.id.pwd_register_button);
        smsCodeText = findViewById(R.id.sms_code);
        loginLink = findViewById(R.id.tv_go_to_login);
        agreementText = findViewById(R.id.tv_argument);
    }
}
