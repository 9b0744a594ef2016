/*
 * Keeps SDK windows tied to a live host Activity through one lifecycle callback, which is
 * registered on the Application the first time an Activity is seen. bindHost stores the host in
 * JZYXSDK.context and remembers its class, so later instances of that class are rebound on create
 * and resume. runWhenReady runs work at once when the Activity is visible and attached. Otherwise
 * it parks an ActivityReadyTask in pending until onActivityResumed replays it. Destruction cancels
 * parked tasks, dismisses tracked dialogs and runs registered destroy actions.
 */
package com.zensatra.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * SDK 内部界面安全辅助类。
 * 统一处理 Activity 生命周期、主线程切换、输入焦点和 Dialog 生命周期。
 */
public final class SdkUi {

	private SdkUi() {
	}

	private static volatile Application application;
	/**
	 * Marks Activities between pause and the next start or resume; a missing entry counts as
	 * foreground, and weak keys let finished Activities drop out.
	 */
	private static final WeakHashMap<Activity, Boolean> stopped = new WeakHashMap<>();
	/**
	 * Holds tasks parked by ActivityReadyTask.run until the Activity resumes; only
	 * ActivityReadyTask instances are ever added, which cancelPending relies on when it casts.
	 */
	private static final WeakHashMap<Activity, List<Runnable>> pending = new WeakHashMap<>();
	private static final WeakHashMap<Activity, List<Runnable>> destroyActions = new WeakHashMap<>();
	private static final List<WeakReference<Dialog>> dialogs = new ArrayList<>();
	/**
	 * Dialogs already queued for a deferred show, so that repeated prepareToShow calls queue only
	 * one show.
	 */
	private static final WeakHashMap<Dialog, Boolean> waitingDialogs = new WeakHashMap<>();
	private static Class<?> hostClass;

	private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (activity.getClass() == hostClass) {
				bindHost(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			stopped.remove(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			stopped.remove(activity);
			if (activity.getClass() == hostClass) {
				bindHost(activity);
			}
			// The list is removed before running, so each replayed task checks readiness again
			// and, if still not ready, parks itself in a fresh list.
			List<Runnable> tasks = pending.remove(activity);
			if (tasks != null) {
				for (Runnable task : tasks) {
					task.run();
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Pause already counts as stopped, so isActivityInForeground is true only between
			// resume and pause.
			stopped.put(activity, Boolean.TRUE);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			stopped.put(activity, Boolean.TRUE);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			cancelPending(activity);
			stopped.remove(activity);
			// Dialogs are collected first and dismissed after the scan; cleared references are
			// pruned in the same pass.
			ArrayList<Dialog> attachedDialogs = new ArrayList<>();
			Iterator<WeakReference<Dialog>> iterator = dialogs.iterator();
			while (iterator.hasNext()) {
				Dialog dialog = iterator.next().get();
				if (dialog == null || findActivity(dialog.getContext()) == activity) {
					iterator.remove();
					if (dialog != null) {
						attachedDialogs.add(dialog);
					}
				}
			}
			for (Dialog dialog : attachedDialogs) {
				dialog.dismiss();
			}
			List<Runnable> actions = destroyActions.remove(activity);
			if (actions != null) {
				for (Runnable action : actions) {
					action.run();
				}
			}
			// Clears the SDK host only when the destroyed Activity is the current one, and hides
			// the login view along with it.
			JZYXSDK sdk = JZYXSDK.getInstance();
			if (sdk.context == activity) {
				sdk.context = null;
				sdk.setShowLoginView(false);
			}
		}
	};

	public static void bindHost(Activity activity) {
		JZYXSDK sdk = JZYXSDK.getInstance();
		Activity old = sdk.context;
		// Cancelling the previous host's parked tasks runs their onCancel callbacks before the
		// host changes.
		if (old != activity) {
			cancelPending(old);
		}
		if (activity == null) {
			// 仅 null 表示调用方明确清空当前宿主
			hostClass = null;
			sdk.context = null;
			return;
		}
		// An unusable Activity is not bound: it clears the host only if it already was the host,
		// and hostClass stays unchanged.
		if (!isActivityUsable(activity)) {
			if (sdk.context == activity) sdk.context = null;
			return;
		}
		observe(activity);
		hostClass = activity.getClass();
		sdk.context = activity;
	}

	public static void cancelPending(Activity activity) {
		List<Runnable> tasks = pending.remove(activity);
		if (tasks == null) {
			return;
		}
		for (Runnable task : tasks) {
			((ActivityReadyTask) task).cancel();
		}
	}

	public static Context createUiContext(Context source) {
		// The override forces light mode, a font scale of 1 and a 360dp smallest width, so
		// resources resolve the same whatever the device's night mode, font size or screen size.
		ContextThemeWrapper themed = new ContextThemeWrapper(source, 0);
		Configuration configuration = new Configuration();
		configuration.uiMode = Configuration.UI_MODE_NIGHT_NO;
		configuration.fontScale = 1f;
		configuration.smallestScreenWidthDp = 360;
		themed.applyOverrideConfiguration(configuration);
		return themed;
	}

	public static Context applicationContext(Context source) {
		// Fallback order: the given context, then the Application captured by observe, then the
		// SDK's current context; returns null if none exists.
		if (source != null) return source.getApplicationContext();
		if (application != null) return application;
		Context current = JZYXSDK.getInstance().getContext();
		return current == null ? null : current.getApplicationContext();
	}

	public static Activity findActivity(Context context) {
		// Unwraps ContextWrapper layers until an Activity appears; a wrapper whose base is itself,
		// or a base that is not a wrapper, yields null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity) context;
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context) return null;
			context = base;
		}
		return null;
	}

	public static boolean isActivityInForeground(Activity activity) {
		return isActivityUsable(activity) && !Boolean.TRUE.equals(stopped.get(activity));
	}

	public static boolean isActivityUsable(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private static void observe(Activity activity) {
		if (application != null) return;
		application = activity.getApplication();
		application.registerActivityLifecycleCallbacks(lifecycle);
	}

	public static void onDestroy(Activity activity, Runnable action) {
		// An Activity that is already finishing or destroyed gets its action run immediately
		// instead of queued.
		if (!isActivityUsable(activity)) {
			action.run();
			return;
		}
		observe(activity);
		List<Runnable> actions = destroyActions.get(activity);
		if (actions == null) {
			actions = new ArrayList<>();
			destroyActions.put(activity, actions);
		}
		actions.add(action);
	}

	public static void prepareTextInputs(View root) {
		// Editable EditTexts, those with a key listener, become focusable in touch mode; recursion
		// does not descend into an EditText.
		if (root instanceof EditText && ((EditText) root).getKeyListener() != null) {
			root.setFocusableInTouchMode(true);
			return;
		}
		if (!(root instanceof ViewGroup)) return;
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			prepareTextInputs(group.getChildAt(i));
		}
	}

	public static boolean prepareToShow(final Dialog dialog) {
		// Returns true only when the caller may show the dialog now; every false path either drops
		// the request or has already scheduled a show.
		Activity activity = findActivity(dialog.getContext());
		if (!isActivityUsable(activity)) return false;
		if (!isMainThread()) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
			return false;
		}
		if (!Boolean.TRUE.equals(stopped.get(activity)) && activity.getWindow().getDecorView().isAttachedToWindow()) {
			return true;
		}
		if (waitingDialogs.containsKey(dialog)) return false;
		waitingDialogs.put(dialog, Boolean.TRUE);
		runWhenReady(activity, new Runnable() {
			@Override
			public void run() {
				waitingDialogs.remove(dialog);
				dialog.show();
			}
		}, new Runnable() {
			@Override
			public void run() {
				waitingDialogs.remove(dialog);
			}
		});
		return false;
	}

	/**
	 * 将任务投递到主线程，已经位于主线程时直接执行。
	 */
	public static void runOnMain(Runnable action) {
		if (isMainThread()) {
			action.run();
		} else {
			MainHandler.getInstance().post(action);
		}
	}

	/**
	 * 在 Activity 进入可见且已附加窗口状态后执行任务。
	 */
	public static void runWhenReady(Activity activity, Runnable action) {
		runWhenReady(activity, action, null);
	}

	/**
	 * 登记 SDK Dialog；找不到所属 Activity 时不做任何处理。
	 */
	public static void trackDialog(Dialog dialog) {
		Activity activity = findActivity(dialog.getContext());
		if (activity == null) return;
		observe(activity);
		Iterator<WeakReference<Dialog>> iterator = dialogs.iterator();
		while (iterator.hasNext()) {
			Dialog current = iterator.next().get();
			if (current == null) {
				iterator.remove();
			} else if (current == dialog) {
				return;
			}
		}
		dialogs.add(new WeakReference<Dialog>(dialog));
	}

	/**
	 * 在 Activity 可安全操作窗口后执行任务；无法执行时执行取消回调。
	 *
	 * @param activity  目标 Activity
	 * @param action    ready 后执行
	 * @param onCancel  Activity 不可用时执行；可为 null
	 */
	public static void runWhenReady(Activity activity, Runnable action, Runnable onCancel) {
		runOnMain(new ActivityReadyTask(activity, action, onCancel));
	}

	public static final class ActivityReadyTask implements Runnable {
		public final Activity activity;
		public final Runnable action;
		public final Runnable onCancel;
		/**
		 * Set once the action has run or the task was cancelled; both run and cancel check it, so
		 * each callback runs at most once.
		 */
		public boolean finished;

		public ActivityReadyTask(Activity activity, Runnable action, Runnable onCancel) {
			this.activity = activity;
			this.action = action;
			this.onCancel = onCancel;
		}

		public void cancel() {
			if (!finished) {
				finished = true;
				if (onCancel != null) onCancel.run();
			}
		}

		@Override
		public void run() {
			if (finished) return;
			if (!isActivityUsable(activity)) {
				cancel();
				return;
			}
			observe(activity);
			View decor = activity.getWindow().getDecorView();
			if (!Boolean.TRUE.equals(stopped.get(activity)) && decor.isAttachedToWindow()) {
				List<Runnable> tasks = pending.get(activity);
				if (tasks != null) tasks.remove(this);
				finished = true;
				action.run();
				return;
			}
			List<Runnable> tasks = pending.get(activity);
			if (tasks == null) {
				tasks = new ArrayList<>();
				pending.put(activity, tasks);
			}
			if (!tasks.contains(this)) tasks.add(this);
			// While the Activity is not stopped, posting through the decor view runs the task
			// again later; while it is stopped, the task waits for onActivityResumed instead.
			if (!Boolean.TRUE.equals(stopped.get(activity))) {
				decor.post(this);
			}
		}
	}
}
