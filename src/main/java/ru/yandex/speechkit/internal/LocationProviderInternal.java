/*
 * Holds one process-wide LocationProvider that callers can replace. Passing null to
 * setLocationProvider installs a provider that always reports null. If nothing was ever set, the
 * first getLocationProvider call builds a default provider that reads the last network-based fix
 * when a location permission is granted.
 */
package ru.yandex.speechkit.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import ru.yandex.speechkit.LocationProvider;

public class LocationProviderInternal {
    /**
     * Shared by all callers and null until set or first requested. Once set, it never becomes null
     * again, since setLocationProvider turns null into NullLocationProvider.
     */
    private static LocationProvider provider = null;

    public static void setLocationProvider(LocationProvider provider) {
        if(provider == null)
            LocationProviderInternal.provider = new NullLocationProvider();
        else
            LocationProviderInternal.provider = provider;
    }

    public static LocationProvider getLocationProvider(Context context) {
        // The context is used only on the first call; after a provider exists, the argument is
        // ignored.
        if(provider == null)
            LocationProviderInternal.provider = new DefaultLocationProvider(context);
        return provider;
    }
    
    private static class NullLocationProvider implements LocationProvider {
        @Override
        public Location getLocation() {
            return null;
        }
    }

    private static class DefaultLocationProvider implements LocationProvider {
        private Context context;
        
        public DefaultLocationProvider(Context context) {
            // Keeps the application context so the static provider does not hold on to the
            // caller's context.
            this.context = context.getApplicationContext();
        }
        
        @Override
        public Location getLocation() {
            Location location = null;
            // Either coarse or fine permission is enough; without both, the location service is
            // not queried at all.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                return location;
            }
            // Never returns null: with no permission or no cached network fix, a newly built
            // Location is returned instead.
            return new Location("");
        }
    }
}
