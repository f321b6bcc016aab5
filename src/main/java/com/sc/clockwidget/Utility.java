/*
 * Static helpers for a clock widget. They format parts of the current date and time, and they map
 * display names to colors, font asset paths and date patterns. They also record the battery level
 * and charging status in the "savedPref" preferences. The bitmap builders draw a text string
 * centred into a small ARGB_4444 bitmap, sized from "width" and "height" values read from those
 * same preferences. Those values must already be saved and large enough, because
 * Bitmap.createBitmap rejects a zero width or height.
 */
package com.sc.clockwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {
	/**
	 * Assigned by batteryLevel before its receiver is registered, and read by saveToPreference
	 * inside that receiver, so it is set before any write.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * A new formatter is built on every call and uses the default locale and time zone; for
	 * example, the pattern "hh:mm" yields a string such as "09:05".
	 */
	public static String getCurrentTime(String timeformat) {

		Format formatter = new SimpleDateFormat(timeformat);

		return formatter.format(new Date());
	}

	public static String getSec() {
		Format formatter = new SimpleDateFormat("ss");
		return formatter.format(new Date());
	}

	/**
	 * "aa" yields the locale's AM/PM marker.
	 */
	public static String getAM_PM() {
		Format formatter = new SimpleDateFormat("aa");
		return formatter.format(new Date());
	}

	public static String getDay() {
		Format formatter = new SimpleDateFormat("EEE");
		return formatter.format(new Date());
	}

	public static String getMonth() {
		Format formatter = new SimpleDateFormat("MMM");
		return formatter.format(new Date());
	}
	
	/**
	 * Returns a two-digit, one-based month such as "03", which getMaxDay parses as an int.
	 */
	public static String getIntMonth() {
		Format formatter = new SimpleDateFormat("MM");
		return formatter.format(new Date());
	}

	public static String getDigitDay() {
		Format formatter = new SimpleDateFormat("dd");
		return formatter.format(new Date());
	}
	
	public static String getDate(String format) {
		Format formatter = new SimpleDateFormat(format);
		return formatter.format(new Date());
	}

	public static String getYear() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(new Date());
	}

	/**
	 * Returns the number of days in the current month; for example, month "02" in a leap year
	 * becomes Calendar month index 1, which gives 29.
	 */
	public static int getMaxDay() {
		int currentYear = Integer.parseInt(Utility.getYear());
		int currentMonth = Integer.parseInt(Utility.getIntMonth());
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, "MM" is one-based
		c.set(currentYear, currentMonth - 1, 1);
		return c.getActualMaximum(Calendar.DATE);
	}

	/**
	 * Matching ignores case. "Black" and any unknown name both return Color.BLACK, and a null name
	 * throws NullPointerException. The hex values are parsed as opaque #RRGGBB colors.
	 */
	public static int getColor(String color) {
		int ret = Color.BLACK;
		if (color.equalsIgnoreCase("Black")) {
			// black is the default
		} else if (color.equalsIgnoreCase("Blue")) {
			ret = Color.BLUE;
		} else if (color.equalsIgnoreCase("Cyan")) {
			ret = Color.CYAN;
		} else if (color.equalsIgnoreCase("Dark Gray")) {
			ret = Color.DKGRAY;
		} else if (color.equalsIgnoreCase("Gray")) {
			ret = Color.GRAY;
		} else if (color.equalsIgnoreCase("Green")) {
			ret = Color.GREEN;
		} else if (color.equalsIgnoreCase("Light Gray")) {
			ret = Color.LTGRAY;
		} else if (color.equalsIgnoreCase("Magenta")) {
			ret = Color.MAGENTA;
		} else if (color.equalsIgnoreCase("Red")) {
			ret = Color.RED;
		} else if (color.equalsIgnoreCase("White")) {
			ret = Color.WHITE;
		} else if (color.equalsIgnoreCase("Yellow")) {
			ret = Color.YELLOW;
		} else if (color.equalsIgnoreCase("Skyblue")) {
			ret = Color.parseColor("#00B2EE");
		} else if (color.equalsIgnoreCase("Pink")) {
			ret = Color.parseColor("#FF00FF");
		} else if (color.equalsIgnoreCase("Light Pink")) {
			ret = Color.parseColor("#FF99CC");
		} else if (color.equalsIgnoreCase("Hot Pink")) {
			ret = Color.parseColor("#FF3399");
		} else if (color.equalsIgnoreCase("Orange")) {
			ret = Color.parseColor("#FF6600");
		} else if (color.equalsIgnoreCase("Military Green")) {
			ret = Color.parseColor("#003300");
		} else if (color.equalsIgnoreCase("Purple")) {
			ret = Color.parseColor("#871F78");
		} else if (color.equalsIgnoreCase("Brown")) {
			ret = Color.parseColor("#964514");
		} else if (color.equalsIgnoreCase("Lavender")) {
			ret = Color.parseColor("#CC66CC");
		} else if (color.equalsIgnoreCase("Gold")) {
			ret = Color.parseColor("#FBB117");
		}
		return ret;
	}

	/**
	 * Returns the asset path that the builders pass to Typeface.createFromAsset; any unknown name
	 * falls back to the sans light font.
	 */
	public static String getStyle(String style) {
		if (style.equalsIgnoreCase("SansLight")) {
			return "fonts/sanslight.ttf";
		} else if (style.equalsIgnoreCase("Boxie")) {
			return "fonts/squareinvert.ttf";
		} else if (style.equalsIgnoreCase("Daisy")) {
			return "fonts/daisy.ttf";
		} else if (style.equalsIgnoreCase("Denoair")) {
			return "fonts/denoair.ttf";
		} else if (style.equalsIgnoreCase("Edge")) {
			return "fonts/edge.ttf";
		} else if (style.equalsIgnoreCase("Gilligan")) {
			return "fonts/gilligan.ttf";
		} else if (style.equalsIgnoreCase("harabara")) {
			return "fonts/harabara.ttf";
		} else if (style.equalsIgnoreCase("Hutsr")) {
			return "fonts/hutsr.ttf";
		} else if (style.equalsIgnoreCase("Raggmopp")) {
			return "fonts/raggmopp.ttf";
		} else if (style.equalsIgnoreCase("technott")) {
			return "fonts/technott.ttf";
		} else if (style.equalsIgnoreCase("technolcd")) {
			return "fonts/technolcd.ttf";
		} else if (style.equalsIgnoreCase("TwoTones")) {
			return "fonts/twotones.ttf";
		} else {
			return "fonts/sanslight.ttf";
		}
	}

	/**
	 * Maps a sample label to the SimpleDateFormat pattern it was rendered with, for use with
	 * getDate. A label must match the text exactly apart from case, and anything else falls back
	 * to the first pattern.
	 */
	public static String getFormat(String format) {
		if (format.equalsIgnoreCase("Friday, June 18")) {
			return "EEEE, MMMM d";
		} else if (format.equalsIgnoreCase("Friday, 18 June")) {
			return "EEEE, d MMMM";
		} else if (format.equalsIgnoreCase("Fri, Jun 18")) {
			return "EEE, MMM d";
		} else if (format.equalsIgnoreCase("Fri, 18 Jun")) {
			return "EEE, d MMM";
		} else if (format.equalsIgnoreCase("06-18-2012")) {
			return "MM-dd-yyyy";
		} else if (format.equalsIgnoreCase("06/18/2012")) {
			return "MM/dd/yyyy";
		} else if (format.equalsIgnoreCase("18-06-2012")) {
			return "dd-MM-yyyy";
		} else if (format.equalsIgnoreCase("18/06/2012")) {
			return "dd/MM/yyyy";
		} else {
			return "EEEE, MMMM d";
		}
	}

	/**
	 * Reads the battery state once. ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver
	 * registered on the application context gets the current state soon after registration. It
	 * then stores the state in preferences.
	 */
	public static void batteryLevel(Context context) {
		sharedPreferences = context.getSharedPreferences("savedPref", Context.MODE_PRIVATE);
		BroadcastReceiver batBoardcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering before anything else means the receiver handles only one delivery.
				context.unregisterReceiver(this);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				// Computes a percentage only when both extras are valid; for example, a raw level
				// of 45 on a scale of 50 gives 90, and integer division truncates. Otherwise -1 is
				// stored.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				saveToPreference("batteryLevel", level);
				// Stored as the raw BatteryManager status code, or 0 when the extra is absent.
				saveToPreference("batteryCharging", status);
			}
		};
		IntentFilter batIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		context.getApplicationContext().registerReceiver(batBoardcastReceiver,
				batIntentFilter);

	}

	/**
	 * commit writes synchronously, so the value is on disk when the method returns.
	 */
	private static void saveToPreference(String typePref, int value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putInt(typePref, value);
		prefsEditor.commit();
	}

	/**
	 * Renders the time string. A stored width of 400 or less, including a missing width, selects
	 * the narrow layout; otherwise a fixed 240x75 bitmap with 80-point text centred at x 125 is
	 * used.
	 */
	public static Bitmap buildUpdate(String time, Context context, int color,
			String style) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"savedPref", Context.MODE_PRIVATE);
		int width = 0;
		int height = 0;
		int centerheight = 0;
		int centerWidth = 0;
		int textSize = 0;
		if (sharedPreferences.getInt("width", 0) <= 400) {
			// time
			width = (int) (sharedPreferences.getInt("width", 200) * 0.5);
			height = 70;
			centerheight = 60;
			centerWidth = width / 2;
			textSize = 50;

		} else {
			width = 240;
			height = 75;
			centerheight = 65;
			centerWidth = 120 + 5;
			textSize = 80;
		}
		Bitmap myBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		// The typeface is loaded from assets again on every call, using a path such as one
		// returned by getStyle.
		Typeface clock = Typeface.createFromAsset(context.getAssets(), style);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		// With CENTER alignment, the x passed to drawText is the middle of the text and y is its
		// baseline.
		paint.setTextAlign(Paint.Align.CENTER);
		myCanvas.drawText(time, centerWidth, centerheight, paint);
		return myBitmap;

	}

	/**
	 * The bitmap takes 95% of the stored width and 6% of the stored height. For example, 720x1280
	 * gives 684x76 with 35-point text at baseline 66, and 360x640 gives 342x38 with 24-point text
	 * at baseline 27.
	 */
	public static Bitmap buildUpdate_date(String date, Context context,
			int color, String style) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"savedPref", Context.MODE_PRIVATE);
		int width = 0;
		int height = 0;
		int centerheight = 0;
		int centerWidth = 0;
		int textSize = 0;
		// A missing height gives 0 here, which createBitmap rejects.
		height = (int) (sharedPreferences.getInt("height", 0) * 0.06);
		width = (int) (sharedPreferences.getInt("width", 0) * 0.95);
		centerWidth = width / 2;
		if (sharedPreferences.getInt("width", 0) <= 400) {
			textSize = 24;
			centerheight = (height / 2) + 8;
		} else {
			textSize = 35;
			centerheight = height - 10;
		}

		Bitmap myBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(), style);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		myCanvas.drawText(date, centerWidth, centerheight, paint);
		return myBitmap;
	}

	/**
	 * Uses a fixed 80x45 bitmap, draws 30-point text at x 30 with baseline 40, and reads no
	 * preferences.
	 */
	public static Bitmap buildUpdate_AA(String aa, Context context, int color,
			String style) {
		int width = 80;
		int height = 45;
		int textSize = 30;
		int centerheight = 40;
		int centerWidth = 30;

		Bitmap myBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(), style);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		myCanvas.drawText(aa, centerWidth, centerheight, paint);
		return myBitmap;
	}

	public static Bitmap buildUpdate_Battery(String battery, Context context,
			int color, String style) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"savedPref", Context.MODE_PRIVATE);
		int width = 70;
		int height = 45;
		int textSize = 30;
		int centerheight = 40;
		// This starts from the default width of 70, giving 35; the narrow branch below recomputes
		// it.
		int centerWidth = width / 2;

		// On narrow widgets the bitmap shrinks to 50 wide, with 24-point text centred at x 23 and
		// baseline 42.
		if (sharedPreferences.getInt("width", 0) <= 400) {
			// battery
			width = 50;
			textSize = 24;
			centerheight = 42;
			centerWidth = (width / 2) - 2;
		}

		Bitmap myBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(), style);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		myCanvas.drawText(battery, centerWidth, centerheight, paint);
		return myBitmap;
	}

	/**
	 * Draws up to three lines across the full stored width in a 105-pixel-high bitmap, with
	 * baselines at 35, 65 and 95.
	 */
	public static Bitmap buildUpdate_location(String country, String city,
			String street, Context context, int color, String style) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"savedPref", Context.MODE_PRIVATE);
		int width = sharedPreferences.getInt("width", 0);
		int height = 105;
		int textSize = 35;
		int centerWidth = width / 2;

		if (sharedPreferences.getInt("width", 0) <= 400) {
			// location
			textSize = 25;
		}

		Bitmap myBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(), style);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The whole paint is shrunk, so a street of 28 or more characters also reduces the country
		// and city lines; for example, 35 becomes 31.
		if (street.length() >= 28) {
			paint.setTextSize(textSize - 4);
		}
		// With an empty city, the street moves up to the second row, leaving the third row blank.
		// A null city throws here.
		if (city.equalsIgnoreCase("")) {
			myCanvas.drawText(country, centerWidth, 35, paint);
			myCanvas.drawText(street, centerWidth, 65, paint);
		} else {
			myCanvas.drawText(country, centerWidth, 35, paint);
			myCanvas.drawText(city, centerWidth, 65, paint);
			myCanvas.drawText(street, centerWidth, 95, paint);
		}
		return myBitmap;
	}
}
