/*
 * Shows a one-message banner as a panel window over an activity, sliding a capsule down from the
 * top and back up again. The constructor inflates the layout, sizes the text, icon and shadow, and
 * hooks inset, attach and layout listeners. show posts to the main thread and adds the window; the
 * pre-draw listener starts the slide-in once the capsule has a width. Hiding runs after a fixed
 * delay or from a per-second countdown that rewrites the text. A static field holds the toast now
 * on screen, and lifecycle callbacks, registered only while shown, hide it when the owner activity
 * pauses or is destroyed.
 */
package com.zensatra.sdk.common;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.Util;

import java.lang.ref.WeakReference;

public class ToastUtil implements Application.ActivityLifecycleCallbacks
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mView;
	private TextView mTextView;
	private Application application;
	private WeakReference<Activity> owner;
	private WindowManager windowManager;
	private boolean lifecycleRegistered;
	/**
	 * Starts true, so a new instance counts as not showing; showOnMain sets it false and
	 * clearCallbacks sets it back, and the pre-draw listener and hideAction both check it before
	 * acting.
	 */
	private boolean canceled = true;
	private boolean animationStarted;
	/**
	 * Below zero means no countdown, so the toast hides one second after the slide-in; zero or
	 * more is the countdown length in milliseconds passed by show(int).
	 */
	private int customDuration = -1;
	private ToastCountdownTimer timeCount;
	/**
	 * Size of the last shadow bitmap; updateShadow compares against it and skips redrawing when
	 * the capsule size is unchanged.
	 */
	private int shadowWidth;
	private int shadowHeight;
	private int insetLeft;
	private int insetRight;
	private int insetTop;
	private final String message;
	private final String welcomeText;
	private final float sizeScale;
	private final View capsule;
	private final View surface;
	private final ImageView shadowView;
	/**
	 * Static slot for the toast on screen; showOnMain hides the previous holder before taking it,
	 * and clearCallbacks releases it only if this instance holds it.
	 */
	private static ToastUtil currentToast;
	private final ViewTreeObserver.OnPreDrawListener startListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw()
		{
			// Waits for a laid-out capsule, because startAnimation places it off-screen using its
			// bottom edge; returning true always lets the frame draw.
			if (canceled || animationStarted || capsule.getWidth() <= 0)
				return true;

			animationStarted = true;
			removeStartListener();
			startAnimation();
			return true;
		}
	};
	private final Runnable hideAction = new Runnable() {
		@Override
		public void run()
		{
			if (canceled)
				return;

			customDuration = -1;
			// Moves up by the capsule's bottom plus 16dp, the same start offset startAnimation
			// uses, so it ends fully above the window; hide then removes the window.
			capsule.animate()
				.translationY(-capsule.getBottom() - dp(16f))
				.setDuration(animationsEnabled() ? 500L : 0L)
				.withEndAction(new Runnable() {
					@Override
					public void run()
					{
						hide();
					}
				})
				.start();
		}
	};

	/**
	 * Ticks once a second with whole seconds left, truncated: 2999 ms remaining shows 2.
	 */
	public class ToastCountdownTimer extends CountDownTimer
	{
		//参数 millisInFuture：计时的总时间； interval：每隔多少时间触发一次 onTick()
		public ToastCountdownTimer(long millisInFuture, long interval)
		{
			super(millisInFuture, interval);
		}

		/**
		 * millisUntilFinished: 剩余时间
		 */
		@Override
		public void onTick(long millisUntilFinished)
		{
			setWelcomeText(message + ": " + (millisUntilFinished / 1000) + "s后消失");
		}

		/**
		 * 计时完成时触发
		 */
		@Override
		public void onFinish()
		{
			// Clears the SDK's login-view flag, then takes the same slide-up path as the fixed
			// delay.
			JZYXSDK.getInstance().setShowLoginView(false);
			hideAction.run();
		}
	}

	public void show(int time)
	{
		// Negative times become zero, so show(int) always starts a countdown.
		showOnMain(Math.max(0, time), true);
	}

	public void show()
	{
		// -1 selects the fixed one-second delay instead of a countdown.
		showOnMain(-1, false);
	}

	public ToastUtil(Context context, String message)
	{
		// Falls back to the SDK's activity; the Application comes from whichever activity was
		// found, or from the context's application context when there is none.
		Activity activity = SdkUi.findActivity(context);
		if (activity == null)
			activity = JZYXSDK.getInstance().getContext();

		owner = new WeakReference<>(activity);
		application = activity != null ? activity.getApplication() : (Application) context.getApplicationContext();

		this.message = message;
		// The welcome phrase, formatted with an empty argument and trimmed; setWelcomeText looks
		// for it to split the message.
		welcomeText = String.format(Util.getText("jzyx_welcome_content_title"), "").trim();
		Context uiContext = SdkUi.createUiContext(context.getApplicationContext());
		uiContext.setTheme(Util.getStyle("JzyxWelcomeTheme"));
		mView = LayoutInflater.from(uiContext).inflate(Util.getResourceId("jzyx_toast_center_horizontal", "layout"), null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			mView.setForceDarkAllowed(false);

		capsule = mView.findViewById(Util.getResourceId("phone_layout_title", "id"));
		surface = mView.findViewById(Util.getResourceId("jzyx_welcome_surface", "id"));
		shadowView = mView.findViewById(Util.getResourceId("jzyx_welcome_shadow", "id"));
		mTextView = mView.findViewById(Util.getResourceId("jzyx_welcome_content_tw", "id"));

		// A smallest width of at least 600dp scales every dp size by 1.4.
		int smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
		boolean largePortrait = smallestWidthDp >= 600;
		sizeScale = largePortrait ? 1.4f : 1.0f;
		mTextView.setTextSize(largePortrait ? 14.56f : 13f);
		mTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		mTextView.setLetterSpacing(0.01f);
		setWelcomeText(message);
		// Taller of 55.3dp (scaled) and one text line plus 24dp: at density 2 with 35px font
		// spacing, max(111, 83) = 111px.
		int minimumHeight = Math.max(dp(55.3f * sizeScale),
			(int) Math.ceil(mTextView.getPaint().getFontSpacing()) + dp(24f));
		surface.setMinimumHeight(minimumHeight);
		View icon = mView.findViewById(Util.getResourceId("jzyx_new_welcome_bar_icon", "id"));
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
		// The icon is a square one text line plus 4dp high, so it tracks the text size.
		int iconSize = (int) Math.ceil(mTextView.getPaint().getFontSpacing()) + dp(4f);
		iconParams.width = iconSize;
		iconParams.height = iconSize;
		iconParams.rightMargin = dp(4f * sizeScale);
		icon.setLayoutParams(iconParams);
		// Runs with zero insets until the real insets arrive; without a measured width it uses the
		// display width.
		updateLayout(0, 0, 0);
		mView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
		{
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
			{
				// Each side takes the larger of the system-window inset and the cutout's safe
				// inset, so the capsule clears both bars and notches.
				int left = insets.getSystemWindowInsetLeft();
				int right = insets.getSystemWindowInsetRight();
				int top = insets.getSystemWindowInsetTop();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null)
				{
					left = Math.max(left, insets.getDisplayCutout().getSafeInsetLeft());
					right = Math.max(right, insets.getDisplayCutout().getSafeInsetRight());
					top = Math.max(top, insets.getDisplayCutout().getSafeInsetTop());
				}
				updateLayout(left, right, top);
				return insets;
			}
		});
		mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				// Each attach hides the capsule and re-arms the slide-in; requesting insets lets
				// updateLayout get real values before the first draw.
				animationStarted = false;
				capsule.setVisibility(View.INVISIBLE);
				v.getViewTreeObserver().addOnPreDrawListener(startListener);
				v.requestApplyInsets();
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				// Runs however the view leaves the window; nulling windowManager keeps hide from
				// removing the view a second time.
				windowManager = null;
				clearCallbacks();
				unregisterLifecycle();
			}
		});
		mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Only width changes matter, since the capsule width is derived from the window
				// width; the stored insets are reused.
				if (right - left != oldRight - oldLeft)
					updateLayout(insetLeft, insetRight, insetTop);
			}
		});
	}

	private void setWelcomeText(String text)
	{
		// split <= 0 covers null text, an empty phrase, a missing phrase, or text that starts with
		// it; all of these show the text unstyled.
		int split = text != null && welcomeText.length() != 0 ? text.lastIndexOf(welcomeText) : -1;
		if (split <= 0)
		{
			mTextView.setText(text);
			return;
		}

		String prefix = text.substring(0, split).trim();
		SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
		// For "X Welcome" the prefix is "X" and the builder becomes "X Welcome", with the space at
		// the prefix length replaced below.
		builder.append(" ").append(text.substring(split));
		// 0.96153843 is 12.5/13: at 13sp the prefix is 12.5sp, at 14.56sp about 14sp.
		builder.setSpan(new RelativeSizeSpan(0.96153843f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		final int spanWidth = dp(6f * sizeScale);
		// Fixed-width gap in place of the separating space
		builder.setSpan(new ReplacementSpan() {
			public int getSize(Paint paint, CharSequence value, int start, int end, Paint.FontMetricsInt metrics)
			{
				// Fills the metrics from the paint so the gap keeps the normal line height.
				if (metrics != null)
					paint.getFontMetricsInt(metrics);
				return spanWidth;
			}

			// Draws nothing, so the gap is empty space.
			public void draw(Canvas canvas, CharSequence value, int start, int end, float x, int top, int y, int bottom, Paint paint)
			{
			}
		}, prefix.length(), prefix.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(builder);
	}

	private void showOnMain(final int duration, final boolean countdown)
	{
		// Window calls must run on the main thread, so it reposts itself with the same arguments.
		if (!SdkUi.isMainThread())
		{
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					showOnMain(duration, countdown);
				}
			});
			return;
		}

		// Returns while this instance is showing: a countdown returns whenever it is not canceled,
		// a plain show only when it also holds the static slot.
		if (countdown && !canceled || currentToast == this && !canceled)
			return;

		Activity activity = owner.get();
		// The window token comes from the decor, so the decor must be attached and visible.
		if (!SdkUi.isActivityInForeground(activity))
			return;

		View decor = activity.getWindow().getDecorView();
		if (!decor.isAttachedToWindow() || decor.getWindowVisibility() != View.VISIBLE)
			return;

		// Hides the previous toast before taking the static slot.
		if (currentToast != null)
			currentToast.hide();

		currentToast = this;
		canceled = false;
		customDuration = duration;
		JZYXSDK.getInstance().setShowLoginView(false);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A panel window on the activity's token sits over that activity; not focusable or
		// touchable, so input goes through to the activity.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.token = decor.getWindowToken();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		params.setTitle("JZYX Welcome");
		// Short-edge cutout mode and no fitted inset types let the window reach under the cutout
		// and bars; the capsule is moved clear by the inset listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			params.setFitInsetsTypes(0);
		windowManager = activity.getWindowManager();
		// Registered only while shown so that pause or destroy of the owner hides the toast;
		// unregisterLifecycle undoes it.
		application.registerActivityLifecycleCallbacks(this);
		lifecycleRegistered = true;

		try
		{
			windowManager.addView(mView, params);
		}
		catch (WindowManager.BadTokenException | IllegalStateException ignored)
		{
			hide();
		}
	}

	private void startAnimation()
	{
		mView.announceForAccessibility(mTextView.getText());
		capsule.setTranslationY(-capsule.getBottom() - dp(16f));
		capsule.setVisibility(View.VISIBLE);
		// With animations off the slide is instant and the hardware layer is skipped; the layer is
		// removed again in clearCallbacks.
		long duration = animationsEnabled() ? 800L : 0L;
		if (duration > 0L && capsule.isHardwareAccelerated())
		{
			capsule.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			capsule.buildLayer();
		}

		capsule.animate()
			.translationY(0f)
			.setDuration(duration)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.start();
		// Without a countdown the hide is scheduled for the end of the slide-in plus one second:
		// 1800 ms with animations, 1000 ms without.
		if (customDuration >= 0)
		{
			timeCount = new ToastCountdownTimer(customDuration, 1000L);
			timeCount.start();
		}
		else
			mHandler.postDelayed(hideAction, duration + 1000L);
	}

	private boolean animationsEnabled()
	{
		// Before API 26 it reads the global animator duration scale; a scale of 0 means animations
		// are off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return ValueAnimator.areAnimatorsEnabled();

		return Settings.Global.getFloat(mView.getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
	}

	private int dp(float value)
	{
		// Rounds to whole pixels: 16dp at density 2.75 gives 44.
		return Math.round(value * mView.getResources().getDisplayMetrics().density);
	}

	private void removeStartListener()
	{
		// Removing a listener from a dead observer throws, which can happen after detach.
		if (mView.getViewTreeObserver().isAlive())
			mView.getViewTreeObserver().removeOnPreDrawListener(startListener);
	}

	private void hide()
	{
		// Takes and nulls windowManager first; removeViewImmediate fires the detach listener,
		// whose clearCallbacks and unregisterLifecycle calls then find nothing left to do.
		WindowManager wm = windowManager;
		windowManager = null;
		clearCallbacks();
		unregisterLifecycle();
		if (wm != null)
		{
			try
			{
				// Thrown when the view is not attached; it is ignored.
				wm.removeViewImmediate(mView);
			}
			catch (IllegalArgumentException ignored)
			{
			}
		}
	}

	private void clearCallbacks()
	{
		canceled = true;
		mHandler.removeCallbacks(hideAction);
		removeStartListener();
		if (timeCount != null)
		{
			timeCount.cancel();
			timeCount = null;
		}
		capsule.animate().cancel();
		capsule.setLayerType(View.LAYER_TYPE_NONE, null);
		if (currentToast == this)
			currentToast = null;
	}

	private void unregisterLifecycle()
	{
		if (lifecycleRegistered)
		{
			application.unregisterActivityLifecycleCallbacks(this);
			lifecycleRegistered = false;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Events from other activities are ignored.
		if (owner.get() == activity)
			hide();
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (owner.get() == activity)
			hide();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	private void updateLayout(int left, int right, int top)
	{
		insetLeft = left;
		insetRight = right;
		insetTop = top;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) capsule.getLayoutParams();
		int width = mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
		int available = width - left - right;
		int pad = dp(12f);
		// 74% of the free width, clamped to 260–284dp (scaled). At density 1 and a width of 400:
		// 296 clamps to 284, and the cap 400 - 32 - 24 = 344 keeps 284, so the capsule is 308.
		int preferred = Math.min(dp(284f * sizeScale), Math.max(dp(260f * sizeScale), Math.round(available * .74f)));
		int surfaceWidth = Math.min(preferred, Math.max(0, available - dp(32f) - pad * 2));
		params.width = surfaceWidth + pad * 2;
		params.height = surface.getMinimumHeight() + pad * 2;
		params.leftMargin = left;
		params.rightMargin = right;
		// The capsule includes the shadow pad, so the pad is subtracted: with a 24dp inset,
		// max(48, 32) - 12 = 36dp.
		params.topMargin = Math.max(dp(48f), top + dp(8f)) - pad;
		capsule.setLayoutParams(params);
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) mView.findViewById(Util.getResourceId("jzyx_new_welcome_bar_icon", "id")).getLayoutParams();
		// The text may use the surface width minus its padding and the icon with its margin.
		mTextView.setMaxWidth(Math.max(0, surfaceWidth - surface.getPaddingLeft() - surface.getPaddingRight() - iconParams.width - iconParams.rightMargin));
		updateShadow(params.width, params.height, pad);
	}

	private void updateShadow(int width, int height, int pad)
	{
		// Skips when the size leaves no room inside the pad, or matches the last bitmap.
		if (width <= pad * 2 || height <= pad * 2 || shadowWidth == width && shadowHeight == height)
			return;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(mView.getResources().getDisplayMetrics().densityDpi);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Inset by the pad so the 9dp blur and 3dp drop fit inside the bitmap; a radius of half
		// the height gives pill-shaped ends.
		RectF rect = new RectF(pad, pad, width - pad, height - pad);
		float radius = rect.height() / 2f;
		paint.setColor(Color.BLACK);
		paint.setShadowLayer(dp(9f), 0f, dp(3f), 0x280D2338);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.clearShadowLayer();
		// Clear the shape itself so only the shadow remains
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRoundRect(rect, radius, radius, paint);
		shadowView.setImageBitmap(bitmap);
		shadowWidth = width;
		shadowHeight = height;
	}
}
