package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final String error = "Enter a four-digit stop number";

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void confirmRejectsEmptyOrShortStop() {
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		for (String stop : new String[] {"", " 123 "}) {
			et.setText(stop);
			et.setError(null);
			activity.findViewById(R.id.confirm).performClick();
			assertEquals(error, String.valueOf(et.getError()));
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void enterKeyHidesKeyboardOrShowsError() {
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		assertTrue(et.dispatchKeyEvent(enter));
		assertEquals(error, String.valueOf(et.getError()));
		et.setError(null);
		et.setText("1234");
		assertTrue(et.dispatchKeyEvent(enter));
		assertNull(et.getError());
	}

	@Test
	public void favouritesButtonWithoutFavourites() {
		open().findViewById(R.id.spinner).performClick();
		assertEquals("You don't have any favorite stops",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void favouritesListAndAutocompleteOfferStoredStops() {
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putInt("1234", 1234).putInt("5678", 5678).commit();
		MainActivity activity = open();
		AutoCompleteTextView et = activity.findViewById(R.id.stopabbr);
		assertEquals(2, et.getAdapter().getCount());
		activity.findViewById(R.id.spinner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter list = dialog.getListView().getAdapter();
		assertEquals(2, list.getCount());
		String picked = String.valueOf(list.getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals(picked, et.getText().toString());
		assertTrue(picked.equals("1234") || picked.equals("5678"));
	}
}
