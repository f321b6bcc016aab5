/*
 * Checks the location lookup that placing a large widget starts: MyLocation collects a fix from
 * the shadow location manager, a Geocoder answers from a list the test controls, and the result is
 * expected in the country, city and street preferences. Each test enables or disables providers,
 * fills the address list and places the widget, then simulates a fix and idles the main looper so
 * the callbacks run before it asserts.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationTest.ShadowAddressBook.class)
public class MyLocationTest {
	private Application context;
	private SharedPreferences sharedPreferences;
	private ShadowLocationManager locationManager;

	/** Answers every Geocoder in the app, including the one that onUpdate makes, from one list. */
	@Implements(Geocoder.class)
	public static class ShadowAddressBook {
		/**
		 * Static so the shadow Robolectric creates and the tests share one list; setUp clears it
		 * because static state outlives each test.
		 */
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns a copy of the list and ignores the coordinates and maxResults, so every
			// lookup gets the same answer.
			return new ArrayList<Address>(addresses);
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		ShadowAddressBook.addresses.clear();
	}

	private void address(String country, String adminArea, String street) {
		Address address = new Address(Locale.getDefault());
		address.setCountryName(country);
		address.setAdminArea(adminArea);
		address.setAddressLine(0, street);
		ShadowAddressBook.addresses.clear();
		ShadowAddressBook.addresses.add(address);
	}

	/**
	 * The coordinates don't matter because the shadow geocoder ignores them; the provider name
	 * decides which registered listener receives the fix.
	 */
	private void fix(String provider) {
		Location location = new Location(provider);
		location.setLatitude(59.91);
		location.setLongitude(10.75);
		locationManager.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The large widget keeps displayCountry as it is, so its onUpdate looks the location up. */
	private void placeLargeWithLocation(int displayCountry) {
		sharedPreferences.edit().putInt("displayCountry", displayCountry).commit();
		// Placing runs the provider for the new widget, so the location request is registered
		// here, before any fix is simulated.
		shadowOf(AppWidgetManager.getInstance(context)).createWidget(TimeWidgetProvider_Large.class,
				R.layout.time_widget_layout);
	}

	@Test
	public void theFirstFixIsGeocodedAndSavedOnce() {
		// Only the network provider is enabled, and the fix below arrives on it.
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		address("Norway", null, "Karl Johans gate 1");
		placeLargeWithLocation(1);
		fix(LocationManager.NETWORK_PROVIDER);
		assertEquals("Norway", sharedPreferences.getString("country", null));
		// No admin area was set, and city is saved as "" rather than left null.
		assertEquals("", sharedPreferences.getString("city", null));
		assertEquals("Karl Johans gate 1", sharedPreferences.getString("street", null));
		// Both providers stop listening after the first fix, so a later one changes nothing.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
		address("Sweden", "Stockholm", "Drottninggatan 1");
		// Sent on the other provider; with no listener left it must leave the saved country alone.
		fix(LocationManager.GPS_PROVIDER);
		assertEquals("Norway", sharedPreferences.getString("country", null));
	}

	@Test
	public void withTheLocationOffNoFixIsAskedFor() {
		// With displayCountry 0 no location is asked for, so no listener is registered at all.
		placeLargeWithLocation(0);
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withEveryProviderDisabledNothingIsSaved() {
		// Only GPS is switched off explicitly; the test relies on the network provider not being
		// enabled by default either.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		address("Norway", "Oslo", "Karl Johans gate 1");
		placeLargeWithLocation(1);
		fix(LocationManager.GPS_PROVIDER);
		// Uses contains rather than a value check, so even an empty country would fail the test.
		assertFalse(sharedPreferences.contains("country"));
	}
}
