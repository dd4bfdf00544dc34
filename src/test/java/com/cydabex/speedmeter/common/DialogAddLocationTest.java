package com.cydabex.speedmeter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cydabex.speedmeter.AppHost;
import com.cydabex.speedmeter.ContentContainerActivity;
import com.cydabex.speedmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogAddLocationTest {

	static String text(DialogAddLocation dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void okStoresTheTrimmedLocationAndCancelStoresNothing() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();
		DialogAddLocation dialog = new DialogAddLocation(activity);
		dialog.showCommonDialog();
		assertTrue(text(dialog, R.id.text_view_setLocation).startsWith("Seems your location is failed to get update."));
		assertEquals("0.0", text(dialog, R.id.editText_lat));
		((EditText) dialog.findViewById(R.id.editText_lat)).setText("1.5");
		dialog.findViewById(R.id.textview_popup_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppHost.prefs().contains(QiblaDirectionConstants.DEVICE_LATITUDE_KEY));

		dialog = new DialogAddLocation(activity);
		dialog.showCommonDialog();
		((EditText) dialog.findViewById(R.id.editText_lat)).setText(" 24.86 ");
		((EditText) dialog.findViewById(R.id.editText_lng)).setText(" 67.01 ");
		dialog.findViewById(R.id.textview_popup_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("24.86", AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, ""));
		assertEquals("67.01", AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, ""));

		dialog = new DialogAddLocation(activity);
		assertEquals("Maunaly update your location.", text(dialog, R.id.text_view_setLocation));
		assertEquals("24.86", text(dialog, R.id.editText_lat));
		assertEquals("67.01", text(dialog, R.id.editText_lng));
	}
}
