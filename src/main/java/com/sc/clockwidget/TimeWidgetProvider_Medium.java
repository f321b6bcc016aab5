/*
 * Runs the medium home-screen clock widget. When the first medium widget is placed, it records the
 * size in the "savedPref" preferences and turns the location lookup off by resetting
 * "displayCountry" to 0. It then starts the repeating broadcast alarm to
 * AlarmManagerBroadcastReceiver, first opening WidgetAlarmManagerActivity if no width is stored.
 * Each update re-applies the clock layout to all medium widgets. If "displayCountry" is 1, a
 * MyLocation fix is reverse-geocoded and its country, admin area and street are saved. The small
 * and large providers schedule the same alarm, so it is cancelled only once no widget of any size
 * remains.
 */
package com.sc.clockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class TimeWidgetProvider_Medium extends AppWidgetProvider {

	/**
	 * Reassigned in onEnabled and onUpdate; both saveToPreference overloads depend on it already
	 * being set, including when the geocoding callback runs.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { 
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onDisabled(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Same component, request code 0 and flags 0 as in onEnabled, so this matches the
		// scheduled alarm. Every size schedules this identical PendingIntent, so it is cancelled
		// only once no widget of another size is placed.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The medium count is not checked, since onDisabled fires only after the last medium
		// widget has been removed.
		if(appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeWidgetProvider_Small.class)).length == 0
				&& appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeWidgetProvider_Large.class)).length == 0){
			alarmManager.cancel(sender);
		}
		super.onDisabled(context);
	}


	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);	
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		// Shared key, so whichever size was enabled last is what "size" holds.
		saveToPreference("size", "medium");		
		// Resets the shared flag, so placing a medium widget switches off location lookups in
		// onUpdate for every size until something stores 1 again.
		saveToPreference("displayCountry", 0);
		// Alarm period in milliseconds, with the first broadcast 300 ms from now.
		int delay = 4000;
		// A stored width above 0 means settings already exist; the default 0 triggers the settings
		// activity before scheduling.
		int width = sharedPreferences.getInt("width", 0);
		if(width > 0){
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);		
			// With RTC the alarm does not wake a sleeping device; an equal PendingIntent already
			// scheduled by another size is replaced, not duplicated.
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 300, delay, pi);	
		}
		else{
			Toast.makeText(context, "Loading user settings", Toast.LENGTH_LONG).show();
			Intent loadSetting = new Intent(context, WidgetAlarmManagerActivity.class);
			// Starting an activity from a non-activity context requires a new task.
			loadSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loadSetting);

			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);		
			// Both branches schedule the same alarm; they differ only in whether the settings
			// activity is launched.
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 300, delay, pi);	
		}
	}


	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		final int displayCountry = sharedPreferences.getInt("displayCountry", 0);
						
		ComponentName thisWidget = new ComponentName(context, TimeWidgetProvider_Medium.class);

		// Inflated fresh with no view changes, so each update returns every widget to the layout's
		// defaults.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.time_widget_layout);
		// Ignores the ids passed in and refreshes every placed medium widget.
		appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : appWidgetIds) 
		{
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}

		// Lookup runs only for the exact value 1; the default 0 and any other value skip it.
		if(displayCountry == 1){
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					double longtitude = location.getLongitude();
					double latitude = location.getLatitude();
					try {
						Geocoder gcd = new Geocoder(context, Locale.getDefault());
						// Returns at most one address; an exception from the geocoder is swallowed
						// below, keeping the earlier saved country, city and street.
						List<Address> addresses = gcd.getFromLocation(latitude, longtitude, 1);
						if (addresses.size() > 0) {
							String country = addresses.get(0).getCountryName();
							// The admin area, such as a state or province, is what gets stored
							// under "city".
							String city = addresses.get(0).getAdminArea();
							String street = addresses.get(0).getAddressLine(0);
							
							// A null field becomes "", so a successful lookup always leaves a
							// string under each key.
							if(country != null) saveToPreference("country", country);
							else saveToPreference("country", "");
							
							if(city != null) saveToPreference("city", city);
							else saveToPreference("city", "");
							
							if(street != null) saveToPreference("street", street);
							else saveToPreference("street", "");
						}
					} catch (Exception e) {
					}				
				}
			};
			MyLocation myLocation = new MyLocation();
			myLocation.getLocation(context, locationResult);
		}
	}


	/**
	 * Resizing a placed widget changes nothing here.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}

	
	
	/**
	 * Each call commits synchronously on its own, so saving the three location keys takes three
	 * writes.
	 */
	private void saveToPreference(String typePref, String value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putString(typePref, value);
		prefsEditor.commit();
	}
	
	
	/**
	 * Int overload used for the "displayCountry" flag; it commits at once, so the reset is visible
	 * to the next onUpdate.
	 */
	private void saveToPreference(String typePref, int value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putInt(typePref, value);
		prefsEditor.commit();
	}

}
