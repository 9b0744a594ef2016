/*
 * Shows a single message with one button that dismisses the dialog. While the dialog is started, a
 * window observation reapplies the popup design and the payment-popup layout to the window each
 * time it fires. onStop closes that observation. show goes through SdkUi, which can refuse the
 * dialog; a shown dialog is tracked.
 */
package com.zensatra.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.PayPopupLayout;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

public class MessageDiaLog extends Dialog {
    private String message;
    private View content;

    private PopupDesign.Content designContent;

    private PopupWindowLayout.Observation observation;

    public MessageDiaLog(Context context) {
        // The SDK's UI context and the jzyx_dialog style are applied at construction, before any
        // layout is inflated.
        super(SdkUi.createUiContext(context), Util.getStyle("jzyx_dialog"));
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_message_dialog_show", "layout"), null);
        content = contentView;
        setContentView(contentView);
        super.onCreate(savedInstanceState);
        Button checkBack = this.findViewById(Util.getResourceId("jzyx_check_submit", "id"));
        checkBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDiaLog.this.dismiss();

            }
        });

        TextView textView = this.findViewById(Util.getResourceId("jzyx_message_view", "id"));
        // Built once per creation from the inflated view and reused by every observation callback.
        designContent = new PopupDesign.Content(contentView);
        if (textView != null && message != null) {
            textView.setText(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-created on each start and closed in onStop, so no observation outlives a stopped
        // dialog.
        observation = PopupWindowLayout.observe(getWindow(), new Runnable() {
            @Override
            public void run() {
                designContent.apply(getWindow());
                PayPopupLayout.applyDesign(getWindow(), content);
            }
        });
    }

    @Override
    public void onStop() {
        if (observation != null) {
            observation.close();
            observation = null;
        }
        super.onStop();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void show() {
        // A refused show returns early and leaves the dialog untracked.
        if (!SdkUi.prepareToShow(this)) return;
        super.show();
        SdkUi.trackDialog(this);
    }
}
