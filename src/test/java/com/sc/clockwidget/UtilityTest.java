/*
 * Covers Utility's lookups from the settings' labels to colours, font asset paths and date
 * patterns, with their fallbacks, and the battery snapshot it saves. The mixed-case inputs show
 * that matching ignores case.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void colorsMatchIgnoringCaseAndFallBackToBlack() {
		// A label with a space and mixed case, "dark GRAY", still matches DKGRAY.
		assertEquals(Color.DKGRAY, Utility.getColor("dark GRAY"));
		assertEquals(Color.parseColor("#FBB117"), Utility.getColor("Gold"));
		assertEquals(Color.BLACK, Utility.getColor("Black"));
		// Black is both a real choice and the fallback, so "Black" and the empty string give the
		// same value.
		assertEquals(Color.BLACK, Utility.getColor(""));
	}

	@Test
	public void stylesMatchIgnoringCaseAndFallBackToSansLight() {
		assertEquals("fonts/squareinvert.ttf", Utility.getStyle("BOXIE"));
		assertEquals("fonts/technolcd.ttf", Utility.getStyle("TechnoLCD"));
		assertEquals("fonts/gilligan.ttf", Utility.getStyle("Gilligan"));
		assertEquals("fonts/harabara.ttf", Utility.getStyle("harabara"));
		assertEquals("fonts/sanslight.ttf", Utility.getStyle("unknown"));
	}

	@Test
	public void dateLabelsMatchIgnoringCaseAndFallBackToTheFullForm() {
		assertEquals("EEE, d MMM", Utility.getFormat("fri, 18 jun"));
		assertEquals("dd/MM/yyyy", Utility.getFormat("18/06/2012"));
		// The empty label is what an unsaved choice reads as, and it maps to the full weekday and
		// month pattern.
		assertEquals("EEEE, MMMM d", Utility.getFormat(""));
	}

	/** The settings screen offers these arrays; an item Utility doesn't know would fall back. */
	@Test
	public void everyOfferedChoiceIsOneUtilityKnowsAndEveryFontIsPacked() {
		Application context = RuntimeEnvironment.getApplication();
		for (String color : context.getResources().getStringArray(R.array.colorarray)) {
			// Every offered colour except Black must map to something other than the fallback, so
			// an array entry Utility doesn't match fails here, named by its label.
			assertEquals(color, color.equals("Black"), Utility.getColor(color) == Color.BLACK);
		}
		for (String style : context.getResources().getStringArray(R.array.fontstyle)) {
			assertEquals(style, style.equals("SansLight"), Utility.getStyle(style).equals("fonts/sanslight.ttf"));
			// Also loads each font from the assets, so a missing file fails here rather than on
			// the first tick.
			assertNotNull(Typeface.createFromAsset(context.getAssets(), Utility.getStyle(style)));
		}
		for (String label : context.getResources().getStringArray(R.array.dateFormat)) {
			assertEquals(label, label.equals("Friday, June 18"), Utility.getFormat(label).equals("EEEE, MMMM d"));
		}
	}

	@Test
	public void batteryLevelSavesThePercentAndTheStatus() {
		Application context = RuntimeEnvironment.getApplication();
		// Level 45 over scale 200 is 22.5 percent, which is saved as 22, so the percentage is
		// truncated, not rounded.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		Utility.batteryLevel(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		assertEquals(22, sharedPreferences.getInt("batteryLevel", 0));
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, sharedPreferences.getInt("batteryCharging", 0));

		// Without a scale the level is unknown.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
		Utility.batteryLevel(context);
		assertEquals(-1, sharedPreferences.getInt("batteryLevel", 0));
		// The status extra is missing too, so charging is saved as 0 and the receiver hides the
		// charging mark.
		assertEquals(0, sharedPreferences.getInt("batteryCharging", -1));
	}
}
