package games.outgo.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Śledzi pozycję urządzenia (dostawcy GPS i sieć) i wysyła każdą pozycję jako LatLng przez
 * EventBus, w wątku głównym. Parametry zmienia ParametryGPS, zatrzymuje StopServiceEvent.
 */
public class GPSService extends Service implements LocationListener {

    private LocationManager locationManager;

    /**
     * Parametry obowiązujące do pierwszego ParametryGPS - takie, jakie ustawia widoczna mapa
     * (jej pierwsze ParametryGPS jest wysyłane zanim serwis zdąży się zarejestrować).
     */
    private ParametryGPS parametry = new ParametryGPS(5000L, 2000L, true);

    /**
     * Czas (SystemClock.elapsedRealtime) ostatnio wysłanej pozycji.
     */
    private long czasOstatniejPozycji = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        EventBus.getDefault().register(this);
        wlaczAktualizacjePozycji();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Without this, the LocationManager would keep calling the destroyed service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Subscribe
    public void ustawParametry(ParametryGPS parametryGPS) {
        parametry = parametryGPS;
        wlaczAktualizacjePozycji();
    }

    @Subscribe
    public void zatrzymaj(StopServiceEvent event) {
        stopSelf();
    }

    /**
     * (Ponownie) zamawia aktualizacje pozycji wg bieżących parametrów, u dostawców, do których
     * aplikacja ma uprawnienia. Bez uprawnień nie robi nic; kolejne ParametryGPS spróbuje znowu.
     */
    private void wlaczAktualizacjePozycji() {
        // Drops all earlier requests so a provider left out under the new parameters stops
        // sending. For example, GPS stops when high accuracy is turned off.
        locationManager.removeUpdates(this);

        boolean dokladna = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Fine location permission implies coarse.
        boolean przyblizona = dokladna || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        List<String> dostawcy = locationManager.getAllProviders();
        boolean gps = dokladna && dostawcy.contains(LocationManager.GPS_PROVIDER);
        boolean siec = przyblizona && dostawcy.contains(LocationManager.NETWORK_PROVIDER);

        // GPS runs when high accuracy is wanted, or when there is no network provider to fall back
        // on.
        if (gps && (parametry.isWysokaDokladnosc() || !siec)) {
            // A minimum distance of 0 means updates are limited by time only. Callbacks arrive on
            // the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    parametry.getInterwal(), 0, this, Looper.getMainLooper());
        }
        if (siec) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    parametry.getInterwal(), 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long teraz = SystemClock.elapsedRealtime();
        // pozycje od dwóch dostawców nie częściej niż co najszybszyInterwal
        if (czasOstatniejPozycji != 0 && teraz - czasOstatniejPozycji < parametry.getNajszybszyInterwal()) {
            return;
        }
        czasOstatniejPozycji = teraz;
        EventBus.getDefault().post(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
