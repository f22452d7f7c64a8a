package com.melretec.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.a.a.a;
import com.melretec.gamecenter.js.JsBridge;
import com.melretec.gamecenter.module.common.WebActivity;
import com.melretec.gamecenter.module.pay.PayActivity;
import com.melretec.gamecenter.module.pay.PayChooseView;
import com.melretec.gamecenter.module.pay.PayParamUtil;
import com.melretec.gamecenter.module.pay.PayTypeItemView;
import com.melretec.gamecenter.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Pay from the page's bridge through Alipay or WeChat, unpaid unless the test pays. */
public class PayTest extends AppTestCase {
    private static final String WECHAT = "com.tencent.mm";
    private static final String PARAMS = "{\"gid\":\"1001\",\"amount\":\"6.00\",\"discount\":\"9折\",\"userid\":\"10000\",\"goods_name\":\"60钻石\"}";

    @After
    public void unpaidAgain() {
        a.setResultStatusForTest("6001");
    }

    private PayActivity openPay(WebActivity web) throws Exception {
        ((JsBridge) shadowOf((WebView) web.findViewById(R.id.wv_container)).getJavascriptInterface(JsBridge.interfaceName)).js_startPay(PARAMS);
        PayActivity pay = next(web, PayActivity.class);
        PayChooseView channels = pay.findViewById(R.id.paychooseItem);
        pumpUntil(() -> channels.getChildCount() == 3);
        return pay;
    }

    private static boolean checked(PayChooseView channels, int row) {
        View check = channels.getChildAt(row).findViewById(R.id.iv_check_status);
        return shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.ic_choosed;
    }

    private static String payAndAwaitPage(WebActivity web, PayActivity pay) throws Exception {
        pay.findViewById(R.id.btn_pay).performClick();
        pumpUntil(pay::isFinishing);
        return awaitPageCall(web, "h5payCallback(");
    }

    @Test
    public void alipayIsUnpaidUnlessPaid() throws Exception {
        WebActivity web = startWeb();
        PayActivity pay = openPay(web);
        assertEquals("60钻石", ((TextView) pay.findViewById(R.id.good_name)).getText().toString());
        assertEquals("￥6.00", ((TextView) pay.findViewById(R.id.order_price)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_discount).getVisibility());
        PayChooseView channels = pay.findViewById(R.id.paychooseItem);
        assertTrue(channels.getChildAt(0) instanceof PayTypeItemView && channels.getChildAt(2) instanceof PayTypeItemView);
        assertTrue("empty tip: the first channel", checked(channels, 0) && !checked(channels, 2));

        String call = payAndAwaitPage(web, pay);
        assertTrue(call, call.startsWith("javascript:returnAndroid.h5payCallback({\"code\":\"0\""));
        assertTrue(call, call.contains("6001"));
        assertEquals(1003, shadowOf(pay).getResultCode());
        List<Map<String, String>> orders = server.orders();
        assertEquals("ALIPAY_M", orders.get(0).get("tpp_cid"));
        assertEquals("101", orders.get(0).get("tpp_id"));
        assertEquals("6.00", orders.get(0).get("amount"));

        a.setResultStatusForTest("9000");
        PayActivity paid = openPay(web);
        assertTrue(payAndAwaitPage(web, paid).startsWith("javascript:returnAndroid.h5payCallback({\"code\":\"1\""));
        assertEquals(2000, shadowOf(paid).getResultCode());
    }

    /** The device has WeChat, as the SDK looks it up; the test plays its part. */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The SDK opens WeChat with the order; WeChat answers errCode to the app's entry activity. */
    private WXPayEntryActivity wechatAnswers(PayActivity pay, int errCode) throws Exception {
        pay.findViewById(R.id.btn_pay).performClick();
        pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WECHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, answer);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatAnswersThroughItsEntryActivity() throws Exception {
        WebActivity web = startWeb();
        PayActivity pay = openPay(web);
        PayChooseView channels = pay.findViewById(R.id.paychooseItem);
        channels.getChildAt(2).performClick();
        assertTrue("the tap moves the check", checked(channels, 2) && !checked(channels, 0));

        installWechat();
        WXPayEntryActivity entry = wechatAnswers(pay, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(entry.isFinishing() && pay.isFinishing());
        assertEquals("javascript:returnAndroid.h5payCallback({\"code\":\"0\"})", pageCall(web));
        assertEquals(1003, shadowOf(pay).getResultCode());
        assertEquals("102", server.orders().get(0).get("tpp_id"));

        server.setPayTip("102");
        PayActivity paid = openPay(web);
        assertTrue("tip 102: WeChat", checked(paid.findViewById(R.id.paychooseItem), 2));
        wechatAnswers(paid, BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:returnAndroid.h5payCallback({\"code\":\"1\"})", pageCall(web));
        assertEquals(2000, shadowOf(paid).getResultCode());
        assertEquals(paid.getString(R.string.wx_pay_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void failedOrderToastsAndTheScreenStays() throws Exception {
        PayActivity pay = openPay(startWeb());
        server.stop();
        pay.findViewById(R.id.btn_pay).performClick();
        pumpUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络连接失败，请检查网络",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void orderStringIsSortedAndEncoded() {
        String query = PayParamUtil.toQueryString(PayParamUtil.buildPayParams("app1", "2026-12-16 10:00:00",
                "{\"a\":\"b c\"}", "utf-8", "alipay.trade.app.pay", "RSA2", "1.0", "http://n.example/x", "s&g"));
        assertEquals("app_id=app1&biz_content=%7B%22a%22%3A%22b+c%22%7D&charset=utf-8&method=alipay.trade.app.pay"
                + "&notify_url=http%3A%2F%2Fn.example%2Fx&sign=s%26g&sign_type=RSA2&timestamp=2026-12-16+10%3A00%3A00&version=1.0", query);
    }

    @Test
    public void appRegisterRegistersTheAppIdWithWechat() {
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        pump(10);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction())
                        && String.valueOf(sent.getStringExtra(ConstantsAPI.CONTENT)).contains("YOUR_WECHAT_APP_ID")));
    }
}
