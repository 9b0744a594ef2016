package com.zensatra.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.utils.Util;

/**
 * In-app web page for the user agreement, the privacy policy and customer service. Extras:
 * "title", "url", and "jzyx_phone_dialog_style" (true shows it as the same centred popup as the
 * login screens, false fills the window).
 */
public class KfWebActivity extends BaseActivity {

    private WebView webView;
    private boolean dialogStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dialogStyle = getIntent().getBooleanExtra("jzyx_phone_dialog_style", false);
        super.setSizeType("wide");
        View view = getLayoutInflater().inflate(Util.getResourceId("jzyx_ui_activity_kf_web", "layout"), null);
        // Keeps the page inside the card's rounded corners.
        view.setClipToOutline(true);
        setContentView(view);
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        TextView titleView = findViewById(Util.getResourceId("jzyx_ui_web_title", "id"));
        String title = getIntent().getStringExtra("title");
        if (title != null) titleView.setText(title);

        ImageButton backBtn = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        backBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                onBackPressed();
            }
        });
        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        closeBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                finish();
            }
        });

        webView = findViewById(Util.getResourceId("jzyx_ui_web_view", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (Util.isNotBlank(url)) webView.loadUrl(url);
    }

    @Override
    public void resizeActivity() {
        if (dialogStyle) {
            super.resizeActivity();
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Back walks the page history first, then closes.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
