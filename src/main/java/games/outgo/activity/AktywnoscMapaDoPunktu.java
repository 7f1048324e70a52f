/*
 * Runs the route screen for the next point of the running route, with an outdoor map and optional
 * indoor-map and intro overlays on the rlTop layout. GPS positions (LatLng events) and beacon
 * events arrive through EventBus while the screen is resumed. They set the distance to the next
 * point and decide whether the player is in range. The first time a point comes in range the phone
 * vibrates, and the point starts at once, opens its indoor map, or asks first in a yes/no dialog.
 * A point starts only when all its first files exist; otherwise the screen re-checks every 500 ms.
 * onResume registers on EventBus, rebuilds the markers, starts the GPS, beacon and download
 * services and sends ParametryGPS values; onPause unregisters and sends others.
 */
package games.outgo.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.PozycjaBeaconaEvent;
import games.outgo.R;
import games.outgo.gestureRecognizer.ObslugiwaczGestow;
import games.outgo.model.Plecak;
import games.outgo.service.DownloadService_;
import games.outgo.service.GPSService;
import games.outgo.service.InfoAboutDownloadProgress;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MonitorBeaconowService;
import games.outgo.service.MusicHelper;
import games.outgo.service.ParametryGPS;
import games.outgo.service.ProgressEvent;
import games.outgo.service.RequestAboutInfo;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TypWyzwalacza;
import games.outgo.transfer.WyzwalaczTransfer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Widoczny ekran po wybraniu trasy.
 * Sprawdza, czy gracz znajduje się w okolicy kolejnego punktu według GPS lub znaczników bluetooth,
 * wyświetla mapę z pinezkami i pozwala uruchomić punkt.
 */
public class AktywnoscMapaDoPunktu extends OutgoActivity implements OnMapReadyCallback {

    /**
     * Receives the route name in zaladujDane.
     */
    TextView tvNazwaSciezki;
    /**
     * Distance in whole metres, rounded up, from the last GPS fix to the next point; written only
     * in otrzymanoLokalizacje. It stays 0 until the first fix, so until then moznaWlaczycPunkt
     * compares 0 with the trigger radius.
     */
    double liczbaMetrowWgGPSDoKolejnegoPunktu = 0;
    private MusicHelper musicHelper;
    /**
     * Id of the point whose arrival was already handled (vibration plus start or dialog); -1 means
     * none yet. The GPS and beacon handlers compare it so that repeated fixes inside the radius do
     * not vibrate or open the dialog again.
     */
    long ostatnioPokazywanyPunkt = -1l;
    /**
     * Start button on the indoor map. Alpha below 1.0 marks that the beacon has not yet confirmed
     * the player, and klikniecieZagadkiPunktu then shows a warning before starting.
     */
    private View vUruchomPunktZMapyWewnetrznej;
    /**
     * Marker of the next point, set in dodajMarkeryIUstawMape; null until the map is ready.
     */
    Marker docelowyMarker = null;
    /**
     * Id of the point whose indoor map was last requested; saved in onSaveInstanceState and
     * compared in onCreate and onResume to decide whether the overlay still fits the next point.
     */
    Long idPunktuDlaKtoregoMoznaWlaczycMape = null;
    /**
     * Indoor map overlay; non-null while it is attached to rlTop, and GPS updates are then
     * ignored.
     */
    View viewMapyWewnetrznej = null;
    TextView tvOdlegloscOdBeacona = null;
    /**
     * Intro overlay; non-null while the intro is on screen, which holds back automatic point
     * starts (see czytaWstep).
     */
    View viewWstepu = null;
    private ImageView ivPlay;
    private ImageView ivPause;
    /**
     * Handler for the audio icon poll and the file poll; onDestroy removes every pending callback
     * from it.
     */
    private Handler mHandler = new Handler();
    private ImageView ivPrzedmiotAudioPlay;
    private ImageView ivPrzedmiotAudioPause;
    /**
     * Polls every 300 ms while the main sound channel plays. Once playback stops it swaps the
     * pause icon for the play icon and does not post itself again, so the poll ends by itself.
     */
    private Runnable mAktualizacjaPaskaDzwieku = new Runnable() {

        @Override
        public void run() {
            if (!musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN)) {
                ivPause.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mHandler.postDelayed(this, 300L);
            }
        }
    };
    private GoogleMap mapa;
    /**
     * Lets the info window adapter find the point of a marker; onResume removes all markers and
     * clears it before rebuilding.
     */
    private Map<Marker, PunktTrasyTransfer> mapaMarkerNaPunkt = new HashMap<>();

    ObslugiwaczGestow obslugiwaczGestow;

    /**
     * Handles a GPS fix. Location.distanceBetween writes the distance in metres to wynik[0], which
     * is rounded up: 12.3 m becomes 13. If the intro is not showing, this point was not handled
     * yet and the player is in range, the point is handled once. Then the marker's info window is
     * refreshed.
     */
    @Subscribe
    public void otrzymanoLokalizacje(LatLng latLng) {
        if (viewMapyWewnetrznej != null) {
            return;//Na ekranie jest oglądana mapa wewnętrzna
        }
        // distanceBetween needs an array of at least one element; it fills index 0 with the
        // distance and, where there is room, further entries with bearings.
        float[] wynik = new float[4];
        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        if (punktTrasyTransfer == null) {
            return;
        }
        Location.distanceBetween(punktTrasyTransfer.getLatitude(), punktTrasyTransfer.getLongitude(),
                latLng.latitude, latLng.longitude, wynik);
        liczbaMetrowWgGPSDoKolejnegoPunktu = Math.ceil(wynik[0]);
        boolean jestNaMiejscu = moznaWlaczycPunkt();
        // All three conditions must hold. During the intro nothing is marked as handled, so the
        // arrival is still handled on a later fix once the intro is closed.
        if (!czytaWstep() && (ostatnioPokazywanyPunkt != punktTrasyTransfer.getId() && jestNaMiejscu)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            ostatnioPokazywanyPunkt = punktTrasyTransfer.getId();
            // A point with an indoor map opens it, on its own or after a dialog. Otherwise the
            // point's puzzle starts, again on its own or after a dialog, depending on
            // isAutoWlaczenie.
            if (punktTrasyTransfer.isPosiadaMapeWewnetrzna()) {
                if (punktTrasyTransfer.isAutoWlaczenie()) {
                    pokazMapeWewnetrzna(punktTrasyTransfer, true);
                } else {
                    pokazKomunikatWlaczeniaMapyWewnetrznej(punktTrasyTransfer);
                }
            } else {
                if (punktTrasyTransfer.isAutoWlaczenie()) {
                    klikniecieZagadkiPunktu(punktTrasyTransfer);
                } else {
                    pokazKomunikatWlaczeniaPunktu(punktTrasyTransfer);
                }
            }
        }
        aktualizujMarker(jestNaMiejscu);
    }

    /**
     * Calling showInfoWindow again makes Google Maps re-render the contents through the adapter,
     * so the distance label updates. A closed window is opened only when the player is in range.
     */
    void aktualizujMarker(boolean jestNaMiejscu) {
        if (docelowyMarker == null) {
            return;
        }
        if (docelowyMarker.isInfoWindowShown() || jestNaMiejscu) {
            docelowyMarker.showInfoWindow();
        }
    }

    /**
     * Uses okienkoTakNie without a null check. It is reached only from GPS events, which arrive
     * only after onResume has registered the screen and created the dialog.
     */
    private void pokazKomunikatWlaczeniaMapyWewnetrznej(final PunktTrasyTransfer punktTrasyTransfer) {
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.BLISKO_PUNKTU,
                punktTrasyTransfer.getNazwa(), getString(R.string.mozesz_zobzaczyc_mape),
                getString(R.string.anuluj_mape), getString(R.string.uruchom_mape),
                new CallbackTakNie() {
                    @Override
                    public void ok() {
                        okienkoTakNie.zamknijOkienko(0);
                        pokazMapeWewnetrzna(punktTrasyTransfer, true);
                    }

                    @Override
                    public void lewyPrzycisk() {
                        okienkoTakNie.zamknijOkienko(300);
                    }
                });
        okienkoTakNie.pokazOkienko();
    }

    /**
     * Same dialog as above, but its OK button goes through klikniecieZagadkiPunktu, which may
     * still warn about a missing beacon.
     */
    private void pokazKomunikatWlaczeniaPunktu(final PunktTrasyTransfer punktTrasyTransfer) {
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.BLISKO_PUNKTU,
                punktTrasyTransfer.getNazwa(), getString(R.string.uruchom_zagadke_punktu),
                getString(R.string.anuuj_zagadke), getString(R.string.uruchom_zagadke),
                new CallbackTakNie() {
                    @Override
                    public void ok() {
                        okienkoTakNie.zamknijOkienko(0);
                        klikniecieZagadkiPunktu(punktTrasyTransfer);
                    }

                    @Override
                    public void lewyPrzycisk() {
                        okienkoTakNie.zamknijOkienko(300);
                    }
                });
        okienkoTakNie.pokazOkienko();
    }

    /**
     * Back first closes an open backpack screen, then any open dialog, and only then asks about
     * going back to the route list; each step ends the handling.
     */
    @Override
    public void onBackPressed() {
        Plecak p = KontrolerSciezki.getINSTANCE().getPlecak();
        if (p.isOtwarty()) {
            p.zamknijEkranPrzedmiotow(this);
            return;
        }
        if (zamknijOtwarteOkienko()) {
            return;
        }
        zapytajOPowrotDoWyboruSciezki();
    }

    /**
     * The music helper is taken before the layout is set. getMapAsync later calls onMapReady,
     * where the markers are added.
     */
    private void init() {
        musicHelper = KontrolerSciezki.getINSTANCE(getApplicationContext()).getMusicHelper();
        setContentView(R.layout.aktywnosc_mapa_do_punktu);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        powolneZanikanie(findViewById(R.id.ivPrzeslonaMapy));
    }

    void ivDoWyboruTras() {
        zapytajOPowrotDoWyboruSciezki();
    }

    /**
     * Without a running route it ends the route in the controller, opens the route list and closes
     * this screen with a fade.
     */
    public void zaladujDane() {
        KontrolerSciezki instance = KontrolerSciezki.getINSTANCE(null);
        if (instance.getTrasa() != null) {
            tvNazwaSciezki.setText(instance.getTrasa().getName());
        } else {
            instance = KontrolerSciezki.getINSTANCE(this);
            instance.zakonczTrase();
            Intent i = new Intent(this, AktywnoscWyborSciezki_.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The camera permission is asked for at once; onRequestPermissionsResult stores the answer for
     * the flashlight. The services are started before the indoor map is restored.
     * pokazMapeWewnetrzna can run here before onResume, which is why it creates the dialog itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(AktywnoscMapaDoPunktu.this,
                new String[]{Manifest.permission.CAMERA}, 0);
        init();
        loadBase(KontrolerSciezki.getINSTANCE(getApplicationContext()));
        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        Bundle extras = getIntent().getExtras();
        // The indoor map is restored when the activity is opened from a saved game
        // ("odczytZZapisu" equal to 1), or when the saved state holds the id of the current next
        // point. The && binds tighter than ||, so the saved-state branch is one single
        // alternative. Without a next point (no route running: zaladujDane has already sent the
        // player to the route list) neither is tried.
        if (punktTrasyTransfer != null && (extras != null && extras.getInt("odczytZZapisu") == 1 ||(savedInstanceState != null && punktTrasyTransfer.getId().equals(
                savedInstanceState.getLong(ID_PUNKTU_DLA_KTOREGO_MOZNA_WLACZYC_MAPE)) && viewMapyWewnetrznej == null))) {
            pokazMapeWewnetrzna(punktTrasyTransfer, false);
        } else {
            // Otherwise any overlay is dropped, and the indoor map reopens without animation only
            // if the controller wants the indoor-map series continued.
            obslugaNiepotrzebnejAktualnejMapyWewnetrznej(punktTrasyTransfer);
        }
        pokazHelp("Mapa",null);
        obslugaIkonkiGrupy();
    }

    /**
     * Request code 0 is the camera request sent in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 0) {
            KontrolerSciezki.getINSTANCE().setUprawnieniaDoLatarki(true);
        }
    }

    /**
     * Removes the current overlay first. If the controller continues the series of indoor maps,
     * the next point's map opens without animation and its marker window is shown as if the player
     * were in range.
     */
    private void obslugaNiepotrzebnejAktualnejMapyWewnetrznej(PunktTrasyTransfer punktTrasyTransfer) {
        ukryjMapeWewnetrzna();
        if (KontrolerSciezki.getINSTANCE().czyKontynuowacSerieMapWewnetrznych()) {
            pokazMapeWewnetrzna(punktTrasyTransfer, false);
            aktualizujMarker(true);
        }
    }

    /**
     * Nulling the field lets otrzymanoLokalizacje handle GPS fixes again.
     */
    private void ukryjMapeWewnetrzna() {
        if (viewMapyWewnetrznej != null) {
            ((RelativeLayout) findViewById(R.id.rlTop)).removeView(viewMapyWewnetrznej);
            viewMapyWewnetrznej = null;
        }
    }

    void pokazObrazekMarkera() {
        if( docelowyMarker == null) return;
        docelowyMarker.showInfoWindow();
    }

    /**
     * A style that fails to parse or is missing is only logged, and the map keeps its default
     * look. The adapter is set before the markers, so the showInfoWindow in dodajMarkeryIUstawMape
     * already uses the custom contents. Storing mapa lets onResume rebuild the markers later.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        pokazPozycjeNaMapie(googleMap);
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style));

            if (!success) {
                Log.e("MAPA", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MAPA", "Can't find style. Error: ", e);
        }
        mapa = googleMap;
        ustawAdapterOkienek(googleMap);
        dodajMarkeryIUstawMape(googleMap, false);
    }

    /**
     * setMyLocationEnabled throws a SecurityException without a location permission, so the blue
     * dot is enabled only when fine or coarse location was granted.
     */
    private void pokazPozycjeNaMapie(GoogleMap googleMap) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Registers on EventBus only if not yet registered, since registering twice throws. Markers
     * are rebuilt from the controller so that points completed while away turn green. If the next
     * point differs from the one whose indoor map was opened, the stale overlay is removed. A null
     * field counts as different, so equals returns false and the overlay handling runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pokazAktualnyWynik();
        if (okienkoTakNie == null) {
            okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new RequestAboutInfo());
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
        if (mapa != null) {
            for (Marker key : mapaMarkerNaPunkt.keySet()) {
                key.remove();
            }
            mapaMarkerNaPunkt.clear();
            dodajMarkeryIUstawMape(mapa, true);
        }
        startService(new Intent(this, GPSService.class));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().post(new ParametryGPS(5000L, 2000L, true));
        wlaczIUstawOdpowiednioMonitorBeaconow();
        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        if (punktTrasyTransfer != null && !punktTrasyTransfer.getId().equals(idPunktuDlaKtoregoMoznaWlaczycMape)) {
            obslugaNiepotrzebnejAktualnejMapyWewnetrznej(punktTrasyTransfer);
        }
    }

    /**
     * Bundle key for idPunktuDlaKtoregoMoznaWlaczycMape.
     */
    private final static String ID_PUNKTU_DLA_KTOREGO_MOZNA_WLACZYC_MAPE = "ID_PUNKTU_DLA_KTOREGO_MOZNA_WLACZYC_MAPE";

    /**
     * Nothing is stored when no indoor map was requested. onCreate then reads the Bundle default
     * of 0L, which matches only a point whose id is 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (idPunktuDlaKtoregoMoznaWlaczycMape != null) {
            outState.putLong(ID_PUNKTU_DLA_KTOREGO_MOZNA_WLACZYC_MAPE, idPunktuDlaKtoregoMoznaWlaczycMape);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The controller decides whether beacons are needed for the route; the service is stopped
     * otherwise.
     */
    private void wlaczIUstawOdpowiednioMonitorBeaconow() {
        if (KontrolerSciezki.getINSTANCE().czyMonitorBeaconowMusiDzialac()) {
            startService(new Intent(this, MonitorBeaconowService.class));
        } else {
            stopService(new Intent(this, MonitorBeaconowService.class));
        }
    }

    /**
     * After unregistering, no GPS or beacon events reach this screen. The ParametryGPS values sent
     * depend on whether a route is still running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (KontrolerSciezki.getINSTANCE().getTrasa() == null) {
            EventBus.getDefault().post(new ParametryGPS(30000L, 30000L, true));
        } else {
            EventBus.getDefault().post(new ParametryGPS(15000L, 15000L, true));
        }
    }

    /**
     * Clearing the handler stops both the intro audio poll and the endless file poll in
     * czekajNaPobieraniePlikowPunktu, which would otherwise keep the destroyed screen alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(new ParametryGPS(30000L, 30000L, false));
    }

    private boolean powinienGPSdzialacWTle() {
        return KontrolerSciezki.getINSTANCE().getTrasa().isPrzekazujPozycjeCalyCzas()
                || KontrolerSciezki.getINSTANCE().wezDostepnePunktyTla().size() != 0;
    }

    /**
     * Otrzymuje informację o pozycji beacona i sprawdza, czy to ten z aktualnego celu trasy.
     *
     * @param pozycja pozycja beacona
     */
    @Subscribe
    public void eventZPozycjaBeacona(final PozycjaBeaconaEvent pozycja) {
        // Beacons of any point other than the next one are ignored.
        final PunktTrasyTransfer kolejnyPunkt = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        if (kolejnyPunkt == null
                || !kolejnyPunkt.getId().equals(pozycja.getPlaceForThisBeacon().getId())) {
            return;//beacon nie z kolejnego punktu
        }
        List<WyzwalaczTransfer> listaWyzwalaczy = kolejnyPunkt.getWyzwalacze();
        // The first IBEACON trigger whose radius covers the approximate distance counts as
        // arrival. For example, with a radius of 3 a distance of 2.4 triggers it and 5 does not.
        // Only a miss updates the distance text.
        for (WyzwalaczTransfer w : listaWyzwalaczy) {
            if (w.getTypWyzwalacza() == TypWyzwalacza.IBEACON
                    && w.getPromien() >= pozycja.getOdlegloscPrzyblizona()) {
                Log.d(getClass().getName(), "Dostał pozycję punktu " + pozycja.getPlaceForThisBeacon().getNazwa() + " z odlegloscia " + pozycja.getOdlegloscPrzyblizona());
                jestWZasieguBeaconaZKolejnegoPunktu(kolejnyPunkt);
                return;
            }
        }
        // The subscriber uses EventBus's default thread mode, so it runs on the posting thread;
        // the text view is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aktualizujOdlegloscOdBeacona(pozycja.getOdlegloscPrzyblizona());
            }
        });
    }

    /**
     * Uznaje, że obecnie uruchamiany jest ten punkt, którego beacon przysłał informację.
     *
     * @param kolejnyPunkt punkt, którego uruchamiamy.
     */
    private synchronized void jestWZasieguBeaconaZKolejnegoPunktu(final PunktTrasyTransfer kolejnyPunkt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (czytaWstep()) {
                    return;
                }
                if (vUruchomPunktZMapyWewnetrznej != null) {
                    vUruchomPunktZMapyWewnetrznej.setAlpha(1.0f);
                }
                if (ostatnioPokazywanyPunkt != kolejnyPunkt.getId()) {
                    ostatnioPokazywanyPunkt = kolejnyPunkt.getId();
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    if (kolejnyPunkt.isAutoWlaczenie()) {
                        klikniecieZagadkiPunktu(kolejnyPunkt);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pokazKomunikatWlaczeniaPunktu(kolejnyPunkt);
                            }
                        });
                    }
                }
                if (kolejnyPunkt.getId().longValue() != KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getId().longValue()
                        && vUruchomPunktZMapyWewnetrznej != null && tvOdlegloscOdBeacona != null) {
                    if (tvOdlegloscOdBeacona != null && vUruchomPunktZMapyWewnetrznej.getAlpha() < 1.0f) {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                        if (kolejnyPunkt.isAutoWlaczenie()) {
                            klikniecieZagadkiPunktu(kolejnyPunkt);
                        } else {
                            tvOdlegloscOdBeacona.setText(getString(R.string.uruchom_zagadke_punktu));
                        }
                    }
                }
            }
        });
    }

    /**
     * The distance is truncated, not rounded: 4.8 shows as 4. Any value that truncates to 100
     * shows the go-to-the-marked-place text instead of a number.
     */
    private void aktualizujOdlegloscOdBeacona(float odlegloscPrzyblizona) {
        if (tvOdlegloscOdBeacona != null) {
            tvOdlegloscOdBeacona.setVisibility(View.VISIBLE);
            int odlegloscZaokraglona = Float.valueOf(odlegloscPrzyblizona).intValue();
            if (odlegloscZaokraglona == 100) {
                tvOdlegloscOdBeacona.setText(getString(R.string.idz_do_zaznaczonego_miejsca));
            } else {
                tvOdlegloscOdBeacona.setText(getString(R.string.odleglosc_do_celu, "" + (odlegloscZaokraglona)));
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both click listeners ignore the clicked marker and always act on the next point. A click
     * starts the indoor map or puzzle only in range, otherwise it tells the player to come closer.
     * A long click skips the distance check, but only on test routes.
     */
    private void ustawAdapterOkienek(GoogleMap mMap) {
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
                if (moznaWlaczycPunkt()) {
                    if (punktTrasyTransfer.isPosiadaMapeWewnetrzna()) {
                        pokazMapeWewnetrzna(punktTrasyTransfer, true);
                    } else {
                        klikniecieZagadkiPunktu(punktTrasyTransfer);
                    }
                } else {
                    okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                            getString(R.string.odleglosc),
                            getString(R.string.podejdz_blizej), null,
                            getString(R.string.ok), new CallbackTakNie() {
                                @Override
                                public void ok() {
                                    okienkoTakNie.zamknijOkienko(0);
                                }

                                @Override
                                public void lewyPrzycisk() {

                                }
                            });
                    okienkoTakNie.pokazOkienko();
                }
            }
        });
        mMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
            @Override
            public void onInfoWindowLongClick(Marker marker) {
                boolean trasaTestowa = KontrolerSciezki.getINSTANCE().getTrasa().isTestowa();
                if (trasaTestowa) {
                    PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
                    if (punktTrasyTransfer.isPosiadaMapeWewnetrzna()) {
                        pokazMapeWewnetrzna(punktTrasyTransfer, true);
                    } else {
                        klikniecieZagadkiPunktu(punktTrasyTransfer);
                    }
                }
            }
        });
        // Returning null from getInfoWindow keeps the default frame and fills it with
        // getInfoContents. The contents depend only on the distance to the next point: in range
        // shows a play image and no label; out of range shows, for example, 37m and a distance
        // image.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                boolean jestNaMiejscu = moznaWlaczycPunkt();
                View v = getLayoutInflater().inflate(R.layout.info_foto_mapka, null);
                PunktTrasyTransfer punkt = mapaMarkerNaPunkt.get(marker);
                TextView tvPodpisMarkera = (TextView) v.findViewById(R.id.tvPodpisMarkera);
                if (jestNaMiejscu) {
                    tvPodpisMarkera.setVisibility(View.GONE);
                } else {
                    tvPodpisMarkera.setVisibility(View.VISIBLE);
                    // The distance was already rounded up, so the cast only drops the zero
                    // fraction; 37.0 is shown as "37m".
                    int odleglosciaZaokraglona = (int) liczbaMetrowWgGPSDoKolejnegoPunktu;
                    tvPodpisMarkera.setText("" + odleglosciaZaokraglona + "m");
                }
                ImageView ivFotka = (ImageView) v.findViewById(R.id.ivFotka);
                KontrolerSciezki.getINSTANCE(null).getTrasa();
                if (jestNaMiejscu) {
                    ivFotka.setImageResource(R.drawable.mapa_play);
                } else {
                    ivFotka.setImageResource(R.drawable.mapa_dystans);
                }
                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * The id is recorded before the file check, so saved state and onResume see the request even
     * when the files are still missing; then a wait dialog appears and nothing else happens. Once
     * the files exist, the overlay is placed below the top bar and the first indoor map file is
     * loaded. When zAnimacja is false, both animations take 0 ms.
     */
    private void pokazMapeWewnetrzna(final PunktTrasyTransfer punktTrasyTransfer, final boolean zAnimacja) {
        idPunktuDlaKtoregoMoznaWlaczycMape = punktTrasyTransfer.getId();
        if (!plikiPunktuZaladowane(punktTrasyTransfer)) {
            if (okienkoTakNie == null) {
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            }
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                    punktTrasyTransfer.getNazwa(),
                    getString(R.string.czekaj_chwile), null,
                    getString(R.string.ok), new CallbackTakNie() {
                        @Override
                        public void ok() {
                            okienkoTakNie.zamknijOkienko(0);
                        }
                    });
            okienkoTakNie.pokazOkienko();
            return;
        }
        viewMapyWewnetrznej = getLayoutInflater().inflate(R.layout.warstwa_mapy_wewnetrznej, null);
        // The layer starts transparent and scaled to zero. It becomes visible only in Picasso's
        // onSuccess; if the image fails to load, the layer is removed again, so GPS updates are
        // handled on the outdoor map.
        viewMapyWewnetrznej.setAlpha(0.0f);
        ((RelativeLayout) findViewById(R.id.rlTop)).addView(viewMapyWewnetrznej);
        RelativeLayout.LayoutParams paramy = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        paramy.addRule(RelativeLayout.BELOW,R.id.belkaGorna);
        viewMapyWewnetrznej.setLayoutParams(paramy);
        viewMapyWewnetrznej.setScaleX(0.0f);
        viewMapyWewnetrznej.setScaleY(0.0f);
        final View dolnaBelka = viewMapyWewnetrznej.findViewById(R.id.dolnaBelka);
        dolnaBelka.setAlpha(0.0f);
        final ImageView obrazMapy = (ImageView) viewMapyWewnetrznej.findViewById(R.id.ivMapaWewnetrzna);
        Picasso.get()
                .load(DataMgr.getInstance().getPlikPunktu(getApplicationContext(), KontrolerSciezki.getINSTANCE().getTrasa().getId(),
                        punktTrasyTransfer.getIdkiPlikowMapWewnetrznych().get(0)))
                .noFade()
                .into(obrazMapy, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A gesture handler is set up only once the image is loaded.
                        obslugiwaczGestow = new ObslugiwaczGestow(AktywnoscMapaDoPunktu.this, obrazMapy, ObslugiwaczGestow.RodzajObrazka.STANDARDOWY);
                        viewMapyWewnetrznej
                                .animate()
                                .alpha(1.0f)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .withEndAction(new Runnable() {
                                    // The bottom bar fades in only after the overlay has finished
                                    // growing.
                                    @Override
                                    public void run() {
                                        dolnaBelka.animate()
                                                .alpha(1.0f)
                                                .setDuration(zAnimacja?300:0)
                                                .start();
                                    }
                                })
                                .setDuration(zAnimacja?700:0)
                                .start();
                    }

                    @Override
                    public void onError(Exception e) {
                        ukryjMapeWewnetrzna();
                    }
                });
        vUruchomPunktZMapyWewnetrznej = viewMapyWewnetrznej.findViewById(R.id.ivWlaczPunktZMapyWewnetrznej);
        // With Bluetooth LE available and switched on, and a beacon trigger on the point, the
        // button starts at 0.9. Its puzzle then starts without a warning only after the beacon is
        // in range and sets it to 1.0. Without Bluetooth or without a beacon trigger it starts at
        // 1.0.
        boolean maMocnoPrzyslonieta = urzadzenieObslugujeBluetooth() && punktMaWyzwalaczBeaconowy();
        vUruchomPunktZMapyWewnetrznej.setAlpha(maMocnoPrzyslonieta ? 0.9f : 1.0f);
        vUruchomPunktZMapyWewnetrznej.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                klikniecieZagadkiPunktu(punktTrasyTransfer);
            }
        });
        tvOdlegloscOdBeacona = (TextView) viewMapyWewnetrznej.findViewById(R.id.tvOdlegloscOdPunktu);
        tvOdlegloscOdBeacona.setText(getString(R.string.idz_do_zaznaczonego_miejsca));
        pokazHelp("MapaWewnetrzna", viewMapyWewnetrznej);
    }

    /**
     * The adapter is null on devices without Bluetooth; an adapter that is switched off also
     * counts as no support, as does a device without the LE feature.
     */
    private boolean urzadzenieObslugujeBluetooth() {
        boolean hasBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        return hasBle;
    }

    private boolean punktMaWyzwalaczBeaconowy() {
        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        return KontrolerSciezki.getINSTANCE().getPunktyWyzwalaneBeaconami().contains(punktTrasyTransfer);
    }


    /**
     * The last GPS trigger in the list sets the radius. Without a GPS trigger the radius stays 0,
     * so only a distance of 0 counts. With a radius of 25, a distance of 24 gives true and 26
     * gives false. It reads the next point without a null check, so it must run only while one
     * exists.
     */
    private boolean moznaWlaczycPunkt() {
        int zasiegWyzwalaczaGPS = 0;
        PunktTrasyTransfer punktTrasy = KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt();
        List<WyzwalaczTransfer> listaWyzwalaczy = punktTrasy.getWyzwalacze();
        for (WyzwalaczTransfer w : listaWyzwalaczy) {
            if (w.getTypWyzwalacza() == TypWyzwalacza.GPS) {
                zasiegWyzwalaczaGPS = w.getPromien();
            }
        }
        return liczbaMetrowWgGPSDoKolejnegoPunktu <= zasiegWyzwalaczaGPS;
    }

    /**
     * The next point gets the plain pin and the completed points get the green one. The camera
     * fits all of them with 100 dp padding. It animates only when asked and when there is more
     * than one marker. Otherwise it jumps there, and if a tight fit, for example a single point,
     * leaves the zoom above 18, it zooms out to 16.
     */
    public void dodajMarkeryIUstawMape(GoogleMap mMap, boolean zAnimacja) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PunktTrasyTransfer docelowy = KontrolerSciezki.getINSTANCE(getApplicationContext()).pobierzKolejnyPunkt();
        if (docelowy != null) {
            Marker docelowyMarker = dodajMarker(mMap, docelowy, false);
            builder.include(docelowyMarker.getPosition());
            docelowyMarker.showInfoWindow();
            // The local variable shadows the field, so the field is assigned explicitly here.
            this.docelowyMarker = docelowyMarker;
        }
        List<PunktTrasyTransfer> zaliczonePunkty = KontrolerSciezki.getINSTANCE(getApplicationContext())
                .pobierzZaliczonePunkty();
        for (PunktTrasyTransfer zaliczony : zaliczonePunkty) {
            Marker marker = dodajMarker(mMap, zaliczony, true);
            builder.include(marker.getPosition());
        }
        // build() throws IllegalStateException when no point was included, and newLatLngBounds can
        // fail before the map has a size; such exceptions are printed and the camera stays where
        // it is.
        try {
            int padding = dp(100);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            if (zAnimacja && mapaMarkerNaPunkt.size() > 1) {
                mMap.animateCamera(cu);
            } else {
                mMap.moveCamera(cu);
                CameraPosition cp = mMap.getCameraPosition();
                float zoom = cp.zoom;
                if (zoom > 18.0f) {
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(16.0f));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * While the indoor start button is below full alpha, a dialog warns that the phone did not
     * detect the place. Its continue button still calls dalej, so the player can start anyway; the
     * back button only closes the dialog.
     */
    private void klikniecieZagadkiPunktu(final PunktTrasyTransfer punkt) {
        if (vUruchomPunktZMapyWewnetrznej != null && vUruchomPunktZMapyWewnetrznej.getAlpha() < 1.0f) {
            if (okienkoTakNie == null) {
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            }
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, getString(R.string.odleglosc),
                    getString(R.string.smartfonNieWykryl),
                    getString(R.string.wroc), getString(R.string.dalej),
                    new CallbackTakNie() {

                        @Override
                        protected void ok() {
                            dalej(punkt);
                        }

                        @Override
                        public void lewyPrzycisk() {
                            okienkoTakNie.zamknijOkienko(300);
                        }
                    });
            okienkoTakNie.pokazOkienko();
        } else {
            dalej(punkt);
        }
    }

    /**
     * With the files present the controller starts the point. Otherwise a waiting popup appears
     * and polling begins. OK on that popup only removes it, so the poll still starts the point
     * once the files arrive.
     */
    private void dalej(PunktTrasyTransfer punkt) {
        if (plikiPunktuZaladowane(punkt)) {
            KontrolerSciezki.getINSTANCE()
                    .uruchomPunktGry(false, punkt, AktywnoscMapaDoPunktu.this);
        } else {
            pokazKomunikatDlaSciezki(getString(R.string.czekaj_ladowanie_gry), true,
                    new KomunikatCallback() {
                        @Override
                        public void kliknietoOK() {
                            removePopup();
                        }
                    });
            czekajNaPobieraniePlikowPunktu(punkt);
        }
    }

    /**
     * Checks the files again every 500 ms until they are present, then removes the popup and
     * starts the point. There is no limit, so the polling continues while the files are missing;
     * onDestroy cancels it.
     */
    public void czekajNaPobieraniePlikowPunktu(final PunktTrasyTransfer punkt) {
        if (plikiPunktuZaladowane(punkt)) {
            removePopup();
            KontrolerSciezki.getINSTANCE()
                    .uruchomPunktGry(false, punkt, AktywnoscMapaDoPunktu.this);
        } else {
            // pliki jeszcze się pobierają - ponowne sprawdzenie za chwilę
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    czekajNaPobieraniePlikowPunktu(punkt);
                }
            }, 500L);
        }
    }

    /**
     * viewKomunikatu is the popup that pokazKomunikatDlaSciezki adds to rlTop.
     */
    public void removePopup() {
        ((RelativeLayout) findViewById(R.id.rlTop)).removeView(viewKomunikatu);
    }

    /**
     * Each of the six file groups is checked only by its first id, and a group without ids counts
     * as loaded. For example, photos [7] with audio [] is loaded only if getPlikPunktu returns a
     * file for 7. A null file from DataMgr means that file is missing.
     */
    private boolean plikiPunktuZaladowane(PunktTrasyTransfer punkt) {
        boolean zdjecieZaladowane = !(punkt.getIdkiPlikowZdjec().size() != 0 && DataMgr.getInstance().
                getPlikPunktu(getApplicationContext(),
                punkt.getIdSciezki(),
                punkt.getIdkiPlikowZdjec().get(0)) == null);
        boolean audioZaladowane = !(punkt.getIdkiPlikowAudio().size() !=
                0 && DataMgr.getInstance()
                .getPlikPunktu(getApplicationContext(), punkt.getIdSciezki(),
                        punkt.getIdkiPlikowAudio().get(0)) == null);
        boolean zawartoscDodatkowaZaladowana =
                !(punkt.getIdkiPlikowZawartosciDodatkowej().size() != 0 && DataMgr.getInstance().
                        getPlikPunktu(getApplicationContext(), punkt.getIdSciezki(),
                                punkt.getIdkiPlikowZawartosciDodatkowej().get(0)) == null);
        boolean zdjeciePrzedmiotuZaladowane =
                !(punkt.getIdkiPlikowZdjecPrzedmiotu().size() != 0 && DataMgr.
                        getInstance().getPlikPunktu(getApplicationContext(),
                                punkt.getIdSciezki(),
                                punkt.getIdkiPlikowZdjecPrzedmiotu().get(0)) == null);
        boolean audioPrzedmiotuZaladowane =
                !(punkt.getIdkiPlikowAudioPrzedmiotu().size() != 0 &&
                        DataMgr.getInstance().getPlikPunktu(getApplicationContext(),
                        punkt.getIdSciezki(),
                        punkt.getIdkiPlikowAudioPrzedmiotu().get(0)) == null);
        boolean mapaWewnetrznaZaladowana =
                !(punkt.getIdkiPlikowMapWewnetrznych().size() != 0 &&
                        DataMgr.getInstance().getPlikPunktu(getApplicationContext(),
                                punkt.getIdSciezki(),
                                punkt.getIdkiPlikowMapWewnetrznych().get(0)) == null);
        return zdjecieZaladowane && audioZaladowane && zawartoscDodatkowaZaladowana
                && zdjeciePrzedmiotuZaladowane && audioPrzedmiotuZaladowane && mapaWewnetrznaZaladowana;
    }

    void ivUruchomPlecak() {
        uruchomPlecak(null);
    }

    /**
     * True while the intro overlay is attached; the GPS and beacon handlers then skip automatic
     * starts.
     */
    private boolean czytaWstep() {
        return viewWstepu != null;
    }

    /**
     * Does nothing without a route, or when the intro was already seen or is empty. The overlay is
     * created once and reused on later calls. The route needs at least one photo id, since get(0)
     * is read unconditionally. The photo fades in only after Picasso loads it.
     */
    void pokazWstep() {
        KontrolerSciezki instance = KontrolerSciezki.getINSTANCE();
        if (instance.getTrasa() == null) {
            return;
        }
        uruchomAudioDlaPierwszegoPunktu();
        if (instance.isWidzialWstep() || instance.getTrasa().getWstep() == null ||
                instance.getTrasa().getWstep().isEmpty()) {
            return;
        }
        if (viewWstepu == null) {
            viewWstepu = getLayoutInflater().inflate(R.layout.ekran_wstep, null);
            ((RelativeLayout) findViewById(R.id.rlTop)).addView(viewWstepu);
            RelativeLayout.LayoutParams paramy = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            viewWstepu.setLayoutParams(paramy);
        }
        ivPlay = (ImageView)viewWstepu.findViewById(R.id.ivPlay);
        ivPause = (ImageView)viewWstepu.findViewById(R.id.ivPause);
        TextView tvNaglowekWstep = (TextView) viewWstepu.findViewById(R.id.tvNaglowekWstep);
        tvNaglowekWstep.setText(instance.getTrasa().getName());
        TextView tvTrescWstepu = (TextView) viewWstepu.findViewById(R.id.tvTrescWstepu);
        tvTrescWstepu.setText(Html.fromHtml(instance.getTrasa().getWstep()));
        final ImageView ivZdjecieTrasy = viewWstepu.findViewById(R.id.ivZdjecieTrasy);
        File zdjecieTrasy = DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), instance.getTrasa().getId(),
                instance.getTrasa().getIdkiPlikowZdjec().get(0));
        ivZdjecieTrasy.setAlpha(0.0f);
        Picasso.get().load(zdjecieTrasy).into(ivZdjecieTrasy, new Callback() {
            @Override
            public void onSuccess() {
                ivZdjecieTrasy.animate()
                        .alpha(1.0f)
                        .setStartDelay(10)
                        .setDuration(500)
                        .start();
            }

            @Override
            public void onError(Exception e) {

            }
        });
        viewWstepu.findViewById(R.id.bOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the intro stops its audio before the fade-out.
                musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
                zamknijEkranWstepu();
            }
        });
        // INVISIBLE hides the icons but keeps their space in the layout.
        if (instance.getTrasa().getIdkiPlikowAudioWstepu().isEmpty()) {
            ivPlay.setVisibility(View.INVISIBLE);
            ivPause.setVisibility(View.INVISIBLE);
        } else {
            // If the main channel already holds the intro audio, the icon poll restarts and the
            // icons show its current state. The intro then plays automatically only if
            // obslugaPotrzebySluchawek.maSluchawkiLubNiePotrzebuje allows it.
            if (czyPasujeKawalek()) {
                runOnUiThread(mAktualizacjaPaskaDzwieku);
            }
            ivPause.setVisibility(czyPasujeKawalek() && musicHelper
                    .isPlaying(MusicHelper.SoundChannel.MAIN) ? View.VISIBLE : View.GONE);
            ivPlay.setVisibility(czyPasujeKawalek() && musicHelper
                    .isPlaying(MusicHelper.SoundChannel.MAIN) ? View.GONE : View.VISIBLE);
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscMapaDoPunktu.this) ) {
                        return;
                    }
                    odtworz();
                }
            });
            ivPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauza();
                }
            });
            if( obslugaPotrzebySluchawek.maSluchawkiLubNiePotrzebuje(this) ){
                odtworz();
            }
        }
        pokazHelp("Wstep", viewWstepu);

    }

    /**
     * The poll is removed first so that it cannot flip the icons back while the sound is pausing.
     */
    public void pauza() {
        mHandler.removeCallbacks(mAktualizacjaPaskaDzwieku);
        KontrolerSciezki.getINSTANCE().getMusicHelper().pauseMusic(MusicHelper.SoundChannel.MAIN);
        ivPause.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
    }

    /**
     * If the intro file is already loaded on the main channel, playback resumes; otherwise the
     * intro file plays from the start. The icon poll runs in both cases, so the play icon comes
     * back when the sound ends.
     */
    public void odtworz() {
        if( obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscMapaDoPunktu.this)){
            return;
        }
        ivPause.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.GONE);
        if (czyPasujeKawalek()) {
            musicHelper.restoreMusic(MusicHelper.SoundChannel.MAIN);
            runOnUiThread(mAktualizacjaPaskaDzwieku);
        } else {
            musicHelper.playSound(getPobierzDzwiekSciezki(), MusicHelper.SoundChannel.MAIN);
            runOnUiThread(mAktualizacjaPaskaDzwieku);
        }
    }

    private File getPobierzDzwiekSciezki() {
        return new File(KontrolerSciezki.getINSTANCE().getTrasa().getAudioPathWstepu(this));
    }

    /**
     * Compares the file name playing on the main channel with the intro audio path for the route.
     */
    boolean czyPasujeKawalek(){
        return musicHelper.getPlayingFileName(MusicHelper.SoundChannel.MAIN).
                equals(KontrolerSciezki.getINSTANCE().getTrasa().getAudioPathWstepu(this));
    }

    /**
     * After a 300 ms fade the overlay is removed. viewWstepu is set to null, which lets automatic
     * starts happen again, and the intro is marked as seen, so pokazWstep will not show it again.
     */
    private void zamknijEkranWstepu() {
        viewWstepu
                .animate()
                .alpha(0.0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ((RelativeLayout) findViewById(R.id.rlTop)).removeView(viewWstepu);
                        viewWstepu = null;
                        KontrolerSciezki.getINSTANCE().setWidzialWstep(true);
                    }
                }).start();
    }


    /**
     * An anchor of 0.5, 0.5 centres the icon on the coordinate instead of the default
     * bottom-centre. Every marker is registered so that the info window adapter can find its
     * point.
     */
    private Marker dodajMarker(GoogleMap mMap, PunktTrasyTransfer punkt, boolean zaliczony) {
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(punkt.getLatitude(), punkt.getLongitude()))
                .title(punkt.getNazwa())
                .snippet(punkt.getOpis())
                .icon(BitmapDescriptorFactory.fromResource(
                        zaliczony ? R.drawable.pinezka_green
                                : R.drawable.pineska)));
        marker.setAnchor(0.5f, 0.5f);
        mapaMarkerNaPunkt.put(marker, punkt);
        return marker;
    }

    /**
     * The download service is not started for a screen that is finishing or already destroyed.
     */
    void loadBase(KontrolerSciezki instance) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent downloadService = new Intent(this, DownloadService_.class);
        startService(downloadService);
    }

    /**
     * Runs on the main thread because it changes views. With max 10 and progress 10 both icons are
     * hidden at once; with progress 4 the bar shows 4 of 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInfoAboutDownloadProgress(final InfoAboutDownloadProgress infoAboutDownloadProgress) {
        ProgressBar pbIkona = (ProgressBar) findViewById(R.id.progressBar3);
        ImageView ivIkona = (ImageView) findViewById(R.id.ivDownladIkona);
        if (infoAboutDownloadProgress.getMax() == infoAboutDownloadProgress.getProgress()) {
            pbIkona.setVisibility(View.GONE);
            ivIkona.setVisibility(View.GONE);
        } else {
            pbIkona.setMax(infoAboutDownloadProgress.getMax());
            pbIkona.setProgress(infoAboutDownloadProgress.getProgress());
            pokaz(pbIkona);
            pokaz(ivIkona);
        }
    }

    /**
     * Unlike getInfoAboutDownloadProgress, a finished download fades the icons out instead of
     * hiding them at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getProgress(final ProgressEvent progress) {
        ProgressBar pbIkona = (ProgressBar) findViewById(R.id.progressBar3);
        ImageView ivIkona=(ImageView) findViewById(R.id.ivDownladIkona);
        pokaz(pbIkona);
        pbIkona.setMax(progress.getMax());
        pbIkona.setProgress(progress.getProgress());
        if (progress.getMax() == progress.getProgress()) {
            powolneZanikanie(pbIkona);
            powolneZanikanie(ivIkona);
        } else {
            pokaz(pbIkona);
            pokaz(ivIkona);
        }
    }

    public void pokaz(View ivIkona) {
        ivIkona.setVisibility(View.VISIBLE);
    }

    /**
     * Multiplies by the screen density and truncates: 100 dp at density 2.625 gives 262.5, so 262
     * px.
     */
    public int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void uruchomAudioDlaPierwszegoPunktu() {
    }

    void ivGrupa() {
    }

    /**
     * Picasso callback for a marker image. Google Maps info windows are drawn as still images, so
     * an open window is hidden and shown again to pick up the loaded picture.
     */
    static class MarkerCallback implements Callback {
        Marker marker = null;

        MarkerCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onSuccess() {
            if (marker != null) {
                // Reload an open info window
                // to reflect the changed image
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }
            }
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
