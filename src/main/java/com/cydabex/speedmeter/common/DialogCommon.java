/*
 * Shows a message in a dialog with a custom style and layout. The dialog listens for clicks on its
 * own OK view and cancels itself, closing the dialog.
 */
package com.cydabex.speedmeter.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydabex.speedmeter.R;

public class DialogCommon extends Dialog implements View.OnClickListener{

	public DialogCommon(Context context, String message) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.layout_dialog_common);
		((TextView) findViewById(R.id.textview_message)).setText(message);
		findViewById(R.id.textview_popup_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		this.cancel();
	}

}
