/*
 * Runs checkout for an order passed in as a JSON string extra named params. onCreate parses it
 * into paramsMap, shows name, price and discount, and asks UserApi.requestPayType for the
 * channels, which PayChooseView renders while payType tracks the preselected one. The pay button
 * sends a copy of the parameters, with channel keys added, to UserApi.pay, then hands the response
 * to the Alipay or WeChat starter according to payType. The Alipay result and codes routed through
 * PayResultHolder both end in a JSON report to CallbackHolder's callback, a result code of 2000 or
 * 1003, and finish.
 */
package com.melretec.gamecenter.module.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.network.ErrorMessages;
import com.melretec.gamecenter.utils.StatusBarUtils;
import com.melretec.gamecenter.utils.ToastUtils;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.network.ResponseCallback;
import com.melretec.gamecenter.module.BaseActivity;
import com.melretec.gamecenter.network.UserApi;
import com.melretec.gamecenter.ui.TitleBar;
import com.melretec.gamecenter.widget.LoadingDialogs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity {

    // Views
    private TitleBar titleBar;
    private PayChooseView payChooseView;
    private TextView goodNameText;
    private TextView goodPriceText;
    private TextView orderPriceText;
    private TextView discountText;

    //支付方式
    private int payType = PayChooseView.payTypeWxPay;

    private IWXAPI wxApi;
    /**
     * Set only when requestPayType succeeds; it stays null if that request fails.
     */
    private PayInfoResponse channelData;
    /**
     * Parsed once from the params extra and only read afterwards; onPayClick works on its own
     * copy.
     */
    private TreeMap paramsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.parseColor("#33000000"));
        StatusBarUtils.setSystemBarsStyle(this,true, true);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        findViews();
        initTitleBar();
        //获取参数智能支付参数
        String params = getIntent().getExtras().getString("params");
        paramsMap = GsonHolder.getGson().fromJson(params,TreeMap.class);
        showGoodsInfo();
        String gid = (String) paramsMap.get("gid");
        String amount= (String) paramsMap.get("amount");
        String discount = (String) paramsMap.get("discount");
        String userid = (String) paramsMap.get("userid");
        // The preselection loop below follows the same rule as PayChooseView.renderChannels, so
        // payType agrees with the row drawn as selected.
        UserApi.getInstance().requestPayType(gid,amount,discount,userid, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        channelData = GsonHolder.getGson().fromJson(response, PayInfoResponse.class);
                        payChooseView.renderChannels(channelData.getData());

                        // With an empty tip the first channel wins: for channels 102 then 101, i=0
                        // sets WeChat and the 101 entry at i=1 changes nothing. With a non-empty
                        // tip the channel whose id equals the tip is chosen. If none matches,
                        // payType keeps its WeChat default.
                        for(int i = 0 ; i < channelData.data.channels.size() ; i ++) {
                            PayInfoResponse.PayInfo.PayChannel payChannel = channelData.getData().getChannels().get(i);
                            if ("101".equals(payChannel.channelId)) {
                                if ("".equals(channelData.data.tip)) {
                                    if (i == 0)
                                            payType = PayChooseView.payTypeAlipay;
                                } else if ("101".equals(channelData.data.tip)) {
                                    payType = PayChooseView.payTypeAlipay;
                                }
                            }else if ("102".equals(payChannel.channelId)) {
                                if ("".equals(channelData.data.tip)) {
                                    if (i == 0)
                                        payType = PayChooseView.payTypeWxPay;
                                } else if ("102".equals(channelData.data.tip)) {
                                    payType = PayChooseView.payTypeWxPay;
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Only a log line is written; no rows are drawn and payType keeps its
                        // default.
                        Log.i(">>>>>"," code = "+errorCode);
                    }
                });
        // Routes the code passed to PayResultHolder's callback into reportPayResult; onDestroy
        // sets it back to null.
        PayResultHolder.setCallback(code->reportPayResult(code));
        // The raw params string is captured so each click can build a fresh map.
        findViewById(R.id.btn_pay).setOnClickListener(v->onPayClick(params,v));
    }

    /**
     * A resultCode of 0 reports {"code":"1"}, shows the success toast and sets result 2000. Any
     * other value reports {"code":"0"} with 1003. Either way the activity finishes.
     */
    private void reportPayResult(int resultCode) {
        Map payResult = new HashMap();
        if (resultCode == 0) {
            payResult.put("code","1");
            CallbackHolder.getCallback().onPayResult(GsonHolder.getGson().toJson(payResult));
            ToastUtils.makeToastFromRes(this,R.string.wx_pay_success).show();
            setResult(2000);
        } else {
            payResult.put("code","0");
            CallbackHolder.getCallback().onPayResult(GsonHolder.getGson().toJson(payResult));
            setResult(1003);
        }
        finish();
    }

    /**
     * Debounced by the inherited lastClickTime. Parsing params again into tMap leaves paramsMap
     * unchanged, so the tpp keys from one click never carry into the next, and the TreeMap hands
     * its keys to UserApi.pay in sorted order.
     */
    private void onPayClick(String params,View v) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            lastClickTime = System.currentTimeMillis();
        } else
            return;

        //拼接支付参数

        TreeMap tMap = GsonHolder.getGson().fromJson(params,TreeMap.class);
        // Only the Alipay and WeChat types add channel keys. Types 3 to 5 send the parameters
        // without them, and onSuccess then starts neither payment.
        if (payType == PayChooseView.payTypeAlipay) {
            tMap.put("tpp_cid","ALIPAY_M");
            tMap.put("tpp_id","101");
        } else if (payType == PayChooseView.payTypeWxPay) {
            tMap.put("tpp_cid","WEIXIN_H5");
            tMap.put("tpp_id","102");

        }

        final Dialog loading = LoadingDialogs.createLoadingDialog(this, getString(R.string.paying));
        LoadingDialogs.showDialog(loading);

        UserApi.getInstance().pay(tMap,new ResponseCallback(){

            @Override
            public void onSuccess(String response) {
                // The starter is chosen by payType when the response arrives, not when the button
                // was clicked.
                if (payType == PayChooseView.payTypeAlipay) {
                    startAlipay(response);
                } else if (payType == PayChooseView.payTypeWxPay) {
                    startWxPay(response);
                }
                LoadingDialogs.dismissDialog(loading);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LoadingDialogs.dismissDialog(loading);
                ToastUtils.makeToast(PayActivity.this,ErrorMessages.getErrorMessage(errorCode,errorMsg)).show();
            }
        });

    }

    /**
     * The amount is shown with a yuan sign as both the goods and the order price. The discount
     * line is hidden when discount is null or empty.
     */
    private void showGoodsInfo(){
        String goodName = (String) paramsMap.get("goods_name");
        String amount = (String) paramsMap.get("amount");
        String disCount = (String) paramsMap.get("discount");

        goodNameText.setText(goodName);
        goodPriceText.setText("￥"+amount);
        orderPriceText.setText("￥"+amount);
        discountText.setVisibility(TextUtils.isEmpty(disCount)?View.GONE:View.VISIBLE);
        discountText.setText(disCount);
    }

    /**
     * Kept as a field so onDestroy can call b() on it; null until startWxPay runs.
     */
    private com.a.b.a.b wxPay;

    //调起微信支付
    private void startWxPay(String payParams){
        // Parses the order response; the app ID from its orderInfo is passed when constructing
        // wxPay.
        final WxPayOrderResponse response = GsonHolder.getGson().fromJson(payParams,WxPayOrderResponse.class);
        wxPay = new com.a.b.a.b(this,response.data.orderInfo.appId);
        // The anonymous a() returns a request filled from the order's nonceStr, partnerId,
        // prepayId and sign, with the numeric timestamp converted by String.valueOf. a(String)
        // logs the message and shows it as a toast.
        wxPay.a(new com.a.b.a.a() {
            @Override
            public com.a.b.a.c a() {
                com.a.b.a.c payRequest = new com.a.b.a.c();
                payRequest.noncestr =  response.data.orderInfo.nonceStr;
                payRequest.partnerid = response.data.orderInfo.partnerId;
                payRequest.prepayid = response.data.orderInfo.prepayId;
                payRequest.sign = response.data.orderInfo.sign;
                payRequest.timestamp= String.valueOf(response.data.orderInfo.timestamp);
                return payRequest;
            }

            @Override
            public void a(String message) {
                Log.i(">>>>>>","message = "+message);
                showToast(PayActivity.this,message);
            }

        });

        wxPay.a();
    }

    //调起支付宝支付
    private void startAlipay(String payParams) {
        Log.i(">>>>>","payParams = "+payParams);
        PayOrderResponse response = GsonHolder.getGson().fromJson(payParams, PayOrderResponse.class);
        PayOrderResponse.PayOrderData.PayOrderInfo.PayParams orderParams = response.data.orderInfo.params;
        // The response's params fields are passed to PayParamUtil to build the order string, which
        // the listener's a() returns below.
        String orderInfo = PayParamUtil.toQueryString(PayParamUtil.buildPayParams(orderParams.appId, orderParams.timestamp, orderParams.bizContent, orderParams.charset, orderParams.method,  orderParams.signType,orderParams.version,orderParams.notifyUrl,orderParams.sign));
        new com.a.a.a(this).a(new com.a.a.b() {

            @Override
            public void a(Map<String, String> result) {

                Map rtnResource = new HashMap();
                // A resultStatus of "9000" reports code "1" and result 2000. Any other value, or a
                // missing key, reports "0" and 1003. The whole result map is JSON-encoded into
                // data, so the report nests it as a string, e.g.
                // {"code":"1","data":"{\"resultStatus\":\"9000\"}"}.
                if ("9000".equals(result.get("resultStatus"))) {
                    rtnResource.put("code","1");
                    rtnResource.put("data",GsonHolder.getGson().toJson(result));
                    CallbackHolder.getCallback().onPayResult(GsonHolder.getGson().toJson(rtnResource));
                    setResult(2000);
                } else {
                    rtnResource.put("code","0");
                    rtnResource.put("data",GsonHolder.getGson().toJson(result));
                    CallbackHolder.getCallback().onPayResult(GsonHolder.getGson().toJson(rtnResource));
                    setResult(1003);
                }
                finish();


            }

            @Override
            public String a() {
                return orderInfo;

            }
        });
    }

    private void initTitleBar() {
        titleBar.setTitleName(R.string.pay_center);
        titleBar.setOnBackListener(() -> goBack());
        // Each selection from PayChooseView replaces payType, which onPayClick and the pay
        // response then read.
        payChooseView.setOnSelectItemListener(type -> onPayTypeSelected(type));
    }

    private void goBack() {
        finish();
    }

    private void onPayTypeSelected(int type) {
        payType = type;
    }

    private void findViews() {
        titleBar = findViewById(R.id.title_bar);
        payChooseView = findViewById(R.id.paychooseItem);
        goodNameText = findViewById(R.id.good_name);
        goodPriceText = findViewById(R.id.good_price);
        orderPriceText = findViewById(R.id.order_price);
        discountText = findViewById(R.id.tv_discount);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 0x03ea, an empty grantResults or any denied entry shows the rejected
        // toast, and only an all-granted result shows the granted one. Other request codes fall
        // through silently.
        switch (requestCode) {
            case 0x03ea: {
                if(grantResults.length == 0){
                    showToast(this,getString(R.string.permission_rejected));
                    return;
                }
                for(int result : grantResults){
                    if(result == PackageManager.PERMISSION_DENIED){
                        showToast(this,getString(R.string.permission_rejected));
                        return;
                    }
                }
                showToast(this,getString(R.string.permission_granted));

            }
        }
    }


    private static void showToast(Context context, String message) {
        ToastUtils.makeToast(context, message).show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // wxPay is set only once startWxPay has run, hence the null check.
        if(wxPay != null) {
            wxPay.b();
        }
        // Clears the callback set in onCreate.
        PayResultHolder.setCallback(null);
        super.onDestroy();
    }

}
