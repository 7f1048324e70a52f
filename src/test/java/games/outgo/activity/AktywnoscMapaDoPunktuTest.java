/*
 * Drives the map-to-next-point screen under Robolectric with native graphics, against a local
 * content server on port 8089 that is started before each test and closed after it. Each test
 * opens the map through the Gospodarz helpers and advances time with odczekaj. It then checks the
 * views, the main MusicHelper channel, the route held by the KontrolerSciezki singleton, the
 * shadowed location and vibrator services, and the next started activity or the stopped services.
 * nowyProces runs both before and after each test. The private helpers build a GPS fix and a
 * beacon, and read back the update interval that the location shadow recorded.
 */
package games.outgo.activity;

import static games.outgo.Gospodarz.czekajNaPobranie;
import static games.outgo.Gospodarz.kliknij;
import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.otworzMape;
import static games.outgo.Gospodarz.tekst;
import static games.outgo.Gospodarz.uruchomSerwis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;


import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.service.DownloadService;
import games.outgo.service.DownloadService_;
import games.outgo.service.GPSService;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MonitorBeaconowService;
import games.outgo.service.MusicHelper;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.TrasaTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The map to the next point: the intro, the downloads, GPS and beacon triggers, the backpack and quitting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AktywnoscMapaDoPunktuTest {

    /**
     * Server the downloads fetch from; one test closes it early so that the point download fails.
     */
    private SerwerTresci serwer;

    @Before
    public void setUp() throws Exception {
        nowyProces();
        Gospodarz.przygotuj();
        // Every file a media player opens reports 60 000 ms with no preparation delay, so the
        // intro audio is still playing when it is checked after the waits below.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() throws Exception {
        serwer.close();
        nowyProces();
    }

    @Test
    public void theMapShowsTheRouteNameTheIntroWithItsAudioAndTheHelpOnlyOnce() throws Exception {
        ActivityController<AktywnoscMapaDoPunktu_> mapa = otworzMape(0);
        AktywnoscMapaDoPunktu ekran = mapa.get();
        // Gives the screen 700 ms before the screenshot, so the intro's photo and audio have
        // started.
        Gospodarz.odczekaj(700);
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/mapa-wstep.png"));

        // The route name appears twice, in the map's title bar and in the intro's heading.
        assertEquals("Tajemnica rynku", tekst(ekran, R.id.tvNazwaSciezki));
        assertEquals("Tajemnica rynku", tekst(ekran, R.id.tvNaglowekWstep));
        assertEquals(KontrolerSciezki.getINSTANCE().getTrasa().getWstep(), tekst(ekran, R.id.tvTrescWstepu));
        assertNotNull(((ImageView) ekran.findViewById(R.id.ivZdjecieTrasy)).getDrawable());
        MusicHelper muzyka = KontrolerSciezki.getINSTANCE().getMusicHelper();
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        // The main channel must play exactly the intro path that the route resolves for this
        // screen.
        assertEquals(KontrolerSciezki.getINSTANCE().getTrasa().getAudioPathWstepu(ekran),
                muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN));
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.ivPause).getVisibility());
        // The wrapper is found by tag rather than by id, and it stays visible while the intro
        // covers the map.
        assertEquals(View.VISIBLE, ekran.getWindow().getDecorView().findViewWithTag("WrapperMapa").getVisibility());

        // Dalej leaves the intro and Rozumiem dismisses the help that follows; only after both
        // does the intro audio stop and the wrapper go GONE.
        kliknij(ekran, ekran.getString(R.string.dalej));
        Gospodarz.odczekaj(400);
        kliknij(ekran, ekran.getString(R.string.napis_rozumiem));
        Gospodarz.odczekaj(700);
        assertFalse(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        assertNull(ekran.findViewById(R.id.tvNaglowekWstep));
        assertEquals(View.GONE, ekran.getWindow().getDecorView().findViewWithTag("WrapperMapa").getVisibility());
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/mapa.png"));

        // A second activity built from the same intent opens straight onto the map, so the fact
        // that the intro was seen outlives the first instance.
        Activity ponownie = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, ekran.getIntent()).setup().get();
        assertNull(ponownie.findViewById(R.id.tvNaglowekWstep));
        assertEquals(View.GONE, ponownie.getWindow().getDecorView().findViewWithTag("WrapperMapa").getVisibility());
    }

    @Test
    public void theDownloadServiceFetchesThePointsAndTheirFilesShowingItsProgress() throws Exception {
        AktywnoscMapaDoPunktu ekran = otworzMape(0).get();
        // The download service is started by hand here, and the test then waits for the screen to
        // report the download finished.
        uruchomSerwis(DownloadService_.class);
        czekajNaPobranie(ekran);

        TrasaTransfer trasa = KontrolerSciezki.getINSTANCE().getTrasa();
        // Counts come from the server's content: 7 points, 2 of which carry background sound.
        assertEquals(7, trasa.getPunkty().size());
        assertEquals(2, trasa.getPunktyDzwiekuTla().size());
        ProgressBar pasek = ekran.findViewById(R.id.progressBar3);
        // Max and progress are both 18, a full bar, once everything has been fetched.
        assertEquals(18, pasek.getMax());
        assertEquals(18, pasek.getProgress());
        assertTrue(DataMgr.getInstance().getPlikPunktu(ekran, 11L, "110101").isFile());
        assertTrue(DataMgr.getInstance().getPlikPunktu(ekran, 11L, "115202").isFile());
    }

    @Test
    public void aMapRecreatedWithNoRouteToRestoreGoesToTheRouteList() throws Exception {
        // Created with an empty saved state and an intent with no extras, the map has no route to
        // restore, so it finishes itself and starts the route list.
        Activity ekran = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class).create(new Bundle()).get();
        assertTrue(ekran.isFinishing());
        assertEquals(AktywnoscWyborSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDownloadServiceReportsAPointsDownloadThatFails() throws Exception {
        AktywnoscMapaDoPunktu ekran = otworzMape(0).get();
        // With the server closed before the service starts, its request for the points cannot
        // succeed.
        serwer.close();
        uruchomSerwis(DownloadService_.class);
        // Polls at most 200 times 50 ms, about 10 s, and stops early at the first entry logged
        // under the service's class name.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag(DownloadService.class.getName()).isEmpty(); i++) {
            Gospodarz.odczekaj(50);
        }
        assertEquals(ekran.getString(R.string.nie_pobrano_tras),
                ShadowLog.getLogsForTag(DownloadService.class.getName()).get(0).msg);
    }

    @Test
    public void walkingIntoTheNextPointsRadiusVibratesAndStartsThePointWhileTheMapTunesTheGps() throws Exception {
        ActivityController<AktywnoscMapaDoPunktu_> mapa = otworzMape(0);
        AktywnoscMapaDoPunktu ekran = mapa.get();
        kliknij(ekran, ekran.getString(R.string.dalej));
        Gospodarz.odczekaj(400);
        // Fine location is granted before the GPS service starts, and that service then asks the
        // provider for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        uruchomSerwis(GPSService.class);
        LocationManager lokalizacja = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // While the map is in the foreground, the GPS provider is asked for a fix every 5000 ms.
        assertEquals(5000L, interwal(lokalizacja, LocationManager.GPS_PROVIDER));
        Vibrator wibracja = (Vibrator) ekran.getSystemService(Context.VIBRATOR_SERVICE);
        // Drops activities started so far, so the null checks below see only what the fixes
        // trigger.
        shadowOf(ekran).clearNextStartedActivities();

        shadowOf(lokalizacja).simulateLocation(pozycja(50.0625, 19.9359));
        Gospodarz.odczekaj(100);
        // The distance to the next point is compared with no tolerance at all.
        assertEquals(89.0, ekran.liczbaMetrowWgGPSDoKolejnegoPunktu, 0.0);
        assertEquals(0L, shadowOf(wibracja).getMilliseconds());
        assertNull(shadowOf(ekran).getNextStartedActivity());

        // Waits 5 s, the interval requested above, before sending the second fix.
        Gospodarz.odczekaj(5000);
        // 0.0007° further south, roughly 78 m along the meridian, this fix falls inside the
        // point's radius.
        shadowOf(lokalizacja).simulateLocation(pozycja(50.0618, 19.9359));
        Gospodarz.odczekaj(100);
        assertEquals(500L, shadowOf(wibracja).getMilliseconds());
        // The point's files are not downloaded yet, so the screen asks the player to wait and does
        // not start the point.
        assertEquals(ekran.getString(R.string.czekaj_ladowanie_gry), tekst(ekran, R.id.tvTrescWstepu));
        assertNull(shadowOf(ekran).getNextStartedActivity());
        uruchomSerwis(DownloadService_.class);
        czekajNaPobranie(ekran);
        // Once the download finishes, the wait text goes away within 600 ms and the point screen
        // is started.
        Gospodarz.odczekaj(600);
        assertNull(ekran.findViewById(R.id.tvTrescWstepu));
        assertEquals(AktywnoscPunkSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());

        // Pausing lowers the GPS rate to one fix every 15000 ms.
        mapa.pause();
        assertEquals(15000L, interwal(lokalizacja, LocationManager.GPS_PROVIDER));
        mapa.stop().destroy();
        // After destroy no GPS request is left, but a 30000 ms network request stays.
        assertEquals(-1L, interwal(lokalizacja, LocationManager.GPS_PROVIDER));
        assertEquals(30000L, interwal(lokalizacja, LocationManager.NETWORK_PROVIDER));
    }

    @Test
    public void aBeaconInsideThePointsRadiusOffersThePointAndTheIndoorMapShowsTheDistance() throws Exception {
        // Bluetooth LE is declared present before the map opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AktywnoscMapaDoPunktu ekran = otworzMape(1).get();
        kliknij(ekran, ekran.getString(R.string.dalej));
        uruchomSerwis(DownloadService_.class);
        czekajNaPobranie(ekran);
        // The map is reopened after the download, as the indoor-map test shows it needs to be.
        ekran = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, ekran.getIntent()).setup().get();
        MonitorBeaconowService monitor = uruchomSerwis(MonitorBeaconowService.class);
        // Sets the distance model on the Beacon class as a whole, before any beacon is ranged
        // below.
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(ekran, null));

        // At RSSI -90 against a tx power of -59 the beacon is 31 dB weaker than at one metre; the
        // screen shows 8 m and no point heading.
        monitor.didRangeBeaconsInRegion(Arrays.asList(beacon("1", -90)), null);
        assertEquals(ekran.getString(R.string.odleglosc_do_celu, "8"), tekst(ekran, R.id.tvOdlegloscOdPunktu));
        assertNull(ekran.findViewById(R.id.tvNaglowek));

        // RSSI equal to the tx power puts the beacon at about a metre, inside the radius, so the
        // point's name is offered.
        monitor.didRangeBeaconsInRegion(Arrays.asList(beacon("1", -59)), null);
        Gospodarz.odczekaj(100);
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/mapa-beacon.png"));
        assertEquals("Brama zamku", tekst(ekran, R.id.tvNaglowek));
        Vibrator wibracja = (Vibrator) ekran.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500L, shadowOf(wibracja).getMilliseconds());
        kliknij(ekran, ekran.getString(R.string.uruchom_zagadke));
        assertEquals(AktywnoscDialog_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIndoorMapWaitsForThePointsFilesAndShowsWhenTheMapIsOpenedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AktywnoscMapaDoPunktu ekran = otworzMape(1).get();
        // Before the point files exist, the indoor map shows only a wait message and no image.
        assertEquals(ekran.getString(R.string.czekaj_chwile), tekst(ekran, R.id.tvTresc));
        assertNull(ekran.findViewById(R.id.ivMapaWewnetrzna));

        uruchomSerwis(DownloadService_.class);
        czekajNaPobranie(ekran);
        // Only a newly built instance shows the indoor map; the first instance is not checked
        // again.
        AktywnoscMapaDoPunktu ponownie = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, ekran.getIntent())
                .setup().get();
        Gospodarz.odczekaj(700);
        assertNotNull(((ImageView) ponownie.findViewById(R.id.ivMapaWewnetrzna)).getDrawable());
        // The bottom bar is fully opaque once the indoor map shows.
        assertEquals(1.0f, ponownie.findViewById(R.id.dolnaBelka).getAlpha(), 0.0f);
    }

    @Test
    public void theBackpackOpensAndBackAsksBeforeQuittingTheRouteForTheRouteScreen() throws Exception {
        AktywnoscMapaDoPunktu ekran = otworzMape(0).get();
        kliknij(ekran, ekran.getString(R.string.dalej));
        Gospodarz.odczekaj(400);

        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        assertEquals(ekran.getString(R.string.plecak_pusty), tekst(ekran, R.id.tvTresc));
        // The first back closes the backpack, not the screen.
        ekran.onBackPressed();
        Gospodarz.odczekaj(400);
        assertNull(ekran.findViewById(R.id.tvTresc));

        // With nothing left open, back asks whether to quit the route.
        ekran.onBackPressed();
        assertEquals(ekran.getString(R.string.wyjscie_z_gry), tekst(ekran, R.id.tvTresc));
        // Gram dalej keeps the route loaded.
        kliknij(ekran, ekran.getString(R.string.gram_dalej));
        Gospodarz.odczekaj(400);
        assertNull(ekran.findViewById(R.id.tvTresc));
        assertNotNull(KontrolerSciezki.getINSTANCE().getTrasa());

        ekran.findViewById(R.id.ivDoWyboruTras).performClick();
        // Wyjdz clears the route, starts the route list and finishes the map.
        kliknij(ekran, ekran.getString(R.string.wyjdz));
        assertNull(KontrolerSciezki.getINSTANCE().getTrasa());
        assertEquals(AktywnoscWyborSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ekran.isFinishing());
        List<String> zatrzymane = new ArrayList<>();
        // Drains every stopped-service intent recorded on the application; the loop ends at the
        // first null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            zatrzymane.add(i.getComponent().getClassName());
        }
        // containsAll tolerates other stops and duplicates, and the message prints the list on
        // failure.
        assertTrue(zatrzymane.toString(), zatrzymane.containsAll(Arrays.asList(GPSService.class.getName(),
                MonitorBeaconowService.class.getName(), DownloadService_.class.getName())));
    }

    private static Location pozycja(double szerokosc, double dlugosc) {
        Location pozycja = new Location(LocationManager.GPS_PROVIDER);
        pozycja.setLatitude(szerokosc);
        pozycja.setLongitude(dlugosc);
        // The fix carries the current elapsed-realtime stamp.
        pozycja.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return pozycja;
    }

    /** The update interval the GPS service asked the provider for, -1 when it asked for none. */
    private static long interwal(LocationManager lokalizacja, String dostawca) {
        List<LocationRequest> zadania = shadowOf(lokalizacja).getLocationRequests(dostawca);
        // Only the first recorded request is read.
        return zadania.isEmpty() ? -1L : zadania.get(0).getIntervalMillis();
    }

    private static Beacon beacon(String minor, int rssi) {
        // Fixed first and second ids; only the third id and the RSSI vary, with tx power fixed at
        // -59.
        return new Beacon.Builder().setId1("B9407F30-F5F8-466E-AFF9-25556B57FE6D").setId2("100").setId3(minor)
                .setTxPower(-59).setRssi(rssi).build();
    }
}
