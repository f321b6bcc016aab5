/*
 * Drives the receiver end to end under Robolectric: it places widgets through the shadow widget
 * host, fires the alarm that placing scheduled, and inspects the views the host inflated from the
 * resulting RemoteViews. Native graphics mode gives the bitmaps Utility draws real pixels that
 * drawn can test. Each test sets the preferences and a sticky battery broadcast before ticking,
 * because the receiver reads both at tick time.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmManagerBroadcastReceiverTest {
	private Application context;
	private SharedPreferences sharedPreferences;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		widgets = shadowOf(AppWidgetManager.getInstance(context));
	}

	/**
	 * Sent sticky so it is still there when the tick reads the battery; level 80 over scale 100 is
	 * saved as 80 percent.
	 */
	private void battery(int status) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
				.putExtra("scale", 100).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	private int place(Class<? extends AppWidgetProvider> provider) {
		return widgets.createWidget(provider, R.layout.time_widget_layout);
	}

	/** Fires the alarm that placing the widget set, as the device's alarm manager would. */
	private void tick() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Takes the next scheduled alarm without checking that one exists, so each test places a
		// widget before ticking.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		// Idling the main looper runs the delivered broadcast, and so onReceive, before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView image(int widgetId, int viewId) {
		return (ImageView) widgets.getViewFor(widgetId).findViewById(viewId);
	}

	/**
	 * A view counts as drawn only if it holds a bitmap with at least one pixel whose alpha is not
	 * zero; an empty ImageView, a drawable of another kind or a fully transparent bitmap reads as
	 * not drawn.
	 */
	private boolean drawn(int widgetId, int viewId) {
		Drawable drawable = image(widgetId, viewId).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theTickDrawsTimeDateAndBatteryIntoThePlacedWidget() {
		// Any positive width passes the receiver's guard; without it nothing would be drawn.
		sharedPreferences.edit().putInt("width", 480).putInt("height", 800).commit();
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		// Placing also saves the size and schedules the tick alarm, as TimeWidgetProviderTest
		// checks.
		int widgetId = place(TimeWidgetProvider_Small.class);
		tick();
		// Shows that the battery was read during the tick, since nothing else in this test saves
		// the level.
		assertEquals(80, sharedPreferences.getInt("batteryLevel", -1));
		assertTrue(drawn(widgetId, R.id.clockHrMin));
		assertTrue(drawn(widgetId, R.id.clockAA));
		assertTrue(drawn(widgetId, R.id.nextDate));
		assertTrue(drawn(widgetId, R.id.batLevel));
		assertEquals(View.VISIBLE, image(widgetId, R.id.batCharging).getVisibility());
		assertTrue(drawn(widgetId, R.id.batCharging));
		// The small widget turned the location off.
		assertEquals(View.GONE, image(widgetId, R.id.location).getVisibility());
	}

	@Test
	public void withNoWidthSavedTheWidgetIsLeftAsItWas() {
		// No width is committed, so the receiver returns right after saving the battery.
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		int widgetId = place(TimeWidgetProvider_Large.class);
		tick();
		assertEquals(80, sharedPreferences.getInt("batteryLevel", -1));
		assertFalse(drawn(widgetId, R.id.clockHrMin));
		// This visibility comes from the layout as placed, since the tick changed nothing in the
		// widget.
		assertEquals(View.VISIBLE, image(widgetId, R.id.batCharging).getVisibility());
	}

	@Test
	public void theSavedSizeDecidesWhoseWidgetsAreDrawn() {
		sharedPreferences.edit().putInt("width", 480).putInt("height", 800).commit();
		int small = place(TimeWidgetProvider_Small.class);
		int large = place(TimeWidgetProvider_Large.class);
		// Set after both placements so the tick targets the large provider whatever the placements
		// themselves saved.
		sharedPreferences.edit().putString("size", "large").commit();
		tick();
		assertTrue(drawn(large, R.id.clockHrMin));
		// The small widget keeps its layout as placed, with no bitmap in the clock view.
		assertFalse(drawn(small, R.id.clockHrMin));
	}

	@Test
	public void theLocationAndTheChargingMarkAreShownAndGone() {
		// A different screen size still draws; only a positive width matters to the receiver.
		sharedPreferences.edit().putInt("width", 320).putInt("height", 480).commit();
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		int widgetId = place(TimeWidgetProvider_Large.class);
		// Only the country is saved here, so city and street read as "" when the location is
		// drawn.
		sharedPreferences.edit().putInt("displayCountry", 1).putString("country", "Norway")
				.commit();
		tick();
		assertEquals(View.VISIBLE, image(widgetId, R.id.location).getVisibility());
		assertTrue(drawn(widgetId, R.id.location));
		assertEquals(View.GONE, image(widgetId, R.id.batCharging).getVisibility());

		// The same widget is ticked again, so the second tick must itself hide the location and
		// show the charging mark.
		sharedPreferences.edit().putInt("displayCountry", 0).commit();
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		tick();
		assertEquals(View.GONE, image(widgetId, R.id.location).getVisibility());
		assertEquals(View.VISIBLE, image(widgetId, R.id.batCharging).getVisibility());
	}
}
