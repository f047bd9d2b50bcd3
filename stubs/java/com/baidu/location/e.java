// Stand-in for the location SDK's client (com.baidu.location.e), which cannot be had here. Not
// the SDK: on a request it reads the last location Android's LocationManager knows (GPS, else
// network), looks its address up with Android's Geocoder when the options ask for it, and hands
// the result to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class e {
    private final Context context;
    private final List<c> listeners = new ArrayList<c>();
    private k option = new k();
    private boolean started;

    public e(Context context) {
        this.context = context;
    }

    /** Registers a listener. */
    public void b(c listener) {
        listeners.add(listener);
    }

    /** Sets the options. */
    public void a(k option) {
        this.option = option;
    }

    /** Starts the client. */
    public void d() {
        started = true;
    }

    /** Whether the client is started. */
    public boolean c() {
        return started;
    }

    /** Stops the client. */
    public void e() {
        started = false;
    }

    /** Requests a location; the listeners get the result. */
    public int b() {
        if (!started) {
            return 1;
        }
        a result = locate();
        for (c listener : new ArrayList<c>(listeners)) {
            listener.a(result);
        }
        return 0;
    }

    private a locate() {
        a result = new a();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (option.gps) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ex) {
            location = null;
        }
        if (location == null) {
            return result;
        }
        result.errorCode = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.radius = location.getAccuracy();
        result.speed = location.getSpeed() * 3.6f;
        if (location.getExtras() != null) {
            result.satellites = location.getExtras().getInt("satellites");
        }
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address address = found.get(0);
                    result.b.a = address.getAdminArea() == null ? "" : address.getAdminArea();
                    result.b.b = address.getLocality() == null ? "" : address.getLocality();
                    result.b.g = address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
                }
            } catch (Exception ex) {
                // No address: the location alone is reported.
            }
        }
        return result;
    }
}
