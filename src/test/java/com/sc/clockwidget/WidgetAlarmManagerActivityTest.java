/*
 * Runs the settings activity through its lifecycle under Robolectric and checks what lands in
 * savedPref: the screen size, each spinner's choice under its key, the inverted location flag, and
 * saved choices shown again on reopening. The main looper is idled after opening and after each
 * selection so that any queued selection callbacks have run before the preferences are read.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetAlarmManagerActivityTest {
	/**
	 * SPINNERS and KEYS are parallel: the spinner at index i saves under the key at index i.
	 */
	private static final int[] SPINNERS = { R.id.timeStyleSpinner, R.id.timeColorSpinner, R.id.dateColorSpinner,
			R.id.dateFormatSpinner, R.id.locationColorSpinner };
	private static final String[] KEYS = { "timeStyle", "timeColor", "dateColor", "dateFormat", "locationColor" };

	private final SharedPreferences sharedPreferences = RuntimeEnvironment.getApplication()
			.getSharedPreferences("savedPref", Context.MODE_PRIVATE);

	private Activity open() {
		Activity activity = Robolectric.buildActivity(WidgetAlarmManagerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void openingSavesTheScreenSize() {
		Activity activity = open();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Rules out a zero-size display, which would let the width check pass against the default
		// 0.
		assertTrue(metrics.widthPixels > 0);
		assertEquals(metrics.widthPixels, sharedPreferences.getInt("width", 0));
		assertEquals(metrics.heightPixels, sharedPreferences.getInt("height", 0));
	}

	@Test
	public void pickingAnItemSavesItUnderItsKey() {
		Activity activity = open();
		for (int i = 0; i < SPINNERS.length; i++) {
			Spinner spinner = activity.findViewById(SPINNERS[i]);
			// Index 3 exists in every array and differs from the first item that opening saved, so
			// the write is really caused by this selection.
			spinner.setSelection(3);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(spinner.getItemAtPosition(3).toString(), sharedPreferences.getString(KEYS[i], null));
		}
		// Fixes the fourth font and date labels, which ties the test to the order of those arrays.
		assertEquals("Denoair", sharedPreferences.getString("timeStyle", null));
		assertEquals("Fri, 18 Jun", sharedPreferences.getString("dateFormat", null));
	}

	@Test
	public void theCheckboxTurnsTheLocationOnAndOff() {
		CheckBox hideLocation = open().findViewById(R.id.hideLocationBtn);
		// Nothing saved means the location is hidden.
		assertTrue(hideLocation.isChecked());
		// Each click toggles the box: unchecking writes 1 and checking again writes 0.
		hideLocation.performClick();
		assertEquals(1, sharedPreferences.getInt("displayCountry", -1));
		hideLocation.performClick();
		assertEquals(0, sharedPreferences.getInt("displayCountry", -1));
	}

	@Test
	public void reopeningShowsTheSavedChoicesAndKeepsThem() {
		String[] saved = { "Edge", "Red", "Gold", "18/06/2012", "Purple" };
		// Saved before opening so that onCreate has to restore each choice.
		SharedPreferences.Editor editor = sharedPreferences.edit().putInt("displayCountry", 1);
		for (int i = 0; i < KEYS.length; i++) {
			editor.putString(KEYS[i], saved[i]);
		}
		editor.commit();
		Activity activity = open();
		for (int i = 0; i < SPINNERS.length; i++) {
			assertEquals(saved[i], ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItem().toString());
			// The spinner's first selection callback rewrites the key, and it must write back the
			// same label.
			assertEquals(saved[i], sharedPreferences.getString(KEYS[i], null));
		}
		assertFalse(((CheckBox) activity.findViewById(R.id.hideLocationBtn)).isChecked());
		// setChecked runs before the listener is attached, so restoring the box writes nothing and
		// the flag stays 1.
		assertEquals(1, sharedPreferences.getInt("displayCountry", -1));
	}
}
