/*
 * Exercises a route point's puzzle screen under Robolectric, against a content server on port
 * 8089. It covers the point's text and audio, the answer kinds (password, multiple choice, QR
 * scan, picture puzzle, camera overlay), hints and giving up with their score penalties, the
 * full-screen photo, quitting, and a beacon-driven mechanism. Each test starts a point through
 * Gospodarz.uruchomPunkt, acts through clicks, injected touches, permission results and activity
 * results, then reads the screen's texts and the state saved to disk. Time moves through the main
 * looper shadow and odczekaj, plus real Thread.sleep where the mechanism limits retries to one per
 * second of the device's clock. BeaconManager.devicesInRange is a static list that tests fill
 * through krata() and clear.
 */
package games.outgo.activity;

import static games.outgo.Gospodarz.kliknij;
import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.punkt;
import static games.outgo.Gospodarz.teksty;
import static games.outgo.Gospodarz.uruchomPunkt;
import static games.outgo.Gospodarz.widac;
import static games.outgo.Gospodarz.wpisz;
import static games.outgo.Gospodarz.wybierz;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.service.BeaconManager;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.drag.DragActivity_;
import games.outgo.kamera.KameraActivity_;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.skaner.ZBarScannerActivity;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The puzzle screen of a running route's point, from the route's start on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AktywnoscPunkSciezkiTest {
    /**
     * ACTION_POINTER_DOWN (5) with pointer index 1 shifted left by 8 gives 5 | 256 = 261, the
     * action of a second finger touching down.
     */
    private static final int DRUGI_PALEC = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private SerwerTresci serwer;
    private Context app;
    private Activity mapa;

    @Before
    public void setUp() throws Exception {
        nowyProces();
        // Emptied first, because the list is static and earlier tests leave their beacons in it.
        BeaconManager.devicesInRange.clear();
        Gospodarz.przygotuj();
        // Every media file reports 2000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = RuntimeEnvironment.getApplication();
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    @Test
    public void thePointScreenShowsThePointAndPlaysAndPausesItsAudio() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        // Shows the route title, the point's name, the full 10/10 score and the question.
        widac(ekran, "Tajemnica rynku", "Pod ratuszem", "10/10 pkt.",
                "Ile lat ma wieża ratuszowa? Szukaj daty na tablicy przy wejściu.");
        assertNotNull(((ImageView) ekran.findViewById(R.id.ivZdjecie)).getDrawable());
        MusicHelper muzyka = KontrolerSciezki.getINSTANCE().getMusicHelper();
        // Index 0 selects the point's first audio file, which the main channel is playing.
        assertEquals(KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getAudioPath(app, 0),
                muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN));
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));

        // Pause and play act at once on the main channel, with no waiting in between.
        ekran.findViewById(R.id.ivPause).performClick();
        assertFalse(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        ekran.findViewById(R.id.ivPlay).performClick();
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
    }

    @Test
    public void aRouteThatNeedsHeadphonesRefusesToPlayWithoutThem() throws Exception {
        // No wired headset is set in this test, unlike the mechanism tests, which turn one on for
        // a point started with the same first argument.
        Activity ekran = uruchomPunkt(12, 1202);

        ekran.findViewById(R.id.ivPlay).performClick();
        widac(ekran, ekran.getString(R.string.sciezka_wymaga_sluchawek));
        // An empty file name means nothing was started on the main channel.
        assertEquals("", KontrolerSciezki.getINSTANCE().getMusicHelper().getPlayingFileName(MusicHelper.SoundChannel.MAIN));
    }

    @Test
    public void aPasswordSolvesThePointAndAWrongOneCostsAFifthOfThePoints() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        // A wrong answer takes 2 of the 10 points, a fifth: the screen shows 8/10 and the saved
        // state holds 8.
        wpisz(ekran, "1317");
        widac(ekran, ekran.getString(R.string.niepoprawna_odpowiedz), "8/10 pkt.");
        assertEquals(8f, stan().getAktualnyPunkt().getPunktacja(), 0f);
        // Closes the wrong-answer dialog before the next try.
        kliknij(ekran, R.id.bOK);

        // Any of the ;-separated answers, whatever the case and the spaces around and between words.
        wpisz(ekran, "  TYSIĄC  trzysta szesnaście ");
        widac(ekran, "Brawo! Wieża stoi tu od 1316 roku.");
    }

    @Test
    public void multipleChoiceOffersFourAnswersOfWhichOnlyTheRightOneSolves() throws Exception {
        Activity ekran = uruchomPunkt(11, 1102);

        widac(ekran, "Hejnał", "Dzwon", "Armata", "Syrena");
        wybierz(ekran, "Armata");
        // A wrong choice costs the same 2 points as a wrong password.
        widac(ekran, ekran.getString(R.string.niepoprawna_odpowiedz), "8/10 pkt.");
        kliknij(ekran, R.id.bOK);
        wybierz(ekran, "Hejnał");
        // The right choice finishes the screen with no further dialog.
        assertTrue(ekran.isFinishing());

        // A right answer given as several ;-separated ones.
        punkt(1105).setPrawidlowaOdpowiedz("Baran;baranek");
        // Started with one argument, after the stored right answer was changed above.
        ekran = uruchomPunkt(1105);
        wybierz(ekran, "Baran");
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void theHintsScreenRevealsTheHintsOneByOneEachForItsPenalty() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        ekran.findViewById(R.id.playHint).performClick();
        TextView pokaz1 = ekran.findViewById(R.id.tvPokaPodpowiedz1);
        TextView pokaz2 = ekran.findViewById(R.id.tvPokaPodpowiedz2);
        // Each hint is offered at a penalty of 2.0 points.
        assertEquals(ekran.getString(R.string.pokaz_podpowiedz, "2.0"), pokaz1.getText().toString());
        // Tapping the second hint first reveals nothing, so the hints open in order.
        pokaz2.performClick();
        assertEquals(View.GONE, ekran.findViewById(R.id.tvPodpowiedz2).getVisibility());

        pokaz1.performClick();
        // Each revealed hint takes 2 points: 10 becomes 8, then 6.
        widac(ekran, "Tablica wisi na lewo od drzwi.", "8/10 pkt.");
        pokaz2.performClick();
        widac(ekran, "To rok z XIV wieku.");
        assertEquals(6f, stan().getAktualnyPunkt().getPunktacja(), 0f);
    }

    @Test
    public void givingUpAfterConfirmingScoresNothingAndFinishesThePoint() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        ekran.findViewById(R.id.ivPoddajZagadke).performClick();
        // bOK on the first prompt closes it without giving up, since its pominOpis text is gone.
        kliknij(ekran, R.id.bOK);
        assertThat(teksty(ekran), not(hasItem(ekran.getString(R.string.pominOpis))));
        ekran.findViewById(R.id.ivPoddajZagadke).performClick();
        // bNie gives up and shows the point's solution.
        kliknij(ekran, R.id.bNie);

        widac(ekran, "Brawo! Wieża stoi tu od 1316 roku.");
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        // Giving up leaves 0 points saved.
        assertEquals(0f, stan().getAktualnyPunkt().getPunktacja(), 0f);
    }

    @Test
    public void theQrScannerIsOpenedAndItsResultCheckedAsAnAnswer() throws Exception {
        Activity ekran = uruchomPunkt(11, 1103);
        // Permission alone is not enough: with no camera info added yet, the rear camera is
        // reported unavailable.
        shadowOf(ekran.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        kliknij(ekran, R.id.bOK);
        assertEquals(ekran.getString(R.string.rear_facing_camera_unavailable), ShadowToast.getTextOfLatestToast());

        dodajAparat();
        kliknij(ekran, R.id.bOK);
        // The next started intent with a component, past any permission request, opens the
        // scanner.
        Intent skaner = nastepnyEkran(ekran);
        assertEquals(ZBarScannerActivity.class.getName(), skaner.getComponent().getClassName());
        assertArrayEquals(new int[]{64}, skaner.getIntArrayExtra("SCAN_MODES"));
        // The scanner activity starts and stays open.
        assertFalse(Gospodarz.uruchom(skaner).isFinishing());

        // Each result is judged like a typed answer: the wrong code shows the error, the right one
        // finishes the point.
        shadowOf(ekran).receiveResult(skaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RYNEK-1102"));
        Gospodarz.odczekaj(500);
        widac(ekran, ekran.getString(R.string.niepoprawna_odpowiedz));
        shadowOf(ekran).receiveResult(skaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RYNEK-1103"));
        Gospodarz.odczekaj(500);
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void thePicturePuzzleShowsThePhotoAndPiecesThatDragScaleAndRotate() throws Exception {
        Activity ekran = uruchomPunkt(11, 1104);

        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        Activity puzzle = Gospodarz.uruchom(nastepnyEkran(ekran));
        Gospodarz.odczekaj(700);
        assertEquals(DragActivity_.class, puzzle.getClass());
        // This puzzle has no camera preview behind it.
        assertEquals(View.GONE, puzzle.findViewById(R.id.preview_view).getVisibility());
        assertNotNull(((ImageView) puzzle.findViewById(R.id.ivTlo)).getDrawable());
        ViewGroup warstwa = puzzle.findViewById(R.id.drag_layer);
        // The layer holds two children; the piece is the one at index 1.
        assertEquals(2, warstwa.getChildCount());
        ImageView puzel = (ImageView) warstwa.getChildAt(1);
        float[] przed = new float[9];
        puzel.getImageMatrix().getValues(przed);
        // The drawable's centre, mapped through the image matrix into view coordinates, is where
        // the touches land on the piece.
        float[] srodek = {puzel.getDrawable().getIntrinsicWidth() / 2f, puzel.getDrawable().getIntrinsicHeight() / 2f};
        puzel.getImageMatrix().mapPoints(srodek);
        float x = srodek[0];
        float y = srodek[1];

        dotknij(warstwa, MotionEvent.ACTION_DOWN, x, y);
        dotknij(warstwa, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        dotknij(warstwa, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        // The translation equals the total offset from the down point, 40 and 30, not the sum of
        // the steps.
        assertEquals(40f, puzel.getTranslationX(), 0.01f);
        assertEquals(30f, puzel.getTranslationY(), 0.01f);
        // A second finger, then moved twice as far from the first and turned by 90 degrees.
        dotknij(warstwa, DRUGI_PALEC, x + 40, y + 30, x + 90, y + 30);
        dotknij(warstwa, MotionEvent.ACTION_MOVE, x + 40, y + 30, x + 90, y + 30);
        // The second finger moves from 50 px right of the first to 100 px below it: twice the
        // span, turned by 90°.
        dotknij(warstwa, MotionEvent.ACTION_MOVE, x + 40, y + 30, x + 40, y + 130);
        float[] po = new float[9];
        puzel.getImageMatrix().getValues(po);
        // A scale of s with a 90° turn gives cos 0 and sin 1, so MSCALE_X becomes 0 and MSKEW_Y
        // becomes s, twice the earlier scale.
        assertEquals(0f, po[Matrix.MSCALE_X], 0.01f);
        assertEquals(2 * przed[Matrix.MSCALE_X], po[Matrix.MSKEW_Y], 0.01f);

        puzzle.findViewById(R.id.bOK).performClick();
        assertTrue(puzzle.isFinishing());
    }

    @Test
    public void aPuzzleOnTheCameraShowsThePreviewBehindThePiecesOrPassesWithoutACamera() throws Exception {
        Activity ekran = uruchomPunkt(11, 1105);
        dodajAparat();
        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        // Answers the camera request with code 999 granted, and gives the screen 300 ms to act on
        // it.
        zezwolNaAparat(ekran, 999);
        Activity puzzle = Gospodarz.uruchom(nastepnyEkran(ekran));
        assertEquals(DragActivity_.class, puzzle.getClass());
        // This puzzle shows the camera preview behind the pieces.
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.preview_view).getVisibility());
        // Shown when the screen opens; a camera that failed to open would have said so after it.
        assertEquals(puzzle.getString(R.string.przeciagnij_palcem), ShadowToast.getTextOfLatestToast());

        // With the camera feature turned off, the point offers to pass without it, and OK finishes
        // the screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        widac(ekran, ekran.getString(R.string.brak_aparatu_i_dalej));
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void theCameraScreenShowsTheOverlayOverThePreviewOrThePointPassesWithoutACamera() throws Exception {
        Activity ekran = uruchomPunkt(11, 1106);
        dodajAparat();
        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        zezwolNaAparat(ekran, 997);
        Activity kamera = Gospodarz.uruchom(nastepnyEkran(ekran));
        Gospodarz.odczekaj(300);
        assertEquals(KameraActivity_.class, kamera.getClass());
        assertNotNull(((ImageView) kamera.findViewById(R.id.overlay)).getDrawable());
        // The overlay image sits over a visible camera preview.
        assertEquals(View.VISIBLE, kamera.findViewById(R.id.preview_view).getVisibility());
        kamera.findViewById(R.id.odpowiedzActionButton).performClick();
        assertTrue(kamera.isFinishing());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        widac(ekran, ekran.getString(R.string.brak_aparatu_i_dalej));
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void thePhotoOpensFullScreenZoomsWithTwoFingersAndBackReturns() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        ekran.findViewById(R.id.ivZdjecie).performClick();
        Intent intent = nastepnyEkran(ekran);
        Activity zoom = Gospodarz.uruchom(intent);
        Gospodarz.odczekaj(300);
        ImageView fotka = zoom.findViewById(R.id.ivFotka);
        assertNotNull(fotka.getDrawable());
        float[] przed = new float[9];
        fotka.getImageMatrix().getValues(przed);
        // Two fingers start 200 px apart around the photo's centre, and each of the 10 moves
        // spreads them by 20 px, ending 400 px apart, twice the span.
        float x = fotka.getWidth() / 2f;
        float y = fotka.getHeight() / 2f;
        dotknij(fotka, MotionEvent.ACTION_DOWN, x, y - 100);
        dotknij(fotka, DRUGI_PALEC, x, y - 100, x, y + 100);
        for (int i = 1; i <= 10; i++) {
            dotknij(fotka, MotionEvent.ACTION_MOVE, x, y - 100 - 10 * i, x, y + 100 + 10 * i);
        }
        float[] po = new float[9];
        fotka.getImageMatrix().getValues(po);
        // The test requires only more than 1.5 times the former scale.
        assertTrue(po[Matrix.MSCALE_X] > 1.5f * przed[Matrix.MSCALE_X]);

        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
        // Returning from the zoom leaves the point screen open.
        shadowOf(ekran).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(ekran.isFinishing());
    }

    @Test
    public void theMechanicalTriggerConnectsAndItsMetConditionPulsesTheOutputAndSolvesThePoint() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Activity ekran = uruchomPunkt(12, 1204);
        // The lewy and prawy labels are read together, joined by a space.
        assertEquals("łączenie z zagadką", akcja(ekran));

        // The mechanism's beacon comes into range, and after 1.5 s the screen asks the player to
        // look for it.
        EstimoteTelemetry krata = krata();
        Gospodarz.odczekaj(1500);
        assertEquals("rozejrzyj się za mechanizmem", akcja(ekran));

        // A met motion condition must raise output 2 and then drop it again.
        krata.motionState = true;
        boolean impuls = false;
        // Polls at most 250 times 20 ms, about 5 s, for the success text, and records whether
        // output 2 was ever high.
        for (int i = 0; i < 250 && !teksty(ekran).contains("Krata rozpoznała Twój telefon."); i++) {
            impuls |= krata.GPIO[2];
            Gospodarz.odczekaj(20);
        }
        assertTrue(impuls);
        assertFalse(krata.GPIO[2]);
        widac(ekran, "Krata rozpoznała Twój telefon.");
        // A mechanism that solves the point keeps the full 10 points.
        assertEquals(10f, stan().getAktualnyPunkt().getPunktacja(), 0f);
    }

    @Test
    public void aMechanismOutOfReachFailsTimesOutThenOffersSkippingAndSkippingItsOutputs() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Activity ekran = uruchomPunkt(12, 1204);

        // The beacon is found, then out of range before it is connected to. The telemetry scan and
        // the scan that finds it fall due together, telemetry first.
        krata();
        // Runs tasks one by one until the next one is due at the current time, that is, until two
        // fall due together.
        ShadowLooper watek = shadowOf(Looper.getMainLooper());
        do {
            watek.runOneTask();
        } while (watek.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Runs the first of the two, the telemetry scan, before the beacon leaves the list.
        watek.runOneTask();
        BeaconManager.devicesInRange.clear();
        // At most 100 more tasks are run while waiting for the retry label.
        for (int i = 0; i < 100 && !akcja(ekran).equals("ponów próbę"); i++) {
            watek.runOneTask();
        }
        assertEquals("ponów próbę", akcja(ekran));

        for (int proba = 1; proba <= 2; proba++) {
            // A new try (polacz) is taken at most once a second of the device's clock. The first is
            // tapped before the failed try's next timeout tick, and still waits the whole 30 s.
            Thread.sleep(1100);
            ekran.findViewById(R.id.odpowiedzActionButton).performClick();
            assertEquals("łączenie z zagadką", akcja(ekran));
            // 20 s into a try it is still connecting; 11 s more passes the 30 s timeout.
            watek.idleFor(Duration.ofSeconds(20));
            assertEquals("łączenie z zagadką", akcja(ekran));
            watek.idleFor(Duration.ofSeconds(11));
            assertEquals("ponów próbę", akcja(ekran));
            // The repeated-failure message appears only after the second retry.
            assertEquals(proba == 2, teksty(ekran).contains(ekran.getString(R.string.mimo_kilku_prob_nie_udalo_sie_polaczyc)));
        }
        Thread.sleep(1100);
        // bNie gives up on the mechanism.
        kliknij(ekran, R.id.bNie);
        // Giving up still pulses the outputs: the mechanism is out of reach, so skipping them is offered.
        watek.idleFor(Duration.ofSeconds(11));
        widac(ekran, ekran.getString(R.string.nie_udalo_sie_jeszcze_polaczyc_z_mechanizmem));
        // bNie skips the outputs and shows the solution, with 0 points saved.
        kliknij(ekran, R.id.bNie);
        widac(ekran, "Krata rozpoznała Twój telefon.");
        assertEquals(0f, stan().getAktualnyPunkt().getPunktacja(), 0f);
    }

    @Test
    public void aMechanismThatDropsAndIsTappedAgainAtOnceConnectsAgain() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Activity ekran = uruchomPunkt(12, 1204);
        EstimoteTelemetry krata = krata();
        Gospodarz.odczekaj(1500);
        assertEquals("rozejrzyj się za mechanizmem", akcja(ekran));

        // The next reading finds it gone while the reading after it is already due; the player
        // taps the button at once.
        BeaconManager.devicesInRange.clear();
        ShadowLooper watek = shadowOf(Looper.getMainLooper());
        // 500 ms brings the reading that finds the beacon gone.
        watek.idleFor(Duration.ofMillis(500));
        // The beacon is back before the tap, so the new try finds it within 2 s.
        BeaconManager.devicesInRange.add(krata);
        ekran.findViewById(R.id.odpowiedzActionButton).performClick();
        assertEquals("łączenie z zagadką", akcja(ekran));
        watek.idleFor(Duration.ofSeconds(2));
        assertEquals("rozejrzyj się za mechanizmem", akcja(ekran));
    }

    @Test
    public void theConnectingWaitClosesWhenTheMechanismSolvesThePointMeanwhile() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Activity ekran = uruchomPunkt(12, 1204);
        ShadowLooper watek = shadowOf(Looper.getMainLooper());
        // 31 s of looper time lets the first connection try time out.
        watek.idleFor(Duration.ofSeconds(31));
        // Real sleep clears the one-try-per-second limit before giving up starts a new try.
        Thread.sleep(1100);
        ekran.findViewById(R.id.ivPoddajZagadke).performClick();
        kliknij(ekran, R.id.bNie);
        // Giving up opens the connecting dialog, which must be showing here.
        Dialog laczenie = ShadowDialog.getLatestDialog();
        assertTrue(laczenie.isShowing());

        EstimoteTelemetry krata = krata();
        Gospodarz.odczekaj(1500);
        krata.motionState = true;
        watek.idleFor(Duration.ofSeconds(10));
        // The mechanism solving the point within 10 s closes that dialog.
        assertFalse(laczenie.isShowing());
    }

    @Test
    public void backAsksWhetherToQuitTheRoute() throws Exception {
        Activity ekran = uruchomPunkt(11, 1101);

        ekran.onBackPressed();
        widac(ekran, ekran.getString(R.string.wyjscie_z_gry));
        // bNie keeps the route and removes the question.
        kliknij(ekran, R.id.bNie);
        assertThat(teksty(ekran), not(hasItem(ekran.getString(R.string.wyjscie_z_gry))));

        ekran.findViewById(R.id.ivDoWyboruTras).performClick();
        // Here bOK confirms quitting: the route is cleared and the route list is started.
        kliknij(ekran, R.id.bOK);
        assertTrue(ekran.isFinishing());
        assertNull(KontrolerSciezki.getINSTANCE().getTrasa());
        assertEquals(AktywnoscWyborSciezki_.class.getName(), nastepnyEkran(ekran).getComponent().getClassName());
    }

    /** The state as saved on the disk (the save runs in the background). */
    private games.outgo.transfer.Stan stan() throws InterruptedException {
        // Waits 500 ms so the background save has been written before it is read.
        Gospodarz.odczekaj(500);
        return DataMgr.getInstance().getStanFromDisk(app, KontrolerSciezki.getINSTANCE().getTrasa());
    }

    private static String akcja(Activity ekran) {
        return ((TextView) ekran.findViewById(R.id.lewy_akcja)).getText() + " "
                + ((TextView) ekran.findViewById(R.id.prawy_akcja)).getText();
    }

    /** The next screen started, past the system's permission requests. */
    private static Intent nastepnyEkran(Activity ekran) {
        Intent intent;
        do {
            intent = shadowOf(ekran).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The system asked for the camera: the user allows it. */
    private static void zezwolNaAparat(Activity ekran, int kodProsby) throws InterruptedException {
        shadowOf(ekran.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calls the screen's handler directly, with the given request code and a granted result.
        ekran.onRequestPermissionsResult(kodProsby, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Gospodarz.odczekaj(300);
    }

    private void dodajAparat() {
        // A default CameraInfo faces back, which makes camera 0 the rear camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** The gate's mechanism (the point's beacon) comes in range. */
    static EstimoteTelemetry krata() {
        EstimoteTelemetry krata = new EstimoteTelemetry();
        krata.deviceId = "5d1c7a0e9b2f";
        // Returned so that tests can set motionState and read the GPIO outputs on the same object
        // that stays in the list.
        BeaconManager.devicesInRange.add(krata);
        return krata;
    }

    /** A touch of one or more fingers at x,y pairs in the view's coordinates. */
    private static void dotknij(View widok, int akcja, float... xy) {
        // One finger per x,y pair; an odd trailing value is dropped by the integer division.
        MotionEvent.PointerProperties[] palce = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] miejsca = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < palce.length; i++) {
            palce[i] = new MotionEvent.PointerProperties();
            palce[i].id = i;
            miejsca[i] = new MotionEvent.PointerCoords();
            miejsca[i].x = xy[2 * i];
            miejsca[i].y = xy[2 * i + 1];
        }
        long teraz = SystemClock.uptimeMillis();
        // Down time and event time are both now, with default meta, button, device, edge, source
        // and flags, and precision 1.
        widok.dispatchTouchEvent(MotionEvent.obtain(teraz, teraz, akcja, palce.length, palce, miejsca, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
