/*
 * Shows a dialog where the user can view and overwrite the device latitude and longitude kept in
 * the "locator_preferences" shared preferences. The constructor inflates the layout, wires OK and
 * Cancel to onClick, then reads the stored coordinates and fills the fields. getLocation must run
 * before setValues, because setValues reads the two fields getLocation assigns. OK writes the
 * trimmed text back under the same keys and closes the dialog; Cancel closes it without writing.
 */
package com.cydabex.speedmeter.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydabex.speedmeter.R;

public class DialogAddLocation extends Dialog implements View.OnClickListener{
	
	private TextView textViewOk, textViewCancel,texviewLocationInfo;
	private EditText editTextLat, editTextLng;
	private String deviceCuurentLati,deviceCuurentLng;
	
	private SharedPreferences ibadaPrefs;

	public DialogAddLocation(Context context) {
		super(context,R.style.dialog_style);
		setContentView(R.layout.layout_dialog_change_location);
		ibadaPrefs = context.getSharedPreferences(QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, context.MODE_PRIVATE);
		textViewOk = (TextView) findViewById(R.id.textview_popup_ok);
		textViewOk.setOnClickListener(this);
		textViewCancel = (TextView) findViewById(R.id.textview_popup_cancel);
		textViewCancel.setOnClickListener(this);
		editTextLat = (EditText) findViewById(R.id.editText_lat);
		editTextLng = (EditText) findViewById(R.id.editText_lng);
		texviewLocationInfo = (TextView) findViewById(R.id.text_view_setLocation);
		getLocation();
		setValues();
	}

	private void setValues() {
		// A stored latitude of exactly "0.0" is treated as no known location and shows the failure
		// prompt. "0.0" is also the default when nothing was ever saved.
		if(deviceCuurentLati.equals("0.0")){
			texviewLocationInfo.setText("Seems your location is failed to get update. " +
					"Please make sure your Wireles Netowrk Provider or GPS is On " +
					"Or manualy put your location here.");			
		}
		else
		{
			texviewLocationInfo.setText("Maunaly update your location.");
		}
		
		
		editTextLat.setText(deviceCuurentLati);
		editTextLng.setText(deviceCuurentLng);
	}

	private void getLocation() {
		try{
			// Both values default to "0.0" when no value is stored, so setValues gets a string to
			// compare and display.
			deviceCuurentLati = ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0");
			deviceCuurentLng = ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0");
		}
		
		catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View view) {
		
		if(view == textViewOk){
			updateLocation();
			this.cancel();
		}
		
		else if(view == textViewCancel){
			this.cancel();
		}
	}
	
	private void updateLocation() {
		try{
		// No numeric check is made, so any text is saved as the new coordinate, including an empty
		// string. The two keys are committed separately, one edit each.
		ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY,editTextLat.getText().toString().trim()).commit();
		ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, editTextLng.getText().toString().trim()).commit();
		}
		catch(Exception e){
			
		}
		
	}

	public void showCommonDialog() {
		this.show();
	}

}
