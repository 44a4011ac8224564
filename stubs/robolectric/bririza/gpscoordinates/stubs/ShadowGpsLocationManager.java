package bririza.gpscoordinates.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the GPS receiver's legacy GpsStatus side, under Robolectric (named in
 * robolectric.properties). The stock ShadowLocationManager refuses GpsStatus listeners above
 * SDK 30; this one keeps them, answers getGpsStatus from the last simulated GnssStatus and
 * first-fix time, and calls the listeners when a status or a first fix is simulated.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();
    private GnssStatus gnssStatus;
    private int timeToFirstFix;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Accepts any listener with no permission check; the framework requires
        // ACCESS_FINE_LOCATION.
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(gpsStatusListeners);
    }

    /** Like the framework: refills the given status, or makes one when it is null. */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (gnssStatus == null) {
            return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
        }
        if (status == null) {
            return GpsStatus.create(gnssStatus, timeToFirstFix);
        }
        ReflectionHelpers.callInstanceMethod(status, "setStatus",
                ClassParameter.from(GnssStatus.class, gnssStatus),
                ClassParameter.from(int.class, timeToFirstFix));
        return status;
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        gnssStatus = status;
        super.simulateGnssStatus(status);
        notifyGpsStatusListeners(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttff) {
        timeToFirstFix = ttff;
        super.simulateGnssStatusFirstFix(ttff);
        notifyGpsStatusListeners(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    private void notifyGpsStatusListeners(int event) {
        // Calls the listeners at once on the calling thread; the framework posts them to the main
        // looper.
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            listener.onGpsStatusChanged(event);
        }
    }
}
