package com.zensatra.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

/**
 * Consent popup shown when login is tried with the privacy box unticked. "同意" runs onConfirm;
 * "不同意", back or any other dismissal runs onDecline, if given. Exactly one of them runs, once.
 * A plain Dialog, not BaseJZDialog, so closing it leaves the login-view flag of the screen below
 * alone.
 */
public class PrivacyConfirmationDialog extends Dialog {

    private final CharSequence privacyText;
    private final Runnable onConfirm;
    private final Runnable onDecline;
    private boolean answered;
    private View content;
    private PopupDesign.Content designContent;
    private PopupWindowLayout.Observation observation;

    public PrivacyConfirmationDialog(Context context, CharSequence privacyText, Runnable onConfirm) {
        this(context, privacyText, onConfirm, null);
    }

    public PrivacyConfirmationDialog(Context context, CharSequence privacyText, Runnable onConfirm, Runnable onDecline) {
        super(SdkUi.createUiContext(context), Util.getStyle("jzyx_dialog"));
        this.privacyText = privacyText;
        this.onConfirm = onConfirm;
        this.onDecline = onDecline;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        content = getLayoutInflater().inflate(Util.getResourceId("jzyx_one_login_privacy_confirm", "layout"), null);
        content.setBackground(getContext().getDrawable(Util.getResourceId("jzyx_one_login_privacy_confirm_bg", "drawable")));
        content.setClipToOutline(true);
        setContentView(content);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);

        TextView contentView = findViewById(Util.getResourceId("jzyx_one_login_confirm_content", "id"));
        // The checkbox text keeps its link spans; LinkMovementMethod keeps them clickable.
        contentView.setText(new SpannableStringBuilder(privacyText == null ? "" : privacyText));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setLinkTextColor(JZYXSDK.getInstance().getButtonBgColor());

        TextView rejectButton = findViewById(Util.getResourceId("jzyx_one_login_confirm_reject", "id"));
        TextView agreeButton = findViewById(Util.getResourceId("jzyx_one_login_confirm_agree", "id"));
        rejectButton.setTextColor(JZYXSDK.getInstance().getButtonBgColor());
        agreeButton.setTextColor(Color.WHITE);
        rejectButton.setBackground(createButtonBackground(false));
        agreeButton.setBackground(createButtonBackground(true));
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) return;
                answered = true;
                dismiss();
                if (onConfirm != null) onConfirm.run();
            }
        });
        designContent = new PopupDesign.Content(content);
    }

    /**
     * Theme-colored pill: filled for agree, outlined for reject, as in OneLoginDialog's in-window
     * confirmation.
     */
    private GradientDrawable createButtonBackground(boolean selected) {
        int themeColor = JZYXSDK.getInstance().getButtonBgColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? themeColor : Color.WHITE);
        drawable.setCornerRadius(PopupDesign.dp(getContext(), getWindow(), 22));
        drawable.setStroke(Math.max(1, PopupDesign.dp(getContext(), getWindow(), 1)), themeColor);
        return drawable;
    }

    @Override
    public void onStart() {
        super.onStart();
        observation = PopupWindowLayout.observe(getWindow(), new Runnable() {
            @Override
            public void run() {
                designContent.apply(getWindow());
                int[] size = PopupSizer.computeCompactSize(getContext(), getWindow());
                PopupWindowLayout.setSize(getWindow(), PopupDesign.dp(getContext(), getWindow(), size[0]),
                        PopupDesign.dp(getContext(), getWindow(), size[1]));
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

    /**
     * Nothing is shown once an answer was given, so a show deferred by prepareToShow cannot bring
     * back an answered popup.
     */
    @Override
    public void show() {
        if (answered || !SdkUi.prepareToShow(this)) return;
        super.show();
        SdkUi.trackDialog(this);
    }

    /**
     * Every way of closing without agreeing, reject, back, cancel or a caller's dismiss, counts as
     * declining.
     */
    @Override
    public void dismiss() {
        boolean decline = !answered;
        answered = true;
        super.dismiss();
        if (decline && onDecline != null) onDecline.run();
    }
}
