/*
 * Drives the dialog screen of point 1201 on route 12, which the content server on port 8089
 * supplies. Each test starts the route and point through Gospodarz, then taps answers, next and
 * back. It checks the texts, visibility, the file playing on the main sound channel, and the route
 * state in KontrolerSciezki and in DataMgr's saved state. setUp resets the app's singletons before
 * every test, and tearDown closes the server so the next test can bind the same port again.
 */
package games.outgo.activity;

import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.punkt;
import static games.outgo.Gospodarz.tekst;
import static games.outgo.Gospodarz.uruchomPunkt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.service.BeaconManager;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.DialogTransfer;
import games.outgo.transfer.TypPunktu;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** The dialog screen of a running route's point, from the route's start on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AktywnoscDialogTest {

    private SerwerTresci serwer;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Drops KontrolerSciezki's instance and the default event bus, so no route or subscriber
        // carries over from an earlier test.
        nowyProces();
        Gospodarz.przygotuj();
        // Every media source reports a 2000 ms duration and is ready without delay, so sounds can
        // start playing under the host.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    /**
     * Walks the first point from start to finish. The first line offers answers; answer 1 shows
     * its reaction; next goes to a narration line; back returns to the first line; and after the
     * last line the screen closes with the point marked completed.
     */
    @Test
    public void theDialogShowsItsLinesAnswersReactionsAndAudioGoesBackAndFinishes() throws Exception {
        Activity ekran = uruchomPunkt(12, 1201);
        // The running point's lines, used to derive the expected audio paths instead of
        // hard-coding them.
        List<DialogTransfer> linie = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getDialogi();

        assertEquals("Strażnik", tekst(ekran, R.id.tvNazwaAutora));
        assertEquals("Brama zamku", tekst(ekran, R.id.tvNazwaPunktu));
        assertEquals("Stój! Kto idzie o tej porze?", tekst(ekran, R.id.tvOpisPunktu));
        assertEquals("Gość zamku", tekst(ekran, R.id.tvOdpowiedz1));
        assertEquals("Prowadź prosto do zbrojowni", tekst(ekran, R.id.tvOdpowiedz2));
        assertNotNull(((ImageView) ekran.findViewById(R.id.ivZdjeciePostac)).getDrawable());
        assertNotNull(((ImageView) ekran.findViewById(R.id.ivZdjecieTlo)).getDrawable());
        // While the first line is shown, its main audio file must be playing on the main channel.
        assertEquals(linie.get(0).getAudioGlownePath(app), graSie());

        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        assertEquals("Witaj, gościu. Chodź za mną.", tekst(ekran, R.id.tvOpisPunktu));
        assertEquals(linie.get(0).getAudioReakcji1(app), graSie());
        // Once a reaction is shown, the answer list is hidden.
        assertEquals(View.GONE, ekran.findViewById(R.id.llOdpowiedz).getVisibility());

        ekran.findViewById(R.id.llDalej).performClick();
        // This line is narration, so the title switches to the fabula string and the author's name
        // and picture are hidden.
        assertEquals(ekran.getString(R.string.fabula), tekst(ekran, R.id.tvNazwaPunktu));
        assertEquals(View.GONE, ekran.findViewById(R.id.tvNazwaAutora).getVisibility());
        assertEquals(View.GONE, ekran.findViewById(R.id.ivZdjeciePostac).getVisibility());
        assertEquals("Strażnik zapala pochodnię i otwiera bramę.", tekst(ekran, R.id.tvOpisPunktu));

        ekran.findViewById(R.id.cofnij).performClick();
        assertEquals("Stój! Kto idzie o tej porze?", tekst(ekran, R.id.tvOpisPunktu));
        assertEquals("Strażnik", tekst(ekran, R.id.tvNazwaAutora));

        // Answer, next, next: the reaction, the narration line, then past the last line, which
        // ends the dialog.
        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        Gospodarz.odczekaj(500);
        assertTrue(ekran.isFinishing());
        // The completed flag is read back from the saved state, so ending the dialog must also
        // write it.
        assertTrue(DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa())
                .isAktualnyPunktJestZaliczony());
    }

    /**
     * The second answer of line one names point 1203. Choosing it closes the screen at once, and
     * the controller then reports 1203 as the next point.
     */
    @Test
    public void anAnswerThatNamesAPointEndsTheDialogAndMakesThatPointTheNext() throws Exception {
        Activity ekran = uruchomPunkt(12, 1201);

        ekran.findViewById(R.id.tvOdpowiedz2).performClick();
        Gospodarz.odczekaj(500);
        assertTrue(ekran.isFinishing());
        assertEquals(1203L, (long) KontrolerSciezki.getINSTANCE().pobierzKolejnyPunkt().getId());
    }

    @Test
    public void backFromAReactionShowsThePreviousLineWithItsAnswers() throws Exception {
        Activity ekran = uruchomPunkt(12, 1201);
        // The second line's answer and reaction are set in memory, on the same objects the open
        // screen reads, so that line gets a reaction to go back from.
        DialogTransfer druga = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getDialogi().get(1);
        druga.setOdpowiedz1("Dziękuję");
        druga.setReakcja1("Nie ma za co.");
        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        assertEquals("Nie ma za co.", tekst(ekran, R.id.tvOpisPunktu));

        // Back from the second line's reaction returns to the first line, with its answers shown
        // again.
        ekran.findViewById(R.id.cofnij).performClick();
        assertEquals("Stój! Kto idzie o tej porze?", tekst(ekran, R.id.tvOpisPunktu));
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.llOdpowiedz).getVisibility());
    }

    /**
     * Answer 1 of the first line is made to start point 1204 at once, and 1204 is made a dialog
     * with the same lines. The new intent is then delivered to the open screen, which must restart
     * at 1204's first line. Finishing 1204 must set GPIO pin 2 on the telemetry packet from
     * krata().
     */
    @Test
    public void aDialogPointStartedAtOnceOnTheSameScreenOpensAtItsFirstLineAndEndsOnItsOwnMechanism() throws Exception {
        // devicesInRange is static and shared by tests, so it is emptied before this test's packet
        // is added.
        BeaconManager.devicesInRange.clear();
        Activity ekran = uruchomPunkt(12, 1201);
        List<DialogTransfer> linie = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getDialogi();
        linie.get(0).setIdPunktuDlaOdp1(1204L);
        linie.get(0).setPunktDlaOdp1OdRazu(true);
        punkt(1204).setTypPunktu(TypPunktu.DIALOG);
        punkt(1204).setDialogi(linie);
        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        EstimoteTelemetry krata = AktywnoscPunkSciezkiTest.krata();

        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, onNewIntent with the intent the screen just started, then resume, as the system
        // does when it hands a new intent to a running activity.
        system.callActivityOnPause(ekran);
        system.callActivityOnNewIntent(ekran, shadowOf(ekran).getNextStartedActivity());
        system.callActivityOnResume(ekran);
        assertEquals(1204L, (long) KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getId());
        assertEquals("Stój! Kto idzie o tej porze?", tekst(ekran, R.id.tvOpisPunktu));
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.llOdpowiedz).getVisibility());

        // The new point's ending pulses the mechanism of that point.
        linie.get(0).setIdPunktuDlaOdp1(null);
        // Lets main-thread work queued by the point switch run before the dialog is answered
        // again.
        Gospodarz.odczekaj(1500);
        ekran.findViewById(R.id.tvOdpowiedz1).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        ekran.findViewById(R.id.llDalej).performClick();
        boolean impuls = false;
        // Polls GPIO[2] every 20 ms, for at most 150 rounds (about 3 s), stopping as soon as it is
        // set.
        for (int i = 0; i < 150 && !impuls; i++) {
            impuls = krata.GPIO[2];
            Gospodarz.odczekaj(20);
        }
        assertTrue(impuls);
    }

    /** The sound playing on the main channel. */
    private static String graSie() {
        // Null when nothing plays on the main channel, so the assertions that compare against an
        // expected path fail instead of throwing.
        MusicHelper muzyka = KontrolerSciezki.getINSTANCE().getMusicHelper();
        return muzyka.isPlaying(MusicHelper.SoundChannel.MAIN) ? muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN) : null;
    }
}
