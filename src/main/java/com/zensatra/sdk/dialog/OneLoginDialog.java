/*
 * Shows a one-tap phone-number login as a centered popup through OneLoginHelper, then restyles the
 * library's auth dialog with its own measured layout. showOneLogin waits until the activity is
 * ready, and showOneLoginOnMain builds the theme config and registers the listener callbacks. The
 * dialog's create, show, focus and resize callbacks all lead to layoutDialogContent, which sends
 * the work to the main login layout, to the in-dialog privacy confirmation, or to the full-size
 * protocol page. Confirmation state (host, callback, view, hidden children) is set by
 * showPrivacyConfirmation and cleared by finishPrivacyConfirmation. Results reach
 * handleLoginResult on the main thread, and release sets released so that callbacks arriving late
 * do nothing.
 */
package com.zensatra.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.ProtocolShakeStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;
import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.lib.RoundImageView;
import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.SdkBack;
import com.zensatra.sdk.utils.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginDialog {

    /**
     * Width-to-height ratio of the design popup. layoutDialogContent divides the popup width by it
     * to get the body height: a width of 300 gives round(348.8) = 349 before the nav height is
     * subtracted.
     */
    private static final float POPUP_WIDTH_HEIGHT_RATIO = 0.86f;
    /**
     * The instance whose listener was last handed to OneLoginHelper.requestToken. release removes
     * the library listener and closes the auth activity only when this still points at the
     * releasing instance, so an old instance cannot tear down a newer login.
     */
    private static WeakReference<OneLoginDialog> activeLogin = new WeakReference<>(null);
    /**
     * Shared instance handed out by getInstance; volatile so the null check in release and the
     * read in getInstance see the latest value across threads.
     */
    protected static volatile OneLoginDialog oneLogin;
    /**
     * Held weakly so a pending login does not keep a destroyed activity alive. Many paths re-check
     * it through SdkUi.isActivityUsable before touching UI.
     */
    private final WeakReference<Activity> activityReference;
    /**
     * Application context captured in the constructor. It is used for resources, drawables and
     * URLs, and as the fallback when the activity reference has been cleared.
     */
    private final Context context;
    /**
     * Window-size observation opened in onAuthDialogCreate. It is closed before a new one is
     * opened and again in release, so at most one is live per instance.
     */
    private PopupWindowLayout.Observation popupObservation;
    private Dialog geetDialog;
    private Dialog privacyConfirmationHost;
    private View designRoot;
    private PopupDesign.Content designContent;
    private PopupDesign.Content privacyDesign;
    private View privacyConfirmationView;
    private OneLoginAuthCallback privacyConfirmationCallback;
    /**
     * Children of the dialog root that showPrivacyConfirmation hid, mapped to their previous
     * visibility. Insertion order is kept, and finishPrivacyConfirmation restores each value and
     * then empties the map.
     */
    private final Map<View, Integer> privacyHiddenViews = new LinkedHashMap<>();
    private Runnable unregisterPrivacyBack;
    /**
     * Set once by release and never reset. Volatile because library callbacks and posted runnables
     * read it to skip work after teardown.
     */
    private volatile boolean released;

    /**
     * The constructor ties the instance's lifetime to the activity: when SdkUi reports the
     * activity destroyed, release runs.
     */
    public OneLoginDialog(Activity activity) {
        this.activityReference = new WeakReference<>(activity);
        this.context = activity.getApplicationContext();
        // Registration is posted to the main thread, so the destroy hook may attach slightly after
        // construction returns.
        SdkUi.runOnMain(() -> SdkUi.onDestroy(activity, OneLoginDialog.this::release));
    }

    /**
     * Copies one clickable link from source into out and wraps its text in 《》 exactly once. For
     * example, a link reading 《用户协议》 or 用户协议 both come out as 《用户协议》. The same span object is
     * reattached over the new range, so the new text keeps the link's click behaviour.
     */
    private void appendPrivacyLink(SpannableStringBuilder out, Spanned source, ClickableSpan link) {
        int start = out.length();
        String label = source.toString().substring(source.getSpanStart(link), source.getSpanEnd(link));
        // Strips brackets that are already present so that wrapping again does not double them.
        if (label.startsWith("《") && label.endsWith("》")) {
            label = label.substring(1, label.length() - 1);
        }
        out.append("《").append(label).append("》");
        // The span covers the brackets too, so tapping a bracket also triggers the link.
        out.setSpan(link, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * One-time restyling of a newly created auth dialog, called from onAuthDialogCreate. It
     * returns early, changing nothing, when the window or either expected root view is missing.
     * Otherwise it makes the window transparent and dimmed, paints the popup background, wraps the
     * content in a scroll view, pins the close button, re-skins the checkbox, reformats the
     * privacy text, and then hooks up relayout on size changes.
     */
    private void applyDialogAppearance(Dialog geetDialog) {
        Window window = geetDialog.getWindow();
        if (window == null) {
            return;
        }

        FrameLayout root = window.findViewById(Util.getResourceId("gt_one_login_root_layout", "id"));
        RelativeLayout content = window.findViewById(Util.getResourceId("gt_one_login_second_root_layout", "id"));
        if (root == null || content == null) {
            return;
        }

        // A transparent window background with zero decor padding lets the root's own rounded
        // background define the popup's visible edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.dimAmount = 0.65f;
        window.setAttributes(attrs);
        window.setGravity(Gravity.CENTER);

        // The popup background drawable is adapted to the current design unit for this activity
        // and window, so the corners and scale match the measured layout.
        root.setBackground(PopupDesign.drawable(context.getDrawable(Util.getResourceId("jzyx_one_login_popup_bg", "drawable")), PopupDesign.resources(labelContext(), PopupDesign.unit(labelContext(), labelWindow()))));
        root.setClipToOutline(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 added forced dark; turning it off on the root keeps the designed light
            // colors.
            root.setForceDarkAllowed(false);
        }

        // The parent check makes the wrap happen once: on a later call the content's parent is
        // already the ScrollView, and this block is skipped. The ScrollView takes the content's
        // old index so the sibling order does not change.
        if (!(content.getParent() instanceof ScrollView)) {
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            parent.removeView(content);
            ScrollView scrollView = new ScrollView(geetDialog.getContext());
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(scrollView, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        View close = root.findViewById(Util.getResourceId("jzyx_window_close", "id"));
        // The close button is moved to be a direct child of the root, 44 by 44 in the top-right
        // corner with a 4 margin, so it stays in place above the scrolling content. If it is
        // already a direct child, nothing is moved.
        if (close != null && close.getParent() != root) {
            ((ViewGroup) close.getParent()).removeView(close);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP | Gravity.RIGHT);
            params.topMargin = dp(4);
            params.rightMargin = dp(4);
            root.addView(close, params);
        }

        // Replaces the checkbox's button drawable with a background state list: the checked and
        // unchecked icons are both tinted with the SDK button color. The empty state set must come
        // second because StateListDrawable uses the first state that matches.
        CheckBox checkBox = root.findViewById(Util.getResourceId("gt_one_login_check", "id"));
        if (checkBox != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, getTintedDrawable(context, Util.getResourceId("jzyx_one_login_checked", "drawable"), JZYXSDK.getInstance().getButtonBgColor()));
            stateListDrawable.addState(new int[]{}, getTintedDrawable(context, Util.getResourceId("jzyx_one_login_unchecked", "drawable"), JZYXSDK.getInstance().getButtonBgColor()));
            checkBox.setButtonDrawable(null);
            checkBox.setBackground(stateListDrawable);
        }
        formatPrivacyText(root.findViewById(Util.getResourceId("gt_one_login_param_tv", "id")));

        // The listener relays out only when the root's width or height actually changes, not on
        // every layout pass. Without the check, the relayout it triggers would call back into this
        // listener.
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                layoutDialogContent(geetDialog);
            }
        });
        // The global layout observer handles switches between the login page and the protocol
        // page, and the direct call then sizes the content immediately.
        observeDialogContent(geetDialog);
        layoutDialogContent(geetDialog);
    }

    /**
     * Runs the back-press unregister action that layoutPrivacyConfirmation stored, then drops it.
     * This lets the next confirmation register a new handler and stops a stale one from firing.
     */
    private void clearPrivacyBack() {
        if (unregisterPrivacyBack != null) {
            unregisterPrivacyBack.run();
            unregisterPrivacyBack = null;
        }
    }

    /**
     * Pill background for the confirmation buttons: 22 design corner radius and a theme-colored
     * stroke at least 1 px wide. Selected fills with the theme color (the agree button); otherwise
     * it fills with white (the reject button).
     */
    private GradientDrawable createPrivacyButtonBackground(boolean selected) {
        int themeColor = JZYXSDK.getInstance().getButtonBgColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? themeColor : Color.WHITE);
        drawable.setCornerRadius(dp(22));
        drawable.setStroke(Math.max(1, dp(1)), themeColor);
        return drawable;
    }

    /**
     * Converts design units to pixels using the live activity when it is available, otherwise the
     * application context, together with the auth dialog's window when one is known.
     */
    private int dp(float value) {
        Context context = activityReference.get() != null ? activityReference.get() : this.context;
        return PopupDesign.dp(context, geetDialog != null ? geetDialog.getWindow() : null, value);
    }

    /**
     * Closes the in-dialog privacy confirmation and reports the outcome to the library callback.
     * It does nothing if no confirmation is showing, so repeated calls from the buttons, back key,
     * dialog creation, result handling and release are harmless. It removes the overlay, restores
     * the root background and the hidden children, clears all confirmation state, and then calls
     * the callback exactly once.
     */
    private void finishPrivacyConfirmation(boolean accepted) {
        if (privacyConfirmationView == null) {
            return;
        }

        clearPrivacyBack();
        // Host and callback are copied into locals before the fields are cleared, because the
        // callback may cause another confirmation to start.
        Dialog host = privacyConfirmationHost;
        OneLoginAuthCallback callback = privacyConfirmationCallback;

        ViewGroup root = (ViewGroup) privacyConfirmationView.getParent();
        if (root != null) {
            root.removeView(privacyConfirmationView);
            root.setBackground(PopupDesign.drawable(context.getDrawable(Util.getResourceId("jzyx_one_login_popup_bg", "drawable")), PopupDesign.resources(labelContext(), PopupDesign.unit(labelContext(), labelWindow()))));
        }
        // Restores each child to the visibility it had before, not blindly to VISIBLE, so views
        // that the library had hidden stay hidden.
        for (Map.Entry<View, Integer> entry : privacyHiddenViews.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        privacyHiddenViews.clear();
        privacyConfirmationView = null;
        privacyDesign = null;
        privacyConfirmationHost = null;
        privacyConfirmationCallback = null;
        host.setOnKeyListener(null);

        // Relays out the normal login content before the callback runs, so the restored views have
        // their measured frames.
        if (!released && SdkUi.isActivityUsable(activityReference.get()) && host.isShowing()) {
            layoutDialogContent(host);
        }

        // Acceptance counts only if the dialog is still showing, the instance is not released and
        // the activity is usable. Otherwise the callback gets false even after a tap on agree.
        boolean ready = accepted && !released && host.isShowing() && SdkUi.isActivityUsable(activityReference.get());
        if (ready) {
            ConfigInfo.getInstance().setOnePassProtocol(true);
            MarkHelper.getInstance().mark("sdk_protocol_check");
        }

        // The callback is invoked only after every confirmation field is cleared, so state is
        // already consistent if it calls straight back into this class.
        callback.onOLAuthCallback(ready);
        // Second layout pass after acceptance, because the library may change the dialog's views
        // while it continues the login.
        if (ready && host.isShowing()) {
            layoutDialogContent(host);
        }
    }

    /**
     * Rewrites the privacy line into two lines: the link that appears last in the text goes on the
     * first line, and the first and second links follow on a second line that starts with 以及. Text
     * that is not Spanned, or that has anything other than exactly three clickable spans, is left
     * unchanged.
     */
    private void formatPrivacyText(TextView textView) {
        if (textView == null || !(textView.getText() instanceof Spanned)) {
            return;
        }

        Spanned source = (Spanned) textView.getText();
        // Text that already has the new line break before 以及《 was formatted by an earlier call, so
        // this makes repeated calls leave it unchanged.
        if (source.toString().contains("\n以及《")) {
            return;
        }
        ClickableSpan[] links = source.getSpans(0, source.length(), ClickableSpan.class);
        if (links.length != 3) {
            return;
        }
        // getSpans gives no order guarantee, so the links are sorted by where they start before
        // they are picked by index.
        Arrays.sort(links, new Comparator<ClickableSpan>() {
            @Override
            public int compare(ClickableSpan left, ClickableSpan right) {
                return source.getSpanStart(left) - source.getSpanStart(right);
            }
        });

        SpannableStringBuilder formatted = new SpannableStringBuilder("我已阅读并同意");
        appendPrivacyLink(formatted, source, links[2]);
        formatted.append("\n以及");
        appendPrivacyLink(formatted, source, links[0]);
        formatted.append("和");
        appendPrivacyLink(formatted, source, links[1]);
        textView.setText(formatted);
    }

    /**
     * 获取自定义页面的按钮背景
     */
    public static GradientDrawable getCustomerBtnDrawable(boolean isCheck) {

        // Builds a fresh drawable on each call, so the caller can change its corner radius without
        // affecting other buttons. The 24 radius is scaled by screen density.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(JZYXSDK.getInstance().getButtonBgColor());
        gradientDrawable.setCornerRadius(24.0f * JZYXSDK.getInstance().getContext().getResources().getDisplayMetrics().density);

        return gradientDrawable;
    }

    /**
     * Returns one shared instance per activity. If the instance is missing, released, or bound to
     * another activity, the old one is released and a new one is created for this activity.
     * Holding the class lock keeps two callers from creating separate instances.
     */
    public static OneLoginDialog getInstance(Activity activity) {
        synchronized (OneLoginDialog.class) {
            if (oneLogin == null || oneLogin.released || oneLogin.activityReference.get() != activity) {
                if (oneLogin != null) {
                    oneLogin.release();
                }
                oneLogin = new OneLoginDialog(activity);
            }
            return oneLogin;
        }
    }

    /**
     * Returns the popup width and height in design units; callers pass each value through dp()
     * before using it as pixels.
     */
    private int[] getPopupSize() {
        Context context = activityReference.get() != null ? activityReference.get() : this.context;
        return PopupSizer.computeDialogSize(context, geetDialog != null ? geetDialog.getWindow() : null);
    }

    /**
     * Chooses the drawable name for the login button skin from the SDK button hex color. A blank
     * hex gives the common skin. Otherwise the # is removed and the name is jzyx_button_skin_ plus
     * the hex: #FF8800 becomes jzyx_button_skin_FF8800. A value that is not six characters long,
     * such as #FFF, uses 5B8BFF instead. A name with no matching drawable resource falls back to
     * the common skin.
     */
    public static String getSystemButtonBgName() {
        if (Util.isBlank(JZYXSDK.getInstance().getButtonBgHex())) {
            return "jzyx_button_skin_common";
        } else {
            String name = "jzyx_button_skin_";
            String colorHex = JZYXSDK.getInstance().getButtonBgHex().replace("#", "");
            if (colorHex.length() != 6) {
                colorHex = "5B8BFF";
            }
            name += colorHex;
            if (Util.getResourceId(name, "drawable") != 0) {
                return name;
            }
            return "jzyx_button_skin_common";
        }
    }

    /**
     * Returns a tinted copy of the drawable, or null if the resource cannot be loaded. mutate()
     * gives this copy its own state, so the tint does not spread to other users of the same
     * resource.
     */
    private Drawable getTintedDrawable(Context context, int drawableRes, int tintColor) {
        Drawable baseDrawable = context.getDrawable(drawableRes) != null ? context.getDrawable(drawableRes).mutate() : null;
        if (baseDrawable == null) return null;
        baseDrawable.setTint(tintColor);
        baseDrawable.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return baseDrawable;
    }

    /**
     * Returns the full resource name of a view's id for logging. Ids that have no resource,
     * including views without an id, throw NotFoundException, which is turned into UNKNOWN_ID.
     */
    public static String getViewIdName(Context context, View view) {
        int id = view.getId();
        try {
            return context.getResources().getResourceName(id);
        } catch (Resources.NotFoundException e) {
            return "UNKNOWN_ID";
        }
    }

    /**
     * Handles the final result from OneLoginHelper, always on the main thread. Status 200 passes
     * process_id, token and authcode to JZLoginService. Error codes -20301 and -20302 end the
     * flow, reporting a cancel when no user is logged in. Any other failure closes the auth page
     * and opens the phone number input dialog, and for codes other than -20303 it also records the
     * event and shows a toast.
     */
    private void handleLoginResult(JSONObject resultJson) {
        // A pending privacy confirmation is rejected first so its callback is not left waiting
        // once the auth page closes.
        finishPrivacyConfirmation(false);
        try {
            JZYXSDK.getInstance().setShowLoginView(false);
            int status = resultJson.getInt("status");

            // A missing process_id or token makes getString throw JSONException. The inner catch
            // logs this, and the service call is then skipped.
            if (status == 200) {
                JSONObject oauthData = new JSONObject();
                try {
                    JZLoginService loginService = new JZLoginService();
                    oauthData.put("process_id", resultJson.getString("process_id"));
                    oauthData.put("token", resultJson.getString("token"));
                    oauthData.put("authcode", resultJson.optString("authcode"));
                    OneLoginHelper.with().dismissAuthActivity();
                    loginService.oneLoginDialog(activityReference.get(), resultJson.getString("process_id"), resultJson.getString("token"), resultJson.optString("authcode"));
                } catch (JSONException e) {
                    Util.logD("onelogin-授权页面拉起失败 :" + e.getMessage());
                }

            } else {

                // A missing errorCode on a non-200 result throws, and the outer catch logs it and
                // records the event as unsupported.
                String errorCode = resultJson.getString("errorCode");

                if (errorCode.equals("-20301") || errorCode.equals("-20302")) {

                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_onelogin_window");
                    }
                    JZYXSDK.getInstance().setShowLoginView(false);
                    return;
                }

                if (!errorCode.equals("-20303")) {
                    MarkHelper.getInstance().mark("sdk_onelogin_unsupported", resultJson.toString());
                    Util.showToast("您的设备无法一键登录，帮您跳转到账号登录");
                }

                OneLoginHelper.with().dismissAuthActivity();
                Activity activity = activityReference.get();
                // The phone input dialog opens only once the activity is ready, and not if this
                // instance was released in the meantime. setPhoneProtocol(false) runs just before
                // it shows.
                SdkUi.runWhenReady(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            PhoneInputDialog cellPhonePop = new PhoneInputDialog(activity);
                            ConfigInfo.getInstance().setPhoneProtocol(false);
                            cellPhonePop.show();
                        }
                    }
                });
            }

        } catch (JSONException e) {
            Util.logD("onelogin-授权页面拉起失败 :" + e.getMessage());
            MarkHelper.getInstance().mark("sdk_onelogin_unsupported", e.getMessage());
        }
    }

    /**
     * Same context choice as dp(): the live activity when it is available, otherwise the
     * application context. Used when converting text sizes and drawables.
     */
    private Context labelContext() {
        return activityReference.get() != null ? activityReference.get() : context;
    }

    private Window labelWindow() {
        return geetDialog != null ? geetDialog.getWindow() : null;
    }

    /**
     * Central layout step, run on creation, show, focus, window resizes and global layout changes.
     * It returns if released or the activity is not usable. If the protocol web page is showing it
     * lays that out; if a confirmation covers this dialog it lays out the confirmation. Otherwise
     * it places every view of the main login page in pixel frames computed from the popup size.
     */
    private void layoutDialogContent(Dialog geetDialog) {
        if (released || !SdkUi.isActivityUsable(activityReference.get())) {
            return;
        }
        // Records the dialog that was laid out last, because dp() and labelWindow() read their
        // window from this field.
        this.geetDialog = geetDialog;
        Window window = geetDialog.getWindow();
        if (window == null) {
            return;
        }
        // The web background view exists only while a protocol page is displayed in the dialog, so
        // its presence selects the full-screen protocol layout.
        if (window.findViewById(Util.getResourceId("gt_one_login_web_bg_layout", "id")) != null) {
            layoutPrivacyProtocol(geetDialog);
            return;
        }
        // The main layout is skipped while the confirmation overlay covers this dialog, because
        // the login views are hidden then.
        if (privacyConfirmationView != null && privacyConfirmationHost == geetDialog) {
            layoutPrivacyConfirmation();
            return;
        }
        View decorView = window.findViewById(Util.getResourceId("gt_one_login_root_layout", "id"));
        if (decorView == null) {
            return;
        }

        // A new design content is built only when the root view changes, so repeated layouts reuse
        // the same one.
        if (designRoot != decorView) {
            designRoot = decorView;
            designContent = new PopupDesign.Content(decorView);
        }
        designContent.apply(window);

        TextView titleView = decorView.findViewById(Util.getResourceId("gt_one_login_nav_title", "id"));
        if (titleView != null) titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(labelContext(), labelWindow(), 17));

        // Remember the design-unit numbers below are turned into pixels with dp(); values that
        // come from font metrics are already pixels and are not converted.
        int[] popupSize = getPopupSize();
        int popupWidth = popupSize[0];
        int popupHeight = popupSize[1];
        // The nav bar is 40% of the popup width in design units, but at most the larger of 48 and
        // a third of the popup height. For example, 300 x 349 gives min(120, max(48, 116)) = 116.
        int navHeight = Math.min(Math.round(0.4f * popupWidth), Math.max(48, popupHeight / 3));

        View navLayout = decorView.findViewById(Util.getResourceId("gt_one_login_nav_layout", "id"));
        View mainLayout = decorView.findViewById(Util.getResourceId("gt_one_login_main_layout", "id"));
        TextView numberView = decorView.findViewById(Util.getResourceId("gt_one_login_number_tv", "id"));
        TextView sloganView = decorView.findViewById(Util.getResourceId("gt_one_login_login_tv", "id"));
        TextView loginButton = decorView.findViewById(Util.getResourceId("gt_one_login_submit_tv", "id"));
        TextView privacyView = decorView.findViewById(Util.getResourceId("gt_one_login_param_tv", "id"));
        TextView switchView = decorView.findViewById(Util.getResourceId("gt_one_login_switch_tv", "id"));
        View buttonContainer = decorView.findViewById(Util.getResourceId("gt_one_login_submit_layout", "id"));
        View switchContainer = decorView.findViewById(Util.getResourceId("gt_one_login_switch_layout", "id"));
        LinearLayout privacyContainer = decorView.findViewById(Util.getResourceId("gt_one_login_privacy_ll", "id"));
        View checkBoxLayout = decorView.findViewById(Util.getResourceId("gt_one_login_check_wrapper", "id"));
        CheckBox checkBox = decorView.findViewById(Util.getResourceId("gt_one_login_check", "id"));
        if (navLayout == null || mainLayout == null || numberView == null || sloganView == null ||
                loginButton == null || privacyView == null || switchView == null || buttonContainer == null ||
                switchContainer == null || privacyContainer == null || checkBoxLayout == null || checkBox == null) {
            return;
        }

        // Every frame is set with setRelativeFrame, which replaces the layout params with new ones
        // that have only margins, so any positioning rules the library set are dropped.
        setRelativeFrame(navLayout, dp(popupWidth), dp(navHeight), 0, 0);

        Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Typeface semiboldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediumTypeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 600, false);
            semiboldTypeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 600, false);
        }
        // The sizes given are design sp values; setLabelStyle turns them into pixels for this
        // window before the font metrics below are read.
        setLabelStyle(numberView, 28, Color.rgb(0x0f, 0x0f, 0x0f), mediumTypeface);
        setLabelStyle(sloganView, 12, Color.rgb(0x66, 0x66, 0x66), Typeface.DEFAULT);
        setLabelStyle(loginButton, 16, Color.WHITE, semiboldTypeface);
        setLabelStyle(switchView, 15, Color.rgb(0x59, 0x59, 0x59), Typeface.DEFAULT);

        //单行逻辑
        numberView.setSingleLine(true);
        // Single lines keep the number, slogan and button text at the heights measured from one
        // line of font spacing.
        sloganView.setSingleLine(true);
        loginButton.setSingleLine(true);

        loginButton.setGravity(Gravity.CENTER);
        numberView.setGravity(Gravity.CENTER);
        sloganView.setGravity(Gravity.CENTER);

        // 先测量真实字体行高；最小值只兜底字体度量。
        int numberHeight = Math.max(dp(34), (int) Math.ceil(numberView.getPaint().getFontSpacing()));
        // Each height is the larger of a design minimum and the real font line spacing, so large
        // system fonts grow the row instead of clipping it.
        int sloganHeight = Math.max(dp(18), (int) Math.ceil(sloganView.getPaint().getFontSpacing()));
        // The button spans 85% of the popup width; for a width of 300 that is dp(255), and it is
        // centered horizontally below.
        int buttonWidth = dp(Math.round(popupWidth * 0.85f));
        // Button height is the font line spacing plus dp(20) padding, at least dp(44); the corner
        // radius is half of it, which gives the pill shape.
        int buttonHeight = Math.max(dp(44), (int) Math.ceil(loginButton.getPaint().getFontSpacing()) + dp(20));

        GradientDrawable drawable_btnOneLogin = getCustomerBtnDrawable(checkBox.isChecked());
        drawable_btnOneLogin.setCornerRadius(buttonHeight / 2f);
        buttonContainer.setBackground(drawable_btnOneLogin);

        setLabelStyle(privacyView, 13, Color.rgb(0x52, 0x52, 0x52), Typeface.DEFAULT);
        privacyView.setLinkTextColor(JZYXSDK.getInstance().getButtonBgColor());
        privacyView.setGravity(Gravity.CENTER);
        privacyView.setSingleLine(false);
        privacyView.setMaxLines(Integer.MAX_VALUE);
        privacyView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        privacyView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        privacyView.setIncludeFontPadding(false);
        privacyView.setLineSpacing(dp(3), 1.0f);

        // The privacy block is 96 design units narrower than the popup. The longest line can use
        // the space left after the 20 checkbox, its 4 margin and 6 of slack, but never less than
        // dp(50).
        int privacyContentWidth = dp(popupWidth - 96);
        int checkBoxSize = dp(20);
        int privacyMaxLineWidth = Math.max(dp(50), privacyContentWidth - checkBoxSize - dp(4) - dp(6));

        // 协议文字默认 13sp；最宽行超出可用宽度时按比例缩小，最小 11sp。
        String[] privacyLines = privacyView.getText().toString().split("\\n");
        float privacyContentWidthNeeded = 0f;
        for (String line : privacyLines) {
            privacyContentWidthNeeded = Math.max(privacyContentWidthNeeded, privacyView.getPaint().measureText(line));
        }
        // Shrinks from 13sp in proportion to how far the widest line overflows, truncated to one
        // decimal and never below 11sp. For example, with 248 px available and a 260 px widest
        // line, 248*13/260 = 12.4sp. With a 300 px widest line the result would be 10.7, so 11sp
        // is used.
        if (privacyContentWidthNeeded > privacyMaxLineWidth - dp(2)) {
            float fitSp = (float) Math.floor((privacyMaxLineWidth - dp(2)) * 13f / privacyContentWidthNeeded * 10f) / 10f;
            privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(labelContext(), labelWindow(), Math.max(11f, fitSp)));
        }

        // 按各行的最大行宽确定协议块宽度。
        CharSequence privacyText = privacyView.getText();
        // Re-measures after the possible size change. Layout.getDesiredWidth on the styled text
        // takes the spans into account, which the plain-string measurement above did not.
        float maxPrivacyLineWidth = 0f;
        int lineStart = 0;
        // Walking to i == length closes the final line, which has no trailing newline.
        for (int i = 0; i <= privacyText.length(); i++) {
            if (i == privacyText.length() || privacyText.charAt(i) == '\n') {
                maxPrivacyLineWidth = Math.max(maxPrivacyLineWidth, Layout.getDesiredWidth(privacyText, lineStart, i, privacyView.getPaint()));
                lineStart = i + 1;
            }
        }
        // The text width starts from the larger of the available line width and the widest
        // measured line plus 2 px, and is capped at the popup width minus 48 and minus the
        // checkbox with its 10 margin.
        int maxPrivacyTextWidth = dp(popupWidth - 48) - checkBoxSize - dp(10);
        int finalTextWidth = Math.min(maxPrivacyTextWidth, Math.max(privacyMaxLineWidth, (int) Math.ceil(maxPrivacyLineWidth) + dp(2)));
        int privacyContentTotalWidth = finalTextWidth + checkBoxSize + dp(10);
        // The checkbox and text are centered as one block: the left margin is half of the popup
        // width minus the block width.
        int privacyContainerLeft = (dp(popupWidth) - privacyContentTotalWidth) / 2;

        // 先允许多行测量，再根据首行高度生成顶部内边距，使首行与 checkBox 垂直居中。
        privacyView.setPaddingRelative(0, 0, 0, 0);
        // The padding is cleared and the text measured at its exact width so the real line layout
        // exists before the top padding is derived from it.
        privacyView.setLayoutParams(new LinearLayout.LayoutParams(finalTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        privacyView.measure(
            View.MeasureSpec.makeMeasureSpec(finalTextWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        // The padding puts the first text line's center on the 20 px checkbox's center. If the
        // first line is 16 px high and dp(20) is 20 px, the padding is round(4/2) = 2. A line
        // taller than the checkbox gives 0, never a negative value.
        if (privacyView.getLayout() != null && privacyView.getLayout().getLineCount() > 0) {
            int rawLineHeight = privacyView.getLayout().getLineBottom(0);
            // When more lines follow, the first line's bottom includes the added line spacing, so
            // that spacing is subtracted to get the height of the glyphs alone.
            if (privacyView.getLayout().getLineCount() > 1) {
                rawLineHeight -= Math.round(privacyView.getLineSpacingExtra());
            }
            int paddingTop = Math.max(0, Math.round((dp(20) - rawLineHeight) / 2f));
            privacyView.setPaddingRelative(0, paddingTop, 0, 0);
            privacyView.measure(
                View.MeasureSpec.makeMeasureSpec(finalTextWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
        }

        // At least dp(40) is reserved for the privacy block, so a one-line text still leaves room
        // before the switch row.
        int privacyReservedHeight = Math.max(dp(40), privacyView.getMeasuredHeight());
        privacyContainer.setGravity(Gravity.TOP);

        // checkBox 严格限定为 20dp，不依赖控件原生最小触摸尺寸。
        LinearLayout.LayoutParams checkBoxWrapperParams = new LinearLayout.LayoutParams(checkBoxSize, dp(20));
        // Fixed 20 by 20 frames with a 4 right margin; this must match the checkBoxSize plus
        // margins used in the width sums above.
        checkBoxWrapperParams.rightMargin = dp(4);
        checkBoxLayout.setLayoutParams(checkBoxWrapperParams);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(dp(20), dp(20));
        checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(labelContext(), labelWindow(), 16));

        // 按剩余高度缩放各控件之间的间距。
        int switchHeight = Math.max(dp(44), (int) Math.ceil(switchView.getPaint().getFontSpacing()) + dp(16));
        // Height of the body under the nav bar, taken from the design ratio. With width 300 and
        // nav height 116 it is dp(349) minus dp(116).
        int mainHeight = dp(Math.round(popupWidth / POPUP_WIDTH_HEIGHT_RATIO)) - dp(navHeight);
        // remainingHeight is what is left after the fixed row heights and a dp(4) bottom gap, and
        // it shrinks the gaps between rows. Divided by the dp(68) sum of the design gaps (18, 4,
        // 18, 16, 12) and clamped to 0.5..1, it gives the gap scale. With dp(34) left, every gap
        // is halved.
        int remainingHeight = mainHeight
                - (numberHeight + sloganHeight + buttonHeight + privacyReservedHeight + switchHeight)
                - dp(4);
        float verticalScale = Math.max(0.5f, Math.min(1f, remainingHeight / (float) dp(68)));
        // Each row's top is the previous row's top plus its height plus a scaled gap, so rows
        // never overlap even at the 0.5 minimum scale.
        int numberTop = Math.round(dp(18) * verticalScale);
        int sloganTop = numberTop + numberHeight + Math.round(dp(4) * verticalScale);
        int buttonTop = sloganTop + sloganHeight + Math.round(dp(18) * verticalScale);
        int privacyTop = buttonTop + buttonHeight + Math.round(dp(16) * verticalScale);
        int switchTop = privacyTop + privacyReservedHeight + Math.round(dp(12) * verticalScale);
        setRelativeFrame(numberView, dp(popupWidth - 48), numberHeight, numberTop, dp(24));
        setRelativeFrame(sloganView, dp(popupWidth - 48), sloganHeight, sloganTop, dp(24));

        setRelativeFrame(buttonContainer, buttonWidth, buttonHeight, buttonTop, (dp(popupWidth) - buttonWidth) / 2);
        setRelativeFrame(privacyContainer, privacyContentTotalWidth, privacyReservedHeight, privacyTop, privacyContainerLeft);
        setRelativeFrame(switchContainer, dp(popupWidth - 48), switchHeight, switchTop, dp(24));

        // 保底高度承接按钮和协议；最终尺寸由下方统一 Dialog 约束。
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(mainHeight, switchTop + switchHeight + dp(4)));
        // The body sits under the nav bar and is at least tall enough to reach the bottom of the
        // switch row plus dp(4), so rows that do not fit can be scrolled to in the ScrollView.
        mainParams.addRule(RelativeLayout.BELOW, navLayout.getId());
        mainLayout.setLayoutParams(mainParams);

        // The popup size is converted to pixels once here and applied to the window with the
        // width.
        popupHeight = dp(popupHeight);
        PopupWindowLayout.setSize(window, dp(popupWidth), popupHeight);
    }

    /**
     * Styles and sizes the in-dialog privacy confirmation. It runs only while the overlay is
     * attached to a live, unreleased host with a window and the activity is usable. It uses the
     * compact popup size, fits the content text, paints the two pill buttons, and registers one
     * back-press handler that rejects.
     */
    private void layoutPrivacyConfirmation() {
        if (!released && privacyConfirmationView != null && privacyConfirmationHost != null && privacyConfirmationHost.getWindow() != null && privacyConfirmationView.isAttachedToWindow() && SdkUi.isActivityUsable(activityReference.get())) {
            privacyDesign.apply(privacyConfirmationHost.getWindow());

            // Returns the compact width and height in design units, converted with dp() as in the
            // main layout.
            int[] size = PopupSizer.computeCompactSize(activityReference.get(), privacyConfirmationHost.getWindow());
            int popupWidth = size[0];
            int popupHeight = size[1];
            TextView titleView = privacyConfirmationView.findViewById(Util.getResourceId("jzyx_one_login_confirm_title", "id"));
            TextView contentView = privacyConfirmationView.findViewById(Util.getResourceId("jzyx_one_login_confirm_content", "id"));
            TextView rejectButton = privacyConfirmationView.findViewById(Util.getResourceId("jzyx_one_login_confirm_reject", "id"));
            TextView agreeButton = privacyConfirmationView.findViewById(Util.getResourceId("jzyx_one_login_confirm_agree", "id"));
            int buttonColor = JZYXSDK.getInstance().getButtonBgColor();
            Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediumTypeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 600, false);
            }
            setLabelStyle(titleView, 20, Color.rgb(0x26, 0x26, 0x26), mediumTypeface);
            setLabelStyle(contentView, 15, Color.rgb(0x52, 0x52, 0x52), Typeface.DEFAULT);
            contentView.setLinkTextColor(buttonColor);
            contentView.setLineSpacing(dp(3), 1.0f);
            contentView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            contentView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);

            // 最宽行超出可用宽度时按比例缩小字号，最小 13sp。
            String[] contentLines = contentView.getText().toString().split("\\n");
            float maxLineWidth = 0f;
            for (String line : contentLines) {
                maxLineWidth = Math.max(maxLineWidth, contentView.getPaint().measureText(line));
            }
            // Lines may use the popup width minus 56 design units, but not less than dp(50).
            // Overflow shrinks the 15sp text in proportion, truncated to one decimal and not below
            // 13sp: 300 px available against a 320 px widest line gives 298*15/320 = 13.9sp.
            int safeLineWidth = Math.max(dp(50), dp(popupWidth - 56));
            if (maxLineWidth > safeLineWidth - dp(2)) {
                float fitSp = (float) Math.floor((safeLineWidth - dp(2)) * 15f / maxLineWidth * 10f) / 10f;
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(labelContext(), labelWindow(), Math.max(13f, fitSp)));
            }

            setLabelStyle(rejectButton, 16, buttonColor, Typeface.DEFAULT);
            setLabelStyle(agreeButton, 16, Color.WHITE, mediumTypeface);
            rejectButton.setBackground(createPrivacyButtonBackground(false));
            agreeButton.setBackground(createPrivacyButtonBackground(true));

            PopupWindowLayout.setSize(privacyConfirmationHost.getWindow(), dp(popupWidth), dp(popupHeight));

            // Registers only while no handler is stored, so repeated layouts do not stack back
            // handlers. finishPrivacyConfirmation clears the stored handler.
            if (unregisterPrivacyBack == null) {
                unregisterPrivacyBack = SdkBack.register(privacyConfirmationHost, new Runnable() {
                    @Override
                    public void run() {
                        finishPrivacyConfirmation(false);
                    }
                });
            }
        }
    }

    /**
     * Lays out the protocol page that the library shows inside the same dialog. The window gets a
     * white background and fills the available bounds. The 17 title size uses raw density rather
     * than the design scale, and web views have their text zoom set to 100. Any confirmation back
     * handler is unregistered first.
     */
    private void layoutPrivacyProtocol(Dialog geetDialog) {
        this.geetDialog = geetDialog;
        Window protocolWindow = geetDialog.getWindow();
        if (protocolWindow == null) {
            return;
        }
        clearPrivacyBack();
        protocolWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        protocolWindow.getDecorView().setPadding(0, 0, 0, 0);

        View protocolRoot = protocolWindow.findViewById(Util.getResourceId("gt_one_login_web_bg_layout", "id"));
        if (protocolRoot != null) {
            TextView titleView = protocolRoot.findViewById(Util.getResourceId("gt_one_login_nav_title", "id"));
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17.0f * protocolRoot.getResources().getDisplayMetrics().density);
            }
            prepareProtocolFonts(protocolRoot);
        }

        // Full available bounds, not the popup size, so the protocol page covers the usable screen
        // area.
        Rect bounds = PopupWindowLayout.availableBounds(protocolWindow.getContext(), protocolWindow);
        PopupWindowLayout.setSize(protocolWindow, bounds.width(), bounds.height());
    }

    /**
     * Adds a global layout listener that notices when the dialog switches between the login page
     * and the protocol page. On a switch back to the login page it restores the transparent window
     * before the relayout. While the protocol page stays visible, each layout pass reapplies the
     * protocol sizing.
     */
    private void observeDialogContent(Dialog geetDialog) {
        Window window = geetDialog.getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a dialog that first appears with the protocol page already open
            // counts as a change on the first layout pass.
            boolean wasWebBg;

            @Override
            public void onGlobalLayout() {
                boolean isWebBg = window.findViewById(Util.getResourceId("gt_one_login_web_bg_layout", "id")) != null;
                if (isWebBg != wasWebBg) {
                    wasWebBg = isWebBg;
                    if (!isWebBg) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    layoutDialogContent(geetDialog);
                } else if (isWebBg) {
                    layoutPrivacyProtocol(geetDialog);
                }
            }
        });
    }

    /**
     * Walks the view tree and resets text zoom to 100 on each WebView, so the protocol text does
     * not follow the system font scale. WebView is tested before ViewGroup, so its internal
     * children are not visited.
     */
    private void prepareProtocolFonts(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            if (webView.getSettings().getTextZoom() != 100) {
                webView.getSettings().setTextZoom(100);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                prepareProtocolFonts(group.getChildAt(index));
            }
        }
    }

    /**
     * Tears the instance down on the main thread. It marks it released, closes the window
     * observation and back handler, rejects a pending confirmation, dismisses the dialog, detaches
     * the library listener if this instance is the active one, and clears the shared reference if
     * it still points here. It can be called more than once; the later steps only check
     * references.
     */
    private void release() {
        SdkUi.runOnMain(new Runnable() {
            @Override
            public void run() {
                released = true;
                if (popupObservation != null) {
                    popupObservation.close();
                    popupObservation = null;
                }
                clearPrivacyBack();
                // The confirmation is rejected after released is set, so its callback receives
                // false and no relayout happens.
                finishPrivacyConfirmation(false);
                // The field is cleared before dismiss, so layout callbacks triggered by the
                // dismissal find no dialog to work on.
                Dialog liveDialog = geetDialog;
                geetDialog = null;
                designRoot = null;
                designContent = null;
                privacyDesign = null;
                if (liveDialog != null) {
                    liveDialog.dismiss();
                }
                if (activeLogin.get() == OneLoginDialog.this) {
                    OneLoginHelper.with().removeOneLoginListener();
                    OneLoginHelper.with().dismissAuthActivity();
                    activeLogin.clear();
                }
                activityReference.clear();
                // Uses the same lock as getInstance, so a newly created instance is not cleared by
                // the old one's delayed release.
                synchronized (OneLoginDialog.class) {
                    if (oneLogin == OneLoginDialog.this) {
                        oneLogin = null;
                    }
                }
            }
        });
    }

    /**
     * 重置按钮背景
     */
    public static GradientDrawable resetLoginButtonDrawable(boolean isCheck) {
        return getCustomerBtnDrawable(isCheck);
    }

    /**
     * Applies the design text size scaled for this window, plus color and typeface. Font padding,
     * letter spacing and horizontal scale are reset so the line heights read from getFontSpacing
     * match the drawn text.
     */
    private void setLabelStyle(TextView view, int designSp, int color, Typeface typeface) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(labelContext(), labelWindow(), designSp));
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setIncludeFontPadding(false);
        view.setLetterSpacing(0f);
        view.setTextScaleX(1f);
    }

    /**
     * Replaces the view's layout params with a fixed-size frame placed only by top and left
     * margins; any earlier rules or margins are discarded.
     */
    private void setRelativeFrame(View view, int width, int height, int top, int left) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = top;
        params.leftMargin = left;
        view.setLayoutParams(params);
    }

    /**
     * Starts the token request on the main thread. It inflates the custom title view with banner
     * image and close button, builds the theme config, and calls requestToken with a listener that
     * connects each library callback to this class's layout, confirmation and result handling. It
     * does nothing if the activity is unusable or the instance is released.
     */
    private void showOneLoginOnMain() {
        Activity requestActivity = activityReference.get();
        if (!SdkUi.isActivityUsable(requestActivity) || released) {
            return;
        }
        // The SDK's login-view flag is cleared again on close, on the error paths and in
        // handleLoginResult.
        JZYXSDK.getInstance().setShowLoginView(true);
        String userProtocolWebUrl = AppUtil.getProtocolUrl(context);
        String privacyProtocolWebUrl = AppUtil.getPrivacyUrl(context);
        MarkHelper.getInstance().mark("sdk_onelogin_window");

        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(SdkUi.createUiContext(context)).inflate(Util.getResourceId("jzyx_one_login_skin_title", "layout"), null);
        dialogLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView titleBackground = dialogLayout.findViewById(Util.getResourceId("jzyx_one_login_skin", "id"));
        // Rounds the banner only when the inflated view is a RoundImageView; the local banner
        // file, if its path is not blank, replaces the layout's default image.
        if (titleBackground instanceof RoundImageView) {
            ((RoundImageView) titleBackground).setCornerRadiusDp(24);
        }
        if (titleBackground != null) {
            String topBgPath = AppUtil.getBannerBgPath(context);
            if (Util.isNotBlank(topBgPath)) {
                titleBackground.setImageURI(Uri.fromFile(new File(topBgPath)));
                titleBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        ImageButton closeBtn = dialogLayout.findViewById(Util.getResourceId("jzyx_window_close", "id"));
        // Closing reports a cancel to the login listener only when no user is logged in, then
        // closes the library's auth page.
        closeBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                if (!JZUser.hasLogin()) {
                    JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                    MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_onelogin_window");
                }
                OneLoginHelper.with().dismissAuthActivity();
                JZYXSDK.getInstance().setShowLoginView(false);
            }
        });

        AuthRegisterViewConfig authForGetThemeRegisterViewConfig =
                new AuthRegisterViewConfig.Builder()
                        .setView(dialogLayout)
                        .setRootViewId(1)
                        .build();

        int[] popupSize = getPopupSize();
        int popupWidth = popupSize[0];
        int popupHeight = popupSize[1];

        // These design sizes are only the library's first layout; layoutDialogContent recomputes
        // and replaces the frames once the dialog exists.
        int navHeight = Math.round(0.4f * popupWidth);
        int buttonWidth = Math.round(popupWidth * 0.85f);
        // The privacy check box uses a transparent image here because applyDialogAppearance
        // replaces it with tinted checked and unchecked drawables.
        OneLoginThemeConfig config = new OneLoginThemeConfig.Builder()
                .setDialogTheme(true, popupWidth, popupHeight, 0, 0, false, false, true)
                .setAuthBGImgPath("jzyx_one_login_popup_bg")                      // 授权页的背景
                .setLogoImgView("", 79, 19, false, 24, 0, 0)     // 授权页logo
                .setAuthNavLayout(Util.getResourceId("gt_one_login_number_color", "color"), navHeight, true, false) //授权页导航栏样式
                .setSloganView(Util.getResourceId("gt_one_login_slogan_text_color", "color"), 12, 56, 0, 0) //品牌广告语
                .setNumberView(Util.getResourceId("jzyx_number_text", "color"), 28, 18, 0, 0)  // 手机号码
                .setNumberViewTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setSwitchView("其他方式登录", Util.getResourceId("jzyx_visited", "color"), 15, false, 216, 0, 0)
                .setLogBtnLayout(getSystemButtonBgName(), getSystemButtonBgName(), buttonWidth, 44, 92, 0, 0)
                .setLogBtnTextView("本机号码一键登录", Util.getResourceId("jzyx_white", "color"), 16)
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                .setPrivacyCheckBox("jzyx_checkbox_check_transparent", "jzyx_checkbox_check_transparent",
                        ConfigInfo.getInstance().isHasCheckPrivacy(), 20, 20, 0, 4)
                .setPrivacyLayout(popupWidth - 96, 156, 0, 0, true)
                .setPrivacyClauseView(Util.getResourceId("gt_one_login_slogan_text_color", "color"), JZYXSDK.getInstance().getButtonBgColor(), 13)
                .setWebNavReturnImgView("jzyx_win_back_black_new", 52, 52, 12, true, 0)
                .setPrivacyClauseTextStrings("我已阅读并同意", "用户协议", userProtocolWebUrl, "", "和", "隐私政策", privacyProtocolWebUrl, "", "以及", "", "", "")
                .setPrivacyAddFrenchQuotes(true)
                .setPrivacyTextGravity(Gravity.CENTER)
                .setPrivacyLineSpacing(3f, 1.0f)
                .setProtocolShakeStyle(ProtocolShakeStyle.SHAKE_VERTICAL)
                .setLogBtnDisableIfUnChecked(false)
                .setOneLoginAuthListener(new OneLoginAuthListener() {
                    @Override
                    public void onOLAuthListener(Context context, OneLoginAuthCallback oLAuthCallback) {
                        // The library's auth callback may arrive off the main thread, so the
                        // confirmation is built on the main thread; the library waits until
                        // onOLAuthCallback is called with the outcome.
                        SdkUi.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                                showPrivacyConfirmation(oLAuthCallback);
                            }
                        });
                    }
				})
                .build();

        // Marked active before requestToken, so release of this instance detaches the listener
        // even if the dialog is never created.
        activeLogin = new WeakReference<>(OneLoginDialog.this);
        OneLoginHelper.with()
                .addOneLoginRegisterViewConfig("one_login_title", authForGetThemeRegisterViewConfig)
                .requestToken(requestActivity, config, new AbstractOneLoginListener() {

                    // Lays out after the dialog is shown, when its window has real bounds.
                    @Override
                    public void actionAfterAuthDialogShow(Dialog geetDialog) {
                        super.actionAfterAuthDialogShow(geetDialog);
                        layoutDialogContent(geetDialog);
                    }

                    // Window preparation must run before the dialog is shown.
                    @Override
                    public void actionBeforeAuthDialogShow(Dialog geetDialog) {
                        super.actionBeforeAuthDialogShow(geetDialog);
                        DialogNavigator.prepareWindow(geetDialog, false);
                    }

                    @Override
                    public void onAuthActivityCreate(Activity activity) {
                        Util.logD("onelogin-授权页面拉起");
                        super.onAuthActivityCreate(activity);
                    }

                    @Override
                    public void onAuthActivityViewInit(TextView numberView, TextView sloganView, TextView loginBtn,
                                                       TextView checkTipsView, TextView menuOption, TextView menuSwitchAccount,
                                                       CheckBox uncheckedView, RelativeLayout authNavLayout, RelativeLayout authMainLayout, RelativeLayout authSloganLayout, RelativeLayout switchAccountLayout, LinearLayout privacyLayout, RelativeLayout protocolCheckboxLayout, RelativeLayout protocolCheckTipLayout, ImageView logoImageView, ImageView switchAccountImageView, LoadingImageView loadingImageView, GTGifView gtGifView, GTContainerWithLifecycle gtContainerWithLifecycle, GTVideoView gtVideoView, ImageView back_image, FrameLayout root_layout) {
                        super.onAuthActivityViewInit(numberView, sloganView, loginBtn, checkTipsView, menuOption, menuSwitchAccount, uncheckedView, authNavLayout, authMainLayout, authSloganLayout, switchAccountLayout, privacyLayout, protocolCheckboxLayout, protocolCheckTipLayout, logoImageView, switchAccountImageView, loadingImageView, gtGifView, gtContainerWithLifecycle, gtVideoView, back_image, root_layout);

                    }

                    // Runs once per created auth dialog. A dialog created after release, or while
                    // the activity is unusable, is dismissed at once. Otherwise any confirmation
                    // left from an earlier dialog is rejected, the dialog is stored and tracked, a
                    // fresh window observation replaces the old one, and the appearance is
                    // applied.
                    @Override
                    public void onAuthDialogCreate(Dialog geetDialog) {
                        super.onAuthDialogCreate(geetDialog);
                        if (released || !SdkUi.isActivityUsable(activityReference.get())) {
                            geetDialog.dismiss();
                            return;
                        }
                        finishPrivacyConfirmation(false);
                        OneLoginDialog.this.geetDialog = geetDialog;
                        SdkUi.trackDialog(geetDialog);
                        if (popupObservation != null) {
                            popupObservation.close();
                        }
                        popupObservation = PopupWindowLayout.observe(geetDialog.getWindow(), new Runnable() {
                            @Override
                            public void run() {
                                layoutDialogContent(geetDialog);
                            }
                        });
                        applyDialogAppearance(geetDialog);
                    }

                    // Regaining focus, for example after returning from another window, triggers a
                    // relayout because sizes may have changed.
                    @Override
                    public void onAuthDialogFocusChanged(Dialog geetDialog, boolean hasFocus) {
                        super.onAuthDialogFocusChanged(geetDialog, hasFocus);
                        if (hasFocus) {
                            layoutDialogContent(geetDialog);
                        }
                    }


                    // Repaints the login button's pill to match the current height, records the
                    // check, and sets the one-pass protocol flag when checked; unchecking does not
                    // clear the flag here.
                    @Override
                    public void onPrivacyCheckBoxClick(boolean isChecked) {
                        if (OneLoginDialog.this.geetDialog != null && OneLoginDialog.this.geetDialog.getWindow() != null) {
                            RelativeLayout submitLayout = OneLoginDialog.this.geetDialog.getWindow().findViewById(Util.getResourceId("gt_one_login_submit_layout", "id"));
                            if (submitLayout != null) {
                                GradientDrawable drawable = getCustomerBtnDrawable(isChecked);
                                drawable.setCornerRadius(submitLayout.getHeight() / 2f);
                                submitLayout.setBackground(drawable);
                            }
                        }
                        if (isChecked) {
                            MarkHelper.getInstance().mark("sdk_protocol_check");
                            ConfigInfo.getInstance().setOnePassProtocol(true);
                        }
                        super.onPrivacyCheckBoxClick(isChecked);
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }

                    @Override
                    public void onRequestTokenSecurityPhone(String securityPhone) {
                        Util.logD("onelogin-取号成功");
                        super.onRequestTokenSecurityPhone(securityPhone);
                    }

                    // Library results may arrive on any thread; the result is handled on the main
                    // thread and dropped after release or once the activity is unusable.
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        SdkUi.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (!released && SdkUi.isActivityUsable(activityReference.get())) {
                                    handleLoginResult(jsonObject);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Covers the login dialog's content with a confirmation that shows the same privacy text and
     * agree and reject buttons. The callback gets false at once if a confirmation is already
     * showing, the dialog is missing or hidden, the instance is released, the activity is
     * unusable, or the privacy text is missing or not Spanned. Otherwise the state stays pending
     * until finishPrivacyConfirmation.
     */
    private void showPrivacyConfirmation(OneLoginAuthCallback callback) {
        Activity activity = activityReference.get();
        Dialog host = geetDialog;
        if (privacyConfirmationView != null || host == null || !host.isShowing() || released || !SdkUi.isActivityUsable(activity)) {
            callback.onOLAuthCallback(false);
            return;
        }

        FrameLayout parent = host.findViewById(Util.getResourceId("gt_one_login_root_layout", "id"));
        TextView sourcePrivacyView = host.findViewById(Util.getResourceId("gt_one_login_param_tv", "id"));
        if (parent == null || sourcePrivacyView == null || !(sourcePrivacyView.getText() instanceof Spanned)) {
            callback.onOLAuthCallback(false);
            return;
        }

        View confirmView = LayoutInflater.from(SdkUi.createUiContext(activity)).inflate(Util.getResourceId("jzyx_one_login_privacy_confirm", "layout"), parent, false);
        TextView contentView = confirmView.findViewById(Util.getResourceId("jzyx_one_login_confirm_content", "id"));
        // Copying into a SpannableStringBuilder keeps the clickable links, and LinkMovementMethod
        // makes them respond to taps in the new view.
        contentView.setText(new SpannableStringBuilder(sourcePrivacyView.getText()));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);

        privacyConfirmationHost = host;
        privacyConfirmationCallback = callback;
        privacyConfirmationView = confirmView;
        privacyDesign = new PopupDesign.Content(confirmView);
        // Every existing child of the root is hidden, with its previous visibility saved, so only
        // the confirmation remains visible.
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            privacyHiddenViews.put(child, child.getVisibility());
            child.setVisibility(View.GONE);
        }
        parent.setBackground(PopupDesign.drawable(context.getDrawable(Util.getResourceId("jzyx_one_login_privacy_confirm_bg", "drawable")), PopupDesign.resources(labelContext(), PopupDesign.unit(labelContext(), labelWindow()))));
        parent.addView(confirmView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        confirmView.findViewById(Util.getResourceId("jzyx_one_login_confirm_reject", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPrivacyConfirmation(false);
            }
        });
        confirmView.findViewById(Util.getResourceId("jzyx_one_login_confirm_agree", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPrivacyConfirmation(true);
            }
        });
        // The key listener consumes both down and up of the back key while the overlay is attached
        // but rejects only on up, so one press finishes the confirmation once. Other keys pass
        // through.
        host.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && privacyConfirmationView != null && privacyConfirmationView.isAttachedToWindow()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        finishPrivacyConfirmation(false);
                    }
                    return true;
                }
                return false;
            }
        });
        layoutPrivacyConfirmation();
    }

    /**
     * Logs each leaf view's resource name, id and accessibility class, recursing through groups;
     * group views themselves are not logged.
     */
    public static void traverseViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                traverseViews(viewGroup.getChildAt(i));
            }
        } else {
            Util.logD("View Name : " + getViewIdName(v.getContext(), v) + "  *** View ID :" + v.getId() + "  *** ClassName :" + v.getAccessibilityClassName() + "***");
        }
    }

    /**
     * Public entry point: it waits until the activity is ready, then starts the login unless
     * release has run in the meantime.
     */
    public void showOneLogin() {
        SdkUi.runWhenReady(activityReference.get(), new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    showOneLoginOnMain();
                }
            }
        });
    }
}
