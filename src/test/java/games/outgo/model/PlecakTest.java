package games.outgo.model;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.activity.AktywnoscZoom_;
import games.outgo.service.DownloadService;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TrasaTransfer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

/** The backpack, filled by solving the points of the stand-in's castle route that give items. */
@RunWith(RobolectricTestRunner.class)
public class PlecakTest {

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
        widac(ekran, ekran.getString(R.string.plecak_pusty));
        kliknij(ekran, R.id.bOK);
        EditText pole = ekran.findViewById(R.id.etOdpowiedz);
        pole.setText("lew");
        pole.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Gospodarz.odczekaj(500);
        widac(ekran, ekran.getString(R.string.podnosisz_przedmiot, "Latarka"));
        kliknij(ekran, R.id.bOK);
        ekran = nastepny(1203);
        wybierz(ekran, "Muszkiet");
        widac(ekran, ekran.getString(R.string.podnosisz_przedmiot, "Klucz do skarbca"));
        kliknij(ekran, R.id.bOK);

        // The key on a point that does not ask for it.
        ekran = nastepny(1202);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        assertEquals(2, ((ViewGroup) ekran.findViewById(R.id.llListaPrzedmiotow)).getChildCount());
        assertEquals("Klucz do skarbca", tekst(ekran, R.id.nazwaPrzedmiotu));
        assertEquals("Ciężki, żelazny klucz.", tekst(ekran, R.id.opisPrzedmiotu));
        assertNotNull(((ImageView) ekran.findViewById(R.id.zdjeciePrzedmiotu)).getDrawable());
        kliknij(ekran, R.id.ivUseItem);
        widac(ekran, ekran.getString(R.string.przedmiot_nic_sie_nie_dzieje));

        ekran = nastepny(1205);
        ekran.findViewById(R.id.ivUruchomPlecak).performClick();
        ((ViewGroup) ekran.findViewById(R.id.llListaPrzedmiotow)).getChildAt(1).findViewById(R.id.przedmiotImageTemplate).performClick();
        assertEquals("Latarka", tekst(ekran, R.id.nazwaPrzedmiotu));
        kliknij(ekran, R.id.ivPrzedmiotAudioPlay);
        Przedmiot latarka = KontrolerSciezki.getINSTANCE().getPlecak().getPrzedmioty().get(0);
        MusicHelper muzyka = KontrolerSciezki.getINSTANCE().getMusicHelper();
        assertTrue(muzyka.isPlaying(MusicHelper.SoundChannel.MAIN));
        assertEquals(latarka.getAudioPrzedmiotu().getAbsolutePath(), muzyka.getPlayingFileName(MusicHelper.SoundChannel.MAIN));
        kliknij(ekran, R.id.zdjeciePrzedmiotu);
        Intent zoom = shadowOf(ekran).getNextStartedActivity();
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
        Camera.Parameters latarkaAparatu = Camera.open(0).getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, latarkaAparatu.getFlashMode());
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
        return nastepny(idPunktu);
    }

    private Activity nastepny(long idPunktu) throws Exception {
        for (PunktTrasyTransfer punkt : KontrolerSciezki.getINSTANCE().getTrasa().getPunkty()) {
            if (punkt.getId() == idPunktu) {
                KontrolerSciezki.getINSTANCE().uruchomPunktGry(false, punkt, mapa);
            }
        }
        Activity ekran = Gospodarz.uruchom(shadowOf(mapa).getNextStartedActivity());
        Gospodarz.odczekaj(700);
        return ekran;
    }

    private static String tekst(Activity ekran, int id) {
        return ((TextView) ekran.findViewById(id)).getText().toString();
    }

    private static void wybierz(Activity ekran, String odpowiedz) throws InterruptedException {
        for (int id : new int[]{R.id.odpowiedz1, R.id.odpowiedz2, R.id.odpowiedz3, R.id.odpowiedz4}) {
            if (tekst(ekran, id).equals(odpowiedz)) {
                ekran.findViewById(id).performClick();
            }
        }
        Gospodarz.odczekaj(500);
    }

    private static List<String> teksty(Activity ekran) {
        return Gospodarz.teksty(ekran.getWindow().getDecorView());
    }

    private static void widac(Activity ekran, String... napisy) {
        for (String napis : napisy) {
            assertThat(teksty(ekran), hasItem(napis));
        }
    }

    /** Clicks the view of the topmost overlay (popup, message, backpack) that has it. */
    private static void kliknij(Activity ekran, int id) throws InterruptedException {
        ViewGroup gora = ekran.findViewById(R.id.rlTop);
        for (int i = gora.getChildCount() - 1; i >= 0; i--) {
            View widok = gora.getChildAt(i).findViewById(id);
            if (widok != null && widok.isShown()) {
                widok.performClick();
                Gospodarz.odczekaj(400);
                return;
            }
        }
        throw new AssertionError("nothing to click; the screen shows " + teksty(ekran));
    }
}
