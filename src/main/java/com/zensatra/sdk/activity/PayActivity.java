/*
 * Shows the payment popup for one order: it displays the amount and title, shows only the channels
 * the caller allows, and sends the order to JZRechargeService on submit. onCreate fills every
 * field from the intent extras and the stored token before initUI runs, because initUI and its
 * click handlers read orderInfo, allowType, token and checkType without null checks. The chosen
 * channel is stored in JZStoreToken so the next popup opens with it selected. Cancels, and a
 * UnionPay success that comes back through onActivityResult, are reported to the SDK's recharge
 * result listener.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.model.DataInfoInstance;
import com.zensatra.sdk.service.JZRechargeService;
import com.zensatra.sdk.service.OrderInfo;
import com.zensatra.sdk.utils.PayPopupLayout;
import com.zensatra.sdk.utils.Util;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * Keeps the selected channel in checkType. Row clicks change it, and the submit handler reads it
 * when it dispatches the order.
 */
public class PayActivity extends BaseActivity {
    /**
     * Null when onCreate finds no allowed channel. In that case no row shows a checkmark and the
     * submit button starts disabled.
     */
    private PayChannel checkType;
    /**
     * Taken from the SDK singleton when the activity is constructed and used only for the UnionPay
     * success callback. The back and close handlers fetch the listener again at click time.
     */
    private final OnResultListener rechargeListener = JZYXSDK.getInstance().getRechargeResultListener();
    private JZStoreToken token;
    private String alipayTips, ysfpayTips;
    /**
     * Replaced as a whole, not merged, when the launching intent carries an "allowType" extra.
     */
    private ArrayList<String> allowType;//默认值为支付宝,微信
    private JZRechargeService service;
    private OrderInfo orderInfo;
    private IWXAPI mIWXinApi;

    /**
     * 初始化UI操作
     */
    private void initUI() {

        // Back and close behave the same way: only a single click reports a cancel with the
        // localized text and then finishes. Fast repeat clicks are ignored through the empty
        // onFastClick.
        ImageButton backBtn = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backBtn != null) {
            backBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                public void onSingleClick() {
                    JZYXSDK.getInstance().getRechargeResultListener().onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
                    finish();
                }
            });
        }

        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                public void onSingleClick() {
                    JZYXSDK.getInstance().getRechargeResultListener().onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
                    finish();
                }
            });
        }

        //支付宝提示信息
        LinearLayout alipayTipsLayout = findViewById(Util.getResourceId("jzyx_pay_alipay_tips", "id"));
        if (alipayTipsLayout != null) {
            // onCreate turns blank tips from the extras into "", so the tips row is hidden unless
            // the caller sent text.
            if (Util.isNotBlank(alipayTips)) {
                TextView alipayTipsTextView = findViewById(Util.getResourceId("jzyx_pay_alipay_tips_text", "id"));
                alipayTipsTextView.setText(alipayTips);
            } else {
                alipayTipsLayout.setVisibility(View.GONE);
            }
        }

        //云闪付提示信息
        LinearLayout ysfpayTipsLayout = findViewById(Util.getResourceId("jzyx_pay_union_tips", "id"));
        if (ysfpayTipsLayout != null) {
            if (Util.isNotBlank(ysfpayTips)) {
                TextView ysfpayTipsTextView = findViewById(Util.getResourceId("jzyx_pay_union_tips_text", "id"));
                ysfpayTipsTextView.setText(ysfpayTips);
            } else {
                ysfpayTipsLayout.setVisibility(View.GONE);
            }
        }

        TextView amountTextView = findViewById(Util.getResourceId("jzyx_pay_amount_id", "id"));
        TextView productTextView = findViewById(Util.getResourceId("jzyx_pay_title", "id"));
        // The amount is shown as given by OrderInfo with a yuan sign in front, for example "¥ 6".
        // It is not formatted here.
        amountTextView.setText("¥ " + orderInfo.getAmount());

        // With no title in the order, the product label falls back to a fixed word for coins.
        if (!Util.isBlank(orderInfo.getTitle())) {
            productTextView.setText(orderInfo.getTitle());
        } else {
            productTextView.setText("金币");
        }

        LinearLayout alipayLayout = findViewById(Util.getResourceId("jzyx_pay_alipay", "id"));
        LinearLayout weixinLayout = findViewById(Util.getResourceId("jzyx_pay_weixin", "id"));
        LinearLayout ysfpayLayout = findViewById(Util.getResourceId("jzyx_pay_union", "id"));
        LinearLayout qrcodePayLayout = findViewById(Util.getResourceId("jzyx_pay_qrcode", "id")) ;

        // The QR code row is shown only when the SDK reports an emulator. This matches the QRCODE
        // rule in isAllowed.
        if(!JZYXSDK.getInstance().isEmulator()){
            qrcodePayLayout.setVisibility(View.GONE);
        }

        //不支持支付宝支付时屏蔽
        if (!allowType.contains("alipay")) {
            alipayLayout.setVisibility(View.GONE);
        }

        //不支付微信支付时屏蔽
        if (!allowType.contains("weixin")) {
            weixinLayout.setVisibility(View.GONE);
        }

        //不支持云闪付支付时屏蔽
        if (!allowType.contains("ysfpay")) {
            ysfpayLayout.setVisibility(View.GONE);
        }

        final ImageView alipayCheck = findViewById(Util.getResourceId("jzyx_pay_alipay_check", "id"));
        final ImageView weixinCheck = findViewById(Util.getResourceId("jzyx_pay_weixin_check", "id"));
        final ImageView ysfpayCheck = findViewById(Util.getResourceId("jzyx_pay_union_check", "id")); //云闪付按钮
        final ImageView qrcodeCheck = findViewById(Util.getResourceId("jzyx_pay_qrcode_check", "id")) ;

        // Sets the initial checkmarks from the channel onCreate resolved. The final else covers a
        // null checkType, where every icon stays unchecked.
        if (checkType == PayChannel.ALIPAY) {
            alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked", "drawable"));
            weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
        } else if(checkType == PayChannel.WEIXIN) {
            weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked", "drawable"));
            alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
        } else if(checkType == PayChannel.UNION){
            ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked","drawable"));
            weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
            alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
            qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
        } else if(checkType == PayChannel.QRCODE){
            ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
            weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
            alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
            qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked","drawable"));
        } else {
            alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
            qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
        }

        // Each row handler checks its own icon and unchecks the other three, updates checkType,
        // and stores the choice in the token. The stored strings ("alipay", "weixin", "union",
        // "qrcode") are the same ones onCreate maps back to PayChannel.
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked", "drawable"));
                weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
                ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
                qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                checkType = PayChannel.ALIPAY;
                token.setPayType("alipay");
            }
        });

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked", "drawable"));
                alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
                ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked", "drawable"));
                qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                checkType = PayChannel.WEIXIN;
                token.setPayType("weixin");
            }
        });

        ysfpayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked","drawable"));
                qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                checkType = PayChannel.UNION;
                token.setPayType("union");
            }
        });

        qrcodePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                alipayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                ysfpayCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_unchecked","drawable"));
                qrcodeCheck.setImageResource(Util.getResourceId("jzyx_pay_popup_checked","drawable"));
                checkType = PayChannel.QRCODE;
                token.setPayType("qrcode");
            }
        });

        //确认支付
        Button payButton = findViewById(Util.getResourceId("jzyx_pay_submit", "id"));
        if (payButton != null) {
            // The enabled state is computed only once, from the initial selection. Later row
            // clicks do not change it, so the click handler checks isAllowed again before it
            // dispatches.
            payButton.setEnabled(isAllowed(checkType));
            payButton.setOnClickListener(new CustomClickListener() {
                public void onSingleClick() {

                    if(!isAllowed(checkType)){
                       return;
                    }

                    // The channel written into the order uses its own codes: "alipay", "ysf", "wx"
                    // and "qrcode".
                    if(checkType == PayChannel.ALIPAY){
                        orderInfo.setChannel("alipay");
                        service.aliRecharge(PayActivity.this,orderInfo);
                    } else if(checkType == PayChannel.UNION){
                        orderInfo.setChannel("ysf");
                        // The app checks that the UnionPay client package is installed before
                        // handing off. If it is missing, a toast asks the user to choose another
                        // method and the popup stays open.
                        boolean isInstalled = Util.isInstalledPackage(PayActivity.this,"com.unionpay");
                        if(isInstalled){
                            service.unionRecharge(PayActivity.this,orderInfo);
                        } else {
                            Util.showToast("您没有安装云闪付客户端，请选择其他支付方式");
                        }

                    } else if(checkType == PayChannel.WEIXIN){
                        orderInfo.setChannel("wx");

                        // The SDK's configured WeChat pay type decides the path. "h5" goes through
                        // h5Recharge; any other value uses the native WeChat API, created on each
                        // click with the SDK's WeChat app id and signature checking off, and it
                        // needs the WeChat app to be installed.
                        String SDK_NAME = JZYXSDK.getInstance().getWeixinPayType();

                        if( "h5".equals(SDK_NAME)){
                            orderInfo.setChannel("wx");
                            service.h5Recharge(PayActivity.this,orderInfo);
                        } else {
                            mIWXinApi = WXAPIFactory.createWXAPI(PayActivity.this, JZYXSDK.getInstance().getWxAppId(), false);
                            boolean isWXAppInstalled = mIWXinApi.isWXAppInstalled();
                            if (isWXAppInstalled) {
                                service.wxRecharge(PayActivity.this, orderInfo);
                            } else {
                                Util.showToast("您没有安装微信客户端，请选择其他支付方式");
                            }
                        }

                    } else {
                       // Only QRCODE can reach this branch. The guard above rejects null, and the
                       // other three channels are handled earlier.
                       orderInfo.setChannel("qrcode");
                       service.qrCodeRecharge(PayActivity.this,orderInfo);
                    }

                }

                @Override
                public void onFastClick() {

                }
            });
        }

    }

    /**
     * Decides whether a channel may be offered. QRCODE depends only on the emulator check and
     * ignores allowType. The other channels need their key in allowType, and UNION uses "ysfpay".
     * A null channel or a null list returns false. Example: with allowType ["weixin"], ALIPAY
     * gives false and WEIXIN gives true.
     */
    private boolean isAllowed(PayChannel checkType) {
        if(checkType == PayChannel.QRCODE){
            return JZYXSDK.getInstance().isEmulator();
        } else {
            if(allowType== null ){
                return false;
            }
            if(checkType == PayChannel.ALIPAY){
                return allowType.contains("alipay");
            } else if(checkType == PayChannel.WEIXIN){
                return allowType.contains("weixin");
            } else if(checkType == PayChannel.UNION) {
                return allowType.contains("ysfpay");
            }
            return false;
        }

    }

    /**
     * Returns the activity's own list. Changing it affects later isAllowed calls but not rows
     * already hidden.
     */
    public ArrayList<String> getAllowType() {
        return this.allowType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 carries the UnionPay result in the "pay_result" extra. Success finishes
        // the popup and reports the order number held in DataInfoInstance. Cancel and fail are
        // only logged, so the popup stays open and the user can try another channel.
        if (requestCode == 10) { //云闪付支付结果。
            if ((data != null) && (data.hasExtra("pay_result"))) {
                String result = data.getStringExtra("pay_result");
                if (Util.isNotBlank(result)) {
                    if (result.equalsIgnoreCase("success")) {
                        this.finish();
                        rechargeListener.onResult(Constants.JZYX_PAYRESULT_SUCCESS, DataInfoInstance.getInstance().getOrderNo());
                    } else if (result.equalsIgnoreCase("cancel")) {
                        Util.logD("云闪付支付取消");
                    } else if (result.equalsIgnoreCase("fail")) {
                        Util.logD("云闪付支付失败");
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the popup layout to the root view after a configuration change.
        super.onConfigurationChanged(newConfig);
        // 配置变化后重新应用弹窗布局。
        PayPopupLayout.apply(getWindow(), findViewById(Util.getResourceId("jzyx_pay_popup_root", "id")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fields are set up between setContentView and super.onCreate. initUI is called only after
        // all of them exist.
        View rootView = getLayoutInflater().inflate(Util.getResourceId("jzyx_dialog_pay", "layout"), null);
        setContentView(rootView);

        Bundle bundle = getIntent().getExtras();
        // Starts from the default pair. An "allowType" extra replaces it with a copy, so the
        // caller's list is not shared, and a null list there becomes an empty list. With an empty
        // list only the QR code channel can be allowed, and only on an emulator.
        allowType = new ArrayList<String>();
        allowType.add("alipay");
        allowType.add("weixin");
        if (bundle != null) {
            // A blank or missing tip becomes "". When there are no extras at all, both tips stay
            // null.
            if (Util.isNotBlank(bundle.getString("alipayTips"))) {
                alipayTips = bundle.getString("alipayTips");
            } else {
                alipayTips = "";
            }

            if (Util.isNotBlank(bundle.getString("ysfpayTips"))) {
                ysfpayTips = bundle.getString("ysfpayTips");
            } else {
                ysfpayTips = "";
            }

            if (bundle.containsKey("allowType")) {
                ArrayList<String> newAllowType = bundle.getStringArrayList("allowType");
                allowType = (newAllowType == null ? new ArrayList<String>() : new ArrayList<String>(newAllowType));
            }

        }

        // Restores the last chosen channel from the token. A blank or unknown value falls back to
        // ALIPAY.
        token = new JZStoreToken(this);
        if (Util.isNotBlank(token.getPayType())) {
            if ("alipay".equals(token.getPayType())) {
                checkType = PayChannel.ALIPAY;
            } else if ("weixin".equals(token.getPayType())) {
                checkType = PayChannel.WEIXIN;
            } else if ("union".equals(token.getPayType())){
                checkType = PayChannel.UNION;
            } else if ("qrcode".equals(token.getPayType())) {
                checkType = PayChannel.QRCODE;
            } else {
                checkType = PayChannel.ALIPAY;
            }
        } else {
            checkType = PayChannel.ALIPAY;
        }

        // If the restored channel is not allowed, the first allowed channel in enum order is taken
        // instead. Example: stored "alipay" with allowType ["weixin", "ysfpay"] gives WEIXIN. If
        // nothing is allowed, checkType stays null.
        if(!isAllowed(checkType)){
           checkType = null;
            for (PayChannel payChannel : PayChannel.values()) {
                if(isAllowed(payChannel)){
                    checkType = payChannel;
                    break;
                }
            }

        }

        service = new JZRechargeService();

        Intent intent = getIntent();
        // The order comes from the "order" extra and is also published to DataInfoInstance. initUI
        // reads its amount and title right away without a null check.
        orderInfo = (OrderInfo) intent.getSerializableExtra("order");
        DataInfoInstance.getInstance().setOrderInfo(orderInfo);
        super.onCreate(savedInstanceState);

        initUI();
        PayPopupLayout.apply(getWindow(), rootView);
    }

    @Override
    public void updatePopupLayout() {
        // Same layout refresh as onConfigurationChanged, but it skips the call when the root view
        // is not found.
        View contentView = findViewById(Util.getResourceId("jzyx_pay_popup_root", "id"));
        if (contentView != null) {
            PayPopupLayout.apply(getWindow(), contentView);
        }
    }

    @Override
    public void onResume() {
        // Only delegates to the base class.
        super.onResume();
    }

    /**
     * Replaces the list used by isAllowed. Row visibility and the submit button's enabled state
     * set in initUI are not updated.
     */
    public void setAllowType(ArrayList<String> allowType) {
        this.allowType = allowType;
    }

    /**
     * Declaration order matters: onCreate's fallback takes the first allowed constant in this
     * order.
     */
    public enum PayChannel {
        ALIPAY, WEIXIN, UNION,QRCODE
    }

}
