/*
 * Turns the HTML links in a checkbox's text into in-app links. The checkbox text is parsed as
 * HTML, and each URLSpan is swapped for a ClickableSpan over the same range. Tapping that span
 * opens KfWebActivity with the link's URL, a title and a dialog-style flag. LinkMovementMethod
 * must be set on the view so the spans receive taps.
 */
package com.zensatra.sdk.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;

import com.zensatra.sdk.activity.KfWebActivity;
import com.zensatra.sdk.core.JZYXSDK;

public class HrefToWebView {
    private CheckBox checkBox;
    public CheckBox getCheckBox() {
        return checkBox;
    }
    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }


    /**
     * Same as the three-argument form, with the phone-dialog style flag passed as false.
     */
    public void gotoWebProtocolView(Context context, CheckBox  ckb_read_and_agree ){
        this.gotoWebProtocolView(context ,ckb_read_and_agree , false );

    }

    public void gotoWebProtocolView(Context context, CheckBox  ckb_read_and_agree , boolean isPhoneDialogStyle){

        // The text must still hold raw anchor markup. After this method runs, toString yields
        // plain text, so a second call finds no URLSpan and installs no click handlers.
        String htmlString = ckb_read_and_agree.getText().toString();
        SpannableString spannableString = new SpannableString(Html.fromHtml(htmlString));
        /*
         * 处理超链接事件：将链接替换为打开内置网页的点击事件
         * */
        URLSpan[] urlSpans = spannableString.getSpans(0,spannableString.length(), URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            int start = spannableString.getSpanStart(urlSpan);
            int end = spannableString.getSpanEnd(urlSpan);

            spannableString.removeSpan(urlSpan);

            spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View view) {
                                            // The checkbox is made disabled and unclickable right
                                            // away, and a delayed task re-enables it 500 ms later.
                                            // During that time it cannot be toggled or tapped
                                            // again.
                                            ckb_read_and_agree.setClickable(false);
                                            ckb_read_and_agree.setEnabled(false);
                                            Context context = view.getContext();
                                            Intent intent = new Intent(view.getContext(), KfWebActivity.class);
                                            intent.putExtra("jzyx_phone_dialog_style", isPhoneDialogStyle);
                                            // Any URL containing "protocol" gets the
                                            // user-agreement title. All other URLs get the
                                            // privacy-agreement title.
                                            if(urlSpan.getURL().contains("protocol" ) ){
                                                intent.putExtra("title", "用户协议");
                                            }
                                            else{
                                                intent.putExtra("title", "隐私协议");
                                            }
                                            intent.putExtra("url", urlSpan.getURL());
                                            context.startActivity(intent);

                                            view.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ckb_read_and_agree.setEnabled(true);
                                                    ckb_read_and_agree.setClickable(true);
                                                }
                                            }, 500);

                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            // Link text takes the SDK's button colour, with no
                                            // underline, no background and no fake bold.
                                            ds.setColor(JZYXSDK.getInstance().getButtonBgColor()); //设置文字颜色
                                            ds.setUnderlineText(false); //去掉下划线
                                            ds.bgColor = Color.TRANSPARENT;
                                            ds.setFakeBoldText(false);
                                        }
                                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );


        }

        // Replacing the text drops the original URLSpans. From here on, only the ClickableSpans
        // set above respond.
        ckb_read_and_agree.setText(spannableString);
        ckb_read_and_agree.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the default highlight shown on a tapped span.
        ckb_read_and_agree.setHighlightColor(Color.TRANSPARENT);

    }
}
