/*
 * Opening this activity saves the display's pixel width and height, then binds five spinners and a
 * checkbox to keys in the savedPref preferences. Every change is written at once, so the next
 * alarm tick draws with it without further action. The width saved here is what lets the receiver
 * draw at all.
 */
package com.sc.clockwidget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

/**
 * The settings screen and the launcher's activity. It saves the screen size that Utility's
 * drawing reads and the choices that the alarm's tick draws with.
 */
public class WidgetAlarmManagerActivity extends Activity {

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_alarm_manager);
		sharedPreferences = getSharedPreferences("savedPref", Context.MODE_PRIVATE);

		// Saved on every open, so reopening or recreating the activity overwrites the size with
		// the pixels of the current orientation.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		saveToPreference("width", metrics.widthPixels);
		saveToPreference("height", metrics.heightPixels);

		bindSpinner(R.id.timeStyleSpinner, R.array.fontstyle, "timeStyle");
		bindSpinner(R.id.timeColorSpinner, R.array.colorarray, "timeColor");
		bindSpinner(R.id.dateColorSpinner, R.array.colorarray, "dateColor");
		bindSpinner(R.id.dateFormatSpinner, R.array.dateFormat, "dateFormat");
		bindSpinner(R.id.locationColorSpinner, R.array.colorarray, "locationColor");

		CheckBox hideLocation = findViewById(R.id.hideLocationBtn);
		// displayCountry 1 shows the location and lets onUpdate look it up; a missing value hides
		// it.
		hideLocation.setChecked(sharedPreferences.getInt("displayCountry", 0) != 1);
		hideLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means hidden, so the stored flag is the inverse: checking writes 0 and
				// unchecking writes 1.
				saveToPreference("displayCountry", isChecked ? 0 : 1);
			}
		});
	}

	/**
	 * Fills the spinner from its array and selects the saved item, or the first one, which is
	 * also what Utility falls back to. The spinner reports its first selection too, so that
	 * item is saved as well and the stored choice always matches the screen.
	 */
	private void bindSpinner(int spinnerId, int arrayId, final String typePref) {
		Spinner spinner = findViewById(spinnerId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// getPosition returns -1 when the saved text is not in the array, as when nothing was ever
		// saved, and Math.max turns that into the first item.
		int saved = adapter.getPosition(sharedPreferences.getString(typePref, ""));
		spinner.setSelection(Math.max(0, saved));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the item's label text, not its index, so Utility matches on labels such
				// as "Gold" and reordering the array keeps saved choices valid.
				saveToPreference(typePref, parent.getItemAtPosition(position).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void saveToPreference(String typePref, String value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putString(typePref, value);
		// commit writes synchronously and returns only after the preference file is updated.
		prefsEditor.commit();
	}

	private void saveToPreference(String typePref, int value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putInt(typePref, value);
		prefsEditor.commit();
	}
}
