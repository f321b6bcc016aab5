/*
 * Requests updates with no time or distance threshold from whichever of the network and GPS
 * providers are enabled, through one shared listener, and delivers the first fix to the
 * LocationResult given to getLocation before unregistering. getLocation sets the fields and the
 * listener reads them, so a second call replaces the result that a still-pending listener will
 * report to.
 */
package com.sc.clockwidget;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks every enabled provider for a fix and hands the first one that arrives to the caller.
 */
public class MyLocation {
	private LocationManager locationManager;
	private LocationResult locationResult;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * With no provider enabled nothing is requested, so gotLocation is never called and never
	 * gets a null location.
	 */
	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListener);
		}
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListener);
		}
	}

	/**
	 * Kept as one field so the very object registered with both providers is the one removed in
	 * onLocationChanged.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// One listener serves both providers, so this stops listening on all of them.
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		// Disabling a provider while waiting is ignored; the other provider, if it was registered,
		// can still deliver the fix.
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
