/*
 * Runs a compass screen: it reads the heading from the orientation sensor, shows it as degrees and
 * a compass point, and passes it to a Painter view that turns the needle. A drag around the
 * Painter's centre turns its bezel separately. onCreate sets the static screen size before
 * building the Painter. onResume and onPause register and unregister the sensors and add and
 * remove the Painter. A Handler message loop keeps the view redrawing while the Painter is
 * attached. The back button goes through a one-time rate prompt, then an exit dialog.
 */
package com.aldedex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.games.utils.AdmobLoader;
import com.appturbo.AppPromoManager;
import com.cydevex.deathcrown.R;
import com.aldedex.dialogs.CalibrateDialogFragment;
import com.aldedex.dialogs.NoSensortDialogFragment;
import com.customdialogs.Utils;

import custom.online.adslib.TaskFragment;

@SuppressLint("NewApi")
public class CompassActivity extends FragmentActivity implements SensorEventListener {
	/**
	 * Static so the calibrate dialog's listener can reach it; assigned in onCreate before any read
	 * and holds the keys show_calibrate, sound and show_rate_counter.
	 */
	public static SharedPreferences preferences;
	AdmobLoader admobLoader;
private SensorManager mSensorManager;
ImageButton imageButton;
//Sensor
Sensor magnetometer;
protected float screenDensity;
TextView tvDegrees;
TextView tvDirection;
float tx;
float ty;
/**
 * Length of the angles history; each drag step shifts it left and stores the newest angle at the
 * last index.
 */
static int angleCount = 10;
// Recent rotation angles from touch drags
Float[] angles;
    int bmpWidth;
    int bmpHeight;
Bitmap resizedBitmap;
Matrix matrix;
	/**
	 * Called when the activity is first created.
	 */
    String endDateString = "05 24 19:00:00 GMT+02:00 2015";
	String startDateString = "05 12 00:00:00 GMT+03:00 2015";
	/**
	 * Shared by both back-press paths, so only the first exit attempt takes the interstitial route
	 * and later ones get showExit.
	 */
	int counter = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		AppPromoManager.getInstance().CheckPromoPeriod(this);
		tvDegrees = findViewById(R.id.degrees);
		tvDirection = findViewById(R.id.direction);
		
		preferences = getPreferences(MODE_PRIVATE);
	     // The calibrate dialog shows on every launch until the user picks never-show, which
	     // stores false under this key.
	     if(preferences.getBoolean("show_calibrate", true)){
	    	 CalibrateDialogFragment.newInstance(new CalibrateDialogFragment.OnDialogClickListener() {
	    		 
				@Override
				public void onOkClick() {
				}
				
				@Override
				public void onNeverShowClick() {
					preferences.edit().putBoolean("show_calibrate", false).commit();
					
				}
			}).show(getSupportFragmentManager(), "calibrate");
	     }
		
    	TaskFragment.StartAddRequest(this);
	     
	     sound= preferences.getBoolean("sound", true);
	     // Entries stay null until ten move events have been recorded.
	     angles = new Float[angleCount];
		// width and height are static fields that the Painter constructor reads to size its
		// bitmaps, so they must be set before the Painter is created below.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/claredon.ttf");
		tvDirection.setTypeface(tf);
		tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
		tvDegrees.setTypeface(tf);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		screenDensity = getResources().getDisplayMetrics().density;
		// The Painter constructor overwrites these WRAP_CONTENT sizes with its bezel size; only
		// the centring rule survives.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout = findViewById(R.id.relativeLayout1);
		painter = new Painter(this, params, mainLayout.getBackground(), screenDensity);
		painter.setId(1);
		painter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float cy = v.getHeight()/2f;
				float cx = v.getWidth()/2f;
				float x = event.getX();
				float y = event.getY();
				
				// On ACTION_DOWN the touch becomes the anchor point that the next moves measure
				// against.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
		        {
					tx = x;
					ty = y;
					touchReleased = false;
					count=0;
		         }else if(event.getAction() == MotionEvent.ACTION_MOVE)
		         {
		        	 count++;
		        	 // Vectors run from the view centre. With the anchor at (100,0) and the touch
		        	 // at (0,100), the cross term is -10000 and the length product is 10000, so
		        	 // asin(1) gives a 90 degree drag.
		        	 float mx = x-cx;
		        	 float my = y-cy;
		        	 float mtx = tx-cx;
		        	 float mty = ty-cy;
		        	 // Signed angle between the previous and current touch vectors
		        	 float d = (float) Math.asin(-(float)((mx*mty-my*mtx)/Math.sqrt((mx*mx+my*my)*(mtx*mtx+mty*mty))));
		        	float dragAngle = (float)Math.toDegrees(d);
		        	for(int i=1;i<angleCount;i++){
		        		angles[i-1] = angles[i];
		        	}
		        	angles[angleCount-1] = dragAngle;
		        	// Moves under 0.1 degrees keep the old anchor, so slow drags still add up. A
		        	// touch exactly at the centre gives NaN, which fails this test and is skipped.
		        	if(Math.abs(dragAngle)>0.1){
		        		tx = x ;
		        		ty = y;
		        		// The total drag is subtracted here, and setDegrees2 then stores 360 minus
		        		// it as the bezel angle.
		        		lastangle-=dragAngle;
		        		painter.setDegrees2(lastangle);
		        		lasttime = System.currentTimeMillis();
		        	}
		         }else if(event.getAction() == MotionEvent.ACTION_UP)
		         {
		        	 touchReleased = true;
		         }
				return true;
			}
		});
		if(!AppPromoManager.getInstance().hasPromo()){
			admobLoader = new AdmobLoader(findViewById(R.id.ad), this);
			admobLoader.setInterstetialKey(getResources().getString(R.string.key_interstetial));
			admobLoader.loadBanner();
			admobLoader.loadOnlyInterestetial();
			// Starts the redraw loop in animHandler.
			animHandler.sendEmptyMessage(1);
		}else
			hideAdViews();

		addListenerOnButton();
	}
	public void hideAdViews(){
		findViewById(R.id.ad).setVisibility(View.GONE);
		findViewById(R.id.imageButton1).setVisibility(View.GONE);
	}
	  public void addListenerOnButton() {
		  
		 imageButton = findViewById(R.id.imageButton1);
	 
		 imageButton.setOnClickListener(new View.OnClickListener() {
	 
		  @Override
		  public void onClick(View arg0) {
			  
			  Intent i = new Intent(Intent.ACTION_VIEW);
			  i.setData(Uri.parse("market://details?id=com.cydevex.deathcrown2"));
			  startActivity(i);
		  }
		 });
	  }
	protected void onStart() {
		super.onStart();
	}


	private Sensor mOrientation;
	private Painter painter;
	RelativeLayout mainLayout;
        private boolean painterAdded;
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		// The flag keeps addView and removeView paired and also stops the redraw loop, because
		// handleMessage only sends the next message while painterAdded is true.
		if(painterAdded){
			mainLayout.removeView(painter);
			painterAdded = false;
		}
		
	}
	
	 Handler animHandler = new Handler(){
           @Override
         public void handleMessage(Message msg) {
        	   // Each message invalidates once and queues the next, so the Painter redraws
        	   // continuously and its easing in onDraw keeps moving.
        	   painter.invalidate();
        	if(painterAdded)
            animHandler.sendEmptyMessage(1);
         }
	 };
	    public void onBackPressed() {
			  // On the first press the counter is 0, so the rate popup shows and the counter is
			  // stored as 1. Later presses go straight to the exit flow.
			  if(preferences.getInt("show_rate_counter", 0)>=1){
				  
			    	if(admobLoader != null){
			    		
			    		if(counter++<1)
			    			admobLoader.showExitDialogWInterestetial(this);
			    		else
			    			showExit();
			    	}else 
			    		super.onBackPressed();
			  }else{
				  Utils.ShowRatePopUp(preferences, this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				    	if(admobLoader != null){
				    		
				    		if(counter++<1)
				    			admobLoader.showExitDialogWInterestetial(CompassActivity.this);
				    		else
				    			showExit();
				    	}else 
				    		finish();
						
					}
				},getResources().getString(R.string.rate_text));
				  // Written right after showing the popup, so it appears at most once.
				  preferences.edit().putInt("show_rate_counter", 1).commit();
			  }
	
	    }
	    public void showExit(){
	    	  new AlertDialog.Builder(
					  new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
  			.setTitle("Exit")
  			.setMessage("Are you sure you want to exit?")
  			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface arg0, int arg1) {
  					finish();
  				}
  			})
  			.setNegativeButton("Cancel", null).show();
	    }
	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
		// registerListener returns false when there is no magnetometer. hasMagneticCheck limits
		// the warning to once per activity instance.
		hasMagnetic  = mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		if(!hasMagneticCheck && !hasMagnetic){
			// The tag lookup avoids stacking a second copy, for example when a dialog restored
			// after recreation is still showing.
			if(getSupportFragmentManager().findFragmentByTag("noSensorError")==null){
			NoSensortDialogFragment.newInstance(null).show(getSupportFragmentManager(), "noSensorError");
			}
			 hasMagneticCheck = true;
			 if(admobLoader!=null)
			 admobLoader.loadInterestetial();
			}
		try {
			if(!painterAdded){
				// Re-adds the Painter that onPause removed and restarts the redraw loop, which
				// stopped when painterAdded went false.
				mainLayout.addView(painter);
				painterAdded = true;
				animHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		painter.recycleBitmaps();
	}
	
	public static int width;
	public static Boolean touchReleased = true;
	public static int height;
	private float curScale = 1F;
	private double curRotate = 0;
	private double curRotateBG = 0;
	Boolean sound = true;
	
	boolean hasMagnetic = true;
	boolean hasMagneticCheck = false;
	int dr = 0;
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// N appears twice because headings from 337.5 up to 360 round to step 8.
		String[] directions ={"N","NE","E","SE","S","SW","W","NW","N"};
		double angle = event.values [0];
		curRotateBG = -angle;
		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
			tvDegrees.setText((int)angle + "\u00B0");
			// Adding half a sector before dividing rounds to the nearest point. For example, 100
			// degrees gives 122.5/45 = 2, which is E.
			int step = (int)((angle+22.5)/45);
			if(step< directions.length && step>=0)
			tvDirection.setText(" "+directions[step]);
			if(painter!=null){
				// The first orientation reading only sets hasReading; the painter starts turning from
				// the second reading on.
				if(hasReading)
				painter.setDegrees((float)angle);
				else hasReading = true;
			}
		}
		
		
	}
	long lasttime = 0;
	int count = 0;

	boolean hasReading = false;
	float lastangle = 0;
	
	
}
