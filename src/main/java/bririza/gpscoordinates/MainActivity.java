/*
 * Shows live GPS coordinates, satellite details and a compass heading on one screen. A button
 * toggles gpsSearch: starting registers a location listener and this activity as GPS status
 * listener, then starts the radar animation; stopping removes both and clears the radar. Location
 * callbacks only store the latest fix in fields; each GPS status event then builds the detail text
 * from those fields and the satellite list, refreshes the labels, and redraws radar dots when the
 * satellite count kept in AppPreference changes. The orientation sensor drives the compass
 * rotation and heading label, and onPause/onResume stop and restart both sensor and search.
 */
package bririza.gpscoordinates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import bririza.gpscoordinates.ui.RadarView;
import bririza.gpscoordinates.utility.AppPreference;

/**
 * Acts as its own orientation-sensor and GPS-status listener, so the same instance is registered
 * and removed in initCompass/onPause and initGPS/deinitGPS.
 */
public class MainActivity extends Activity implements SensorEventListener, GpsStatus.Listener{
    private static String TAG = "GPS Coordinate";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 200;
    //---GPS Variable---
    private LocationManager locationManager;
    /**
     * Latest fix values, written by locationlistener and only shown when the next GPS status event
     * runs getGpsInfo; they stay 0.0 until the first fix arrives.
     */
    private double gpsLatitude = 0.0;
    private double gpsLongitude = 0.0;
    private double gpsAccuracy = 0.0;
    private double gpsSpeed = 0.0;
    /**
     * True while the user has a search running; onGpsStatusChanged ignores events when false, and
     * onPause/onResume read it to stop and restart the search without changing it.
     */
    private boolean gpsSearch = false;
    /**
     * Reused across getGpsInfo calls so getGpsStatus refills this object instead of returning a
     * new one each time.
     */
    private GpsStatus mGpsStatus;
    //---Compass Variable---
    private SensorManager mSensorManager;
    /**
     * Rotation the compass image was last animated to (the negated heading), so each new animation
     * starts where the previous one ended.
     */
    private float currentDegree = 0f;
    //---Radar Display view---
    private Runnable runnable;
    private Handler runner;
    //---Display Screen Dimesion---
    private int DSI_height;
    private int DSI_width;
    //---Ui---
    private LinearLayout compass_panel;
    private TextView tvHeading;
    private TextView radarStatus;
    private TextView txt_latitude, txt_longitude;
    private TextView txt_speed, txt_accuracy;
    private TextView txt_satellite;
    private TextView txt_gpsDetails;
    private ImageButton LocateMeButton;
    private ImageView imgCompass;
    private RadarView myRadar;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        txt_gpsDetails = findViewById(R.id.txt_gps_details);
        compass_panel = findViewById(R.id.ll_compass);
        myRadar = findViewById(R.id.radarView);
        myRadar.setShowCircles(true);
        imgCompass = findViewById(R.id.imageViewCompass);
        tvHeading = findViewById(R.id.txt_Heading);
        radarStatus = findViewById(R.id.txt_radarStatus);
        txt_latitude = findViewById(R.id.txt_lati);
        txt_longitude = findViewById(R.id.txt_longi);
        txt_speed = findViewById(R.id.txt_spd);
        txt_accuracy = findViewById(R.id.txt_accrcy);
        txt_satellite = findViewById(R.id.txt_satelite);
        LocateMeButton = findViewById(R.id.imgbtn_start);

        radarStatus.setText("Not Searching");
        txt_gpsDetails.setText("");
        tvHeading.setText("Heading: 0.0\u00B0");
        tvHeading.setTextColor(getResources().getColor(R.color.green));
        radarStatus.setTextColor(getResources().getColor(R.color.satellite));
        LocateMeButton.setImageResource(R.drawable.ic_location_off);
        // Requests location permission only when neither coarse nor fine is granted; the answer
        // arrives later in onRequestPermissionsResult.
        askPermission(REQUEST_LOCATION_PERMISSION);
        LocateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting clears old values first, so readings from a previous search are not
                // shown while waiting for the first status event.
                if(!gpsSearch){
                    clearGPStext();
                    gpsSearch = true;
                    initGPS();
                    LocateMeButton.setImageResource(R.drawable.ic_location_on);
                    LocateMeButton.setBackgroundResource(R.drawable.custom_button_press_effect_2);

                }else
                {
                    gpsSearch = false;
                    deinitGPS();
                    LocateMeButton.setImageResource(R.drawable.ic_location_off);
                    LocateMeButton.setBackgroundResource(R.drawable.custom_button_press_effect);
                }
            }
        });

        // Set up before the satellite count is written below; the count is reset to 0 so the first
        // status event of a search draws the radar dots.
        AppPreference.Init(MainActivity.this);
        AppPreference.putInt(getResources().getString(R.string.available_Satellite), 0);
        clearGPStext();
        // Sizing reads the display metrics and resizes imgCompass and myRadar, so it runs after
        // those views are looked up above.
        displayDimesions();
        initCompass();
        // Only warns when the GPS provider is off; it does not start a search.
        statusCheck();

        // Load the ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //---Ask For Permission---
    private void askPermission(int requestCode) {

        // Both conditions must hold, so holding either coarse or fine permission alone skips the
        // request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Ask for permissions
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
        }
    }

    //---On Permission Result---
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Asks again, once, for a denied entry that the user may still be asked for; after
            // "never ask again" it asks nothing. An empty result array, as on a cancelled request,
            // asks nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    askPermission(REQUEST_LOCATION_PERMISSION);//--ask for location permission
                    break;
                }
            }
        }
    }

   //---Check GPS status---
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );


        // Checks only the GPS provider; other location providers being on does not suppress the
        // dialog.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside touch, so the user either opens
        // location settings or presses Cancel, which calls finish and closes the activity.
        builder.setMessage("Turn On Location Service")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // opening gps-settings
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    //===========================GPS==================//==

    LocationListener locationlistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs on each GPS fix; nothing is displayed here, the values are read by getGpsInfo
            // on the next status event.
            gpsLatitude = location.getLatitude();
            gpsLongitude = location.getLongitude();
            gpsAccuracy = location.getAccuracy();
            gpsSpeed = location.getSpeed();
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "### onStatusChanged: "+status +" Provider : "+provider.toString());
        }
    };

    //---Init. GPS var.---
    private void initGPS() {
        Log.d(TAG, "initGPS: ");
        try  {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Without either location permission it returns before registering listeners or
            // starting the radar.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Minimum interval of 20 ms and minimum distance of 0, so every fix the provider
            // delivers is passed to locationlistener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  20,  0,     locationlistener);
            // Registers this activity, so onGpsStatusChanged starts receiving the satellite events
            // that drive the display refresh.
            locationManager.addGpsStatusListener(this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, "== GPS Error ==");
        }

        // Reached also after a caught exception, so the radar animation starts in that case too.
        startRadar();

    }


    @Override
    public void onGpsStatusChanged(int event) {
        // locationManager is assigned in initGPS before this listener is added, so it is set when
        // events arrive.
        GpsStatus status = locationManager.getGpsStatus(null);
        if(status != null && gpsSearch)
        {
            // Events that still arrive after the search is switched off are ignored because of the
            // gpsSearch check.
            txt_gpsDetails.setText(getGpsInfo());
        }
    }

    //---get GPS info---
    public String getGpsInfo()
    {
        StringBuilder stringBuffer = new StringBuilder();
        StringBuilder stringSatellite = new StringBuilder();
        // The returned strings become the detail text, so a missing manager or status is shown as
        // text rather than thrown.
        if (locationManager == null)
            return "locationManager is null";
        // Passing the previous object lets it be filled in place; on the first call it is null and
        // a new object is returned.
        mGpsStatus = locationManager.getGpsStatus(mGpsStatus);
        if (mGpsStatus == null)
            return "GpsStatus is null";
        // Update the satellite info
        int iSatCountInView = 0;
        int iSatCountInUse = 0;

        // Every listed satellite counts as in view and those with usedInFix also count as in use;
        // for example 9 listed with 6 used gives Used/Available 6/9.
        Iterable<GpsSatellite> svList = mGpsStatus.getSatellites();
        if(svList != null) {

            for (GpsSatellite sv : svList) {
                iSatCountInView++;
                final int PRN = sv.getPrn();
                final float Elevation = sv.getElevation();
                final float Azimuth = sv.getAzimuth();
                 float signalToNoiseRatio = sv.getSnr();
                final boolean usedFix = sv.usedInFix();
                stringSatellite.append(" \n\t\tPRN : "+PRN+"\n\t\tSignal to Noise Ratio : "+signalToNoiseRatio +
                        "\n\t\tAzimuth : "+Azimuth +"\u00B0"+"\n\t\tElevation : "+Elevation +"\u00B0"+"\n\t\tUsed : "+usedFix+"\n");
                if (sv.usedInFix()) {
                    iSatCountInUse++;
                }
            }
        }
        // Time to first fix in milliseconds as reported by the status object.
        int millisForstFix = mGpsStatus.getTimeToFirstFix();
        stringBuffer.append("Location Update Time " + System.currentTimeMillis() + "\n");
        stringBuffer.append("Satellies (Used/Available) : " + iSatCountInUse + "/" + iSatCountInView + "\n");
        stringBuffer.append("Latitude  : " + gpsLatitude + "\n");
        stringBuffer.append("Longitude : " + gpsLongitude + "\n");
        stringBuffer.append("Accuracy  : " + gpsAccuracy + "\n");
        stringBuffer.append("Speed     : " + gpsSpeed + "\n");
        stringBuffer.append("FirstFix Time : " + millisForstFix+"\n\n");
        stringBuffer.append("Satellite Details :\n");
        stringBuffer.append(stringSatellite.toString());

        // The stored count acts as the count last drawn on the radar. Stored 0 with 7 in view:
        // this block stores 7 and draws 7 dots, and the next block finds 7 equal and skips. Stored
        // 7 with 9 in view: only the next block runs, storing 9 and redrawing.
        if(AppPreference.getInt(getResources().getString(R.string.available_Satellite), 0)==0){
            AppPreference.putInt(getResources().getString(R.string.available_Satellite), iSatCountInView);
            myRadar.showDots(iSatCountInView);
        }

        if(AppPreference.getInt(getResources().getString(R.string.available_Satellite), 0)!=iSatCountInView){
            AppPreference.putInt(getResources().getString(R.string.available_Satellite), iSatCountInView);
            myRadar.showDots(iSatCountInView);
        }

        // Label updates are posted to the UI thread, and the returned string is set as the detail
        // text by onGpsStatusChanged.
        updateGPStext(gpsLatitude,gpsLongitude,gpsSpeed,gpsAccuracy,iSatCountInView,iSatCountInUse);
        return stringBuffer.toString();
    }

    public void deinitGPS() {
        try {
            if (locationManager != null) {

                // Without either permission it returns before removing listeners and before
                // stopRadar.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Removes the same listener instances that initGPS added.
                locationManager.removeUpdates(locationlistener);
                locationManager.removeGpsStatusListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs also after a caught exception, so the radar animation and dots are reset.
        stopRadar();
    }

    private void clearGPStext(){
        // Posted to the UI thread; writes zeros to every label and empties the detail text.
        runOnUiThread(new Runnable() { // On UI thread.
            @Override
            public void run() {
                txt_latitude.setText("Latitude : " + 0.0);
                txt_longitude.setText("Longitude : " + 0.0);
                txt_speed.setText("Speed : " + 0.0);
                txt_accuracy.setText("Accuracy : " + 0.0);
                txt_satellite.setText("Satellite (Used/Available) : " + "(" + 0+"/" +0+")");
                txt_gpsDetails.setText("");
            }
        });
    }

    /**
     * Parameters take available before used, while the satellite label prints used/available.
     */
    private void updateGPStext(final double currentLatitude, final double currentLongitude , final double currentSpeed, final double currentAccuracy, final   int cuurentAvailableSatellite, final int currentUsedSatellite){
        runOnUiThread(new Runnable() { // On UI thread.
            @Override
            public void run() {
                txt_latitude.setText("Latitude : " + currentLatitude);
                txt_longitude.setText("Longitude : " + currentLongitude);
                txt_speed.setText("Speed : " + currentSpeed);
                txt_accuracy.setText("Accuracy : " + currentAccuracy);
                txt_satellite.setText("Satellite (Used/Available) : " + "(" + currentUsedSatellite+"/" +cuurentAvailableSatellite+")");
            }
        });
    }


    //============Radar===========//
    public void stopRadar() {
        if (myRadar != null)
            myRadar.stopAnimation();

        radarStatus.setText("Not Searching");
        textViewStopBlinking(radarStatus);

        // Resetting the stored count to 0 makes the first status event of the next search redraw
        // the dots.
        AppPreference.putInt(getResources().getString(R.string.available_Satellite), 0);
        myRadar.clearDots();
    }

    private void textViewStopBlinking(TextView myText) {
        myText.clearAnimation();
    }

    //---Start Radar---
    public void startRadar() {

        // Called from initGPS; posting to the UI thread keeps the view changes there.
        runOnUiThread(new Runnable() { // On UI thread.
            @Override
            public void run() {
                if (myRadar != null)
                    myRadar.startAnimation();

                radarStatus.setText("Searching...");
                textViewStartBlinking(radarStatus);
            }
        });

    }

    private void textViewStartBlinking(TextView myText) {
        // Fades from transparent to opaque over 350 ms after a 200 ms delay, then reverses
        // forever, making the label blink until textViewStopBlinking clears the animation.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(350);
        animation.setStartOffset(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        myText.startAnimation(animation);
    }

    //=======Screen DImension==========//
    private void displayDimesions(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DSI_height = displayMetrics.heightPixels;
        DSI_width = displayMetrics.widthPixels;
        Log.d(TAG, "DSI width : "+DSI_width +" height : "+DSI_height);
        //now change imagview dimesnion
          changeImageSize(DSI_width,DSI_height);

    }

    private void changeImageSize(int ScreenWidth ,int ScreanHeight){
        // Compass and radar are made square at 44% of screen width; a 1080 px wide screen gives
        // (int) 475.2 = 475 px.
        int ImgCompassWidth = (int) (ScreenWidth * 0.44);
        int ImgCompassHeight = ImgCompassWidth;
        imgCompass.getLayoutParams().height = ImgCompassHeight;
        imgCompass.getLayoutParams().width = ImgCompassWidth;
        imgCompass.requestLayout();
        myRadar.getLayoutParams().height = ImgCompassHeight;
        myRadar.getLayoutParams().width = ImgCompassWidth;
    }

    //==============Compass======================//
    private void initCompass() {
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            // Uses the orientation sensor at game rate; onSensorChanged reads values[0] as the
            // heading in degrees.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);
        // The heading is rounded to whole degrees before labelling and rotating.
        tvHeading.setText("Heading: " + headingTowards(degree));
        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // how long the animation will take place
        ra.setDuration(210);
        // keep the rotated state after the animation ends
        ra.setFillAfter(true);
        // Start the animation
        imgCompass.startAnimation(ra);
        // Stored so the next animation starts from this angle; a heading of 30 turns the image to
        // -30, keeping its north mark pointing north.
        currentDegree = -degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }


    //------Direction---//
    private String headingTowards(float degrees) {
        // Labels the angle within its quadrant: NE shows the degrees as is, SE shows 180 minus
        // them, SW them minus 180, NW 360 minus them. 120 gives 60.0° SE and 300 gives 60.0° NW;
        // exactly 0, 90, 180, 270 or 360 show 0° with the letter. Values below 0 or above 360
        // return the empty string.
        String headingString = "";
        if(degrees<=180){
            if(degrees==0){headingString = 0 + "\u00B0" +" N";}//N
            else if(degrees>0 && degrees<90){headingString = degrees + "\u00B0"+" NE";}
            else if(degrees==90){headingString = 0 + "\u00B0" +" E";}//E
            else if(degrees>90 && degrees<180){headingString = (180-degrees) + "\u00B0" + " SE";}//SE
            else if(degrees==180){headingString = 0 + "\u00B0" +" S";}//S
        }
        else if(degrees>180)
        {
            if(degrees>180 && degrees<270){headingString = (degrees-180) + "\u00B0"+" SW";}//SW
            else if(degrees==270){headingString = 0 + "\u00B0" +" W";}//W
            else if(degrees>270 && degrees<360){headingString = (360-degrees) + "\u00B0"+" NW";}//NW
            else if(degrees==360){headingString = 0 + "\u00B0" +" N";}//N

        }
        return  headingString;
    }
    /**
     * Re-registers the compass listener, and restarts a running GPS search, that onPause stops.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

        }
        if (gpsSearch) {
            initGPS();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Unregisters the compass listener so no sensor events arrive while paused.
            mSensorManager.unregisterListener(this);
        }
        // gpsSearch stays true, so onResume calls initGPS again and the search continues.
        if (gpsSearch) {
            deinitGPS();
        }

    }



}
