/*
 * Final recovery screen: shows the phone number in a highlighted hint, with a success status. Each
 * way out (title back, the confirm button and the system back key) sets result 2000 before
 * finishing, which closes ModifyPwdActivity and ForgetActivity behind it.
 */
package com.melretec.gamecenter.module.forget;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.ui.TitleBar;

public class SetPwdSuccessActivity extends BaseActivity {

    private TitleBar titleBar;
    private Button confirmButton;
    private String mobile;
    private TextView hintView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd_success);
        StatusBarUtils.setStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this, true, true);
        initViews();
        bindListeners();
        titleBar.setTitleName(R.string.find_pwd);
        // Needs the mobile extra that ModifyPwdActivity puts on its intent.
        mobile = getIntent().getExtras().getString("mobile");
        String content = String.format(getResources().getString(R.string.hint_find_pwd_success), mobile);
        SpannableString spannableString = new SpannableString(content);
        // Colors characters 3 to 14, since the end index 15 is exclusive. The formatted hint must
        // be at least 15 characters long, or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 3, 15 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(spannableString);
        statusView.setText(R.string.modify_success);
    }

    @Override
    public void refreshList() {

    }

    private void bindListeners(){
        titleBar.setOnBackListener(this::exitPage);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void exitPage(){
        setResult(2000);
        finish();
    }

    private void onConfirmClick(View view){
        setResult(2000);
        finish();
    }

    private void initViews(){
        titleBar = findViewById(R.id.title_bar);
        confirmButton = findViewById(R.id.modify_pwd_button);
        hintView = findViewById(R.id.tv_hint);
        statusView = findViewById(R.id.tv_status_hint);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives 2000 and
        // not the default canceled result.
        setResult(2000);
        super.onBackPressed();
    }
}
