package com.cydabex.speedmeter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher intent opens
 * ContentContainerActivity with GPS on, fixes at 1 m/s come in, and what the screen shows is printed.
 * Run from the project root: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();
		Dialog notice = ShadowDialog.getLatestDialog();
		System.out.println("Dialog: " + AppHost.dialogMessage(notice));
		notice.findViewById(R.id.textview_popup_ok).performClick();
		for (int i = 0; i < 5; i++) {
			AppHost.fix(24.86, 67.01, 1f);
		}
		AppHost.waitForText((TextView) activity.findViewById(R.id.textView_speed), "03.60 KM/H");
		System.out.println("Header: " + AppHost.title(activity));
		print(activity.findViewById(R.id.drawer_layout), "");
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
