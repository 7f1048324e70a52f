/*
 * Drives the item screens end to end through the Gospodarz helpers against a SerwerTresci
 * listening on port 8089. Answering points puts items in the backpack, and the backpack's list
 * shows and selects them. Each item's buttons then play its audio, open its picture, light the
 * camera torch or use it on a point. Each test builds on what its own earlier steps left in the
 * backpack, so the order of the clicks inside a test matters.
 */
package games.outgo.model;

import static games.outgo.Gospodarz.kliknij;
import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.tekst;
import static games.outgo.Gospodarz.uruchomPunkt;
import static games.outgo.Gospodarz.widac;
import static games.outgo.Gospodarz.wpisz;
import static games.outgo.Gospodarz.wybierz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.activity.AktywnoscZoom_;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.stubs.SerwerTresci;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;


/** The backpack, filled by solving the points of the stand-in's castle route that give items. */
@RunWith(RobolectricTestRunner.class)
public class PlecakTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets a server that holds only the
     * data files, not the game states another test recorded.
     */
    private SerwerTresci serwer;
    private Context app;
    private Activity mapa;

    @Before
    public void setUp() throws Exception {
        nowyProces();
        Gospodarz.przygotuj();
        // Every media source reports a 2000 ms duration and no preparation delay, so audio started
        // by a click is already playing when isPlaying is checked.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    @Test
    public void foundItemsFillTheBackpackWhichShowsPlaysAndUsesThem() throws Exception {
        Activity ekran = uruchomPunkt(12, 1202);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        // Before any answer the backpack is empty, so its button shows the plecak_pusty message,
        // which is closed with bOK.
        widac(ekran, ekran.getString(R.string.plecak_pusty));
        kliknij(ekran, R.id.bOK);
        // Answering point 1202 with "lew" hands over Latarka, and the choice "Muszkiet" on point
        // 1203 below hands over the key.
        wpisz(ekran, "lew");
        widac(ekran, ekran.getString(R.string.podnosisz_przedmiot, "Latarka"));
        kliknij(ekran, R.id.bOK);
        ekran = uruchomPunkt(1203);
        wybierz(ekran, "Muszkiet");
        widac(ekran, ekran.getString(R.string.podnosisz_przedmiot, "Klucz do skarbca"));
        kliknij(ekran, R.id.bOK);

        // The key on a point that does not ask for it.
        ekran = uruchomPunkt(1202);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        // There are two items now, and the list view holds one child per item.
        assertEquals(2, ((ViewGroup) ekran.findViewById(R.id.llListaPrzedmiotow)).getChildCount());
        // With no item chosen, the backpack opens on the key, which is the item picked up last.
        assertEquals("Klucz do skarbca", tekst(ekran, R.id.nazwaPrzedmiotu));
        assertEquals("Ciężki, żelazny klucz.", tekst(ekran, R.id.opisPrzedmiotu));
        assertNotNull(((ImageView) ekran.findViewById(R.id.zdjeciePrzedmiotu)).getDrawable());
        // Point 1202 does not ask for the key, so using it only shows
        // przedmiot_nic_sie_nie_dzieje. The last block shows that the key is still in the backpack
        // afterwards.
        kliknij(ekran, R.id.ivUseItem);
        widac(ekran, ekran.getString(R.string.przedmiot_nic_sie_nie_dzieje));

        ekran = uruchomPunkt(1205);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        ((ViewGroup) ekran.findViewById(R.id.llListaPrzedmiotow)).getChildAt(1).findViewById(R.id.przedmiotImageTemplate).performClick();
        assertEquals("Latarka", tekst(ekran, R.id.nazwaPrzedmiotu));
        kliknij(ekran, R.id.ivPrzedmiotAudioPlay);
        Przedmiot latarka = KontrolerSciezki.getINSTANCE().getPlecak().getPrzedmioty().get(0);
        MusicHelper muzyka = KontrolerSciezki.getINSTANCE().getMusicHelper();
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        // The MAIN channel must be playing the item's own audio file, compared by absolute path.
        assertEquals(latarka.getAudioPrzedmiotu().getAbsolutePath(), muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN));
        kliknij(ekran, R.id.zdjeciePrzedmiotu);
        Intent zoom = shadowOf(ekran).getNextStartedActivity();
        // Intents without a component are skipped. The first explicit one must be the zoom screen,
        // which gets the picture's path in the SCIEZKA extra.
        while (zoom.getComponent() == null) {
            zoom = shadowOf(ekran).getNextStartedActivity();
        }
        assertEquals(AktywnoscZoom_.class.getName(), zoom.getComponent().getClassName());
        assertEquals(latarka.getZdjeciePrzedmiotu().getAbsolutePath(), zoom.getStringExtra("SCIEZKA"));

        // The glowing one: a camera with a flash, allowed when the point screen asked for it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ekran.onRequestPermissionsResult(996, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        kliknij(ekran, R.id.ivUseItem);
        // The torch mode is read through a newly opened Camera 0, not through the screen's own
        // Camera object.
        Camera.Parameters latarkaAparatu = Camera.open(0).getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, latarkaAparatu.getFlashMode());
        // The torch is switched off by hand first. The second use must leave it off, so that use
        // does not light it again.
        latarkaAparatu.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        Camera.open(0).setParameters(latarkaAparatu);
        kliknij(ekran, R.id.ivUseItem);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());

        // The key on its point: gone from the backpack, the point solved.
        ((ViewGroup) ekran.findViewById(R.id.llListaPrzedmiotow)).getChildAt(0).findViewById(R.id.przedmiotImageTemplate).performClick();
        kliknij(ekran, R.id.ivUseItem);
        assertEquals(1, KontrolerSciezki.getINSTANCE().getPlecak().getPrzedmioty().size());
        widac(ekran, "Skarbiec otwarty!");
    }

    @Test
    public void afterTheOnlyItemIsUsedUpTheNextFoundItemIsTheOneShown() throws Exception {
        // The key is the only item, so on point 1205 the backpack opens on it and using it needs
        // no selection from the list.
        Activity ekran = uruchomPunkt(12, 1203);
        wybierz(ekran, "Muszkiet");
        kliknij(ekran, R.id.bOK);
        ekran = uruchomPunkt(1205);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        kliknij(ekran, R.id.ivUseItem);
        widac(ekran, "Skarbiec otwarty!");

        // Point 1202 is opened twice: first to answer it and pick up Latarka, then again to look
        // into the backpack, which must now show Latarka after the key is used up.
        ekran = uruchomPunkt(1202);
        wpisz(ekran, "lew");
        kliknij(ekran, R.id.bOK);
        ekran = uruchomPunkt(1202);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        assertEquals("Latarka", tekst(ekran, R.id.nazwaPrzedmiotu));
    }
}
