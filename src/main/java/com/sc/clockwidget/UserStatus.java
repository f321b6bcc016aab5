/*
 * Keeps a karma counter in the SharedPreferences passed to the constructor and maps it to a rank
 * title. gainKarma reads the stored count, adds one and commits it. getKarma and getStatus read
 * the stored value on every call, so instances built on the same preferences see the same count.
 */
package com.sc.clockwidget;

import android.app.Activity;
import android.content.SharedPreferences;

public class UserStatus extends Activity{

	/**
	 * Only a copy of the last value read; the preferences hold the real count.
	 */
	private int karma = 0;
	private String status = "";
	private SharedPreferences sharedPreferences;
	
	public UserStatus(SharedPreferences sharedPreferences){
		this.sharedPreferences = sharedPreferences;
	}
	
	public void gainKarma(){
		//get current karma from preference
		karma = sharedPreferences.getInt("karma",0);
		karma++;
		saveToPreference("karma", karma);
	}
	
	public int getKarma(){
		//get current karma from preference
		return sharedPreferences.getInt("karma", 0);
	}
	
	public String getStatus(){
		karma = getKarma();
			// Inclusive, contiguous bands: for example, karma 12 falls in 11 to 17 and gives
			// "Squire". Anything above 200, and any negative value, reaches the final else.
			if (karma == 0) status = "Newbie";
			else if(karma >= 1 && karma <= 5) status = "Apprentice";
			else if(karma >= 6 && karma <= 10) status = "Backsmith";
			else if(karma >= 11 && karma <= 17) status = "Squire";		
			else if(karma >= 18 && karma <= 25) status = "Swordman";
			else if(karma >= 26 && karma <= 35) status = "High Swordman";
			else if(karma >= 36 && karma <= 45) status = "Knight";
			else if(karma >= 46 && karma <= 57) status = "Champion Knight";
			else if(karma >= 58 && karma <= 70) status = "White Knight";
			else if(karma >= 71 && karma <= 85) status = "Baronet";
			else if(karma >= 86 && karma <= 100) status = "Royal Knight";
			else if(karma >= 101 && karma <= 117) status = "Lord Knight";
			else if(karma >= 118 && karma <= 135) status = "Warlord";
			else if(karma >= 136 && karma <= 155) status = "Supreme Warlord";
			else if(karma >= 156 && karma <= 177) status = "King";
			else if(karma >= 178 && karma <= 200) status = "High King";
			else status = "Almighty King";
		
		return status;
	}
	
	/**
	 * Commits at once, so a following getKarma already returns the new count.
	 */
	private void saveToPreference(String typePref, int value) {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putInt(typePref, value);
		prefsEditor.commit();
	}

}
