/*
 * Exercises KontrolerSciezki through the app's screens and simulated GPS fixes. idzTrasa brings up
 * the map with the route downloaded, and idzDo feeds the player's positions. The tests then check
 * which sound channel plays, which screen is started, what DataMgr saved on disk and what
 * SerwerTresci printed. The controller is read as a singleton through getINSTANCE, and nowyProces
 * runs both before and after each test. Several checks wait with Gospodarz.odczekaj or poll the
 * disk or the log, because saving and reporting finish after the click.
 */
package games.outgo.service;

import static games.outgo.Gospodarz.czekajNaPobranie;
import static games.outgo.Gospodarz.kliknij;
import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.otworzMape;
import static games.outgo.Gospodarz.punkt;
import static games.outgo.Gospodarz.tekst;
import static games.outgo.Gospodarz.teksty;
import static games.outgo.Gospodarz.uruchomPunkt;
import static games.outgo.Gospodarz.uruchomSerwis;
import static games.outgo.Gospodarz.wpisz;
import static games.outgo.Gospodarz.wybierz;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.activity.AktywnoscDzwoniTelefon_;
import games.outgo.activity.AktywnoscPunkSciezki_;
import games.outgo.activity.AktywnoscZakonczenieSciezki_;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.PunktStan;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.Stan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the controller does on its own while the player walks (background sounds, the phone call, the
 * fake beacon) and when a point is finished (zakonczZagadkeLubDialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KontrolerSciezkiTest {

    private SerwerTresci serwer;
    private Context app;

    @Before
    public void setUp() throws Exception {
        nowyProces();
        Gospodarz.przygotuj();
        // A 60 s media duration is longer than the 5 s steps of idzDo, so a sound started by one
        // fix is still playing when isPlaying is checked.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        app = RuntimeEnvironment.getApplication();
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() throws Exception {
        serwer.close();
        nowyProces();
    }

    @Test
    public void aBackgroundSoundInReachPlaysOnceOnTheSecondChannelAtMostEveryTenSecondsAndIsSaved() throws Exception {
        Activity mapa = idzTrasa(0);
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        MusicHelper muzyka = kontroler.getMusicHelper();
        PunktTrasyTransfer gwar = kontroler.getPunktDzwiekuTla(1151L);

        // Once the player is in reach of 1151, its first audio file (index 0) starts on the SECOND
        // channel. After 500 ms the state saved on disk lists 1151 among the fulfilled background
        // points.
        idzDo(50.0618, 19.9370);
        assertEquals(gwar.getAudioPath(mapa, 0), muzyka.getPlayingFileName(MusicHelper.SoundChannel.SECOND));
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.SECOND));
        Gospodarz.odczekaj(500);
        assertTrue(DataMgr.getInstance().getStanFromDisk(mapa, kontroler.getTrasa())
                .getIdkiSpelnionychPunktowTla().contains(1151L));

        // These coordinates start the phone call in the next test, yet here nothing is started.
        // This fix comes only 5 s after the sound began, under the ten-second gap named in the
        // test.
        idzDo(50.0615, 19.9378);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The sound is stopped by hand, and then two more fixes come at 1151's spot, 5 and 10 s
        // later. Neither may start it again, because it plays once only, and getPlayingFileName
        // gives an empty string for the idle channel.
        muzyka.stopMusic(MusicHelper.SoundChannel.SECOND);
        idzDo(50.0618, 19.9370);
        idzDo(50.0618, 19.9370);
        assertEquals("", muzyka.getPlayingFileName(MusicHelper.SoundChannel.SECOND));
    }

    @Test
    public void aPhoneCallPointRingsShowsTheCallerAndAnsweringPlaysTheCall() throws Exception {
        Activity mapa = idzTrasa(0);
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        MusicHelper muzyka = kontroler.getMusicHelper();

        // The phone-call point starts AktywnoscDzwoniTelefon_ from the application context. The
        // screen is then built from that same intent, the way the system would build it.
        idzDo(50.0615, 19.9378);
        Intent polaczenie = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AktywnoscDzwoniTelefon_.class.getName(), polaczenie.getComponent().getClassName());
        Activity telefon = Robolectric.buildActivity(AktywnoscDzwoniTelefon_.class, polaczenie).setup().get();
        Gospodarz.odczekaj(300);
        // The screenshot is written to target/ekrany, and none of the assertions read it.
        Gospodarz.zapiszObraz(telefon, new File("target/ekrany/telefon.png"));
        assertEquals("Kustosz muzeum", tekst(telefon, R.id.tvKtoDzwoni));
        assertNotNull(((ImageView) telefon.findViewById(R.id.ivZdjecieDzwoniacego)).getDrawable());
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        // The ringing comes from a raw resource, so the playing name ends with "/" followed by the
        // numeric id of R.raw.ringing_phone.
        assertTrue(muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN).endsWith("/" + R.raw.ringing_phone));

        // Answering stops the ringing on MAIN, plays point 1152's audio on SECOND instead and
        // hides the answer button.
        telefon.findViewById(R.id.bOdbierz).performClick();
        assertFalse(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        assertEquals(kontroler.getPunktDzwiekuTla(1152L).getAudioPath(mapa, 0),
                muzyka.getPlayingFileName(MusicHelper.SoundChannel.SECOND));
        assertEquals(View.GONE, telefon.findViewById(R.id.bOdbierz).getVisibility());

        // A second screen built from the same intent checks the other button: rejecting stops the
        // ringing and finishes that screen.
        Activity drugi = Robolectric.buildActivity(AktywnoscDzwoniTelefon_.class, polaczenie).setup().get();
        drugi.findViewById(R.id.bOdrzuc).performClick();
        assertFalse(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        assertTrue(drugi.isFinishing());
    }

    @Test
    public void finishingAPointWithAMajorBeaconAdvertisesItAndShowsThePointsMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity mapa = idzTrasa(1);
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        PunktTrasyTransfer krata = null;
        // Takes point 1204 from the downloaded route. The loop keeps the last match, and krata
        // stays null if the route has no such point.
        for (PunktTrasyTransfer punkt : kontroler.getTrasa().getPunkty()) {
            if (punkt.getId() == 1204L) {
                krata = punkt;
            }
        }
        AktywnoscPunkSciezki_ ekran = otworzPunkt(mapa, krata);
        // Called directly, as the point screen's end step. The controller then shows the point's
        // beacon text in the screen's tvTresc.
        ekran.zakonczenieIPrzekazanieSterowaniaDoKontrolera();
        Gospodarz.odczekaj(300);
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/beacon.png"));
        assertEquals(krata.getTrescOkienkaBeacon(), tekst(ekran, R.id.tvTresc));
        BluetoothAdapter adapter = ((BluetoothManager) mapa.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The manufacturer data of the last advertisement, stored under key 0x004C, is read as a
        // byte frame. Bytes 18-19 and 20-21 are read as two big-endian unsigned 16-bit fields.
        byte[] ramka = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0x004C);
        // For example, bytes 0x00 and 0xCC give (0 << 8) | 204 = 204. The & 0xff keeps a byte such
        // as 0xCC, which is -52 as a Java byte, from turning negative.
        assertEquals(204, (ramka[18] & 0xff) << 8 | ramka[19] & 0xff);
        // The second field must equal the id of the game state DataMgr saved, so that id has to
        // fit in 16 bits for the comparison to hold.
        assertEquals(DataMgr.getInstance().getStanFromDisk(mapa, kontroler.getTrasa()).getId().intValue(),
                (ramka[20] & 0xff) << 8 | ramka[21] & 0xff);
        List<Throwable> bledy = new ArrayList<>();
        // Uncaught exceptions from any thread are collected for the 2.2 s after the button click,
        // so a failure on a background thread fails the test instead of going to the previous
        // handler. That handler is put back before the list is checked.
        Thread.UncaughtExceptionHandler obsluga = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((watek, blad) -> bledy.add(blad));
        kliknij(ekran, krata.getTrescPrzyciskuBeacon());
        // Clicking the beacon button marks 1204 as fulfilled and finishes the point screen.
        assertTrue(kontroler.getIdkiSpelnionychPunktow().contains(1204L));
        assertTrue(ekran.isFinishing());
        Gospodarz.odczekaj(2200);
        Thread.setDefaultUncaughtExceptionHandler(obsluga);
        assertEquals(new ArrayList<Throwable>(), bledy);

        // Without a Bluetooth system service, the same point shows its no-beacon text instead, and
        // OK finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).removeSystemService(Context.BLUETOOTH_SERVICE);
        ekran = otworzPunkt(mapa, krata);
        ekran.zakonczenieIPrzekazanieSterowaniaDoKontrolera();
        Gospodarz.odczekaj(2200);
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/beacon-brak.png"));
        assertEquals(krata.getTrescOkienkaBrakObslugiBeacon(), tekst(ekran, R.id.tvTresc));
        kliknij(ekran, "OK");
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void aSolvedPointIsReportedShowsItsClosingTextIsSavedWithTheServersIdsAndGoesBackToTheMap() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);
        // The server prints to System.out in this same process. Redirecting it lets the test wait,
        // at most 50 × 100 ms = 5 s, for the line logged when point 1101 is reported. The console
        // is restored in finally even if the wait throws.
        PrintStream konsola = System.out;
        ByteArrayOutputStream dziennikSerwera = new ByteArrayOutputStream();
        System.setOut(new PrintStream(dziennikSerwera, true, StandardCharsets.UTF_8));
        try {
            wpisz(ekran, "1316");
            for (int i = 0; i < 50 && !dziennikSerwera.toString(StandardCharsets.UTF_8).contains("rozwiązano punkt 1101"); i++) {
                Gospodarz.odczekaj(100);
            }
        } finally {
            System.setOut(konsola);
        }
        assertThat(dziennikSerwera.toString(StandardCharsets.UTF_8), containsString("rozwiązano punkt 1101"));
        // After the right answer, the screen lists poprawna_odpowiedz and the point's closing
        // text, and it stays open until bOK is clicked.
        assertThat(teksty(ekran), hasItem(ekran.getString(R.string.poprawna_odpowiedz)));
        assertThat(teksty(ekran), hasItem("Brawo! Wieża stoi tu od 1316 roku."));
        assertFalse(ekran.isFinishing());

        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        // Saved on the disk with the ids the server answered.
        Stan stan = null;
        // The state lands on disk only after the screen closes. So the disk is read again every
        // 100 ms, for up to 5 s, until the saved state shows the current point as passed.
        for (int i = 0; i < 50 && (stan == null || !stan.isAktualnyPunktJestZaliczony()); i++) {
            Gospodarz.odczekaj(100);
            stan = DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa());
        }
        assertTrue(stan.isAktualnyPunktJestZaliczony());
        // After point 1101 the next index is 2. Every id must be non-null, because the ids come
        // from the server's answer to the state upload.
        assertEquals(2, stan.getIdxKolejnegoPunktu());
        assertNotNull(stan.getId());
        for (PunktStan punkt : stan.getPunkty()) {
            assertNotNull(punkt.getId());
        }
    }

    @Test
    public void theNextPointStartsAtOnceWhenThePointSaysSoAndTheLastPointEndsTheRoute() throws Exception {
        Activity ekran = uruchomPunkt(11, 1106);
        // The flag is set after the screen is up and before the answer, and that is enough for the
        // next point to start at once.
        punkt(1106).setKolejnyPunktNatychmiast(true);

        wpisz(ekran, "smok");
        // With the flag set, answering starts the point screen for 1107 directly, instead of going
        // back to the map.
        Intent nastepny = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscPunkSciezki_.class.getName(), nastepny.getComponent().getClassName());
        assertEquals(1107L, (long) KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getId());

        ekran = Gospodarz.uruchom(nastepny);
        // 1107 is the last point. After its answer and bOK, the route-end screen starts and the
        // saved state says the route is finished.
        Gospodarz.odczekaj(700);
        wybierz(ekran, "Wisła");
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        assertEquals(AktywnoscZakonczenieSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa()).isSciezkaZakonczona());
    }

    /** Starts the point the way the map does, and its screen. */
    private static AktywnoscPunkSciezki_ otworzPunkt(Activity mapa, PunktTrasyTransfer punkt) {
        // The intent this call starts is left on the map's shadow. It is taken from there and used
        // to build the point screen the way the system would.
        KontrolerSciezki.getINSTANCE().uruchomPunktGry(false, punkt, mapa);
        Intent intent = shadowOf(mapa).getNextStartedActivity();
        return Robolectric.buildActivity(AktywnoscPunkSciezki_.class, intent).setup().get();
    }

    /**
     * From the launcher to the map of the route at the carousel position, the intro closed, the GPS
     * on and the route's points downloaded (waiting at most 30 s).
     */
    private static Activity idzTrasa(int trasa) throws InterruptedException {
        Activity mapa = otworzMape(trasa).get();
        // Closes the intro with the dalej button. The fine-location grant is given before
        // GPSService starts, so the service starts with the location permission already granted.
        kliknij(mapa, mapa.getString(R.string.dalej));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        uruchomSerwis(DownloadService_.class);
        uruchomSerwis(GPSService.class);
        czekajNaPobranie(mapa);
        // Drops the intents started while loading, so later getNextStartedActivity calls see only
        // what a test triggers itself. The null check after the second fix in the first test
        // relies on this.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return mapa;
    }

    /** The player's next position: given to the location provider 5 s after the previous one. */
    private static void idzDo(double szerokosc, double dlugosc) throws InterruptedException {
        Gospodarz.odczekaj(5000);
        Location pozycja = new Location(LocationManager.GPS_PROVIDER);
        pozycja.setLatitude(szerokosc);
        pozycja.setLongitude(dlugosc);
        // The fix is stamped with the current elapsed-realtime clock. The 50 ms wait after
        // simulateLocation gives the fix time to be handled before the test checks.
        pozycja.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(pozycja);
        Gospodarz.odczekaj(50);
    }

}
