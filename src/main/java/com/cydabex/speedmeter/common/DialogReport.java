/*
 * Collects a problem report in a dialog and posts it in the background. On OK, sendReport reads
 * the stored device coordinates and builds form pairs from them, the message text and the two
 * check box states. It hands these to PostGetRequestAsyncThread with this dialog as the listener.
 * The dialog is cancelled right after starting the task, without waiting for it to finish. When
 * the request ends, onThreadCompleted receives the response string on the UI thread and logs it.
 */
package com.cydabex.speedmeter.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydabex.speedmeter.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DialogReport extends Dialog implements View.OnClickListener,OnThreadCompleted {

	private TextView textViewOk, textViewCancel;
	private EditText editTextReportMesg;
	private CheckBox checkBoxTiming, checkBoxDirection;

	public DialogReport(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.layout_popup_report);
		textViewOk = (TextView) findViewById(R.id.textview_popup_ok);
		textViewOk.setOnClickListener(this);
		textViewCancel = (TextView) findViewById(R.id.textview_popup_cancel);
		textViewCancel.setOnClickListener(this);
		editTextReportMesg = (EditText) findViewById(R.id.et_message_report);
		checkBoxTiming = (CheckBox) findViewById(R.id.checkBox_prayer_times_not_working);
		checkBoxDirection = (CheckBox) findViewById(R.id.checkBox_qibla_not_working);
	}

	@Override
	public void onClick(View view) {

		if (view == textViewOk) {
			sendReport();
			this.cancel();
		}

		else if (view == textViewCancel) {
			this.cancel();
		}

	}

	private void sendReport() {

		try {
			SharedPreferences ibadaPrefs = getContext().getSharedPreferences(
					QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, getContext().MODE_PRIVATE);
			String devLat = ibadaPrefs.getString(
					QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0");
			String devLng = ibadaPrefs.getString(
					QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0");
			
			ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			// Coordinates are sent as the stored strings, so "0.0" is sent when none was saved.
			valuesList.add(new BasicNameValuePair("device_lat", devLat + ""));
			valuesList.add(new BasicNameValuePair("device_lng", devLng + ""));
			valuesList.add(new BasicNameValuePair("message", editTextReportMesg
					.getText().toString().trim()));
			// Check box states are sent as the strings "true" or "false".
			valuesList.add(new BasicNameValuePair("direction_error",
					checkBoxDirection.isChecked() + ""));
			valuesList.add(new BasicNameValuePair("timing_error",
					checkBoxTiming.isChecked() + ""));
			String url = "https://reports.example/locator_app/direction_report.php";
			// Passing a non-null values list makes the task send a POST rather than a GET.
			AsyncTask<Void, Void, String> reportPostThread = new PostGetRequestAsyncThread(
					DialogReport.this, valuesList, url);
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			// is requested to let this post run alongside other tasks. Older releases use plain
			// execute().
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				reportPostThread.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
			} else {
				reportPostThread.execute((Void) null);
			}
		}

		catch (Exception e) {

		}

	}

	public void showCommonDialog() {
		this.show();
	}

	@Override
	public void onThreadCompleted(String resutlt) {
		// The result is null when the request threw inside doInBackground, and nothing is logged
		// then.
		if(resutlt !=null){
			Log.e("Report", resutlt+"ReportResult");
			try{
				JSONObject resultObj = new JSONObject(resutlt);
			}
			catch(Exception e){
				
			}
		}
	}

}
