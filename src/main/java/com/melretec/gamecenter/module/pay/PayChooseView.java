/*
 * Builds a vertical list of payment-channel rows from a PayInfo response. renderChannels replaces
 * all children with one PayTypeItemView per known channel id, separated by dividers, and marks the
 * preselected row. bindItemClicks then gives each row a PayTypeClickListener. A click makes the
 * clicked row the only selected one and calls selectPayType, which forwards the row's type to the
 * OnSelectItemListener unless paying is disallowed or WeChat pay is off.
 */
package com.melretec.gamecenter.module.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melretec.gamecenter.R;

import java.util.List;

public class PayChooseView extends LinearLayout{

    /**
     * These type codes are handed to listeners and stored on the rows; PayActivity compares its
     * payType against them.
     */
    public static int payTypeAlipay = 0x00000001;
    public static int payTypeWxPay = 0x00000002;
    public static int payTypeThird = 0x00000003;
    public static int payTypeFourth = 0x00000004;
    public static int payTypeFifth = 0x00000005;

    private OnSelectItemListener itemSelectListener;
    private WxPayUnsupportedListener wxUnsupportedListener;
    /**
     * When false, selectPayType forwards nothing; it is changed through setIsAllowPay.
     */
    private boolean allowPay = true;
    /**
     * When false, choosing WeChat calls wxUnsupportedListener instead of the select listener.
     */
    private boolean wxPayEnabled = true;

    public PayChooseView(Context context) {
        this(context,null);
    }


    public PayChooseView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }


    public PayChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
    }

    public void renderChannels(PayInfoResponse.PayInfo params) {
        List<PayInfoResponse.PayInfo.PayChannel> channelList = params.channels;
        // Removing all children first lets a second call with fresh data replace the rows rather
        // than add to them.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        for (int i = 0 ;i < channelList.size();i ++){
            PayInfoResponse.PayInfo.PayChannel payChannel= channelList.get(i);
            if("101".equals(payChannel.channelId)) {
                boolean isSelected = false;

                // The selection rule shared with PayActivity: with an empty tip only the channel
                // at index 0 is selected, otherwise the one whose id equals the tip.
                if ("".equals(params.tip)){
                   isSelected = i == 0 ? true :false;
                } else {
                   isSelected = "101".equals(params.tip) ? true:false;
                }

                PayTypeItemView itemView = new PayTypeItemView(getContext());
                itemView.bind(R.drawable.ic_alipay,R.string.ali_pay,isSelected);
                itemView.setIsVisible(true);
                itemView.setPayType(payTypeAlipay);
                addView(itemView);

            }
            else if ("102".equals(payChannel.channelId)) {
                boolean isSelected = false;
                if ("".equals(params.tip)) {
                    isSelected = i==0?true:false;
                }else {
                    isSelected = "102".equals(params.tip)?true:false;
                }


                PayTypeItemView itemView = new PayTypeItemView(getContext());
                itemView.bind(R.drawable.ic_wxpay,R.string.wx_pay,isSelected);
                itemView.setPayType(payTypeWxPay);
                addView(itemView);
            }
            // A divider follows every entry except the last: for three channels, i=0 and i=1
            // satisfy i <= 1 and i=2 does not.
            if(i <= channelList.size() -2) {
                addView(new PayItemDivider(getContext()));
            }
        }

        // Must come after the adds, since it only walks the children that exist at that point.
        bindItemClicks();

    }

    /**
     * Dividers fail the instanceof check, so only rows get click listeners.
     */
    private void bindItemClicks(){
        for(int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if(childView instanceof PayTypeItemView) {
                ((PayTypeItemView) childView).setOnClickListener(new PayTypeClickListener());
            }
        }

    }

    /**
     * Types 3 to 5 are forwarded the same way as Alipay; an unrecognised type does nothing.
     */
    public void selectPayType(int payType){
        if(!allowPay){
            return;
        }
        if(payType == payTypeAlipay) {
            if(itemSelectListener != null) {
                itemSelectListener.onChooseItem(payTypeAlipay);
            }
        } else if(payType == payTypeWxPay) {
            if(wxPayEnabled){
                if(itemSelectListener != null) {
                    itemSelectListener.onChooseItem(payTypeWxPay);
                }
            }else{
                if(wxUnsupportedListener != null){
                    wxUnsupportedListener.onWxPayUnsupported();
                }
            }
        } else if(payType == payTypeThird) {
            if (itemSelectListener != null) {
                itemSelectListener.onChooseItem(payTypeThird);
            }
        } else if(payType == payTypeFourth) {
            if (itemSelectListener != null) {
                itemSelectListener.onChooseItem(payTypeFourth);
            }

        } else if(payType == payTypeFifth) {
            if (itemSelectListener != null) {
                itemSelectListener.onChooseItem(payTypeFifth);
            }
        }

    }

    public void setOnSelectItemListener(OnSelectItemListener itemListener){

        itemSelectListener = itemListener;

    }

    /**
     * Also hides or shows each row's check view. INVISIBLE keeps its space, so the rows do not
     * shift.
     */
    public void setIsAllowPay(boolean isAllow){
        allowPay = isAllow;
        for(int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if(childView instanceof PayTypeItemView) {
                ((PayTypeItemView) childView).checkStatusView.setVisibility(isAllow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void setOnSupportWxPayListener(WxPayUnsupportedListener l){
        wxUnsupportedListener = l;
    }

    public interface OnSelectItemListener{
        void onChooseItem(int payType);
    }
    public interface WxPayUnsupportedListener{
        void onWxPayUnsupported();
    }


    /**
     * Marking the clicked row selected and every other row unselected keeps exactly one row
     * marked, even when allowPay stops the choice from being forwarded.
     */
    private class PayTypeClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {

            if(v instanceof PayTypeItemView) {

                for (int i = 0; i < getChildCount(); i++) {

                    View childView = getChildAt(i);
                    if (childView instanceof PayTypeItemView) {
                        PayTypeItemView itemView = (PayTypeItemView) childView;
                        if (itemView == v) {
                            itemView.setPayStatus(true);
                            selectPayType(itemView.getPayType());

                        } else {
                            itemView.setPayStatus(false);
                        }

                    }

                }
            }

        }




    }
}
