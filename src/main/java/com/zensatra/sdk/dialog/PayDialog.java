/*
 * Shows a payment popup with the order amount, the order title (or "金币" when blank) and one row
 * per payment channel. Only allowed channels get a visible row, and the last chosen channel is
 * remembered through JZStoreToken. Submitting either passes the selected channel to an Actions
 * callback or, when there is none, starts a recharge through JZRechargeService. The back button,
 * the close button, a back press and cancel() all lead to cancelPayment, which reports a cancel at
 * most once per showing. setPaymentBusy locks both selection and submit.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.sdk.utils.PayPopupLayout;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.model.OpenApiPayTips;
import com.zensatra.sdk.service.JZRechargeService;
import com.zensatra.sdk.service.OrderInfo;
import com.zensatra.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayDialog extends BaseJZDialog {
    public interface Actions {
        void pay(String channel);

        void cancel();
    }

    /**
     * CHANNELS and ROWS are parallel arrays: index i pairs a channel id with the view-id part of
     * its row, so "ysfpay" is drawn by the "union" row views.
     */
    private static final String[] CHANNELS = {"alipay", "weixin", "ysfpay", "qrcode"};
    private static final String[] ROWS = {"alipay", "weixin", "union", "qrcode"};

    private final Context hostContext;
    private final OrderInfo orderInfo;
    private final OpenApiPayTips tips;
    private final List<String> allowed;
    private final Actions actions;
    private String selected;
    private boolean busy, cancelReported;
    private View popupRoot;
    private JZStoreToken token;

    public PayDialog(Context context, OrderInfo orderInfo, OpenApiPayTips tips) {
        // The default list leaves out "qrcode", but isAllowed decides "qrcode" by emulator state
        // alone. Null actions send submits through JZRechargeService.
        this(context, orderInfo, tips, Arrays.asList("alipay", "weixin", "ysfpay"), null);
    }

    public PayDialog(Context context, OrderInfo orderInfo, OpenApiPayTips tips, List<String> channels, Actions actions) {
        super(context);
        hostContext = context;
        this.orderInfo = orderInfo;
        this.tips = tips;
        allowed = new ArrayList<String>(channels);
        this.actions = actions;
    }

    @Override
    public void show() {
        if (!SdkUi.prepareToShow(this)) return;
        // The flag is re-armed only when the dialog is not already visible, so a repeated show()
        // on an open dialog cannot lead to a second cancel report.
        if (!isShowing()) cancelReported = false;
        super.show();
        updatePopupLayout();
    }

    public void setPaymentBusy(boolean busy) {
        this.busy = busy;
        // Before onCreate has built the views, only the flag is stored; the updateSelection call
        // at the end of onCreate applies it later.
        if (findViewById(id("jzyx_pay_submit")) != null) updateSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(Util.getResourceId("jzyx_dialog_pay", "layout"), null);
        setContentView(root);
        popupRoot = root;
        token = new JZStoreToken(hostContext);
        selected = token.getPayType();
        // The stored pay type spells this channel "union", so it is mapped back to the channel id
        // used in CHANNELS.
        if ("union".equals(selected)) selected = "ysfpay";
        // A stored type that is null or not allowed falls back to the first allowed entry in
        // CHANNELS order. For example, stored "alipay" with allowed ["weixin","ysfpay"] gives
        // "weixin". If nothing qualifies, selected stays null and submit stays disabled.
        if (!isAllowed(selected)) {
            selected = null;
            for (String c : CHANNELS) if (isAllowed(c)) {
                selected = c;
                break;
            }
        }
        ((TextView) findViewById(id("jzyx_pay_amount_id"))).setText("¥ " + orderInfo.getAmount());
        ((TextView) findViewById(id("jzyx_pay_title"))).setText(Util.isBlank(orderInfo.getTitle()) ? "金币" : orderInfo.getTitle());
        // A tip appears only when its channel reports status 0. The ysfpay tip goes into the
        // "union" tip views.
        OpenApiPayTips.ResultBean result = tips == null ? null : tips.getResult();
        showTips("alipay", result != null && result.getAlipay() != null && result.getAlipay().getStatus() == 0 ? result.getAlipay().getTips() : null);
        showTips("union", result != null && result.getYsfpay() != null && result.getYsfpay().getStatus() == 0 ? result.getYsfpay().getTips() : null);
        for (int i = 0; i < CHANNELS.length; i++) {
            final String channel = CHANNELS[i];
            View row = findViewById(id("jzyx_pay_" + ROWS[i]));
            row.setVisibility(isAllowed(channel) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Busy and allowed state are checked again on click, because the row stays
                    // clickable while payment is busy.
                    if (!busy && isAllowed(channel)) {
                        selected = channel;
                        // The choice is stored under the spelling that onCreate maps back on the
                        // next opening.
                        token.setPayType("ysfpay".equals(channel) ? "union" : channel);
                        updateSelection();
                    }
                }
            });
        }
        View.OnClickListener cancel = new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                cancelPayment();
            }
        };
        findViewById(id("jzyx_window_back")).setOnClickListener(cancel);
        findViewById(id("jzyx_window_close")).setOnClickListener(cancel);
        findViewById(id("jzyx_pay_submit")).setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                if (busy || !isAllowed(selected)) return;
                // With an Actions callback, the caller performs the payment and the dialog stays
                // open.
                if (actions != null) {
                    actions.pay(selected);
                    return;
                }
                JZRechargeService service = new JZRechargeService();
                // Each channel is sent to the order under its own code: "alipay", "wx" or "ysf". A
                // selected "qrcode" matches no branch, so nothing is started.
                if ("alipay".equals(selected)) {
                    orderInfo.setChannel("alipay");
                    service.aliRechargeV2(hostContext, orderInfo, PayDialog.this);
                } else if ("weixin".equals(selected)) {
                    orderInfo.setChannel("wx");
                    // The SDK's WeChat pay type chooses between the H5 and the in-app recharge
                    // path.
                    if ("h5".equals(JZYXSDK.getInstance().getWeixinPayType())) {
                        service.h5RechargeV2(hostContext, orderInfo, PayDialog.this);
                    } else {
                        service.wxRechargeV2(hostContext, orderInfo, PayDialog.this);
                    }
                } else if ("ysfpay".equals(selected)) {
                    orderInfo.setChannel("ysf");
                    service.unionRechargeV2(hostContext, orderInfo);
                }
            }
        });
        updateSelection();
    }

    @Override
    public void updatePopupLayout() {
        if (popupRoot != null) PayPopupLayout.apply(getWindow(), popupRoot);
    }

    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    @Override
    public void cancel() {
        cancelPayment();
    }

    private void cancelPayment() {
        // The early return keeps the back button, the close button, onBackPressed and cancel()
        // from reporting twice, and it ignores calls while the dialog is hidden.
        if (cancelReported || !isShowing()) return;
        cancelReported = true;
        dismiss();
        // A cancel goes either to the Actions callback or to the global recharge listener with the
        // cancel code, never to both.
        if (actions != null) actions.cancel();
        else if (JZYXSDK.getInstance().getRechargeResultListener() != null)
            JZYXSDK.getInstance().getRechargeResultListener().onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
    }

    private void updateSelection() {
        // Each row's check image follows the current selection. Submit is enabled only when not
        // busy and the selection is allowed.
        for (int i = 0; i < CHANNELS.length; i++)
            ((ImageView) findViewById(id("jzyx_pay_" + ROWS[i] + "_check")))
                    .setImageResource(Util.getResourceId(CHANNELS[i].equals(selected) ? "jzyx_pay_popup_checked" : "jzyx_pay_popup_unchecked", "drawable"));
        ((Button) findViewById(id("jzyx_pay_submit"))).setEnabled(!busy && isAllowed(selected));
    }

    private void showTips(String channel, String text) {
        // The tip container and text view ids are built from the channel, e.g.
        // "jzyx_pay_union_tips" and "jzyx_pay_union_tips_text".
        findViewById(id("jzyx_pay_" + channel + "_tips")).setVisibility(Util.isBlank(text) ? View.GONE : View.VISIBLE);
        if (Util.isNotBlank(text)) ((TextView) findViewById(id("jzyx_pay_" + channel + "_tips_text"))).setText(text);
    }

    private boolean isAllowed(String channel) {
        // "qrcode" ignores the allowed list and depends only on isEmulator(). A null channel is
        // never allowed.
        return "qrcode".equals(channel) ? JZYXSDK.getInstance().isEmulator() : channel != null && allowed.contains(channel);
    }

    private int id(String name) {
        return Util.getResourceId(name, "id");
    }
}
