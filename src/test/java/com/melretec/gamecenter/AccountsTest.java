/*
 * Drives the account screens under Robolectric, from the page's JavaScript bridge to the callback
 * the page receives, against a test server that holds the accounts and the SMS codes it sent. Each
 * flow first checks the input rules by their toast text, then completes the request and passes
 * results back down the screen chain with returnResult. The helpers read toast text, type into
 * fields, tap with the debounce reset and open the login screen through the bridge. Other tests
 * cover Validator's bounds, the three-entry LoginRecords history kept across a reload, and the
 * clear icon, password toggle and resend countdown widgets.
 */
package com.melretec.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.gamecenter.js.JsBridge;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.forget.ForgetActivity;
import com.melretec.gamecenter.module.forget.ModifyPwdActivity;
import com.melretec.gamecenter.module.forget.SetPwdSuccessActivity;
import com.melretec.gamecenter.module.login.LoginResult;
import com.melretec.gamecenter.module.login.PwdLoginActivity;
import com.melretec.gamecenter.module.login.SmsLoginActivity;
import com.melretec.gamecenter.module.register.RegisterActivity;
import com.melretec.gamecenter.module.register.RegisterResponse;
import com.melretec.gamecenter.ui.PwdEditText;
import com.melretec.gamecenter.ui.SendAgainButton;
import com.melretec.gamecenter.utils.LoginRecords;
import com.melretec.gamecenter.utils.Validator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Password and SMS login, register and password recovery, from the page's bridge. */
public class AccountsTest extends AppTestCase {
    private static final String MOBILE = "13800138000";

    /**
     * The app's toast uses a custom view, so the text is read from its tv_toast.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a button as a person would: more than 2 s after the last accepted tap. */
    private static void tap(BaseActivity activity, int id) throws Exception {
        // Setting lastClickTime to 0 through reflection makes the screen's 2 s debounce accept
        // every tap, however close together the test makes them.
        Field last = BaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(activity, 0);
        activity.findViewById(id).performClick();
    }

    /**
     * Calls js_startLogin on the bridge registered on the WebView, as the page's script would, and
     * returns the PwdLoginActivity it started.
     */
    private PwdLoginActivity openLogin(WebActivity web) {
        ((JsBridge) shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_container))
                .getJavascriptInterface(JsBridge.interfaceName)).js_startLogin();
        return next(web, PwdLoginActivity.class);
    }

    /** Presses send and types the code the server kept for the mobile. */
    private void sendCode(Activity screen) throws Exception {
        // Waits until the server holds a code for MOBILE, then pumps again so the screen has
        // handled the reply before the code is typed.
        screen.findViewById(R.id.send_code).performClick();
        pumpUntil(() -> server.lastSmsCode(MOBILE) != null);
        pump(100);
        type(screen, R.id.sms_code, server.lastSmsCode(MOBILE));
    }

    @Test
    public void passwordLoginReachesThePage() throws Exception {
        server.addAccount(MOBILE, "secret1");
        WebActivity web = startWeb();
        PwdLoginActivity login = openLogin(web);

        // A ten-digit number fails the phone check before the password is looked at.
        type(login, R.id.tv_phone_num, "1380013800");
        tap(login, R.id.pwd_sign_in_button);
        assertEquals(login.getString(R.string.please_checkout_phone), toast());
        type(login, R.id.tv_phone_num, MOBILE);
        // A five-character password is below the six-character minimum that validatorRules shows.
        type(login, R.id.password, "12345");
        tap(login, R.id.pwd_sign_in_button);
        assertEquals(login.getString(R.string.please_checkout_pwd), toast());
        // A well-formed but wrong password reaches the server, whose error text is shown while the
        // screen stays open.
        type(login, R.id.password, "secret2");
        tap(login, R.id.pwd_sign_in_button);
        pumpUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret1");
        tap(login, R.id.pwd_sign_in_button);
        // Success finishes the screen and makes this login the current one.
        pumpUntil(login::isFinishing);
        assertEquals(MOBILE, LoginRecords.getCurrentLogin().data.mobile);
        // Hands the login screen's result back to the web screen, which then calls the page's
        // startLoginCallback with the mobile and a token.
        returnResult(login, web);
        String call = awaitPageCall(web, "startLoginCallback(");
        assertTrue(call, call.contains("\"mobile\":\"" + MOBILE + "\"") && call.contains("\"token\""));
    }

    @Test
    public void smsLoginIsForwardedThroughThePasswordScreen() throws Exception {
        server.addAccount(MOBILE, "secret1");
        WebActivity web = startWeb();
        PwdLoginActivity login = openLogin(web);
        tap(login, R.id.tv_use_code_login);
        SmsLoginActivity sms = next(login, SmsLoginActivity.class);
        SendAgainButton send = sms.findViewById(R.id.send_code);

        // A number starting with 2 fails the check: the send button warns and keeps its first
        // label, so no countdown starts.
        type(sms, R.id.tv_phone_num, "2380013800");
        send.performClick();
        pump(10);
        assertEquals(sms.getString(R.string.please_input_valid_phone_num), toast());
        assertEquals(sms.getString(R.string.get_sms_code), send.getText().toString());

        type(sms, R.id.tv_phone_num, MOBILE);
        // Login without a code is refused before any request is made.
        tap(sms, R.id.pwd_sign_in_button);
        assertEquals(sms.getString(R.string.please_check_sms_code), toast());
        sendCode(sms);
        // Right after a send, the label already shows a remaining time in the fifties.
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新发送(5"));
        tap(sms, R.id.pwd_sign_in_button);
        pumpUntil(sms::isFinishing);
        // The SMS screen's result goes back to the password screen, which finishes and passes it
        // on, so the page receives the SMS login through PwdLoginActivity.
        returnResult(sms, login);
        assertTrue(login.isFinishing());
        returnResult(login, web);
        String call = awaitPageCall(web, "startLoginCallback(");
        assertTrue(call, call.contains("\"mobile\":\"" + MOBILE + "\""));
    }

    @Test
    public void registerKeepsTheLoginAndSendsItToThePage() throws Exception {
        WebActivity web = startWeb();
        PwdLoginActivity login = openLogin(web);
        login.findViewById(R.id.tv_top_right).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        TextView agreement = register.findViewById(R.id.tv_argument);
        Spanned text = (Spanned) agreement.getText();
        // The agreement text has one coloured span covering everything except its first and last
        // characters.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, text.getSpanStart(span));
        assertEquals(text.length() - 1, text.getSpanEnd(span));

        type(register, R.id.tv_phone_num, MOBILE);
        type(register, R.id.password, "secret1");
        // A typed code with no send before it is refused with the same toast as a missing code.
        type(register, R.id.sms_code, "123456");
        tap(register, R.id.pwd_register_button);
        assertEquals(register.getString(R.string.please_check_sms_code), toast());
        sendCode(register);
        // With a real code, the unchecked agreement is the next rule to fail.
        tap(register, R.id.pwd_register_button);
        assertEquals(register.getString(R.string.please_check_use_agreement), toast());
        ((CheckBox) register.findViewById(R.id.user_agreement)).setChecked(true);
        tap(register, R.id.pwd_register_button);
        // Registering also logs in: the page's callback arrives and the login becomes the newest
        // record before the login screen has its result.
        pumpUntil(register::isFinishing);

        assertEquals(register.getString(R.string.phone_register_success), toast());
        String call = awaitPageCall(web, "startLoginCallback(");
        assertTrue(call, call.contains("\"mobile\":\"" + MOBILE + "\""));
        assertEquals(MOBILE, LoginRecords.getLoginRecords().get(0).data.mobile);
        // The login screen finishes once the register screen's result reaches it.
        returnResult(register, login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndTheWholeFlowCloses() throws Exception {
        server.addAccount(MOBILE, "oldpass1");
        WebActivity web = startWeb();
        PwdLoginActivity login = openLogin(web);
        tap(login, R.id.tv_find_pwd);
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.tv_phone_num, MOBILE);
        type(forget, R.id.sms_code, "000000");
        // A code typed before any send is refused here too.
        forget.findViewById(R.id.pwd_next_step_button).performClick();
        assertEquals(forget.getString(R.string.please_check_sms_code), toast());
        sendCode(forget);
        forget.findViewById(R.id.pwd_next_step_button).performClick();
        // A correct code moves on to ModifyPwdActivity once the server's reply arrives.
        pumpUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        ModifyPwdActivity modify = next(forget, ModifyPwdActivity.class);
        Spanned hint = (Spanned) ((TextView) modify.findViewById(R.id.tv_hint)).getText();
        // The hint shows the mobile at characters 3 to 13.
        assertEquals(MOBILE, hint.subSequence(3, 14).toString());

        type(modify, R.id.password, "newpass1");
        modify.findViewById(R.id.modify_pwd_button).performClick();
        pumpUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
        SetPwdSuccessActivity done = next(modify, SetPwdSuccessActivity.class);
        assertEquals(done.getString(R.string.modify_success), ((TextView) done.findViewById(R.id.tv_status_hint)).getText().toString());
        done.findViewById(R.id.modify_pwd_button).performClick();
        // Closing the success screen unwinds the chain: each result passed back finishes the
        // screen below it, down to ForgetActivity.
        returnResult(done, modify);
        returnResult(modify, forget);
        assertTrue(forget.isFinishing());

        // Back on the login screen, the old password is now rejected and the new one logs in.
        type(login, R.id.tv_phone_num, MOBILE);
        type(login, R.id.password, "oldpass1");
        tap(login, R.id.pwd_sign_in_button);
        pumpUntil(() -> "密码错误".equals(toast()));
        type(login, R.id.password, "newpass1");
        tap(login, R.id.pwd_sign_in_button);
        pumpUntil(login::isFinishing);
    }

    @Test
    public void validatorRules() {
        // Phone numbers need eleven digits starting with 1, and passwords 6 to 20 characters; a
        // six-digit code passes and a five-digit one fails.
        assertTrue(Validator.isPhoneNumber("13800138000"));
        assertFalse(Validator.isPhoneNumber("23800138000"));
        assertFalse(Validator.isPhoneNumber("1380013800"));
        assertFalse(Validator.isPhoneNumber(""));
        assertTrue(Validator.isValidPassword("abcdef") && Validator.isValidPassword("12345678901234567890"));
        assertFalse(Validator.isValidPassword("abcde") || Validator.isValidPassword("123456789012345678901"));
        assertTrue(Validator.isValidCode("123456"));
        assertFalse(Validator.isValidCode("12345"));
        RegisterResponse response = new RegisterResponse();
        // hasSerial is false for null and for a new response without a serial; getData returns an
        // object the test can write to.
        assertFalse(Validator.hasSerial(null) || Validator.hasSerial(response));
        response.getData().serial = "s1";
        assertTrue(Validator.hasSerial(response));
    }

    /**
     * Builds a login that holds only a userid.
     */
    private static LoginResult account(int userid) {
        LoginResult login = new LoginResult();
        login.data = new LoginResult.UserInfo();
        login.data.userid = userid;
        return login;
    }

    @Test
    public void loginRecordsKeepThreeNewestAcrossRuns() throws Exception {
        for (int id = 1; id <= 4; id++) {
            LoginRecords.addLoginRecord(account(id));
        }
        LoginRecords.addLoginRecord(account(3));
        Field cached = LoginRecords.class.getDeclaredField("loginRecords");
        cached.setAccessible(true);
        cached.set(null, null); // a new run reads the stored records
        List<LoginResult> records = LoginRecords.getLoginRecords();
        assertEquals(3, records.size());
        assertEquals(3, records.get(0).data.userid);
        assertEquals(4, records.get(1).data.userid);
        assertEquals(2, records.get(2).data.userid);
    }

    @Test
    public void widgetsClearToggleCountDownAndGoBack() throws Exception {
        // Built directly, outside the bridge flow, to test the widgets alone.
        PwdLoginActivity login = org.robolectric.Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.tv_phone_num);
        // The clear icon is the right compound drawable and shows only while the field has text.
        assertNull(phone.getCompoundDrawables()[2]);
        phone.setText("138");
        assertNotNull("clear icon", phone.getCompoundDrawables()[2]);
        // Touching the right edge clears the field and hides the icon again.
        touchRightEdge(phone);
        assertEquals("", phone.getText().toString());
        assertNull(phone.getCompoundDrawables()[2]);

        PwdEditText password = login.findViewById(R.id.password);
        int hidden = password.getInputType();
        // The same touch on the password field switches it to visible text, and a second touch
        // restores its first input type.
        touchRightEdge(password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        touchRightEdge(password);
        assertEquals(hidden, password.getInputType());

        server.addAccount(MOBILE, "secret1");
        ForgetActivity forget = org.robolectric.Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.tv_phone_num, MOBILE);
        SendAgainButton send = forget.findViewById(R.id.send_code);
        send.performClick();
        // After pump(30_000) the label reads 29 s left.
        pump(30_000);
        assertEquals("重新发送(29 秒)", send.getText().toString());
        // a wrong number blocks and resets the countdown; the right one starts it anew
        type(forget, R.id.tv_phone_num, "2380013800");
        send.performClick();
        pump(10);
        assertEquals(forget.getString(R.string.get_sms_code), send.getText().toString());
        type(forget, R.id.tv_phone_num, MOBILE);
        send.performClick();
        pump(30_000);
        assertEquals("重新发送(29 秒)", send.getText().toString());
        // A further pump(30_000) ends the countdown, and the label becomes the plain resend text,
        // not the first get-code text.
        pump(30_000);
        assertEquals("重新发送", send.getText().toString());

        // rl_back finishes the login screen.
        login.findViewById(R.id.rl_back).performClick();
        assertTrue(login.isFinishing());
    }

    /**
     * Sends a single ACTION_UP at half height, one pixel left of the right padding, straight to
     * onTouchEvent; e.g. width 300 with padding 10 gives x 289.
     */
    private static void touchRightEdge(EditText view) {
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, view.getWidth() - view.getPaddingRight() - 1, view.getHeight() / 2f, 0);
        view.onTouchEvent(up);
    }
}
