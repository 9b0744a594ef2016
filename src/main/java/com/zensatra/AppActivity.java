/*
 * Cocos activity that, on create, publishes itself in a static field, loads the aggregation
 * config, starts the channel adapters and then loads and initialises the ad service. Lifecycle,
 * result and permission callbacks are forwarded to the channel adapter singleton; resume and
 * permission results also go to the ad service. Static helpers called from script use that static
 * activity for installs, device ids, DNS lookup, URLs, local notifications scheduled through
 * AlarmManager and delivered by LocalReceiver, and a splash video overlay whose state is polled
 * through isLogoEnd and getProgress.
 */
package com.zensatra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.quicksdk.apiadapter.jizhigame.ActivityAdapter;
import com.quicksdk.apiadapter.jizhigame.SdkAdapter;
import com.quicksdk.utility.AppConfig;
import com.zensatra.sdk.activity.KfWebActivity;
import com.zensatra.sdk.utils.Util;
import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.ad.JZAdSendService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.cocos2dx.lib.Cocos2dxActivity;

import standin.ad.AdPlatformAdapter;

/**
 * 游戏主 Activity：接入聚合框架的渠道适配器和广告插件，并提供 JNICall 调用的静态方法。
 * JS 的调用来自 GL 线程，涉及界面的方法自己切到 UI 线程。
 */
public class AppActivity extends Cocos2dxActivity {

    private static String Tag = "AppActivity";

    /**
     * Two custom actions let one receiver tell scheduled notifications apart from install results.
     */
    private static final String ACTION_NOTIFY = "com.zensatra.action.LOCAL_NOTIFY";
    private static final String ACTION_INSTALL = "com.zensatra.action.INSTALL_STATUS";

    /**
     * Set in onCreate and cleared in onDestroy only by that same instance; every static helper
     * dereferences it.
     */
    private static AppActivity activity;

    /**
     * 已下载的安装包路径，install() 安装它
     */
    private static String apkPath;

    /**
     * The current overlay or null; set after start in playVideo, cleared by removeVideo and read
     * without a lock by getProgress.
     */
    private static VideoView videoView;
    /**
     * volatile because the player callbacks write it on the UI thread while isLogoEnd and
     * playVideo touch it from other threads.
     */
    private static volatile boolean logoEnd = false;

    public static AppActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so any static helper reached during the setup below already finds this
        // instance.
        activity = this;
        // 聚合框架：配置、渠道初始化
        AppConfig.getInstance().init(this);
        // Application-level init, then the activity hook, then SDK init, all after the config has
        // been loaded.
        ActivityAdapter.getInstance().onApplicationInit(getApplicationContext());
        ActivityAdapter.getInstance().onCreate(this);
        SdkAdapter.getInstance().init(this);
        // 广告插件
        JAdManagerHelper.init(this);
        // The ad service is loaded with its platform adapter before init is called.
        JZAdSendService adSendService = JZAdSendService.getInstance(this);
        adSendService.load(getApplicationContext(), new AdPlatformAdapter());
        adSendService.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityAdapter.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityAdapter.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityAdapter.getInstance().onResume(this);
        // Resume is the only lifecycle event that also goes to the ad service.
        JZAdSendService.getInstance(this).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityAdapter.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityAdapter.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityAdapter.getInstance().onDestroy(this);
        // The guard keeps a newer instance's reference when an older instance is destroyed after
        // it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityAdapter.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityAdapter.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityAdapter.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ActivityAdapter.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityAdapter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JZAdSendService.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---------------------------------------------------------------- 应用、设备

    public static boolean checkHasApk(String appname) {
        // appname is a package name checked through Util against the installed packages.
        return Util.isInstalledPackage(activity, appname);
    }

    public static void setApkPath(String path) {
        apkPath = path;
    }

    /**
     * 用系统安装器安装 apkPath 的安装包
     * @return 是否已提交安装
     */
    public static boolean install() {
        // Returns false without touching the installer when no path was set or the file no longer
        // exists.
        if (apkPath == null || !new File(apkPath).exists()) {
            return false;
        }
        File file = new File(apkPath);
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            // Full install session; sessionId also serves as the PendingIntent request code below,
            // so concurrent installs get distinct callbacks.
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            // Copies the whole file into the session as one entry sized to the file length;
            // try-with-resources closes both streams even on failure.
            try (InputStream in = new FileInputStream(file); OutputStream out = session.openWrite("base.apk", 0, file.length())) {
                byte[] buffer = new byte[65536];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // fsync makes sure the written bytes are persisted before commit.
                session.fsync(out);
            }
            Intent intent = new Intent(activity, LocalReceiver.class).setAction(ACTION_INSTALL);
            // 安装器会往这个 Intent 里填结果，须可变
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Commit is asynchronous, so true only means the session was handed over; the outcome
            // arrives at LocalReceiver under ACTION_INSTALL.
            session.commit(pendingIntent.getIntentSender());
            session.close();
            return true;
        } catch (Exception e) {
            Log.i(Tag, "install error: " + e.getMessage());
            return false;
        }
    }

    public static String getADID() {
        return Util.getDeviceOaid();
    }

    //获取设备的唯一标识
    public static String getDeviceUID() {
        return Util.getCheckId(activity);
    }

    /**
     * 系统解析器查询（没有可用的 HTTP-DNS 服务）
     * @return IP，失败时为 ""
     */
    public static String getHttpDnsIp(String domain) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            Log.i(Tag, "getHttpDnsIp error: " + e.getMessage());
            return "";
        }
    }

    /**
     * @param inApp true 在应用内网页打开，false 用浏览器打开
     */
    public static void openURL(String url, boolean inApp) {
        Intent intent;
        // In-app pages open KfWebActivity with the address in the "url" extra; otherwise any app
        // that handles ACTION_VIEW takes it.
        if (inApp) {
            intent = new Intent(activity, KfWebActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // A missing handler or a bad intent is only logged, and the caller gets no result.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.i(Tag, "openURL error: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- 本地通知

    /**
     * targetSecond 秒后发出通知；通知编号就是 targetSecond，cancelLocalNotificate 用它取消
     * @param sound 非 0 时有提示音
     */
    public static void localNotificate(int targetSecond, int sound, String contentStr) {
        // The application context keeps the alarm from holding on to the activity.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, LocalReceiver.class).setAction(ACTION_NOTIFY);
        // The id travels with the intent, so the receiver posts under the same number that
        // cancelLocalNotificate clears.
        intent.putExtra("id", targetSecond);
        intent.putExtra("sound", sound);
        intent.putExtra("content", contentStr);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Multiplying by 1000L keeps the sum in long; for example, 3,000,000 seconds is
        // 3,000,000,000 ms, which would overflow int. Two calls with the same delay resolve to the
        // same PendingIntent, so the later call replaces the earlier alarm and its extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + targetSecond * 1000L, notifyIntent(context, targetSecond, intent));
    }

    public static void cancelLocalNotificate(int localid) {
        Context context = activity.getApplicationContext();
        // Rebuilt with the same receiver, action and request code; extras are ignored when intents
        // are matched, so this resolves to the scheduled PendingIntent.
        PendingIntent pendingIntent = notifyIntent(context, localid, new Intent(context, LocalReceiver.class).setAction(ACTION_NOTIFY));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the pending alarm, then the PendingIntent itself, then any shown notification
        // with that id.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(localid);
    }

    private static PendingIntent notifyIntent(Context context, int id, Intent intent) {
        // Immutable because nothing fills in this intent; UPDATE_CURRENT refreshes the extras of a
        // matching existing one.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isNotificationEnabled() {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置
     */
    public static void locateNotificationSetting() {
        String packageName = activity.getPackageName();
        Intent intent;
        // Per-app notification settings exist from Android O on; older versions fall back to the
        // app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.i(Tag, "locateNotificationSetting error: " + e.getMessage());
        }
    }

    /**
     * 定时通知的发出，以及安装器的结果（需要用户确认时打开确认界面）
     */
    public static class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY.equals(intent.getAction())) {
                // Missing extras default to id 0 and no sound.
                showNotification(context, intent.getIntExtra("id", 0), intent.getIntExtra("sound", 0) != 0, intent.getStringExtra("content"));
            } else if (ACTION_INSTALL.equals(intent.getAction())) {
                // A missing status is treated as a failure.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                Log.i(Tag, "install status: " + status);
                // Only the user-confirmation step is acted on; final success or failure is just
                // logged.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        // NEW_TASK is required because a receiver's context is not an activity.
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                }
            }
        }

        private void showNotification(Context context, int id, boolean sound, String content) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Two fixed channels, because a channel's sound cannot be changed once created and
                // creating an existing channel again does not reset it.
                String channelId = sound ? "local_sound" : "local_silent";
                NotificationChannel channel = new NotificationChannel(channelId, sound ? "游戏通知" : "游戏通知（静音）", NotificationManager.IMPORTANCE_DEFAULT);
                if (!sound) {
                    // The silent channel drops the default sound.
                    channel.setSound(null, null);
                }
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, channelId);
            } else {
                // Before O, sound is set on each notification instead of on a channel.
                builder = new Notification.Builder(context);
                if (sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(content)
                    .setAutoCancel(true);
            // Tapping opens the app's launch activity when one exists; otherwise the notification
            // has no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Using id as the request code keeps each notification's tap intent distinct.
                builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Uses the same id as the alarm, so a repeat with that id replaces the notification
            // already shown.
            notificationManager.notify(id, builder.build());
        }
    }

    // ---------------------------------------------------------------- 片头视频

    /**
     * 播放 res/raw 里的视频（name 可带目录和扩展名，如 "video/logo.mp4" 找 raw/logo），盖在游戏画面上
     */
    public static void playVideo(final String name) {
        // Cleared on the calling thread before posting, so a poll of isLogoEnd right after this
        // call already sees false.
        logoEnd = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier overlay is stopped and removed first.
                removeVideo();
                // For example, "intro" has no slash or dot and is used as is, while ".hidden"
                // keeps its leading dot because only a dot after the first character strips an
                // extension.
                String resName = name.substring(name.lastIndexOf('/') + 1);
                if (resName.lastIndexOf('.') > 0) {
                    resName = resName.substring(0, resName.lastIndexOf('.'));
                }
                int resId = activity.getResources().getIdentifier(resName, "raw", activity.getPackageName());
                // With no matching raw resource it ends at once, so pollers do not wait forever.
                if (resId == 0) {
                    Log.i(Tag, "playVideo: no raw/" + resName);
                    logoEnd = true;
                    return;
                }
                VideoView view = new VideoView(activity);
                // Places the video surface above the GL surface.
                view.setZOrderMediaOverlay(true);
                view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        logoEnd = true;
                    }
                });
                view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so the completion listener is
                        // not called; the flag is set here instead.
                        logoEnd = true;
                        return true;
                    }
                });
                // A full-screen overlay added on top of the existing content.
                activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                view.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + resId));
                view.start();
                // Stored only after start, so getProgress returns 0 until then.
                videoView = view;
            }
        });
    }

    /**
     * 当前播放位置（毫秒），没有视频时为 0
     */
    public static int getProgress() {
        // A local copy, so the field being cleared between the check and the call cannot cause a
        // null dereference.
        VideoView view = videoView;
        return view == null ? 0 : view.getCurrentPosition();
    }

    public static boolean isLogoEnd() {
        return logoEnd;
    }

    public static void finishVideo() {
        // The flag is set immediately, while removal is posted to the UI thread.
        logoEnd = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeVideo();
            }
        });
    }

    private static void removeVideo() {
        VideoView view = videoView;
        if (view == null) {
            return;
        }
        // The field is cleared first, so a second call returns early.
        videoView = null;
        view.stopPlayback();
        // The view is detached only when its parent is a ViewGroup.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
