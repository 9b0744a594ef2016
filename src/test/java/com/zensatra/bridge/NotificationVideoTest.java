/*
 * Checks local notifications end to end: scheduling an alarm, delivering its saved intent to
 * AppActivity.LocalReceiver by hand, cancelling, the enabled check and the settings page. Then the
 * intro video: playVideo adds a VideoView over the game's content through the main looper.
 * isLogoEnd and getProgress report its state until completion, finishVideo or a missing resource
 * ends it.
 */
package com.zensatra.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zensatra.AppActivity;
import com.zensatra.JNICall;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 4 and 5: local notifications, and the intro video over the game. */
public class NotificationVideoTest extends GameHarness {

	@Test
	public void localNotificationScheduledShownAndCancelled() {
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		long before = System.currentTimeMillis();
		JNICall.localNotificate(60, 1, "体力已满");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The 60 is expected to be both the delay in seconds and the notification id. The trigger
		// must fall between the clock before the call plus 60000 ms and the clock after it plus
		// 60000 ms.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		// what the system does when the alarm goes off
		new AppActivity.LocalReceiver().onReceive(game, shadowOf(alarm.operation).getSavedIntent());
		Notification shown = shadowOf(notifications).getNotification(60);
		assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull("sound flag gives a channel with sound", notifications.getNotificationChannel(shown.getChannelId()).getSound());

		// Cancelling with the same id removes both the pending alarm and the shown notification.
		JNICall.cancelLocalNotificate(60);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertNull(shadowOf(notifications).getNotification(60));

		assertTrue(JNICall.isNotificationEnabled());
		shadowOf(notifications).setNotificationsEnabled(false);
		assertFalse(JNICall.isNotificationEnabled());
		JNICall.locateNotificationSetting();
		Intent settings = started();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void introVideoPlaysOverGameUntilEndOrFinish() {
		JNICall.playVideo("video/logo.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		VideoView video = video();
		ShadowVideoView shadow = shadowOf(video);
		// A path maps to the raw resource logo: the URI must end with that resource's id, so the
		// folder and extension are dropped; a bare name works the same way later.
		assertTrue(shadow.getVideoURIString().endsWith("/" + game.getResources().getIdentifier("logo", "raw", game.getPackageName())));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertFalse(JNICall.isLogoEnd());
		// getProgress reports the view's position in ms, here 400 after the seek.
		video.seekTo(400);
		assertEquals(400, JNICall.getProgress());
		// Completion is fired by hand through the listener the shadow captured.
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(JNICall.isLogoEnd());

		JNICall.playVideo("logo");
		shadowOf(Looper.getMainLooper()).idle();
		video = video();
		assertFalse(JNICall.isLogoEnd());
		JNICall.finishVideo();
		assertTrue(JNICall.isLogoEnd());
		shadowOf(Looper.getMainLooper()).idle();
		// finishVideo sets the end flag at once, but the view leaves the content only after the
		// main looper runs; progress then reads 0.
		assertNull(video.getParent());
		assertEquals(0, JNICall.getProgress());

		JNICall.playVideo("no_such_video");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a missing video ends the logo at once", JNICall.isLogoEnd());
	}

	/** The video view over the game's content. */
	private VideoView video() {
		// The video view is expected to be the last child added to the content frame.
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue("no video view", content.getChildAt(content.getChildCount() - 1) instanceof VideoView);
		return (VideoView) content.getChildAt(content.getChildCount() - 1);
	}
}
