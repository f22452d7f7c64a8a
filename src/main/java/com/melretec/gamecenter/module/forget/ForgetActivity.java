/*
 * First step of password recovery: the user enters a phone number and requests an SMS code, and
 * the typed code is checked with the server before ModifyPwdActivity opens. The send button's
 * countdown listener sends the code and keeps the server's reply in smsResponse. onNextClick needs
 * the serial from that reply, so Next cannot succeed before a code is requested. The phone, code
 * and serial go on as intent extras, and this screen finishes when the chain returns result 2000
 * for request 1000.
 */
package com.melretec.gamecenter.module.forget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.utils.ToastUtils;
import com.melretec.gamecenter.utils.Validator;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.register.RegisterResponse;
import com.melretec.gamecenter.network.ErrorMessages;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.PhoneEditText;
import com.melretec.gamecenter.ui.SendAgainButton;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.widget.LoadingDialogs;

public class ForgetActivity extends BaseActivity{

    private TitleBar titleBar;
    private PhoneEditText phoneInput;
    private EditText smsCodeInput;
    private Button nextButton;
    SendAgainButton sendCodeButton;
    /**
     * Null until a send succeeds. Each successful send replaces it, so verification uses the
     * serial from the latest request.
     */
    private RegisterResponse smsResponse;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget);
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);
        this.initViews();
        this.bindListeners();
        titleBar.setOnBackListener(this::exitPage);
        titleBar.setTitleName(R.string.find_pwd);
    }

    @Override
    public void refreshList() {

    }

    private void exitPage(){
        finish();
    }

    private void bindListeners(){
        nextButton.setOnClickListener(this::onNextClick);
        sendCodeButton.setCountDownListener(new SendAgainButton.CountDownListener() {

            @Override
            public void onCountDownStarted() {
                // Checks the trimmed number again. A valid number sends the request behind a
                // loading dialog, which each callback dismisses.
                String phone = phoneInput.getText().toString().trim();
                if (Validator.isPhoneNumber(phone)) {
                    Dialog dialog = LoadingDialogs.createLoadingDialog(ForgetActivity.this, getString(R.string.send_sms_code));
                    LoadingDialogs.showDialog(dialog);

                    UserApi.getInstance().sendSmsCode(phone, "3", new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.i(">>>", "response = " + response);
                            // Kept for onNextClick, which reads data.serial from it.
                            smsResponse = GsonHolder.getGson().fromJson(response, RegisterResponse.class);
                            LoadingDialogs.dismissDialog(dialog);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.makeToast(ForgetActivity.this, ErrorMessages.getErrorMessage(code, msg)).show();
                            sendCodeButton.startCountDown();
                            LoadingDialogs.dismissDialog(dialog);
                        }
                    });
                } else {
                    sendCodeButton.startCountDown();
                    ToastUtils.makeToastFromRes(ForgetActivity.this, R.string.please_check_your_phone_num).show();
                }
            }

            @Override
            public void onCountDownFinished() {

            }

            @Override
            public boolean canStartCountDown() {
                // Decides from the trimmed phone text alone whether the countdown may begin.
                String phone = phoneInput.getText().toString().trim();
                return Validator.isPhoneNumber(phone);
            }

            @Override
            public void onCountDownBlocked() {
                ToastUtils.makeToastFromRes(ForgetActivity.this, R.string.please_check_your_phone_num).show();
                // Warns first, then puts the countdown back to its reset state so the number can
                // be corrected.
                sendCodeButton.resetCountDown();
            }
        });
    }

    /**
     * Checks the phone, the code and the stored reply in that order and stops at the first failure
     * with its own toast. Only after all three pass does it ask the server to verify.
     */
    private void onNextClick(View view){
        final String phone = phoneInput.getText().toString().trim();
        if (!Validator.isPhoneNumber(phone)) {
            ToastUtils.makeToastFromRes(this, R.string.please_check_phone_num).show();
            return;
        }

        final String code = smsCodeInput.getText().toString().trim();
        if (!Validator.isValidCode(code)) {
            ToastUtils.makeToastFromRes(this, R.string.please_input_verify_code).show();
            return;
        }

        // Checks the reply from the last send. smsResponse is still null if no send has succeeded.
        if (!Validator.hasSerial(smsResponse)) {
            ToastUtils.makeToastFromRes(this, R.string.please_check_sms_code).show();
            return;
        }

        Dialog dialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.verifying));
        LoadingDialogs.showDialog(dialog);

        UserApi.getInstance().verifySmsCode(phone, code, smsResponse.data.serial, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(">>>>>", "response = " + response);
                // All three values are forwarded because ModifyPwdActivity sends them to the
                // server again with the new password.
                Intent intent = new Intent(ForgetActivity.this, ModifyPwdActivity.class);
                intent.putExtra("mobile", phone);
                intent.putExtra("serial", smsResponse.data.serial);
                intent.putExtra("smscode", code);
                startActivityForResult(intent, 1000);
                LoadingDialogs.dismissDialog(dialog);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.makeToast(ForgetActivity.this, ErrorMessages.getErrorMessage(code, msg)).show();
                LoadingDialogs.dismissDialog(dialog);
            }
        });
    }

    private void initViews(){
        titleBar = findViewById(R.id.title_bar);
        phoneInput = findViewById(R.id.tv_phone_num);
        smsCodeInput = findViewById(R.id.sms_code);
        nextButton = findViewById(R.id.pwd_next_step_button);
        sendCodeButton = findViewById(R.id.send_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2000 comes back through ModifyPwdActivity once the success screen closes. Any
        // other result keeps this screen open for another try.
        if (requestCode == 1000 && resultCode == 2000) {
            finish();
        }
        Log.i(">>>>>", "requestCode = " + requestCode + "    resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
