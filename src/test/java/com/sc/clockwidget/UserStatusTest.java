/*
 * Tests UserStatus, which keeps a karma count under "karma" in the same savedPref preferences and
 * maps it to a rank name. One test shows that gainKarma adds one per call and writes through, and
 * the other walks every band edge.
 */
package com.sc.clockwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStatusTest {
	private final SharedPreferences sharedPreferences = RuntimeEnvironment.getApplication()
			.getSharedPreferences("savedPref", Context.MODE_PRIVATE);

	@Test
	public void gainKarmaAddsToTheStoredCount() {
		sharedPreferences.edit().putInt("karma", 5).commit();
		UserStatus userStatus = new UserStatus(sharedPreferences);
		userStatus.gainKarma();
		userStatus.gainKarma();
		assertEquals(7, sharedPreferences.getInt("karma", 0));
		// Another instance on the same preferences sees the count.
		assertEquals(7, new UserStatus(sharedPreferences).getKarma());
	}

	@Test
	public void ranksChangeAtEveryBandEdge() {
		UserStatus userStatus = new UserStatus(sharedPreferences);
		// Each entry is the lowest karma of its band, so band i runs from firstOfBand[i] to
		// firstOfBand[i+1]-1, for example 6 to 10 is Backsmith; the last band has no upper edge.
		int[] firstOfBand = { 0, 1, 6, 11, 18, 26, 36, 46, 58, 71, 86, 101, 118, 136, 156, 178, 201 };
		String[] status = { "Newbie", "Apprentice", "Backsmith", "Squire", "Swordman", "High Swordman",
				"Knight", "Champion Knight", "White Knight", "Baronet", "Royal Knight", "Lord Knight",
				"Warlord", "Supreme Warlord", "King", "High King", "Almighty King" };
		for (int i = 0; i < firstOfBand.length; i++) {
			// Written through the preferences on an instance made earlier, so getStatus must read
			// the stored count on every call.
			sharedPreferences.edit().putInt("karma", firstOfBand[i]).commit();
			assertEquals(status[i], userStatus.getStatus());
			if (i > 0) {
				// One below each edge must give the previous rank, for example 5 gives Apprentice.
				sharedPreferences.edit().putInt("karma", firstOfBand[i] - 1).commit();
				assertEquals(status[i - 1], userStatus.getStatus());
			}
		}
	}
}
