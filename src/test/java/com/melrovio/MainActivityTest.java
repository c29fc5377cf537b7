/*
 * Robolectric tests for MainActivity's stop lookup: the four-digit check on the stop field, the
 * Enter key, and the favourites dialog fed from "prefs". Full lookups force AsyncTask to run
 * inline, so the started Bus_schedule intent or the failure can be asserted right after the click.
 * Lookup results depend on what answers requests sent through CustomHttpClient, including any
 * proxy set in system properties.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Error text the stop field must carry after any rejected input.
	 */
	private final String error = "Enter a four-digit stop number";

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void confirmRejectsStopThatIsNotFourDigits() {
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		// Empty, three digits padded with spaces, and a letter among four characters; surrounding
		// spaces are not counted, so " 123 " fails as three digits.
		for (String stop : new String[] {"", " 123 ", "12a4"}) {
			et.setText(stop);
			// Cleared before each click so that a leftover error from the previous input cannot
			// satisfy the assertion.
			et.setError(null);
			activity.findViewById(R.id.confirm).performClick();
			assertEquals(error, String.valueOf(et.getError()));
		}
		// Rejected input must not leave any broadcast receiver registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void enterKeyHidesKeyboardOrShowsError() {
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		// Enter counts as handled both when the field is blank, which sets the error, and when it
		// holds a valid stop, which hides the keyboard instead.
		assertTrue(et.dispatchKeyEvent(enter));
		assertEquals(error, String.valueOf(et.getError()));
		et.setError(null);
		et.setText("1234");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
		assertTrue(et.dispatchKeyEvent(enter));
		assertNull(et.getError());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void favouritesButtonWithoutFavourites() {
		open().findViewById(R.id.spinner).performClick();
		assertEquals("You don't have any favorite stops",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void favouritesListAndAutocompleteOfferStoredStops() {
		// commit writes synchronously, so the activity already sees both stops when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putInt("1234", 1234).putInt("5678", 5678).commit();
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		assertEquals(2, et.getAdapter().getCount());
		activity.findViewById(R.id.spinner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter list = dialog.getListView().getAdapter();
		assertEquals(2, list.getCount());
		// The order of the two stops is not fixed, so the test reads item 1 before clicking it and
		// accepts either number.
		String picked = String.valueOf(list.getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals(picked, et.getText().toString());
		assertTrue(picked.equals("1234") || picked.equals("5678"));
	}

	/** Types the stop, sets 8:10 am and confirms; the task runs on this thread, then the main looper. */
	private MainActivity lookUp(String stop) {
		// Replacing the executor with Runnable::run makes the confirm click block until the
		// background request has finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = open();
		((AutoCompleteTextView) activity.findViewById(R.id.stopabbr)).setText(stop);
		TimePicker tp = activity.findViewById(R.id.tp);
		tp.setHour(8);
		tp.setMinute(10);
		activity.findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void lookupOpensTheScheduleFromTheTimetable() {
		// The leading space in " 1234" is dropped, so the intent carries "1234".
		Intent sent = shadowOf(lookUp(" 1234")).getNextStartedActivity();
		assertEquals("1234", sent.getStringExtra("mBUS"));
		LinearLayout ll = Robolectric.buildActivity(Bus_schedule.class, sent).setup().get().findViewById(R.id.ll);
		// Expected rows for the 08:10 query: five Main Street times, then three Yonge times. That
		// makes eight times, the mTIME size the next test checks.
		String[] rows = {"Route Name:Main Street; Route #: 1 ", "08:15", "08:45", "09:15", "09:45", "10:15",
				"Route Name:Yonge; Route #: 2 ", "08:35", "18:20", "23:50"};
		assertEquals(rows.length, ll.getChildCount());
		for (int n = 0; n < rows.length; n++)
			assertEquals(rows[n], ((TextView) ll.getChildAt(n)).getText().toString());
	}

	@Test
	public void lookupOfUnknownStopAsksToCheckInputAndTheNextLookupOpensOnce() {
		MainActivity activity = lookUp("9999");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Please check your input", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((AutoCompleteTextView) activity.findViewById(R.id.stopabbr)).setText("1234");
		activity.findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("mTIME").size());
		// The retry must start exactly one activity, and the earlier failed lookup must add none.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreachableServerOpensNothing() throws Exception {
		String proxyPort = System.getProperty("http.proxyPort");
		// Port 0 asks for any free port; the socket closes at the end of this block, leaving
		// nothing listening there, so connections through that proxy port fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			MainActivity activity = lookUp("1234");
			assertNull(shadowOf(activity).getNextStartedActivity());
			// Unlike an unknown stop, a connection failure shows no dialog, and the progress
			// indicator ends up hidden.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		} finally {
			// Restores the previous port so that later tests reach the server again.
			System.setProperty("http.proxyPort", proxyPort);
		}
	}
}
