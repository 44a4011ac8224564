/*
 * Drives MainActivity under Robolectric through its lifecycle, permission answers, GPS events and
 * sensor events, and checks the text fields, locate button, compass animation and radar drawing
 * that result. Each test opens the activity through start, which runs setup and then drains the
 * main looper. Radar state is read by redrawing the view onto a RecordingCanvas.
 */
package bririza.gpscoordinates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.Arrays;

import bririza.gpscoordinates.ui.RecordingCanvas;
import bririza.gpscoordinates.utility.AppPreference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps =
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    /**
     * Registers the orientation sensor before every test, so the activity can find it and listen
     * to it.
     */
    @Before
    public void addCompassSensor() {
        shadowOf(sensorManager).addSensor(orientation);
    }

    private ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible; the idle after it runs the
        // tasks those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The default -1 tells a missing key apart from a stored 0.
     */
    private static int storedSatelliteCount(MainActivity activity) {
        return AppPreference.getInt(activity.getString(R.string.available_Satellite), -1);
    }

    private static void tapLocate(MainActivity activity) {
        activity.findViewById(R.id.imgbtn_start).performClick();
        idle();
    }

    private static void assertButton(MainActivity activity, int image, int background) {
        ImageButton button = activity.findViewById(R.id.imgbtn_start);
        // getCreatedFromResId gives the resource id a drawable was loaded from, so the check ties
        // the button to exact drawables.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    private static void assertFields(MainActivity activity, String latitude, String longitude, String speed,
                                     String accuracy, String satellites) {
        assertEquals("Latitude : " + latitude, text(activity, R.id.txt_lati));
        assertEquals("Longitude : " + longitude, text(activity, R.id.txt_longi));
        assertEquals("Speed : " + speed, text(activity, R.id.txt_spd));
        assertEquals("Accuracy : " + accuracy, text(activity, R.id.txt_accrcy));
        assertEquals("Satellite (Used/Available) : " + satellites, text(activity, R.id.txt_satelite));
    }

    /**
     * Records the sweep line, lets 170 ms of main-looper time pass and records it again; the
     * result is true only if the line moved, so the sweep must have stepped in that window.
     */
    private static boolean sweeping(MainActivity activity) {
        View radar = activity.findViewById(R.id.radarView);
        float[] before = RecordingCanvas.drawn(radar).lines.get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170));
        return !Arrays.equals(before, RecordingCanvas.drawn(radar).lines.get(0));
    }

    /**
     * RadarView fills only its dots and strokes its rings, so the filled circles count the dots.
     */
    private static int dots(MainActivity activity) {
        return RecordingCanvas.drawn(activity.findViewById(R.id.radarView)).filledCircles.size();
    }

    @Test
    public void opensTheScreen() {
        MainActivity activity = start().get();

        assertFields(activity, "0.0", "0.0", "0.0", "0.0", "(0/0)");
        assertEquals("Not Searching", text(activity, R.id.txt_radarStatus));
        assertEquals("Heading: 0.0\u00B0", text(activity, R.id.txt_Heading));
        assertEquals("", text(activity, R.id.txt_gps_details));
        assertButton(activity, R.drawable.ic_location_off, R.drawable.custom_button_press_effect);
        // Both square views are 44% of the screen width, truncated to whole pixels by the int
        // cast.
        int side = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.44);
        for (int id : new int[]{R.id.imageViewCompass, R.id.radarView}) {
            View view = activity.findViewById(id);
            assertEquals(side, view.getWidth());
            assertEquals(side, view.getHeight());
        }
        assertFalse(RecordingCanvas.drawn(activity.findViewById(R.id.radarView)).strokedCircles.isEmpty());
        // 0 rather than -1, so a count has been stored by the time the screen opens.
        assertEquals(0, storedSatelliteCount(activity));
        assertTrue(shadowOf(sensorManager).hasListener(activity, orientation));
        // AdView reads "Ad" only after MobileAds.initialize got an id and loadAd got a request, so
        // this checks that both calls were made.
        assertEquals("Ad", text(activity, R.id.adView));
    }

    @Test
    public void asksForLocationUntilAnAnswerGrantsIt() {
        MainActivity activity = start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // With no permission granted, opening asks for coarse and fine location together under
        // request code 200.
        assertEquals(200, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // With the rationale flag set, a denial of fine location is one the activity may still ask
        // about.
        shadowOf(context.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);

        activity.onRequestPermissionsResult(200, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(activity).getLastRequestedPermission();
        // The partial denial made the activity ask again, so the last request is a new object.
        assertNotSame(asked, askedAgain);

        // A full grant, an empty answer and an answer under another request code must each leave
        // the requests as they are.
        activity.onRequestPermissionsResult(200, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // "Never ask again": the system would answer a new request at once with a denial.
        shadowOf(context.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        activity.onRequestPermissionsResult(200, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Still the second request: none of the four later answers, including the final denial
        // with the rationale flag cleared, asked again.
        assertSame(askedAgain, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void gpsOffAlertOpensLocationSettingsOrClosesTheScreen() {
        // With fine location granted and the GPS provider off, opening shows the location-service
        // alert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainActivity activity = start().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The alert cannot be cancelled, so only one of its buttons decides.
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("Turn On Location Service", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system location settings and leaves this screen running.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // A second activity in the same test shows the alert again, and its negative button
        // finishes that activity.
        MainActivity declined = start().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void locateButtonStartsAndStopsTheSearch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // With the permission already held, opening asks for nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        TextView status = activity.findViewById(R.id.txt_radarStatus);
        assertFalse(sweeping(activity));

        tapLocate(activity);
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The activity itself is the GpsStatus listener, next to one GPS location listener.
        assertTrue(gps.getGpsStatusListeners().contains(activity));
        assertEquals("Searching...", status.getText().toString());
        // While searching, the status text carries an animation that repeats without end.
        assertEquals(Animation.INFINITE, status.getAnimation().getRepeatCount());
        assertTrue(sweeping(activity));
        assertButton(activity, R.drawable.ic_location_on, R.drawable.custom_button_press_effect_2);

        // Leaving the screen stops the search; coming back starts it again.
        controller.pause();
        // Pausing removes both the location listener and the status listener.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(gps.getGpsStatusListeners().isEmpty());
        // Resuming while the search was on registers it again without a tap.
        controller.resume();
        idle();
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals("Searching...", status.getText().toString());

        tapLocate(activity);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("Not Searching", status.getText().toString());
        // Stopping removes the status text's animation as well as changing its text.
        assertNull(status.getAnimation());
        assertFalse(sweeping(activity));
        assertEquals(0, storedSatelliteCount(activity));
        assertButton(activity, R.drawable.ic_location_off, R.drawable.custom_button_press_effect);
    }

    @Test
    public void locateButtonWithoutPermissionRegistersNothing() {
        // No permission is granted here, so the tap must start nothing.
        MainActivity activity = start().get();

        tapLocate(activity);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(gps.getGpsStatusListeners().isEmpty());
        assertEquals("Not Searching", text(activity, R.id.txt_radarStatus));
        assertFalse(sweeping(activity));
    }

    @Test
    public void statusEventsFillTheReadoutWhileSearching() {
        // Only coarse location is granted, yet the search starts and the readout fills.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start().get();
        tapLocate(activity);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-7.25);
        fix.setAccuracy(3f);
        fix.setSpeed(1.5f);
        gps.simulateLocation(fix);
        idle();
        // 1500 ms to the first position, then a status of two satellites with only PRN 1 used, so
        // the count reads 1/2.
        gps.simulateGnssStatusFirstFix(1500);
        gps.simulateGnssStatus(satellites(2));
        idle();

        String details = text(activity, R.id.txt_gps_details);
        assertTrue(details, details.startsWith("Location Update Time "));
        // The expected lines must match the activity's text character for character, including its
        // label spelling and padding spaces.
        assertTrue(details, details.contains("Satellies (Used/Available) : 1/2\n"
                + "Latitude  : 12.5\nLongitude : -7.25\nAccuracy  : 3.0\nSpeed     : 1.5\nFirstFix Time : 1500\n"));
        // Satellite 1 from satellites gets signal 30 + 1, azimuth 90 + 1 and elevation 10 + 1,
        // hence 31.0, 91.0° and 11.0°.
        assertTrue(details, details.contains("PRN : 1\n\t\tSignal to Noise Ratio : 31.0\n\t\tAzimuth : 91.0\u00B0"
                + "\n\t\tElevation : 11.0\u00B0\n\t\tUsed : true\n"));
        assertTrue(details, details.contains("PRN : 2\n\t\tSignal to Noise Ratio : 32.0\n\t\tAzimuth : 92.0\u00B0"
                + "\n\t\tElevation : 12.0\u00B0\n\t\tUsed : false\n"));
        assertFields(activity, "12.5", "-7.25", "1.5", "3.0", "(1/2)");
        // One dot per satellite in view, used or not.
        assertEquals(2, dots(activity));

        gps.simulateGnssStatus(satellites(3));
        idle();
        assertEquals(3, dots(activity));

        tapLocate(activity);
        assertEquals(0, dots(activity));
        String stopped = text(activity, R.id.txt_gps_details);
        gps.simulateGnssStatus(satellites(4));
        idle();
        // After stopping, a fourth status changes neither the details nor the satellite field,
        // which keeps its last value (1/3).
        assertEquals(stopped, text(activity, R.id.txt_gps_details));
        assertEquals("Satellite (Used/Available) : (1/3)", text(activity, R.id.txt_satelite));
    }

    /** GPS satellites 1 to count, the first alone used in the fix. */
    private static GnssStatus satellites(int count) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++) {
            // In order: constellation, PRN i, signal 30 + i, elevation 10 + i, azimuth 90 + i,
            // ephemeris and almanac present, used only for i = 1, and no carrier frequency or
            // baseband signal.
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30 + i, 10 + i, 90 + i,
                    true, true, i == 1, false, 0, false, 0);
        }
        return builder.build();
    }

    @Test
    public void compassFollowsTheOrientationSensorWhileResumed() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Each pair is a sensor heading and the expected readout, whose angle is the offset from
        // north or south within the quadrant: 135 gives 45.0° SE and 300 gives 60.0° NW, while
        // cardinal headings show 0° with their letter.
        String[][] headings = {{"0", "0\u00B0 N"}, {"45", "45.0\u00B0 NE"}, {"135", "45.0\u00B0 SE"},
                {"180", "0\u00B0 S"}, {"225", "45.0\u00B0 SW"}, {"270", "0\u00B0 W"}, {"300", "60.0\u00B0 NW"},
                {"360", "0\u00B0 N"}, {"90", "0\u00B0 E"}};
        for (String[] heading : headings) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{Float.parseFloat(heading[0]), 0, 0}).build());
            assertEquals("Heading: " + heading[1], text(activity, R.id.txt_Heading));
        }
        // The last event, 90, turns the needle's tip from the top of the image to its left side.
        Animation turn = ((ImageView) activity.findViewById(R.id.imageViewCompass)).getAnimation();
        // Initializing with a 100 by 100 view and parent resolves the animation's pivot before the
        // transform is sampled.
        turn.initialize(100, 100, 100, 100);
        Transformation turned = new Transformation();
        // Sampling at 0 sets the start time; the sample 10 000 ms later is checked as the end
        // state.
        turn.getTransformation(0, turned);
        turn.getTransformation(10_000, turned);
        float[] tip = {50, 0};
        turned.getMatrix().mapPoints(tip);
        // Top centre (50, 0) ending at left centre (0, 50) is a 90° counterclockwise turn about
        // the centre, the negative of the heading.
        assertArrayEquals(new float[]{0, 50}, tip, 0.01f);

        controller.pause();
        // Pausing unregisters the sensor listener, and resuming registers it again.
        assertFalse(shadowOf(sensorManager).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(activity, orientation));
    }
}
