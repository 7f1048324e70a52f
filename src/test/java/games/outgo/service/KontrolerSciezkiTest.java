package games.outgo.service;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.activity.AktywnoscPunkSciezki_;
import games.outgo.activity.AktywnoscZakonczenieSciezki_;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.PunktStan;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.Stan;
import games.outgo.transfer.TrasaTransfer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Finishing a point (zakonczZagadkeLubDialog), from the route's start on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KontrolerSciezkiTest {

    private SerwerTresci serwer;
    private Context app;
    private Activity mapa;

    @Before
    public void setUp() throws Exception {
        // The controller and the event bus live as long as the process: each test starts a fresh app.
        for (Field f : new Field[]{KontrolerSciezki.class.getDeclaredField("INSTANCE"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        DataMgr.resetAndGetInstance();
        Gospodarz.przygotuj();
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = RuntimeEnvironment.getApplication();
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    @Test
    public void aSolvedPointIsReportedShowsItsClosingTextIsSavedWithTheServersIdsAndGoesBackToTheMap() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);
        PrintStream konsola = System.out;
        ByteArrayOutputStream dziennikSerwera = new ByteArrayOutputStream();
        System.setOut(new PrintStream(dziennikSerwera, true, StandardCharsets.UTF_8));
        try {
            odpowiedz(ekran, "1316");
            for (int i = 0; i < 50 && !dziennikSerwera.toString(StandardCharsets.UTF_8).contains("rozwiązano punkt 1101"); i++) {
                Gospodarz.odczekaj(100);
            }
        } finally {
            System.setOut(konsola);
        }
        assertThat(dziennikSerwera.toString(StandardCharsets.UTF_8), containsString("rozwiązano punkt 1101"));
        assertThat(teksty(ekran), hasItem(ekran.getString(R.string.poprawna_odpowiedz)));
        assertThat(teksty(ekran), hasItem("Brawo! Wieża stoi tu od 1316 roku."));
        assertFalse(ekran.isFinishing());

        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        // Saved on the disk with the ids the server answered.
        Stan stan = null;
        for (int i = 0; i < 50 && (stan == null || !stan.isAktualnyPunktJestZaliczony()); i++) {
            Gospodarz.odczekaj(100);
            stan = DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa());
        }
        assertTrue(stan.isAktualnyPunktJestZaliczony());
        assertEquals(2, stan.getIdxKolejnegoPunktu());
        assertNotNull(stan.getId());
        for (PunktStan punkt : stan.getPunkty()) {
            assertNotNull(punkt.getId());
        }
    }

    @Test
    public void theNextPointStartsAtOnceWhenThePointSaysSoAndTheLastPointEndsTheRoute() throws Exception {
        Activity ekran = uruchomPunkt(11, 1106);
        znajdz(1106).setKolejnyPunktNatychmiast(true);

        odpowiedz(ekran, "smok");
        Intent nastepny = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscPunkSciezki_.class.getName(), nastepny.getComponent().getClassName());
        assertEquals(1107L, (long) KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getId());

        ekran = Gospodarz.uruchom(nastepny);
        Gospodarz.odczekaj(700);
        for (int id : new int[]{R.id.odpowiedz1, R.id.odpowiedz2, R.id.odpowiedz3, R.id.odpowiedz4}) {
            if (((TextView) ekran.findViewById(id)).getText().toString().equals("Wisła")) {
                ekran.findViewById(id).performClick();
            }
        }
        Gospodarz.odczekaj(500);
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        assertEquals(AktywnoscZakonczenieSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa()).isSciezkaZakonczona());
    }

    /**
     * The language, the route started as the route screen does, its points downloaded as the map
     * screen has DownloadService_ do it (here at once), the point started as the map does.
     */
    private Activity uruchomPunkt(long idTrasy, long idPunktu) throws Exception {
        Gospodarz.wybierzJezyk("pl");
        for (TrasaTransfer trasa : DataMgr.getInstance().getTrasyPackage(app).getTrasy()) {
            if (trasa.getId() == idTrasy) {
                KontrolerSciezki.getINSTANCE(app).uruchomTrase(app, trasa, false);
            }
        }
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        mapa = Robolectric.buildActivity(Activity.class).setup().get();
        KontrolerSciezki.getINSTANCE().uruchomPunktGry(false, znajdz(idPunktu), mapa);
        Activity ekran = Gospodarz.uruchom(shadowOf(mapa).getNextStartedActivity());
        Gospodarz.odczekaj(700);
        return ekran;
    }

    private static PunktTrasyTransfer znajdz(long idPunktu) {
        for (PunktTrasyTransfer punkt : KontrolerSciezki.getINSTANCE().getTrasa().getPunkty()) {
            if (punkt.getId() == idPunktu) {
                return punkt;
            }
        }
        throw new AssertionError("no point " + idPunktu);
    }

    private static void odpowiedz(Activity ekran, String odpowiedz) throws InterruptedException {
        EditText pole = ekran.findViewById(R.id.etOdpowiedz);
        pole.setText(odpowiedz);
        pole.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Gospodarz.odczekaj(700);
    }

    private static List<String> teksty(Activity ekran) {
        return Gospodarz.teksty(ekran.getWindow().getDecorView());
    }

    /** Clicks the view of the topmost overlay (popup, message) that has it. */
    private static void kliknij(Activity ekran, int id) throws InterruptedException {
        ViewGroup gora = ekran.findViewById(R.id.rlTop);
        for (int i = gora.getChildCount() - 1; i >= 0; i--) {
            View widok = gora.getChildAt(i).findViewById(id);
            if (widok != null && widok.isShown()) {
                widok.performClick();
                Gospodarz.odczekaj(500);
                return;
            }
        }
        throw new AssertionError("nothing to click; the screen shows " + teksty(ekran));
    }
}
