/*
 * Shows a payment QR code for an order's URL, with the amount, the title and a scan prompt chosen
 * from the offered channels. When no result listener is given, a background thread polls the
 * server for the order every two seconds, at most 15 times. Once the server answers rcode 0, that
 * flow shows a paid overlay and then closes the dialog. With a listener there is no polling, and
 * the listener only hears of a cancel. The close button, the back key and a cancel all go through
 * cancelPayment, which reports a cancel result once. The UI thread, the polling thread and the
 * HTTP callbacks share the polling state through volatile fields, and every dismiss clears the
 * polling flag.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.http.AsyncHttpClient;
import com.zensatra.sdk.http.JsonObjectResponseHandler;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.OrderInfo;
import com.zensatra.sdk.utils.PayPopupLayout;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodePayDialog extends BaseJZDialog implements View.OnClickListener {
    ImageView imageView;
    View overlayView;
    /**
     * True while a polling thread should run. It blocks a second start, and once cleared it ends
     * the loop.
     */
    private volatile boolean isPolling = false;
    Context mContext;
    /**
     * Counts polling rounds. The polling thread writes it, and so does the success callback, which
     * pushes it forward to end polling early.
     */
    private volatile int retryCount = 0;
    private static final int MAX_RETRY = 15;
    /**
     * While false, each round sends a status request. It is set true once the server reports rcode
     * 0, so later rounds only count toward the close. It starts true and is cleared when polling
     * starts.
     */
    private volatile boolean checkStatus = true;
    private final String url;
    private final OrderInfo orderInfo;
    /**
     * Prompt shown under the code; this default is kept when showChannels is null.
     */
    private String tips = "打开支付宝或微信扫一扫付款";// 默认
    /**
     * When non-null, the dialog does not poll, and this listener gets the cancel result instead of
     * the SDK-wide recharge listener.
     */
    private final OnResultListener dialogPaymentListener;
    /**
     * Side of the square QR bitmap, in pixels.
     */
    public int fixedSize;
    /**
     * Set on the first cancel report, so later close, back or cancel calls report nothing more.
     */
    private boolean cancelReported;

    public QRCodePayDialog(Context context, OrderInfo orderInfo,String url,List<String> showChannels) {
        this(context, orderInfo, url, showChannels, null);
    }

    public QRCodePayDialog(Context context, OrderInfo orderInfo,String url,List<String> showChannels, OnResultListener onResultListener) {
        super(context);
        this.dialogPaymentListener = onResultListener;
        this.orderInfo = orderInfo;
        this.mContext = context;
        // Picks the prompt from "alipay" and "wx": either one alone gives that channel's prompt,
        // and both give the combined prompt. A list with neither falls back to the alipay prompt.
        if(showChannels!=null){
            if(showChannels.contains("alipay")&&!showChannels.contains("wx")){
                this.tips = "打开支付宝扫一扫付款";
            }else if(!showChannels.contains("alipay")&& showChannels.contains("wx")){
                this.tips = "打开微信扫一扫付款";
            }else if(showChannels.contains("alipay")&& showChannels.contains("wx")){
                this.tips = "打开支付宝或微信扫一扫付款";
            }else {
                this.tips ="打开支付宝扫一扫付款";
            }
        }
        // 192 × 5 / 3 = 320, so the code is 320 dp converted for this window, capped at 1024
        // pixels.
        fixedSize=Math.min(1024, PopupDesign.dp(getContext(), getWindow(), 192f * 5f / 3f));
        this.url=url;
        Util.logD("orderInfo:"+orderInfo.toString());
    }

    private void initUI() {
        overlayView = findViewById(Util.getResourceId("jzyx_qrcode_overlay", "id"));
        // Only the listener-less flow polls; a caller that supplies a listener gets no payment
        // result from this dialog.
        if (dialogPaymentListener == null) {
            startPollingForPaymentStatus(orderInfo.getOrderNo());
        }
        ImageButton close_btn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (close_btn != null) {
            close_btn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    cancelPayment();
                }

                @Override
                public void onFastClick() {

                }
            });
        }
        TextView amountTv = findViewById(Util.getResourceId("jzyx_pay_amount_id", "id"));
        TextView titleTv = findViewById(Util.getResourceId("jzyx_pay_title", "id"));
        TextView showMessage = findViewById(Util.getResourceId("jzyx_pay_qrcode_show_id", "id"));
        amountTv.setText("¥ " + orderInfo.getAmount());
        // A blank order title falls back to the fixed label.
        if (!Util.isBlank(orderInfo.getTitle())) {
            titleTv.setText(orderInfo.getTitle());
        } else {
            titleTv.setText("金币");
        }
        if (showMessage != null && this.tips != null) {
            showMessage.setText(this.tips);
        }
        imageView = findViewById(Util.getResourceId("jzyx_qrcode_id", "id"));
        overlayView = findViewById(Util.getResourceId("jzyx_qrcode_overlay", "id"));
        // 生成二维码对应的Bitmap对象
        Bitmap qrCodeBitmap = null;
        try {
            // 未设置大小时默认400像素
            if(fixedSize==0){
                fixedSize=400;
            }
            qrCodeBitmap = createQRCodeImage(url, fixedSize, fixedSize, "UTF-8");
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
        imageView.setImageBitmap(qrCodeBitmap);
    }

    private void startPollingForPaymentStatus(String orderNo) {
        // A second call while a thread is running returns without starting another.
        if (isPolling) {
            return;
        }
        isPolling = true;
        // Enables status requests and restarts the round count for this run.
        checkStatus = false;
        retryCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each round sleeps 2 s first, so without a paid answer the loop ends after 15
                // rounds, about 30 s.
                while (isPolling && retryCount < MAX_RETRY) {
                    try {
                        Thread.sleep(2000);
                        retryCount++;
                        if (!checkStatus) {
                            String url = "https://payments.example/pay/order/unionCheck?order_no=" + orderNo;
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.getWithUrl(url, new JsonObjectResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    // The callback runs after the request completes and reads the
                                    // counter as it is at that moment. On the last round, any
                                    // answer closes the dialog.
                                    if (retryCount >= MAX_RETRY) {
                                        closeQrcodeView();
                                        return;
                                    }
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        Util.logD("retryCount onSuccess:" + response);
                                        int code = jsonResponse.getInt("rcode");
                                        // rcode 0 marks the order paid; any other code lets
                                        // polling go on.
                                        if (code == 0) {
                                            showPaymentOverlay();
                                            checkStatus = true;
                                            // When the answer comes after round 1, the counter
                                            // jumps to 13. Rounds 14 and 15 then only count, and
                                            // round 15 closes the dialog, leaving the overlay up
                                            // for about 4 s. A paid answer on round 1 closes the
                                            // dialog at once.
                                            if (retryCount > 1) {
                                                retryCount = MAX_RETRY - 2; // 再轮询两次后关闭
                                                return;
                                            }
                                            closeQrcodeView();
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON or lacks rcode is logged, and
                                        // the round counts as unpaid.
                                        Util.logD("JSON 解析失败：" + e.getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // A failed request is ignored, except on the last round, where
                                    // it closes the dialog.
                                    if (retryCount >= MAX_RETRY) {
                                        closeQrcodeView();
                                    }
                                }
                            });
                        } else {
                            // After a paid answer no more requests go out; the dialog closes when
                            // the counter reaches 15.
                            if (retryCount >= MAX_RETRY) {
                                closeQrcodeView();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep closes the dialog, which clears the flag and ends
                        // the loop.
                        Util.logD("轮询中断：" + e.getMessage());
                        closeQrcodeView();
                    }
                }
            }
        }).start();
    }

    private void closeQrcodeView() {
        stopPolling();
        dismiss();
    }

    private void cancelPayment() {
        // Reports at most once, and only while the dialog is still showing.
        if (!isShowing() || cancelReported) {
            return;
        }
        cancelReported = true;
        dismiss();
        // The dialog's own listener takes priority over the SDK-wide recharge listener. With
        // neither set, the cancel is only a dismiss.
        if (this.dialogPaymentListener != null) {
            this.dialogPaymentListener.onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
        } else if (JZYXSDK.getInstance().getRechargeResultListener() != null) {
            JZYXSDK.getInstance().getRechargeResultListener().onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
        }
    }

    private void stopPolling() {
        isPolling = false;
    }

    @Override
    public void cancel() {
        // With a listener, a cancel becomes a reported cancel result. Otherwise the normal dialog
        // cancel runs, and no result is sent from here.
        if (this.dialogPaymentListener != null) {
            cancelPayment();
            return;
        }
        super.cancel();
    }

    public void showPaymentOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the flag makes the polling thread leave its loop at the next check, after its
        // current sleep and round finish.
        stopPolling();
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back key reports a cancel instead of taking the default handling.
        cancelPayment();
    }

    /**
     * Encodes content as a QR code of exactly width × height pixels with the given character set.
     * Set bits become black and all others white. It makes one setPixel call per pixel, so a
     * 960-pixel side means 921,600 calls.
     */
    public static Bitmap createQRCodeImage(String content, int width, int height, String characterSet) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, which looks up its views.
        setContentView(getLayoutInflater().inflate(Util.getResourceId("jzyx_qrcode_pay_dialog", "layout"), null));
        initUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updatePopupLayout() {
        View root = findViewById(Util.getResourceId("jzyx_qrcode_popup_root", "id"));
        // Without the root view there is nothing to size, so the method does nothing.
        if (root == null) {
            return;
        }
        applyPopupDesign(root);
        float unit = PopupDesign.unit(getContext(), getWindow());
        int[] size = PopupSizer.computeDialogSize(getContext(), getWindow());
        View alipayView = findViewById(Util.getResourceId("jzyx_pay_alipay", "id"));
        // Target height is min(280, size[0] − 48) scaled by unit, and at least 1. For size[0] =
        // 300 and unit = 3, that is min(280, 252) × 3 = 756.
        int target = Math.max(1, Math.round(Math.min(280, size[0] - 48) * unit));
        if (alipayView.getLayoutParams().height != target) {
            ViewGroup.LayoutParams params = alipayView.getLayoutParams();
            params.height = target;
            alipayView.setLayoutParams(params);
        }
        // Measures the root at a fixed 336 dp width with free height, to learn how tall the
        // content wants to be.
        root.measure(View.MeasureSpec.makeMeasureSpec(PopupDesign.dp(getContext(), getWindow(), 336f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Space left is the window's available height minus a 24 dp margin.
        int available = PopupWindowLayout.availableBounds(getContext(), getWindow()).height() - PopupDesign.dp(getContext(), getWindow(), 24f);
        int overflow = Math.max(0, root.getMeasuredHeight() - available);
        // Any overflow comes out of the QR area alone. For example, 1,200 measured against 1,000
        // available shrinks 756 to 556, and the height never goes below 1.
        if (overflow > 0) {
            ViewGroup.LayoutParams params = alipayView.getLayoutParams();
            params.height = Math.max(1, target - overflow);
            alipayView.setLayoutParams(params);
        }
        PayPopupLayout.applyDesign(getWindow(), root);
    }

}
