/*
 * Pins down what the three size providers do when the first widget is placed, when each size is
 * enabled and when sizes are removed. It checks the toast and settings screen that appear when no
 * width is saved, the single repeating alarm aimed at AlarmManagerBroadcastReceiver, the saved
 * size and the displayCountry each size forces. Placement goes through the shadow widget host,
 * while enable and disable broadcasts go straight to provider instances so every size can be
 * exercised in one test.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetProviderTest {
	private Application context;
	private SharedPreferences sharedPreferences;
	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private void place(Class<? extends AppWidgetProvider> provider) {
		shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, R.layout.time_widget_layout);
	}

	/**
	 * Exactly one alarm must stand: an RTC alarm repeating every 4000 ms whose PendingIntent
	 * targets the receiver; RTC does not wake a sleeping device.
	 */
	private void assertTickAlarm() {
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(4000, alarm.interval);
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), tick.getComponent().getClassName());
	}

	private void assertFirstPlacement(Class<? extends AppWidgetProvider> provider, String size) {
		place(provider);
		assertEquals("Loading user settings", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(WidgetAlarmManagerActivity.class.getName(), started.getComponent().getClassName());
		// The activity is started from a non-activity context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTickAlarm();
		// Placing also records its size, which the receiver later uses to choose whose widgets to
		// draw.
		assertEquals(size, sharedPreferences.getString("size", null));
	}

	@Test
	public void placingSmallFirstOpensSettingsAndSetsTheTick() {
		assertFirstPlacement(TimeWidgetProvider_Small.class, "small");
	}

	@Test
	public void placingMediumFirstOpensSettingsAndSetsTheTick() {
		assertFirstPlacement(TimeWidgetProvider_Medium.class, "medium");
	}

	@Test
	public void placingLargeFirstOpensSettingsAndSetsTheTick() {
		assertFirstPlacement(TimeWidgetProvider_Large.class, "large");
	}

	// Robolectric's host sends APPWIDGET_ENABLED only for the first widget of a test; a device's
	// host sends it to each provider, as these helpers do.
	private void broadcast(AppWidgetProvider provider, String action) {
		provider.onReceive(context, new Intent(action));
	}

	private AppWidgetProvider[] everySize() {
		return new AppWidgetProvider[] { new TimeWidgetProvider_Small(), new TimeWidgetProvider_Medium(),
				new TimeWidgetProvider_Large() };
	}

	@Test
	public void placingWithAWidthSavedOnlySetsTheTick() {
		// A positive width counts as settings already saved, so neither the toast nor the settings
		// screen follows.
		sharedPreferences.edit().putInt("width", 480).commit();
		for (AppWidgetProvider provider : everySize()) {
			broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(context).getNextStartedActivity());
		// Every size schedules the same PendingIntent, so one alarm stands.
		assertTickAlarm();
	}

	@Test
	public void mediumAndSmallTurnTheLocationOffAndSizeFollowsTheLastPlaced() {
		String[] sizes = { "small", "medium", "large" };
		// Expected displayCountry per size: small and medium replace the 1 written before each
		// broadcast with 0, and large leaves it.
		int[] displayCountry = { 0, 0, 1 };
		AppWidgetProvider[] providers = everySize();
		for (int i = 0; i < providers.length; i++) {
			// Reset to 1 each round so that a 0 can only come from that size's own enable
			// handling.
			sharedPreferences.edit().putInt("displayCountry", 1).commit();
			broadcast(providers[i], AppWidgetManager.ACTION_APPWIDGET_ENABLED);
			assertEquals(sizes[i], sharedPreferences.getString("size", null));
			assertEquals(displayCountry[i], sharedPreferences.getInt("displayCountry", -1));
		}
	}

	@Test
	public void removingTheLastWidgetCancelsTheTick() {
		for (AppWidgetProvider provider : everySize()) {
			broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
			assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
			// Disabling the only enabled size removes the alarm, and the loop checks that each
			// size can both set and cancel it.
			broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
			assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		}
	}

	@Test
	public void removingOneSizeKeepsTheTickWhileAnotherIsPlaced() {
		// The disable broadcasts go to sizes with nothing placed while a small widget remains, and
		// the alarm must survive.
		place(TimeWidgetProvider_Small.class);
		broadcast(new TimeWidgetProvider_Medium(), AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		broadcast(new TimeWidgetProvider_Large(), AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTickAlarm();
		place(TimeWidgetProvider_Medium.class);
		// A disable sent while widgets of another size are placed must still leave the single
		// alarm in place.
		broadcast(new TimeWidgetProvider_Small(), AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTickAlarm();
	}
}
