/*
 * A speed-meter screen that turns location broadcasts into a needle angle, an animated km/h
 * reading and an optional trip distance. onResume registers a receiver for the BROADCAST_ENTITY
 * action, and onPause unregisters it. Each broadcast leads to latitude and longitude being read as
 * strings from the shared preferences, not from the intent. The first three broadcasts only store
 * the baseline point and time. After that, each broadcast measures the distance and time since the
 * previous reading, converts them to a speed, and passes it to DirectionView and to a text
 * animation thread. The Start/Stop button decides whether trip distance is also accumulated.
 */
package com.cydabex.speedmeter.qibladirection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydabex.speedmeter.R;
import com.cydabex.speedmeter.common.InterfaceFragementLocalManager;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;

import java.text.DecimalFormat;
import java.util.Calendar;

public class FragmentQiblaDirection extends Fragment implements OnClickListener
{
	private LinearLayout direcCantainer;
	private TextView fragmentTitle;
	private DirectionView dirViw;

	private InterfaceFragementLocalManager localFragmentManager;
	private SharedPreferences ibadaPrefs;
	private TextView textViewSpeed;
	/**
	 * Latest point read from preferences; the deviceOld pair and oldTime hold the previous reading
	 * that speed is measured against.
	 */
	private Double deviceCuurentLati = 0.0, deviceCuurentLng = 0.0;
	private Double deviceOldLati = 0.0, deviceOldLng = 0.0;
	private long oldTime;
	private long currentTime;
	private Thread thisInValidateThread;

	private boolean isTravelDistanceCalRuning = false;
	private TextView textDistanceTreavel;
	private int counterDistance = 0;
	
	private Button btnStartBtn;
	/**
	 * Anchor point for trip distance, separate from the speed baseline; it is only moved on Start
	 * or after a leg longer than 300 m.
	 */
	private Double deviceOldLatiDistance=0.0;
	private DecimalFormat twoDecimalFormat;
	private Double deviceOldLngDistance=0.0; 
	protected int currnetBrodcastsCount=0;
	/**
	 * oldSpeed is the value currently shown, which the text thread walks towards newSpeed.
	 */
	private double oldSpeed=0,newSpeed=0;
	/**
	 * Completed trip legs in whole metres; each leg is truncated when added.
	 */
	private long sumDistance=0;
	

	public static Fragment newInstance( InterfaceFragementLocalManager _localFragmentManager )
	{
		FragmentQiblaDirection fragment = new FragmentQiblaDirection();
		fragment.setLocalFragmentManager( _localFragmentManager );
		return fragment;
	}

	public void setLocalFragmentManager( InterfaceFragementLocalManager _localFragmentManager )
	{
		this.localFragmentManager = _localFragmentManager;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View screenView = inflater.inflate( R.layout.activity_qibla_find, null );
		setScreenViews( screenView );
		return screenView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		// The "00.00" pattern pads and rounds, for example 5.3 becomes "05.30".
		twoDecimalFormat = new DecimalFormat("00.00");
		super.onActivityCreated( savedInstanceState );
		// Preferences must be in place before any broadcast arrives; onResume, which registers the
		// receiver, runs after this.
		ibadaPrefs = getActivity().getSharedPreferences(QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME,Context.MODE_PRIVATE);
		fragmentTitle.setText( getLocationName() );
	}

	private void setScreenViews( View screenView )
	{

		direcCantainer = (LinearLayout) screenView.findViewById(R.id.cantainer_layout);
		textViewSpeed = (TextView) screenView.findViewById(R.id.textView_speed);
		textDistanceTreavel=(TextView) screenView.findViewById(R.id.tv_distance_timer);
		btnStartBtn= (Button) screenView.findViewById(R.id.btn_start_timer);
		btnStartBtn.setOnClickListener(this);
		
		direcCantainer = (LinearLayout) screenView.findViewById(R.id.cantainer_layout);
		dirViw = new DirectionView( getActivity() );
		direcCantainer.addView( dirViw );
		dirViw.invalidate();
		// Requires the host to be an ActionBarActivity whose action bar has a custom view
		// containing textview_title.
		fragmentTitle = (TextView) ( (ActionBarActivity) getActivity() ).getSupportActionBar().getCustomView().findViewById( R.id.textview_title );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onClick( View clickedView )
	{
		if (clickedView == btnStartBtn)
		{
			if (isTravelDistanceCalRuning==true)
			{
				btnStartBtn.setText("Start");
				isTravelDistanceCalRuning=false;
			}
			else
			{
				btnStartBtn.setText("Stop");
				// Starting a trip anchors it at the last stored location; stopping only freezes
				// the display and keeps sumDistance.
				setOldDistancePointsValues();
				isTravelDistanceCalRuning=true;
			}

		}

	}
	public void refreshFragmetnValues()
	{

	}

	private void setOldTmeValues()
	{
		deviceOldLati = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
		deviceOldLng = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
		// After every speed calculation, the current point and time become the baseline, so each
		// speed covers one broadcast interval.
		oldTime = Calendar.getInstance().getTimeInMillis();
	}
	private void getLocationPoints()
	{
		try
		{
			// If parsing fails, the previous current values are kept.
			deviceCuurentLati = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
			deviceCuurentLng = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
			currentTime = Calendar.getInstance().getTimeInMillis();
		}
		catch(Exception e)
		{
			
		}
		
	}

	private void setOldDistancePointsValues()
	{
		deviceOldLatiDistance = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0"));
		deviceOldLngDistance = Double.valueOf(ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, "0.0"));
	}

	private CharSequence getLocationName()
	{
		String locationName = null;
		try
		{
		String address=ibadaPrefs.getString(QiblaDirectionConstants.DEVICE_LOCATION_NAME, "");
		// If no stored location name exists or it is empty, the title falls back to "SPEED METER".
		if (address!=null&&!address.equals(""))
		{
		locationName = "LOCATION: " + address;
		}
		else
		{
			locationName="SPEED METER";
		}
		}
		catch(Exception e)
		{
			
		}
		
		return locationName;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		IntentFilter braodcastFilter = new IntentFilter( QiblaDirectionConstants.BROADCAST_ENTITY );
		try
		{
			getActivity().registerReceiver( screenBroadcastReciver, braodcastFilter );
		}
		catch(Exception e)
		{
			
		}
		
	}

	private void calculateSpeedAndAngel()
	{	
		getLocationPoints();
		try
		{
			float results[] = new float[2];
			// Fills results[0] with the distance in metres between the previous and current
			// points.
			Location.distanceBetween( deviceOldLati, deviceOldLng, deviceCuurentLati, deviceCuurentLng, results );
			float ditanceInFloat = results[0];
			Log.e( "distance:", "Result:" + results[0] );
			long timeDifference = currentTime - oldTime;
		    // Trip distance is refreshed on each calculation, using the current point just read.
		    getTravelDestance();
			Log.e( "Time:", "REsult:" + timeDifference );
			// metres per millisecond times 3600 gives km/h
			double speed = ( ditanceInFloat * 60.0 * 60.0) / timeDifference;
			// Speeds of 0.1 km/h or less are treated as standing still. For example, 50 m in 5000
			// ms gives 50 * 3600 / 5000 = 36 km/h.
			if ( speed > 0.1f )
			{
				setAngle( speed );
				updateSpeedText(speed);
			}
			else
			{
				setAngle( 0.0 );
				updateSpeedText(0);
			}

			Log.e( "Speed:", "result:" + speed );
			Toast.makeText( getActivity(), "Time:" + timeDifference+":Dis:"+ditanceInFloat+":Speed;"+speed, Toast.LENGTH_LONG ).show();
		}
		catch(Exception e)
		{
			
		}
		// This runs after the try block, so the baseline moves forward even if the calculation
		// throws.
		setOldTmeValues();
	}
	public void updateSpeedText(double speed)
	{	
		newSpeed=speed;
		// Same single-thread pattern as DirectionView: while a ramp is running, only newSpeed
		// changes and the running loop follows it.
		if ((thisInValidateThread == null) || (!thisInValidateThread.isAlive()))
		{
			thisInValidateThread = new Thread()
			{

				@Override
	            public void run() {
	                    Log.e("========>old", oldSpeed+"");
	                    Log.e("========>new", newSpeed+"");
	                    if (newSpeed>oldSpeed){
	                            while(oldSpeed<newSpeed){
	                                try {
	                                    // The reading moves 0.1 km/h every 50 ms, which is 2 km/h
	                                    // per second, so going from 0 to 36 km/h takes about 18
	                                    // seconds.
	                                    oldSpeed+=0.1;
	                                    Thread.sleep(50);
	                                    // setText is posted to the view because this loop runs off
	                                    // the UI thread.
	                                    textViewSpeed.post(new Runnable() {
	                                        
	                                        @Override
	                                        public void run() {
	                                            textViewSpeed.setText(twoDecimalFormat.format(oldSpeed)+" KM/H");
	                                        }
	                                    });
	                                } catch (InterruptedException e) {
	                                }
	                            }
	                    }else if(newSpeed<oldSpeed){
	                            // Counting down stops at zero. Because of the 0.1 steps, the value
	                            // can end slightly below zero, which is why the display shows its
	                            // absolute value.
	                            while(oldSpeed>newSpeed&&oldSpeed>0){
	                                try {
	                                    oldSpeed-=0.1;
	                                    Thread.sleep(50);
	                                    textViewSpeed.post(new Runnable() {
	                                        
	                                        @Override
	                                        public void run() {
	                                            textViewSpeed.setText(twoDecimalFormat.format(Math.abs(oldSpeed))+" KM/H");
	                                        }
	                                    });
	                                } catch (InterruptedException e) {
	                                }
	                            }
	                    }
	            }

	         };
	         thisInValidateThread.start();
	         
	        }
	}
	private void getTravelDestance() 
	{
		if(isTravelDistanceCalRuning==true)
		{
			counterDistance++;
				float results[] = new float[2];
				// Straight-line distance from the trip anchor to the current point, which is the
				// leg still in progress.
				Location.distanceBetween( deviceOldLatiDistance, deviceOldLngDistance, deviceCuurentLati, deviceCuurentLng, results );
				float ditanceInFloat = results[0];

				// Totals under 1000 m show whole metres, such as "742 M". Larger totals show
				// kilometres, such as 1250 m as "01.25 KM". A total of exactly 0 leaves the text
				// unchanged.
				if(sumDistance+ditanceInFloat<1000&&sumDistance+ditanceInFloat>0)
				{
				textDistanceTreavel.setText((int)(sumDistance+ditanceInFloat)+" M");
				}
				else if(sumDistance+ditanceInFloat>=1000)
				{
				textDistanceTreavel.setText(twoDecimalFormat.format((sumDistance+ditanceInFloat)/1000)+" KM");
				}
				// A leg over 300 m is folded into the total and the anchor moves to the current
				// stored point. For example, a 350 m leg sets the sum to 350, and a following 120
				// m leg then shows "470 M".
				if(ditanceInFloat>300)
				{
					sumDistance=(long) (sumDistance+ditanceInFloat);
					setOldDistancePointsValues();
				}
			counterDistance=0;
		}
	}

	private void setAngle( double speed )
	{
		// Maps speed onto the dial from a base of 250 degrees at 1.1 degrees per km/h. For
		// example, 100 km/h gives 360. From 200 km/h upward the angle is capped at 470, and the
		// 248 floor only applies to negative speeds.
		float angle = (float) ( 250.0 + ( speed * 1.1f ) );
		if ( angle > 470 )
		{
			angle = 470;
		}
		else if ( angle < 248 )
		{
			angle = 248;
		}
		try
		{
		dirViw.updateDirection( angle );
		}
		catch(Exception e)
		{
			
		}
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause() 
	{
		// The receiver field is assigned at construction, so this always unregisters the receiver
		// that onResume registered.
		if ( screenBroadcastReciver != null )
		{
			getActivity().unregisterReceiver( screenBroadcastReciver );
		}

		super.onPause();
	}

	BroadcastReceiver screenBroadcastReciver = new BroadcastReceiver()
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
			
			try
			{
			Log.e( "BroadcastRec","qbla");
			// The count lives as long as the fragment and is not reset by pause or resume.
			// Broadcasts 1 to 3 only seed the baselines, and speed is calculated from the fourth
			// broadcast on.
			currnetBrodcastsCount++;
			if(currnetBrodcastsCount>3)
			{
				calculateSpeedAndAngel();
				refreshFragmetnValues();
			}
			else
			{
				setOldTmeValues();
				setOldDistancePointsValues();
				getLocationPoints();
			}
			
			}
			catch(Exception e)
			{
				
			}
		}
	
	};

}
