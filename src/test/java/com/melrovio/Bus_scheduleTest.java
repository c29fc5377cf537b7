/*
 * Robolectric tests that start Bus_schedule with a fixed stop and three parallel lists of times,
 * route numbers and route names. They check the rows it lays out and how its favourite toggle
 * writes to the "prefs" SharedPreferences.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Bus_scheduleTest {

	/**
	 * Index n of mTIME, mROUTE and mROUTE_NAMES describes one departure, so the three lists must
	 * be the same length; setup() drives the activity to resumed.
	 */
	private ActivityController<Bus_schedule> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Bus_schedule.class);
		i.putExtra("mBUS", "1234");
		i.putStringArrayListExtra("mTIME", new ArrayList<String>(Arrays.asList("a", "b", "c")));
		i.putStringArrayListExtra("mROUTE", new ArrayList<String>(Arrays.asList("1", "1", "2")));
		i.putStringArrayListExtra("mROUTE_NAMES", new ArrayList<String>(Arrays.asList("Main", "Main", "Yonge")));
		return Robolectric.buildActivity(Bus_schedule.class, i).setup();
	}

	@Test
	public void showsRoutesWithTheirTimes() {
		Bus_schedule activity = open().get();
		assertEquals("Stop number: 1234", ((TextView) activity.findViewById(R.id.stop_number)).getText().toString());
		LinearLayout ll = activity.findViewById(R.id.ll);
		// Consecutive departures on route 1 share one header: routes 1,1,2 give header Main, a, b,
		// then header Yonge, c, which is five rows in all.
		String[] rows = {"Route Name:Main; Route #: 1 ", "a", "b", "Route Name:Yonge; Route #: 2 ", "c"};
		assertEquals(rows.length, ll.getChildCount());
		for (int n = 0; n < rows.length; n++)
			assertEquals(rows[n], ((TextView) ll.getChildAt(n)).getText().toString());
	}

	@Test
	public void favouriteToggleStoresAndRemovesTheStop() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		ActivityController<Bus_schedule> first = open();
		ToggleButton star = first.get().findViewById(R.id.stop_fav);
		// An unchecked star is drawn at alpha 150 and a checked one at 255.
		assertEquals(150, star.getBackground().getAlpha());
		star.performClick();
		assertEquals(255, star.getBackground().getAlpha());
		first.pause();
		// The stop is expected in preferences after pause, as an int stored under its own number
		// as the key.
		assertEquals(1234, prefs.getInt("1234", -1));

		// Preferences persist between the two controllers within one test, so the second screen
		// must open with the star already checked.
		ActivityController<Bus_schedule> second = open();
		star = second.get().findViewById(R.id.stop_fav);
		assertTrue(star.isChecked());
		star.performClick();
		second.pause();
		assertFalse(prefs.contains("1234"));
	}
}
