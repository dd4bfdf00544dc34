/*
 * Shows a live speed readout and dial, and an optional distance-travelled total, from location
 * values that are broadcast and then stored in shared preferences. A broadcast receiver registered
 * in onResume gets status intents; from the fifth "update" intent on, getSpeedAndAngle reads the
 * stored latitude, longitude and speed, animates the speed text, turns the dial and adds to the
 * distance. The distance total, the running flag and the anchor point live in fields and in the
 * preferences. onDestroyView saves them and onActivityCreated restores them, so the total survives
 * the view being rebuilt.
 */
package com.cydabex.speedmeter.qibladirection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydabex.speedmeter.R;
import com.cydabex.speedmeter.common.DialogCommon;
import com.cydabex.speedmeter.common.InterfaceFragementLocalManager;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;

import java.text.DecimalFormat;

public class FragmentSpeedMeter extends Fragment implements View.OnClickListener{

	/**
	 * Only assigned through newInstance or the setter; nothing in this fragment reads it.
	 */
	private InterfaceFragementLocalManager localFragmentManager;

	//Views
	private LinearLayout direcCantainer;
	private Button btnStartBtn, btnResetBtn;
	private TextView textViewSpeed, textDistanceTreavel;
	private DirectionView dirViw;
	/**
	 * Latest stored position, refreshed on each handled update; 0.0 latitude counts as no fix in
	 * getTravelDestance.
	 */
	private Double deviceCuurentLati=0.0, deviceCuurentLng=0.0;
	private ImageView imgViewGps;
	private TextView tvWait;
	private ProgressBar progressBarUpdating;
    private boolean isTravelDistanceCalRuning=false;
    private int counterDistance=0;
    /**
     * Anchor point that the current leg is measured from; it moves only when a leg passes 300 m or
     * when a run starts or resumes.
     */
    private Double deviceOldLatiDistance=0.0, deviceOldLngDistance=0.0;

    // Preferences
	private SharedPreferences ibadaPrefs;
	
	private TextView fragmentTitle;
	private float deviceSpeed;

	/**
	 * Counts "update" broadcasts for the life of this instance, so the first four are always
	 * ignored.
	 */
	protected int currnetBrodcastsCount=0;

	/**
	 * Single animation thread; a new one is started only when the previous one has finished.
	 */
	private Thread thisInValidateThread;
	/**
	 * oldSpeed is the value on screen and newSpeed the target; the animation thread walks oldSpeed
	 * toward newSpeed.
	 */
	private double oldSpeed=0.0;
	private double newSpeed=0.0;
	/**
	 * Pads to two integer digits, so 5.3 shows as "05.30".
	 */
	private DecimalFormat twoDecimalFormat;

	/**
	 * Metres from finished legs; fractions are dropped when a leg is added, and ditanceInFloat
	 * holds the leg still open.
	 */
	private long sumDistance=0;
	private float ditanceInFloat=0.0f;

	
	/**
	 * Needs no fragment arguments; the manager goes straight into the field.
	 */
	public static Fragment newInstance(InterfaceFragementLocalManager fMnager)
	{
		FragmentSpeedMeter fmnt= new FragmentSpeedMeter();
		fmnt.setLocalFragmentManager(fMnager);
		return fmnt;
	}
	
	public void setLocalFragmentManager(InterfaceFragementLocalManager fragmentManager)
	{
		this.localFragmentManager=fragmentManager;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		//Load the screen layout
		View view= inflater.inflate(R.layout.activity_qibla_find,null);

		/*
		 * In this method all the views are referenced.
		 */
		setScreenViews(view);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// Created here, before any broadcast can arrive, because updateSpeedText and
		// getTravelDestance both use it.
		twoDecimalFormat = new DecimalFormat("00.00");

		super.onActivityCreated(savedInstanceState);

		// Getting preferences for this application from Shared preferences
		ibadaPrefs= getActivity().getSharedPreferences(QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, Context.MODE_PRIVATE);

		fragmentTitle.setText(getLocationName());
		
		
		//Getting the stored distance
		ditanceInFloat=ibadaPrefs.getLong(QiblaDirectionConstants.DISTANCE_CALCUATED, 0);
		// A saved total above zero means a run was active when the view was last destroyed, so the
		// running state comes back. A saved zero looks the same as no run, and the flag stays
		// false.
		if(ditanceInFloat>0){
			btnStartBtn.setText("Stop");
			isTravelDistanceCalRuning=true;
			// The restored value is the whole total, so it moves into sumDistance and the open leg
			// starts from zero again.
			sumDistance=(long) ditanceInFloat;
			ditanceInFloat=0.0f;
			// Anchors the next leg at the location that onDestroyView saved.
			getOldDistancePointsValuesForRunningState();
		}else{
			getOldDistancePointsValues();
		}

		Toast.makeText(getActivity(), "Please wait while your location is being update.", Toast.LENGTH_LONG).show();


	}

	/**
	 * In this method all the views are referenced.
	 */
	private void setScreenViews(View v) 
	{
		direcCantainer=(LinearLayout) v.findViewById(R.id.cantainer_layout);
        textViewSpeed= (TextView) v.findViewById(R.id.textView_speed);
		textDistanceTreavel= (TextView) v.findViewById(R.id.tv_distance_timer);
        btnStartBtn= (Button) v.findViewById(R.id.btn_start_timer);
        btnStartBtn.setOnClickListener(this);
        btnResetBtn= (Button) v.findViewById(R.id.btn_reset_timer);
        btnResetBtn.setOnClickListener(this);
		tvWait= (TextView) v.findViewById(R.id.textView_working);
		
		//Animation blinking gps animation 
		final Animation animBlink = AnimationUtils.loadAnimation(getActivity(),R.anim.animate_fade_in);
		
		imgViewGps= (ImageView) v.findViewById(R.id.imageView_gps);
		imgViewGps.setVisibility(View.VISIBLE);
		imgViewGps.startAnimation(animBlink);
		direcCantainer=(LinearLayout) v.findViewById(R.id.cantainer_layout);
		
		//Adding Direction View Here
		dirViw= new DirectionView(getActivity());
		// The dial is built in code and added to the layout container; setAngle turns it later.
		direcCantainer.addView(dirViw);
		dirViw.invalidate();

		//adding title to action bar
		fragmentTitle= (TextView) ((ActionBarActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.textview_title);
		
		// Also read when the title is looked up, so the host must be an ActionBarActivity with a
		// custom action bar view holding textview_title.
		progressBarUpdating= (ProgressBar) v.findViewById(R.id.progressBar_updating_location);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
	}


	@Override
	public void onClick(View theButton) {
		// Start and Stop share one button, and the running flag picks the branch.
		if(theButton==btnStartBtn){
			if(isTravelDistanceCalRuning){
				btnStartBtn.setText("Start");
				isTravelDistanceCalRuning=false;
				// Stopping clears the saved total and the saved position, but the on-screen
				// distance and sumDistance stay until Reset.
				ibadaPrefs.edit().putBoolean(QiblaDirectionConstants.IS_DISTANCE_CAL_RUNNING, false).commit();
				ibadaPrefs.edit().putLong(QiblaDirectionConstants.DISTANCE_CALCUATED, 0).commit();
				setOldDistancePointsValues(true);
				
				

			}else{
				btnStartBtn.setText("Stop");
				// Takes the last stored position as the start point; if it is still "0.0", no leg
				// is measured until it changes.
				getOldDistancePointsValues();
				isTravelDistanceCalRuning=true;
				ibadaPrefs.edit().putBoolean(QiblaDirectionConstants.IS_DISTANCE_CAL_RUNNING, true).commit();
				ibadaPrefs.edit().putLong(QiblaDirectionConstants.DISTANCE_CALCUATED, 0).commit();
			}
		}else if(theButton==btnResetBtn){
			// Reset clears the display and both distance fields, and also ends any run.
			btnStartBtn.setText("Start");
			isTravelDistanceCalRuning=false;
			textDistanceTreavel.setText("0 M");
			ditanceInFloat=0.0f;
			sumDistance=0;
			ibadaPrefs.edit().putBoolean(QiblaDirectionConstants.IS_DISTANCE_CAL_RUNNING, false).commit();
			ibadaPrefs.edit().putLong(QiblaDirectionConstants.DISTANCE_CALCUATED, 0).commit();
			setOldDistancePointsValues(true);
		}
	}

	
	
	/**
	 * Reads the stored latitude and "device_longitude" as String
	 * and converts them into "Double" as "deviceCuurentLati" and
	 * "deviceCuurentLng"; also reads the stored speed.
	 */
	private void getLocationPoints() {
		try{
			// Values are stored as strings and parsed. If parsing fails, the exception is
			// swallowed and the earlier fields stay, including a speed read before the failure.
			deviceCuurentLati= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
			deviceCuurentLng= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
			deviceSpeed= ibadaPrefs.getFloat(QiblaDirectionConstants.DEVICE_SPEED,0.0f);
		}catch (Exception e) {
		}

	}
	
	/**
	 * Reads the same keys as the current position, so the anchor becomes wherever the device last
	 * reported.
	 */
	private void getOldDistancePointsValues() {
		try{
			deviceOldLatiDistance= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
			deviceOldLngDistance= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
		}catch (Exception e) {
		}

	}

	/**
	 * @return it returns the Location_Name if "location_name" key exist 
	 * In Share Preferences, other wise returns the custom message
	 * to put in TextView.
	 */
	private CharSequence getLocationName() {
		// Returns "SPEED METER" when no location name is stored, or "LOCATION: " plus the name.
		String toReturn=null;
		try{
			//Getting the name of location if it is already stored
			final String locationName= ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LOCATION_NAME, "");

			//Setting the value at Heading
			if(locationName==null || locationName.equals(""))
			{
				toReturn= "SPEED METER";
			}
			else
			{
				toReturn = "LOCATION: "+ locationName;
			}
			
		}catch (Exception e) {
			return toReturn;
		}
		return toReturn;
	}

	/** 
	 * Registers the location broadcast receiver and
	 * checks the GPS status.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		try{

			// Listens only for the action in BROADCAST_ENTITY; onPause removes the receiver again.
			IntentFilter intentFilter = new IntentFilter(QiblaDirectionConstants.BROADCAST_ENTITY);
			getActivity().registerReceiver(screenBroadcastReciver, intentFilter);

		}catch (Exception e) {
		}
		// Shows the GPS state at once instead of waiting for a "connected" or "disconnected"
		// broadcast.
		this.checkGPS();
	}

	
	

	/**
	 * The "status" extra picks the branch. A missing extra throws inside the try and the intent is
	 * ignored.
	 */
	BroadcastReceiver screenBroadcastReciver =new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try{
				if(intent.getExtras().getString("status").equals("disconnected"))
				{   
					progressBarUpdating.setVisibility(View.GONE);
					
					tvWait.setVisibility(View.VISIBLE);
					tvWait.setText("TURN ON GPS");
					
					DialogCommon mDailog =new DialogCommon(getActivity(),"Please turn on gps to get update from speed meter.");
					mDailog.show();
				}
				else if(intent.getExtras().getString("status").equals("connected"))
				{

					progressBarUpdating.setVisibility(View.VISIBLE);
					tvWait.setVisibility(View.VISIBLE);
					tvWait.setText("Wait GPS \nWorking");
				}
				else if(intent.getExtras().getString("status").equals("check_status"))
				{
					checkGPS();
				}

				else if(intent.getExtras().getString("status").equals("update"))
				{	
					//Updating current counter
					currnetBrodcastsCount++;
					// Handles only from the fifth update on, e.g. count 5 hides the progress bar
					// and the wait text and then refreshes the speed.
					if(currnetBrodcastsCount>4){
						progressBarUpdating.setVisibility(View.GONE);
						tvWait.setVisibility(View.INVISIBLE);
						getSpeedAndAngle();

					}
				}
			}catch(Exception e){	}


		}
	};

	

	/**
	 * This method check the GPS status and shows appropriate messages
	 * to the user and for same purpose it uses Progressbar to show animation
	 * for some activity that it will be helpful to inform user about latest
	 * status of GPS
	 */
	public void checkGPS(){
		try{
			// Checks only the GPS provider; network location is not considered.
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean netGPS_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!netGPS_enabled)
			{	

				progressBarUpdating.setVisibility(View.GONE);
				
				tvWait.setVisibility(View.VISIBLE);
				tvWait.setText("TURN ON GPS");

				
			}
			else
			{
				progressBarUpdating.setVisibility(View.VISIBLE);
				tvWait.setVisibility(View.VISIBLE);
				tvWait.setText("Wait GPS \nWorking");
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		if(ibadaPrefs!=null && isTravelDistanceCalRuning){
			// Stores the total as whole metres, e.g. 1200 + 87.6 saves 1287, which
			// onActivityCreated reads back as the marker of a running trip.
			ibadaPrefs.edit().putLong(QiblaDirectionConstants.DISTANCE_CALCUATED, (long) (sumDistance+ditanceInFloat)).commit();
		}
		// Saves the current position as the anchor for the next view.
		setOldDistancePointsValues(false);
		super.onDestroyView();
	}



	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
	
	/**
	 * Eases the displayed value in 0.1 km/h steps every 50 ms, so going from 0 to 36 km/h takes
	 * about 360 steps, or 18 s. A call while the thread runs only moves the target.
	 */
	public void updateSpeedText(double sp)
	{
		newSpeed=sp;
		
		if(thisInValidateThread==null || !thisInValidateThread.isAlive())
		{
			thisInValidateThread=new Thread()
			{
				public void run() {
					//Updating the speed here
					if(newSpeed>oldSpeed)
					{
						while(oldSpeed<newSpeed)
						{
							try {
								// Fixed 0.1 steps can step slightly past the target, e.g. from
								// 35.95 to 36.05.
								oldSpeed+=0.1;
								Thread.sleep(50);
								textViewSpeed.post(new Runnable() {
									
									@Override
									public void run() {
										textViewSpeed.setText(twoDecimalFormat.format(oldSpeed)+" KM/H");
									}
								});

							} catch (InterruptedException e) {
					
							}
						}
					}
					else if(newSpeed<oldSpeed)
					{
						// Stops at zero as well, so the text never counts down into negative
						// speeds.
						while(oldSpeed>newSpeed && oldSpeed>0)
						{
							try {
								oldSpeed-=0.1;
								Thread.sleep(50);
								textViewSpeed.post(new Runnable() {
									
									@Override
									public void run() {
										// After the last step the value can sit just below zero,
										// and abs keeps the minus sign off the text.
										textViewSpeed.setText(twoDecimalFormat.format(Math.abs(oldSpeed))+" KM/H");
									}
								});

							} catch (InterruptedException  e) {
							
							}
						}
					}
					
				};
			};
			thisInValidateThread.start();
		}

	}
	
	/**
	 * Calculating Traveled distance by speed meter 
	* 
	 */
	private void getTravelDestance(){
	
		// Measures only during a run and only when both the anchor and the current latitude are
		// non-zero.
		if(isTravelDistanceCalRuning){
			counterDistance++;
			if(deviceOldLatiDistance!=0.0 && deviceCuurentLati!=0.0){
				float[] results = new float[2];
				// Straight-line metres from the anchor to the current point, in results[0].
				Location.distanceBetween(deviceOldLatiDistance, deviceOldLngDistance, deviceCuurentLati, deviceCuurentLng, results);

				ditanceInFloat=results[0];

				// Below 1000 m the total shows as whole metres. At or above it shows as
				// kilometres, e.g. 800 + 250 = 1050 shows "01.05 KM". A total of exactly zero
				// leaves the text unchanged.
				if((sumDistance+ ditanceInFloat)<1000 && (sumDistance+ ditanceInFloat)>0.0){
					textDistanceTreavel.setText((int) (sumDistance+ ditanceInFloat )+" M");
				}else if((sumDistance+ ditanceInFloat)>=1000){
					textDistanceTreavel.setText(twoDecimalFormat.format(((sumDistance+ ditanceInFloat )/1000))+" KM");
				}

				// A leg over 300 m is added to the total and a new leg starts from the current
				// stored position. Shorter legs are measured again from the same anchor each time.
				if(ditanceInFloat>300){
					sumDistance+=ditanceInFloat;
					ditanceInFloat=0.0f;
					getOldDistancePointsValues();
				}
				counterDistance=0;
			}
			
		}


	}
	
	/**
	 * Same keys as getOldDistancePointsValues; used when a saved run is restored.
	 */
	private void getOldDistancePointsValuesForRunningState() {
		try{
			deviceOldLatiDistance= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
			deviceOldLngDistance= Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
		}catch (Exception e) {
		}

	}
	
	/**
	 * true writes "0.0" so the next start finds no anchor; false saves the current position.
	 */
	private void setOldDistancePointsValues(boolean isnull) {
		try{
			if(isnull){
				ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0").commit();
				ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0").commit();

			}else{
				ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, deviceCuurentLati+"").commit();
				ibadaPrefs.edit().putString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, deviceCuurentLng+"").commit();

			}

		}catch (Exception e) {
		}

	}


	/**
	 * Turns stored metres per second into km/h, e.g. 10 m/s becomes 36 km/h, then updates the
	 * text, the dial and the distance in that order.
	 */
	protected void getSpeedAndAngle() {
		//For Location finding reading the values and getting
		this.getLocationPoints();
			
		//Converting the speed from m/s into km/h
		float speedKmh = deviceSpeed*3600/1000;

		//Calling the vector update method here to update the speed and angle
		this.updateSpeedText(speedKmh);
			
		//Updating the angle here here
		this.setAngle(speedKmh);
		
		this.getTravelDestance();
			
		
	}

	private void setAngle(double sp) {

		// Maps speed onto the dial, e.g. 36 km/h gives 250 + 39.6 = 289.6. From about 200 km/h the
		// angle holds at 470, and 248 is reached only for negative input.
		float angle =(float) (250+(sp*1.1f));
		
		//Angle managemt
		if(angle>470)
		{
			//For maximum speed
			angle=470f;
		}
		else if(angle<248)
		{
			angle=248f;
		}

		try{
			dirViw.updateDirection(angle);
		}catch (Exception e) {
		}
	}


	@Override
	public void onPause() {
		try{
			// Unregistering a receiver that was never registered throws, and the catch keeps that
			// from breaking onPause.
			if(screenBroadcastReciver!=null)
				getActivity().unregisterReceiver(screenBroadcastReciver);
		}catch (Exception e) {
		}
		super.onPause();
	}



}
