/*
 * On each alarm tick, refreshes the saved battery state, then reads the display choices from the
 * savedPref preferences and renders the time, AM/PM mark, date, battery level and optional
 * location as bitmaps into one RemoteViews. That single RemoteViews goes to every placed widget of
 * the provider named by the saved size, so widgets of the other sizes are not touched by this
 * tick. Utility does the drawing and the battery writes, while this class only reads what the
 * settings screen, the providers and Utility have stored.
 */
package com.sc.clockwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Receives the repeating alarm that every widget size sets and draws the clock, date, battery and
 * location into the placed widgets of the size saved last.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run before the battery keys are read below, so the tick shows the level from the
		// current battery broadcast rather than the one saved on the previous tick.
		Utility.batteryLevel(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences("savedPref",
				Context.MODE_PRIVATE);
		// Utility's bitmaps need the width that the settings screen saves; until then nothing is
		// drawn.
		if (sharedPreferences.getInt("width", 0) <= 0) {
			// The battery state was already saved above, so even this early return leaves it
			// current.
			return;
		}
		// A choice not saved yet reads as "", which takes Utility's own fallbacks.
		String style = Utility.getStyle(sharedPreferences.getString("timeStyle", ""));
		int timeColor = Utility.getColor(sharedPreferences.getString("timeColor", ""));
		int dateColor = Utility.getColor(sharedPreferences.getString("dateColor", ""));
		String date = Utility.getDate(
				Utility.getFormat(sharedPreferences.getString("dateFormat", "")));

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.time_widget_layout);
		remoteViews.setImageViewBitmap(R.id.clockHrMin,
				Utility.buildUpdate(Utility.getCurrentTime("hh:mm"), context, timeColor, style));
		remoteViews.setImageViewBitmap(R.id.clockAA,
				Utility.buildUpdate_AA(Utility.getAM_PM(), context, timeColor, style));
		remoteViews.setImageViewBitmap(R.id.nextDate,
				Utility.buildUpdate_date(date, context, dateColor, style));

		// batteryLevel saves -1 when the level is unknown.
		int batteryLevel = sharedPreferences.getInt("batteryLevel", -1);
		// A saved 0 still draws "0%"; only the -1 marker skips the battery bitmap.
		if (batteryLevel >= 0) {
			remoteViews.setImageViewBitmap(R.id.batLevel,
					Utility.buildUpdate_Battery(batteryLevel + "%", context, dateColor, style));
		}
		int batteryCharging = sharedPreferences.getInt("batteryCharging", 0);
		// Any other status hides the mark, including the 0 that Utility saves when the broadcast
		// carries no status.
		if (batteryCharging == BatteryManager.BATTERY_STATUS_CHARGING) {
			remoteViews.setImageViewResource(R.id.batCharging, R.drawable.charging);
			remoteViews.setViewVisibility(R.id.batCharging, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.batCharging, View.GONE);
		}

		// Only exactly 1 shows the location, and 0 or a missing key hides it; the three parts are
		// passed as saved, or as "" where never saved.
		if (sharedPreferences.getInt("displayCountry", 0) == 1) {
			remoteViews.setImageViewBitmap(R.id.location, Utility.buildUpdate_location(
					sharedPreferences.getString("country", ""),
					sharedPreferences.getString("city", ""),
					sharedPreferences.getString("street", ""), context,
					Utility.getColor(sharedPreferences.getString("locationColor", "")), style));
			remoteViews.setViewVisibility(R.id.location, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.location, View.GONE);
		}

		// The providers all write "size", so it names the size placed last.
		String size = sharedPreferences.getString("size", "");
		// Anything other than "medium" or "large" falls back to the small provider, including an
		// unsaved size; for example, size "large" picks TimeWidgetProvider_Large and only its ids
		// are updated.
		Class<?> provider = TimeWidgetProvider_Small.class;
		if (size.equals("medium")) {
			provider = TimeWidgetProvider_Medium.class;
		} else if (size.equals("large")) {
			provider = TimeWidgetProvider_Large.class;
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, provider);
		// getAppWidgetIds returns only that provider's ids, so with none placed the loop does
		// nothing and the tick draws for no widget.
		for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
