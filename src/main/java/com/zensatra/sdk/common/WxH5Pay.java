package com.zensatra.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zensatra.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * init must run before startPayWx. instance and activity are static, so the last init wins.
 */
public class WxH5Pay {
    private static WxH5Pay instance;
    private static Activity activity;
    private String payUrl;
    private static FrameLayout m_layout;

    public static void startPayWx(String payUrl, String referer) {
        // Sets the URL on the shared instance, which wxDoPay then reads.
        instance.payUrl = payUrl;
        instance.wxDoPay(referer);
    }

    public void init(Activity activity) {
        WxH5Pay.activity = activity;
        WxH5Pay.instance = this;
        m_layout = (FrameLayout) activity.getWindow().getDecorView();
    }

    public void wxDoPay(String referer) {
        // 与原网页做交互的关键代码
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebView webView = new WebView(activity);
                // 支持JS和中文转化
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");

                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setWebChromeClient(new WebChromeClient());
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                webView.loadUrl(instance.payUrl, extraHeaders);
                // Zero alpha and wrap-content size keep the page out of sight while it loads in
                // the view tree.
                webView.setAlpha(0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                m_layout.addView(webView, lp);


                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (m_layout != null) {
                            // Takes the WebView out of the decor as soon as a page finishes.
                            m_layout.removeView(view);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The WebView cannot load this scheme itself, so it goes to an app by
                        // ACTION_VIEW; with no app to handle it, startActivity throws, and the
                        // catch shows the toast.
                        if (url.startsWith("weixin://")) {
                            //如果没有安装微信则提示
                            try {
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                activity.startActivity(i);
                            } catch (Exception e) {
                                Util.showToast("未安装微信应用");
                            }
                            // 返回值是true的时候控制去向，为false的时候由自己的webview加载
                            return true;
                        } else {
                            // Other URLs are loaded here, once, with the Referer of the first
                            // request.
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(url, extraHeaders);
                            // Returning true stops the WebView's own load of the URL in favour of
                            // the one started just above.
                            return true;
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
            }
        });
    }

}
