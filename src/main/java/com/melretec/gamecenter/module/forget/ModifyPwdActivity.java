/*
 * Second step of password recovery: takes the phone, serial and SMS code from ForgetActivity's
 * extras, asks for a new password and sends all four to the server. On success it opens
 * SetPwdSuccessActivity with request 1000. When that screen returns 2000, this one passes 2000
 * back and finishes, so the recovery screens close together.
 */
package com.melretec.gamecenter.module.forget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.utils.ToastUtils;
import com.melretec.gamecenter.utils.Validator;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.network.ErrorMessages;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.widget.LoadingDialogs;

public class ModifyPwdActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText passwordInput;
    private Button submitButton;
    private TextView hintView;
    private String serial;
    private String smsCode;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_pwd);
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);
        this.initViews();
        this.bindListeners();
        titleBar.setTitleName(R.string.find_pwd);

        // Needs the mobile, serial and smscode extras that ForgetActivity puts on its intent.
        // getExtras returns null for an intent that has no extras.
        Bundle bundle = getIntent().getExtras();
        mobile = bundle.getString("mobile");
        serial = bundle.getString("serial");
        smsCode = bundle.getString("smscode");
        String content = String.format(getResources().getString(R.string.hint_code_verify_success), mobile);
        SpannableString spannableString = new SpannableString(content);
        // Colors characters 3 to 13 of the formatted hint, since the end index 14 is exclusive.
        // The formatted text must be at least 14 characters long, or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 3, 14 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(spannableString);
    }

    private void bindListeners(){
        titleBar.setOnBackListener(this::exitPage);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void exitPage(){
        finish();
    }

    private void onSubmitClick(View view) {
        String password = passwordInput.getText().toString().trim();
        // The trimmed text is both what is checked and what is sent.
        if (!Validator.isValidPassword(password)) {
            ToastUtils.makeToastFromRes(ModifyPwdActivity.this, R.string.please_checkout_input_pwd).show();
            return;
        }

        Dialog dialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.reset_pwd_ing));
        LoadingDialogs.showDialog(dialog);
        UserApi.getInstance().resetPassword(mobile, password, smsCode, serial, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The success screen needs only the phone number for its hint.
                Intent intent = new Intent(ModifyPwdActivity.this, SetPwdSuccessActivity.class);
                intent.putExtra("mobile", mobile);
                startActivityForResult(intent, 1000);
                LoadingDialogs.dismissDialog(dialog);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.makeToast(ModifyPwdActivity.this, ErrorMessages.getErrorMessage(code, msg)).show();
                LoadingDialogs.dismissDialog(dialog);
            }
        });
    }

    @Override
    public void refreshList() {

    }

    private void initViews(){
        titleBar = findViewById(R.id.title_bar);
        passwordInput = findViewById(R.id.password);
        submitButton = findViewById(R.id.modify_pwd_button);
        hintView = findViewById(R.id.tv_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing 2000 on is what makes ForgetActivity finish too.
        if (requestCode == 1000 && resultCode == 2000) {
            setResult(2000);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
