/*
 * Hosts the speed meter screen inside a navigation drawer, shows two AdMob banners, and keeps a
 * GPS location service bound while the activity is in front. onCreate loads the location
 * preferences, builds the action bar, the drawer and the first FragmentSpeedMeter, then attaches
 * the banners to containers found during view setup. onResume binds the service or asks the user
 * to turn on GPS, reloads the ads and registers a receiver that can trigger a rebind; onPause
 * unregisters that receiver and pauses the banners. Fragments call back through addNewFragment and
 * removeFragment, which keep the home list in step with fragment transactions. finish and
 * onDestroy stop the service trackers and unbind.
 */
package com.cydabex.speedmeter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cydabex.speedmeter.common.DialogCommon;
import com.cydabex.speedmeter.common.InterfaceFragementLocalManager;
import com.cydabex.speedmeter.common.LocationUpdateService;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;
import com.cydabex.speedmeter.qibladirection.FragmentSpeedMeter;

import java.util.ArrayList;

public class ContentContainerActivity extends ActionBarActivity implements InterfaceFragementLocalManager,
		RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private FragmentManager fragmetAppManager;
	/**
	 * Stack of fragments shown in the content frame; the last element is treated as the visible
	 * one by the add, remove and menu handlers.
	 */
	private ArrayList<Fragment> fragmentArrayListHome;
	private ArrayList<Fragment> fragmentArrayListPrayersTime;
	/**
	 * Last fragment added, shown or removed by the fragment helpers.
	 */
	private Fragment curentFragment;
	private LayoutInflater layoutInfaltor;
	private RadioButton radioHome;
	private RadioGroup radioGrupMenu;

	private LinearLayout layoutAdds;
	private Button btnExit;
	// Google Add Mob view Add
	private AdView adView;
	private AdView adViewMenuFirst;

	private LinearLayout llMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contant_container_activity);

		// Must be loaded before the first doBindService call, because checkFirstStart reads the
		// stored latitude from these preferences.
		ibadaPrefs = getSharedPreferences(QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, Context.MODE_PRIVATE);

		fragmentArrayListHome = new ArrayList<Fragment>();
		fragmentArrayListPrayersTime = new ArrayList<Fragment>();
		fragmetAppManager=getSupportFragmentManager();
		setScreenViews();
		// Has to run after setScreenViews, since the banner containers layoutAdds and llMenu are
		// only looked up there.
		addAddsViews();
	}


	private void addAddsViews() {
		//Show banner Add
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.addmob_app_id));
		layoutAdds.addView(adView);

		
		// Second banner with its own ad unit id, placed in the drawer menu container.
		adViewMenuFirst = new AdView(this);
		adViewMenuFirst.setAdSize(AdSize.BANNER);
		adViewMenuFirst.setAdUnitId(getResources().getString(R.string.addmob_add_menu1));
		llMenu.addView(adViewMenuFirst);
	}

	private void setScreenViews() {
		layoutInfaltor = getLayoutInflater();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Draws the shadow on the start edge, where the drawer opens.
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.standard_blue_tranperent)));
		//add view to header
		setTitleHeader();

		getSupportActionBar().setHomeButtonEnabled(true);

		// The toggle ties the action bar home icon to the drawer; the empty open and close
		// callbacks leave the action bar unchanged.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.menu_icon, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		// The fragment receives this activity as its local manager, so it can later push or pop
		// fragments through addNewFragment and removeFragment.
		FragmentSpeedMeter fragmet = new FragmentSpeedMeter();
		fragmet.setLocalFragmentManager(ContentContainerActivity.this);
		// The home list is empty at this point, so this appends the fragment and adds it to the
		// content frame.
		addFragmentFunc(fragmet,QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
		radioHome=(RadioButton)findViewById(R.id.radio_qibla_direction);
		radioGrupMenu=(RadioGroup)findViewById(R.id.radioGroup_menu_left);
		radioGrupMenu.setOnCheckedChangeListener(this);

		btnExit=(Button)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);

		llMenu=(LinearLayout)findViewById(R.id.ll_menu_contaienr);
		layoutAdds=(LinearLayout)findViewById(R.id.ll_container);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen, menu);
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The drawer toggle's state is synced in this callback after state restore, so the icon
		// matches whether the drawer is open or closed.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Set once the binder connection arrives and cleared on disconnect; null until then, even
	 * though a bind was requested.
	 */
	private LocationUpdateService mBoundService;
	/**
	 * True from the moment a bind is requested, so doUnbindService knows whether there is anything
	 * to undo.
	 */
	private boolean mIsBound = false;
	private SharedPreferences ibadaPrefs;


	@Override
	public void onResume() {
		super.onResume();

		// start GPS service
		doBindService();

		// A new request is built for each banner on every resume; any failure while loading is
		// ignored so the screen still comes up.
		try{
			// load Add mob ad again
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adView.loadAd(adRequestBuilder.build());	
			adViewMenuFirst.loadAd(adRequestBuilder.build());
		}catch(Exception exp){
		}
		
		
		//register screen event reciver
		try{
			IntentFilter braodcastFilter = new IntentFilter(QiblaDirectionConstants.BROADCAST_ENTITY);
			// Paired with the unregister in onPause, so the receiver is only active while the
			// activity is in front.
			registerReceiver(screenBroadcastReciver, braodcastFilter);
		}catch(Exception exp){}

		resumeBanners();
	}

	/**
	 * Only the bottom banner is resumed here; both banners are paused in pauseBanners.
	 */
	private void resumeBanners() {
		if(adView != null){
			adView.resume();
		}
	}

	@Override
	public void finish(){

		// check whether service is still running, and  unbind
		try{
			// Trackers are stopped before unbinding so the service stops location work first.
			// onDestroy does the same, and the mIsBound guard turns the second unbind into a
			// no-op.
			if(mBoundService != null)
				mBoundService.stopAllTrackers();
			doUnbindService();
		}catch(Exception exp){}

		// Finish the program
		super.finish();
	};


	@Override
	protected void onPause() {
		try{
			if(screenBroadcastReciver != null)
				unregisterReceiver(screenBroadcastReciver);
		}catch(Exception exp){}
		pauseBanners();
		super.onPause();
	}



	/**
	 * Null checks cover a pause that happens before addAddsViews has created the banners.
	 */
	private void pauseBanners() {
		if(adView != null){
			adView.pause();
		}
		if(adViewMenuFirst != null){
			adViewMenuFirst.pause();
		}
	}

	@Override
	public void onDestroy(){
		// stop trackers and unbind the service
		try{
			if(mBoundService != null)
				mBoundService.stopAllTrackers();
			doUnbindService();
		}catch(Exception exp){}
		
		distroyBanners();
		super.onDestroy();
	}


	private void distroyBanners() {
		if(adView != null){
			adView.destroy();
		}
		if(adViewMenuFirst != null){
			adViewMenuFirst.destroy();
		}

	}
	// broadcast reciver variable
	BroadcastReceiver screenBroadcastReciver = new BroadcastReceiver() {

		// A rebind is requested when the extra "status" equals "check_status". A missing extras
		// bundle or missing key throws, and the catch ignores that broadcast.
		@Override
		public void onReceive(Context context, Intent intent) {
			// extract status command to understand what to do
			try{
				if(intent.getExtras().getString("status").equals("check_status")){
					doBindService(); // start GPS service
				}
			}catch(Exception exp){}
		}
	};


	private ServiceConnection mConnectionGPS = new ServiceConnection() {


		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. The service runs in our own process,
			// so its IBinder can be cast to a concrete class.
			mBoundService = ((LocationUpdateService.LocalGPSBinder)service).getService();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;

		}

	};

	private ServiceConnection mConnectionNetwork = new ServiceConnection() {


		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

		}

	};


	void doBindService() {
		// Shows a waiting dialog when no latitude has been stored yet; the bind below still goes
		// ahead either way.
		checkFirstStart();
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Only the GPS provider is checked; when it is off the user is sent to the settings dialog
		// instead of binding.
		boolean enabledNetGps = service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (enabledNetGps) {

			if(enabledNetGps){
				// Establish a connection with the service.  We use an explicit
				// class name because we want a specific service implementation that
				// we know will be running in our own process (and thus won't be
				// supporting component replacement by other applications).
				bindService(new Intent(this, 
						LocationUpdateService.class), mConnectionGPS, Context.BIND_AUTO_CREATE);
			}
			mIsBound = true;
		} else {
			// GPS Service is not opened
			showSettingsAlert();
		}

	}


	/**
	 * Returns true only when a latitude other than the default "0.0" is stored. Example: a first
	 * launch with nothing saved reads "0.0", shows the wait dialog and returns false.
	 */
	private boolean checkFirstStart() {
		boolean result = false;
		try {
			String qiblaDirectionLat = ibadaPrefs.getString(
					QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "0.0");
			if (qiblaDirectionLat.equals("0.0")) {
				DialogCommon dlgCommon = new DialogCommon(this,
						"Please wait for a while, your location is being updated.");
				dlgCommon.show();
			} else {
				result = true;
			}
		} catch (Exception exp) {

		}
		return result;
	}

	/**
	 * Unbinds only once the service object has actually arrived. The flag is cleared in every
	 * case, so later calls do nothing until the next bind.
	 */
	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			if(mBoundService != null)
				unbindService(mConnectionGPS);
			mIsBound = false;
		}
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.location_Setting));

		// Setting Dialog Message
		alertDialog
		.setMessage(getResources().getString(R.string.gps_setting_text));

		// On pressing Settings button
		alertDialog.setPositiveButton(getResources().getString(R.string.setting),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// Opens the system location source settings so the user can enable GPS; the next
				// onResume then binds again.
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	//Set Title with Images
	private void setTitleHeader(){

		View cView;
		// Falls back to a fresh inflater in case this is called before layoutInfaltor has been
		// set.
		if(layoutInfaltor!=null){
			cView=layoutInfaltor.inflate(
					R.layout.layout_header_with_title, null);
		}else{
			cView = getLayoutInflater().inflate(
					R.layout.layout_header_with_title, null);
		}
		ActionBar actionBar=getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Replaces the title with the inflated header view, since the plain title display is
		// turned off above.
		getSupportActionBar().setCustomView(cView);

	}

	//	************************************************** Fragment Add functionality Code ******************************************************
	// Add fragment function
	private void addFragmentFunc(Fragment fragmentToAdd,int fragmentType) {
		try{
			if(fragmetAppManager==null)
				fragmetAppManager=	getSupportFragmentManager();
			FragmentTransaction fragemntTransection = fragmetAppManager										
					.beginTransaction();

			// Only the home fragment type is handled; for any other type the transaction is
			// committed empty.
			if(fragmentType==QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION){
				//Fragment menu
				if (!fragmentArrayListHome.contains(fragmentToAdd)) {
					curentFragment = fragmentToAdd;
					fragmentArrayListHome.add(fragmentToAdd);
					fragemntTransection.add(R.id.content_frame, fragmentToAdd);
				} else {
					curentFragment = fragmentArrayListHome.get(fragmentArrayListHome.size() - 1);
					fragemntTransection.show(fragmentArrayListHome
							.get(fragmentArrayListHome.size() - 1));
				}
				hideFragmentsExcept(fragmentType, fragemntTransection);
			}
			fragemntTransection.commit();
		}catch(Exception exp){}
	}

	// Remove fragment function
	private void removeFragmentFunc(Fragment fragmentToRemove,int fragmentType) {
		try{
			if(fragmetAppManager==null)
				fragmetAppManager=	getSupportFragmentManager();
			FragmentTransaction fragemntTransection = fragmetAppManager										
					.beginTransaction();
			curentFragment = fragmentToRemove;
			// Works only while the list holds more than one fragment and contains the given one,
			// so the base fragment is never removed. Example: list [A, B] and remove B leaves [A],
			// shows A, commits, and then the header is rebuilt.
			if (fragmentType==QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION) {
				if(fragmentArrayListHome.size()>1
						&& fragmentArrayListHome.contains(fragmentToRemove)){
					fragemntTransection.remove(fragmentArrayListHome
							.get(fragmentArrayListHome.size() - 1));
					fragmentArrayListHome.remove(fragmentToRemove);
					if (!fragmentArrayListHome.isEmpty()) {
						curentFragment = fragmentArrayListHome.get(fragmentArrayListHome
								.size() - 1);
						fragemntTransection.show(fragmentArrayListHome
								.get(fragmentArrayListHome.size() - 1));
					}
					fragemntTransection.commit();
				}
				// When only the base fragment is left, the action bar header is rebuilt.
				if (fragmentArrayListHome.size() == 1) {
					setTitleHeader();
				}
			} 
		}catch(Exception exp){}
	}
	// Hide the home fragments when a fragment of another type is shown
	private void hideFragmentsExcept(int fragmentTypeMap,
			FragmentTransaction fragemntTransection) {
		try{
			// Home fragments are hidden only for a type other than the home type; a call with the
			// home type leaves them as they are.
			if (fragmentTypeMap != QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION) {
				for (int i = 0; i < fragmentArrayListHome.size(); i++) {
					fragemntTransection.hide(fragmentArrayListHome.get(i));
				}
			} 
		}catch(Exception exp){}
	}

	@Override
	public void addNewFragment(Fragment fragmentToAdd,int fragmentType){
		addFragmentFunc(fragmentToAdd,fragmentType);

	}

	@Override
	public void removeFragment(Fragment fragmentToRemove,int fragmentType){
		removeFragmentFunc(fragmentToRemove,fragmentType);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selecting the home item closes the drawer, then shows the top of the home stack or
		// builds a new speed meter fragment if the stack is empty.
		if(checkedId==radioHome.getId()){
			drawerLayout.closeDrawers();
			if(fragmentArrayListHome.size()>0){
				addFragmentFunc(fragmentArrayListHome
						.get(fragmentArrayListHome.size() - 1),QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
			}
			else{
				FragmentSpeedMeter fragmet = new FragmentSpeedMeter();
				fragmet.setLocalFragmentManager(ContentContainerActivity.this);
				addFragmentFunc(fragmet,QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
			}
		}
	}

	@Override
	public void onClick(View clickedView) {
		if(clickedView == btnExit){
			this.finish();
		}
	}
	//Floury Ads 
	private String adSpace = "SpeedMeterFlurryBanner";

	
	@Override
	public void onStart() {
		super.onStart();
		// Session handler method for the beginning of the session. Call this method here if the context
		// is the activity.
		try{
			// Opens a Flurry session with the key from resources; onStop closes it again, so start
			// and stop stay paired.
			FlurryAgent.onStartSession(this, getResources().getString(R.string.flury_app_key));
		}catch(Exception exp){

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			// Remove Flourry Add Space
			FlurryAds.removeAd(this,  adSpace,
					llMenu);
			//To end a session when the user exits the application.
			FlurryAgent.onEndSession(this);
		}catch(Exception exp){
		}
	}

}
