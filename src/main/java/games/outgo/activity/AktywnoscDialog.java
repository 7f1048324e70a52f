/*
 * Runs a point's sequence of dialogs one at a time. Each dialog has an optional actor name, a
 * text, up to three answers, a reaction for each answer and audio on the main music channel.
 * aktualnyDialogIdx and udzielonaOdpowiedz together choose what is shown and played.
 * ustawInterfaceDlaDanychAktualnegoPunktu rebuilds the whole screen from those two values, and
 * onResume, the back button and answer clicks all call it. An answer can show its reaction, move
 * to the next dialog, send the story to another point through KontrolerSciezki, or end the dialog;
 * ending may first set beacon outputs through BeaconHelper. Play and pause travel as EventBus
 * events while the activity is registered between onStart and onStop, and with parallax on,
 * accelerometer readings shift the background and character image matrices.
 */
package games.outgo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.helper.BeaconHelper;
import games.outgo.model.Plecak;
import games.outgo.service.EventPauza;
import games.outgo.service.EventPlay;
import games.outgo.service.InfoAboutDownloadProgress;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.service.ProgressEvent;
import games.outgo.service.RequestAboutInfo;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.DialogTransfer;
import games.outgo.transfer.PunktTrasyTransfer;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static games.outgo.service.KontrolerSciezki.getINSTANCE;

/**
 * Implements SensorEventListener only for parallax: onSensorChanged shifts both image matrices,
 * and the sensor is registered only when paralaxa is true.
 */
public class AktywnoscDialog extends OutgoActivity implements SensorEventListener {

    LinearLayout llOdpowiedz;
    TextView tvNazwaAutora;
    TextView tvNazwaSciezki;
    private List<DialogTransfer> dialogi;

    private ImageView ivZdjecieTlo;
    private ImageView ivZdjeciePostac;

    ImageView cofnij;

    TextView tvNazwaPunktu;
    TextView tvOpisPunktu;
    TextView tvOdpowiedz1;
    TextView tvOdpowiedz2;
    TextView tvOdpowiedz3;
    ImageView ivNaroznik;
    private View.OnClickListener cofnijListener;
    private View.OnClickListener dalejListener;
    private ImageView ivPause;
    private ImageView ivPlay;
    private ProgressDialog tepyCzekaczek;
    private Matrix imageMatrixTlo;

    /**
     * True while the extra buttons are collapsed and the audio description is shown;
     * togglePrzyciski flips it after starting its animations.
     */
    private Boolean przyciskiWiecejZwiniete = false;
    /**
     * Read once in onCreate from a string resource. While false the accelerometer is never
     * registered and both images use CENTER_CROP, so matrix changes have no visible effect.
     */
    boolean paralaxa = false;
    /**
     * Opens the backpack screen with a null argument.
     */
    void ivUruchomPlecak() {
        uruchomPlecak(null);
    }

    ImageView ivDoWyboruTras;
    private BeaconHelper beaconHelper;

    /**
     * The answer chosen in the current dialog. The value is 1 to 3, or -1 when none is chosen. It
     * selects both the reaction text and the reaction audio, and is reset to -1 whenever the
     * dialog index changes.
     */
    int udzielonaOdpowiedz = -1;

    /**
     * Set when the activity is recreated from saved state. onResume passes its negation as the
     * animation flag, so a recreated screen shows the character without the fade-in.
     */
    boolean powrotBezAnimacjiFadow = false;

    private MusicHelper musicHelper;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    LinearLayout llDalej;
    /**
     * Index into the sorted dialogi list. wybranieOdpowiedzi raises it, the back button lowers it
     * and onNewIntent resets it to 0; every rebuild reads dialogi.get at this index, so it must
     * stay inside the list.
     */
    private int aktualnyDialogIdx = 0;

    private Handler mHandler = new Handler();

    /**
     * Polls the main channel every 300 ms while it plays. Once playback stops it swaps the pause
     * icon for play and stops reposting itself; pauza removes it so no stale poll stays queued.
     */
    private Runnable mAktualizacjaPaskaDzwieku = new Runnable() {
        @Override
        public void run() {
            if (!musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN) ) {
                ivPause.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
            }
            else {
                mHandler.postDelayed(this, 300);
            }
        }
    };
    /**
     * Running low-pass estimate of gravity on each axis. It starts at zero, so early readings
     * count mostly as motion until the estimate settles.
     */
    private float[] gravity = new float[3];  // save older accelerometer values
    private float[] linear_acceleration = new float[3];
    private float alpha;

    /**
     * Second, slower smoothing of the linear acceleration; its first two values drive the image
     * translations.
     */
    private float[] linear_acceleration_out = new float[3];

    private boolean inited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other resource
        // value turns parallax off.
        paralaxa = Boolean.parseBoolean(getString(R.string.paralaxaWDialogach));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        setContentView(R.layout.aktywnosc_dialog);
        musicHelper = KontrolerSciezki.getINSTANCE(getApplicationContext()).getMusicHelper();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Binds the play, pause and image views and their first click handlers; later code in this
        // method and in onResume uses those views.
        ustawListeneryPrzyciskow();
        ustawZnikanieOpisowPrzyScrollu(null, (TextView) findViewById(R.id.audioOpis), (ScrollView) findViewById(R.id.svOpisu));
        wyciagnijPola();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A non-null bundle means the activity was recreated, so the fade animations are skipped
        // on the next resume.
        if (savedInstanceState != null) {
            powrotBezAnimacjiFadow = true;
        }
        // Bound to the point active at creation. All callbacks are empty, so this activity only
        // reads getStanBeacona and calls ustawWyjscia, polacz and rozlacz; onResume connects and
        // onStop disconnects.
        beaconHelper = new BeaconHelper(this, getINSTANCE().getAktualnieWlaczonyPunkt()) {
            @Override
            public void spelnionyWarunek() {}

            @Override
            public void polaczonyZBeaconem() {}

            @Override
            public void bladLaczenia() { }

            @Override
            public void laczenie() {

            }

            @Override
            public void timeoutLaczenia() {

            }
        };
        // A non-empty setting means this screen was seen before, so the extra buttons start
        // collapsed with a 0 ms animation.
        if (!DataMgr.getInstance().getSetting(this,"widzianoWidokDialog").isEmpty()) {
            togglePrzyciski(0);
        }
        pokazHelp("Dialog", null);
        ustawPrzyciskPowrotuDoMapyWewnetrznej();
        obslugaIkonkiGrupy();
    }

    /**
     * Click handler that takes a View; toggles the extra buttons with a 500 ms animation.
     */
    public void toogleWiecejDialog(View view) {
        togglePrzyciski(500);
    }

    /**
     * Collapsing shrinks the map button and the play/pause group to 10% and slides them 60 dp,
     * shrinks the background circle and fades the audio description in over half the time.
     * Expanding reverses each step. With czasAnimacji 0 every change applies at once.
     */
    public void togglePrzyciski(int czasAnimacji) {
        final ImageView ivWrocDoMapy = findViewById(R.id.ivWrocDoMapy);
        final LinearLayout llPlayPause = findViewById(R.id.playPause);
        final ImageView ivTloKolo = findViewById(R.id.ivTloKolo);
        final TextView tvAudioOpis = findViewById(R.id.audioOpis);
        if (!przyciskiWiecejZwiniete) {
            ivWrocDoMapy.animate().scaleX(0.1f).scaleY(0.1f).translationX(dp(60)).setDuration(czasAnimacji).start();
            llPlayPause.animate().scaleX(0.1f).scaleY(0.1f).translationY(dp(60)).setDuration(czasAnimacji).start();
            // The circle is hidden only in the end action so the shrink stays visible; the expand
            // branch makes it visible before it grows back.
            ivTloKolo.animate().scaleY(0.1f).scaleX(0.1f).setDuration(czasAnimacji).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ivTloKolo.setVisibility(View.GONE);
                }
            }).start();
            // Half the duration, so with 500 ms the description fades in over 250 ms.
            tvAudioOpis.animate().alpha(1).setDuration(czasAnimacji / 2).start();
            przyciskiWiecejZwiniete = true;
            if (getString(R.string.brand).equals("WrotaCzasu")) {
                findViewById(R.id.ivWiecej).setBackgroundResource(R.drawable.button_blue_big);
            }
        }
        else {
            ivWrocDoMapy.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(czasAnimacji).start();
            llPlayPause.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(czasAnimacji).start();
            ivTloKolo.setVisibility(View.VISIBLE);
            ivTloKolo.animate().scaleX(1f).setDuration(czasAnimacji).start();
            ivTloKolo.animate().scaleY(1f).setDuration(czasAnimacji).start();
            tvAudioOpis.animate().alpha(0).setDuration(czasAnimacji / 2).start();
            przyciskiWiecejZwiniete = false;
            if (getString(R.string.brand).equals("WrotaCzasu")) {
                findViewById(R.id.ivWiecej).setBackgroundResource(R.drawable.button_red_big);
            }
        }
    }

    /**
     * These first handlers call pauza and odtworz directly. Each rebuild in
     * ustawInterfaceDlaDanychAktualnegoPunktu replaces them with handlers that post EventBus
     * events.
     */
    private void ustawListeneryPrzyciskow() {
        ivPause = (ImageView) findViewById(R.id.ivPause);
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauza(null);
            }
        });
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the play click when the headphone check says further action must be
                // blocked.
                if (obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscDialog.this)) {
                    return;
                }
                odtworz(null);
            }
        });
        ivZdjeciePostac = (ImageView) findViewById(R.id.ivZdjeciePostac);
        ivZdjecieTlo = (ImageView) findViewById(R.id.ivZdjecieTlo);
        pokazAktualnyWynik();
    }

    /**
     * True when the file loaded on the main channel is the audio for the current dialog and answer
     * state. odtworz uses it to choose between resuming and restarting, and the rebuild uses it to
     * pick which icon to show.
     */
    boolean czyPasujeKawalek() {
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        String sciezkaAktualnego = podajSciezkeAktualnegoAudio(dialog);
        return musicHelper.getPlayingFileName(MusicHelper.SoundChannel.MAIN).equals(sciezkaAktualnego);
    }

    /**
     * Example: with udzielonaOdpowiedz 2 this returns the reaction 2 audio; with -1 or any value
     * outside 1 to 3 it returns the main audio. No empty-path check is made, unlike the reaction
     * text.
     */
    private String podajSciezkeAktualnegoAudio(DialogTransfer dialog) {
        String sciezkaAktualnego = dialog.getAudioGlownePath(this);
        if (udzielonaOdpowiedz == 1) {
            sciezkaAktualnego = dialog.getAudioReakcji1(this);
        }
        else if (udzielonaOdpowiedz == 2) {
            sciezkaAktualnego = dialog.getAudioReakcji2(this);
        }
        else if (udzielonaOdpowiedz == 3) {
            sciezkaAktualnego = dialog.getAudioReakcji3(this);
        }
        return sciezkaAktualnego;
    }

    @Subscribe
    public void pauza(EventPauza event) {
        if (event != null) {
            Log.d("EventBus", "Otrzymano " + event.getClass().getSimpleName() + " w " + getClass().getSimpleName());
        }
        mHandler.removeCallbacks(mAktualizacjaPaskaDzwieku);
        getINSTANCE().getMusicHelper().pauseMusic(MusicHelper.SoundChannel.MAIN);
        ivPause.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
    }

    /**
     * After the headphone check the icons are switched first. If the current dialog's file is
     * already loaded it is resumed, which keeps the position; otherwise the channel is stopped and
     * the right file starts from the beginning. The poll starts in both cases.
     */
    @Subscribe
    public void odtworz(EventPlay event) {
        if (event != null) {
            Log.d("EventBus", "Otrzymano " + event.getClass().getSimpleName() + " w " + getClass().getSimpleName());
        }
        if (obslugaPotrzebySluchawek.nieMaSluchawekAPotrzebuje(AktywnoscDialog.this)) {
            return;
        }
        ivPause.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.GONE);
        if (czyPasujeKawalek()) {
            musicHelper.restoreMusic(MusicHelper.SoundChannel.MAIN);
            runOnUiThread(mAktualizacjaPaskaDzwieku);
            return;
        }
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        String sciezkaAktualnego = podajSciezkeAktualnegoAudio(dialog);
        musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
        musicHelper.playSound(new File(sciezkaAktualnego), MusicHelper.SoundChannel.MAIN);
        runOnUiThread(mAktualizacjaPaskaDzwieku);
    }

    /**
     * Silences the front sound before starting this dialog's audio. Any exception is swallowed, so
     * the caller still sets the texts and images.
     */
    void uruchomAudio() {
        try {
            getINSTANCE().wylaczDzwiekPrzod();
            odtworz(null);
        }
        catch (Exception e) {
            //nop
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tag 0 matches neither kind of tag the image loaders store, so the next rebuild loads
        // both pictures again.
        ivZdjecieTlo.setTag(0);
        ivZdjeciePostac.setTag(0);
        // The listener is dropped while paused so sensor events stop until onResume registers it
        // again.
        if (paralaxa) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds from the current index and answer; the animation flag is false only after
        // recreation.
        ustawInterfaceDlaDanychAktualnegoPunktu(!powrotBezAnimacjiFadow);
        if (okienkoTakNie==null) {
            okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
        }
        // MATRIX scale type is required for the image matrices that parallax sets and moves to
        // show at all.
        if (paralaxa) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
            ivZdjeciePostac.setScaleType(ImageView.ScaleType.MATRIX);
            ivZdjecieTlo.setScaleType(ImageView.ScaleType.MATRIX);
        } else {
            ivZdjeciePostac.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivZdjecieTlo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Connects each time the screen resumes, paired with rozlacz in onStop.
        beaconHelper.polacz();
    }

    /**
     * A new intent can mean a different active point, so the dialogs are re-sorted, the index
     * restarts at the first one with no answer given, and the beacon helper is released and moved
     * to the new point. onResume then rebuilds the screen and connects again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sortujDialogiIPrzypiszDoZmiennej(getINSTANCE().getAktualnieWlaczonyPunkt());
        aktualnyDialogIdx = 0;
        udzielonaOdpowiedz = -1;
        beaconHelper.rozlacz();
        beaconHelper.setPunkt(getINSTANCE().getAktualnieWlaczonyPunkt());
    }

    /**
     * Central rebuild. It requires a non-empty dialogi list and an index inside it. It sets the
     * route name, back button, answers, actor or narration header, audio, text and images, then
     * the play/pause icons and handlers.
     */
    void ustawInterfaceDlaDanychAktualnegoPunktu(boolean animacja) {
        getINSTANCE().wylaczDzwiekPrzod();
        KontrolerSciezki kontrolerSciezki = getINSTANCE(getApplicationContext());
        String nazwaSciezki = kontrolerSciezki.getTrasa().getName();
        tvNazwaSciezki.setText(nazwaSciezki);
        PunktTrasyTransfer punkt = kontrolerSciezki.getAktualnieWlaczonyPunkt();

        // Sorted only once here; onNewIntent sorts again when the point changes.
        if (dialogi == null) {
            sortujDialogiIPrzypiszDoZmiennej(punkt);
        }
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        ustawLayoutPrzyciskuWstecz(dialog);
        ustawLayoutPrzyciskowOdpowiedzi(dialog);

        boolean wyswietlajFabule;
        // An empty actor name marks narration: the actor label is hidden, the point title becomes
        // the narration string, the narration corner image is shown and no character picture is
        // used.
        if (TextUtils.isEmpty(dialog.getNazwaAktora())) {
            wyswietlajFabule = true;
            tvNazwaAutora.setVisibility(View.GONE);
            tvNazwaPunktu.setText(R.string.fabula);
            ivNaroznik.setImageResource(R.drawable.naroznik_fabula);
            if (getString(R.string.brand).equals("WrotaCzasu")) {
                findViewById(R.id.rlNazwaAutoraTlo).setVisibility(View.GONE);
            }
        }
        else {
            wyswietlajFabule = false;
            tvNazwaAutora.setVisibility(View.VISIBLE);
            tvNazwaAutora.setText(dialog.getNazwaAktora());
            tvNazwaPunktu.setText(punkt.getNazwa());
            ivNaroznik.setImageResource(R.drawable.naroznik_dialog);
        }

        uruchomAudio();

        // Text priority is the reaction for the given answer if non-empty, then the main text,
        // then "-". Example: with udzielonaOdpowiedz 2 and an empty reakcja2 the main text is
        // shown.
        if (udzielonaOdpowiedz == 1 && !TextUtils.isEmpty(dialog.getReakcja1())) {
            tvOpisPunktu.setText(dialog.getReakcja1());
        }
        else if (udzielonaOdpowiedz == 2 && !TextUtils.isEmpty(dialog.getReakcja2())) {
            tvOpisPunktu.setText(dialog.getReakcja2());
        }
        else if (udzielonaOdpowiedz == 3 && !TextUtils.isEmpty(dialog.getReakcja3())) {
            tvOpisPunktu.setText(dialog.getReakcja3());
        }
        else if (!TextUtils.isEmpty(dialog.getTresc())) {
            tvOpisPunktu.setText(dialog.getTresc());
        }
        else {
            tvOpisPunktu.setText("-");
        }

        // Concatenating a null id gives the string "null", which this check catches. The fallback
        // is the route's first photo, so that photo list must not be empty here.
        String grafikaTlaId = "" + dialog.getGrafikaTlaId();
        if (grafikaTlaId.equals("null")) {
            //Bez grafiki tla bierzemy pierwsze zdjecie trasy
            grafikaTlaId = kontrolerSciezki.getTrasa().getIdkiPlikowZdjec().get(0);
        }

        if (wyswietlajFabule) {
            ustawInterfaceDlaFabuly(kontrolerSciezki, grafikaTlaId);
        } else {
            ustawInterfaceDlaDialogu(animacja, kontrolerSciezki, dialog, grafikaTlaId);
        }
        // The poll starts only when the loaded file belongs to this dialog, so the icons cannot
        // follow another piece of audio.
        if (czyPasujeKawalek()) {
            runOnUiThread(mAktualizacjaPaskaDzwieku);
        }
        // Exactly one icon is visible: pause only when this dialog's audio is loaded and playing,
        // play in every other case.
        ivPause.setVisibility(czyPasujeKawalek() && musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN) ? View.VISIBLE : View.GONE);
        ivPlay.setVisibility((!czyPasujeKawalek() || !musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN)) ? View.VISIBLE : View.GONE);

        // Replaces the direct handlers: clicks now post events that pauza and odtworz receive as
        // subscribers, along with any other registered subscriber.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscDialog.this)) {
                    return;
                }
                EventBus.getDefault().post(new EventPlay());
            }
        });
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventPauza());

            }
        });
        // Dimmed to 35% when the point has no audio ids; the buttons still accept clicks.
        this.findViewById(R.id.playPause).setAlpha(punkt.getIdkiPlikowAudio().isEmpty() ? 0.35f : 1.0f);
    }

    /**
     * Orders the point's dialogs by ascending getIdx, so idx values 3, 1, 2 become 1, 2, 3, and
     * stores the list in dialogi.
     */
    private void sortujDialogiIPrzypiszDoZmiennej(PunktTrasyTransfer punkt) {
        //Sortowanie dialogow
        dialogi = punkt.getDialogi();
        Collections.sort(dialogi, new Comparator<DialogTransfer>() {

            @Override
            public int compare(DialogTransfer p1, DialogTransfer p2) {
                return p1.getIdx() - p2.getIdx();
            }
        });
    }

    private void ustawInterfaceDlaFabuly(KontrolerSciezki kontrolerSciezki, final String finalGrafikaTlaId) {
        // The narration background tag is the id as a String and the dialog background tag is an
        // Integer, so they never match. Switching between narration and dialog therefore always
        // reloads the background.
        if (ivZdjecieTlo.getTag() == null || !ivZdjecieTlo.getTag().equals(finalGrafikaTlaId)) {
            ivZdjecieTlo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loaded sharp with CENTER_CROP. On success the scale goes back to 1, which undoes the
            // 1.3 zoom the dialog layout may have applied.
            Picasso.get()
                    .load(DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(),
                            kontrolerSciezki.getTrasa().getId(), finalGrafikaTlaId))
                    .noPlaceholder()
                    .into(ivZdjecieTlo, new Callback() {
                        @Override
                        public void onSuccess() {
                            ivZdjecieTlo.setTag(finalGrafikaTlaId);
                            ivZdjecieTlo.animate().scaleX(1).scaleY(1).setDuration(500).start();
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        // Narration has no character, and the sensor is released because only the dialog layout
        // moves images.
        ivZdjeciePostac.setVisibility(View.GONE);
        if (paralaxa) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * Dialog layout: a background blurred with radius 15, plus a character picture when the dialog
     * names one. Each picture is loaded only when its tag shows a different picture.
     */
    private void ustawInterfaceDlaDialogu(
            boolean animacja, KontrolerSciezki kontrolerSciezki,
            DialogTransfer dialog, String grafikaTlaId)
    {
        ivZdjeciePostac.setVisibility(View.VISIBLE);
        File fileTla = DataMgr.getInstance().getZdjecieTrasy(
            getApplicationContext(), kontrolerSciezki.getTrasa().getId(), grafikaTlaId);
        // The dialog background tag is the numeric id times 10, so id "7" is stored as 70.
        // Integer.valueOf throws NumberFormatException if the id is not numeric.
        if (fileTla != null &&
            (ivZdjecieTlo.getTag() == null ||
             ! ivZdjecieTlo.getTag().equals(Integer.valueOf(grafikaTlaId) * 10)))
        {
            //Tag tla dialogu to id grafiki razy 10
            final Integer finalGrafikaTlaId = Integer.valueOf(grafikaTlaId) * 10;

            Picasso.get()
                .load(fileTla)
                .noPlaceholder()
                .transform(new BlurTransformation(this, 15))
                .into(ivZdjecieTlo, new Callback() {
                    @Override
                    public void onSuccess() {
                        ivZdjecieTlo.setTag(finalGrafikaTlaId);
                        // The matrix scales the picture so its height is 40% of the screen and
                        // centres it at mid-width and 20% down. Example: screen 1080x1920 and
                        // picture 500x1000 give s = 768/1000 = 0.768, a 384x768 result, and a
                        // translation of (540-192, 384-384) = (348, 0).
                        if (paralaxa) {
                            ivZdjecieTlo.setScaleType(ImageView.ScaleType.MATRIX);
                            Drawable drawable = ivZdjecieTlo.getDrawable();
                            int drawableHeight = drawable.getIntrinsicHeight();
                            int drawableWidth = drawable.getIntrinsicWidth();

                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);

                            float screenWidth = ((float) size.x);
                            float x = screenWidth / 2;
                            float y = 2f * (float) size.y / 10f;

                            android.graphics.Matrix matrix = new Matrix();
                            float s = (float) size.y / 10f * 4f;

                            s = s / (float) drawableHeight;
                            matrix.postScale(s, s);

                            matrix.postTranslate(x - (drawableWidth * s) / 2f,
                                    y - (drawableHeight * s) / 2f);

                            ivZdjecieTlo.setImageMatrix(matrix);
                            // The view is then zoomed to 1.3x, animated over 500 ms except on the
                            // first dialog, where it is instant.
                            ivZdjecieTlo.animate().scaleX(1.3f).scaleY(1.3f)
                                    .setDuration(aktualnyDialogIdx > 0 ? 500 : 0).start();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(getClass().getName(), "Błąd przy ładowaniu pliku tla dialogu ");
                    }
                });
        }
        // A character is shown only for a positive picture id; a null or non-positive id hides the
        // view.
        if (dialog.getGrafikaAktoraId() != null && dialog.getGrafikaAktoraId() > 0) {
            File fileAktora = DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), kontrolerSciezki.getTrasa().getId(), "" + dialog.getGrafikaAktoraId());
            if (fileAktora != null && (
                    ivZdjeciePostac.getTag() == null ||
                            !ivZdjeciePostac.getTag().equals(dialog.getGrafikaAktoraId()))) {
                // Hidden first so it can fade in after loading; only when animating with parallax
                // on.
                if (animacja && paralaxa) {
                    ivZdjeciePostac.setAlpha(0f);
                }
                Picasso.get()
                        .load(fileAktora)
                        .noPlaceholder()
                        .into(ivZdjeciePostac, new Callback() {
                            @Override
                            public void onSuccess() {

                                // Same placement rule as the background, 30 px lower. Without
                                // parallax the view uses CENTER_CROP, and the matrix has no
                                // visible effect.
                                Drawable drawable = ivZdjeciePostac.getDrawable();
                                int drawableHeight = drawable.getIntrinsicHeight();
                                int drawableWidth = drawable.getIntrinsicWidth();

                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);

                                float screenWidth = ((float) size.x);
                                float x = screenWidth / 2;
                                float y = 2f * (float) size.y / 10f;

                                android.graphics.Matrix matrix = new Matrix();
                                float s = (float) size.y / 10f * 4f;

                                s = s / (float) drawableHeight;
                                matrix.postScale(s, s);

                                matrix.postTranslate(x - (drawableWidth * s) / 2f,
                                        y - (drawableHeight * s) / 2f + 30f);

                                ivZdjeciePostac.setImageMatrix(matrix);
                                // The tag is set only after loading succeeds, so a failed load is
                                // tried again on the next rebuild.
                                ivZdjeciePostac.setTag(dialog.getGrafikaAktoraId());
                                if (animacja && paralaxa) {
                                    ivZdjeciePostac.animate().alpha(1f).setStartDelay(300).setDuration(700).start();
                                }
                                // The sensor starts only once the character matrix is in place, so
                                // translations act on the computed position.
                                if (paralaxa) {
                                    mSensorManager.registerListener(AktywnoscDialog.this, mSensor, SensorManager.SENSOR_DELAY_GAME);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.d(getClass().getName(), "Błąd przy ładowaniu pliku postaci dialogu ");
                            }
                        });
            }
        }
        else {
            ivZdjeciePostac.setVisibility(View.GONE);
        }
    }

    /**
     * Back is shown only when both the dialog's own idx and the current index are above 0. When
     * hidden, the listener is also removed, so the transparent button ignores taps.
     */
    private void ustawLayoutPrzyciskuWstecz(DialogTransfer dialog) {
        if (dialog.getIdx() > 0 && aktualnyDialogIdx > 0) {
            cofnij.animate().alpha(1).start();
            cofnijListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps back one dialog and clears the answer. From a reaction on dialog 2
                    // this returns to dialog 1's main text.
                    if (aktualnyDialogIdx > 0) {
                        aktualnyDialogIdx--;
                        udzielonaOdpowiedz = -1;
                    }
                    ustawInterfaceDlaDanychAktualnegoPunktu(true);
                }
            };
            cofnij.setOnClickListener(cofnijListener);
        }
        else {
            cofnij.animate().alpha(0).start();
            cofnij.setOnClickListener(null);
        }
    }

    /**
     * One listener serves the answer views and the next button. The clicked view's tag is parsed
     * as the answer number; a view with no tag gives null, which means "next". A non-numeric tag
     * would make Integer.valueOf throw.
     */
    private void ustawLayoutPrzyciskowOdpowiedzi(final DialogTransfer dialog) {
        int iloscOdpowiedzi = policzOdpowiedzi(dialog);
        dalejListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Po reakcji na odpowiedz klikniecie "dalej" moze zmienic fabule
                if (czyPosiadaReakcjeNaOdpowiedz(dialog, udzielonaOdpowiedz) && (view.getTag() == null || view.getTag().toString().equals("1"))) {
                    if (sprawdzCzyZmieniamyFabule(udzielonaOdpowiedz)) {
                        return;
                    }
                }
                wybranieOdpowiedzi(view.getTag() == null ? null : Integer.valueOf(view.getTag().toString()));
            }
        };
        //Jesli jest reakcja na udzielona odpowiedz, nie pokazujemy odpowiedzi
        if (!TextUtils.isEmpty(dialog.getOdpowiedz1()) && !czyPosiadaReakcjeNaOdpowiedz(dialog, udzielonaOdpowiedz)) {
            if (iloscOdpowiedzi >= 1) {
                llDalej.setVisibility(View.GONE);
                llOdpowiedz.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(dialog.getOdpowiedz1())) {
                    tvOdpowiedz1.setText(dialog.getOdpowiedz1());
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tvOdpowiedz1.getLayoutParams();
                    // Integer weight 12 divided by the answer count gives equal shares: 12 for one
                    // answer, 6 for two, 4 for three.
                    params1.weight = 12 / iloscOdpowiedzi;
                    tvOdpowiedz1.setLayoutParams(params1);

                    tvOdpowiedz1.setOnClickListener(dalejListener);
                    tvOdpowiedz1.setVisibility(View.VISIBLE);
                }
                else {
                    tvOdpowiedz1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(dialog.getOdpowiedz2())) {
                    tvOdpowiedz2.setText(dialog.getOdpowiedz2());
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tvOdpowiedz2.getLayoutParams();
                    params2.weight = 12 / iloscOdpowiedzi;
                    tvOdpowiedz2.setLayoutParams(params2);

                    tvOdpowiedz2.setOnClickListener(dalejListener);
                    tvOdpowiedz2.setVisibility(View.VISIBLE);
                }
                else {
                    tvOdpowiedz2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(dialog.getOdpowiedz3())) {
                    tvOdpowiedz3.setText(dialog.getOdpowiedz3());
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) tvOdpowiedz3.getLayoutParams();
                    params3.weight = 12 / iloscOdpowiedzi;
                    tvOdpowiedz3.setLayoutParams(params3);

                    tvOdpowiedz3.setOnClickListener(dalejListener);
                    tvOdpowiedz3.setVisibility(View.VISIBLE);
                }
                else {
                    tvOdpowiedz3.setVisibility(View.GONE);
                }
            }
        }
        else {
            llDalej.setVisibility(View.VISIBLE);
            llOdpowiedz.setVisibility(View.GONE);
        }
        // Set in both branches, so the next button always uses the listener bound to this dialog.
        llDalej.setOnClickListener(dalejListener);
    }

    /**
     * Checks answers 1, 2 and 3 in order. The first that matches and has a positive target point
     * id hands control to the controller and returns true, so the caller stops.
     */
    private boolean sprawdzCzyZmieniamyFabule(int odpowiedz) {
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        if (bylaOdpowiedz1IZmieniaFabule(odpowiedz, dialog)) {
            zakonczDialogIZmienFabuleNaPunkt(dialog.getIdPunktuDlaOdp1(), dialog.isPunktDlaOdp1OdRazu());
            return true;
        } else if (bylaOdpowiedz2IZmieniaFabule(odpowiedz, dialog)) {
            zakonczDialogIZmienFabuleNaPunkt(dialog.getIdPunktuDlaOdp2(), dialog.isPunktDlaOdp2OdRazu());
            return true;
        } else if (bylaOdpowiedz3IZmieniaFabule(odpowiedz, dialog)) {
            zakonczDialogIZmienFabuleNaPunkt(dialog.getIdPunktuDlaOdp3(), dialog.isPunktDlaOdp3OdRazu());
            return true;
        }
        return false;
    }

    /**
     * False for -1 or any value outside 1 to 3, and for a null or empty reaction.
     */
    private boolean czyPosiadaReakcjeNaOdpowiedz(DialogTransfer dialog, int odpowiedz) {
        return
                odpowiedz == 1 && dialog.getReakcja1() != null && !dialog.getReakcja1().isEmpty() ||
                        odpowiedz == 2 && dialog.getReakcja2() != null && !dialog.getReakcja2().isEmpty() ||
                        odpowiedz == 3 && dialog.getReakcja3() != null && !dialog.getReakcja3().isEmpty();
    }

    /**
     * Counts the non-empty answer texts, giving 0 to 3.
     */
    private int policzOdpowiedzi(DialogTransfer dialog) {
        int result = 0;
        if (!TextUtils.isEmpty(dialog.getOdpowiedz1())) {
            result++;
        }
        if (!TextUtils.isEmpty(dialog.getOdpowiedz2())) {
            result++;
        }
        if (!TextUtils.isEmpty(dialog.getOdpowiedz3())) {
            result++;
        }
        return result;
    }

    /**
     * Example with three dialogs: at index 0, answer 2 with a reaction stores 2 and shows the
     * reaction without moving. The next tap passes null and moves to index 1. At index 2, next
     * with no answer ends the dialog through zakonczenieDialogu.
     */
    private void wybranieOdpowiedzi(Integer odpowiedzIdx) {
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        // An answer without a reaction may redirect the story at once; an answer with a reaction
        // redirects only after its reaction has been shown.
        if (odpowiedzIdx != null && !czyPosiadaReakcjeNaOdpowiedz(dialog, odpowiedzIdx) &&
                sprawdzCzyZmieniamyFabule(odpowiedzIdx))
        {
            return;
        }
        //Czy mamy kolejny dialog do wyswietlenia
        boolean kontynuacja = jestJeszczeJakisKolejnyDialog() ||
                jestJakasOdpowiedzANieDalej(odpowiedzIdx) && maReakcjeNaOdpowiedz(odpowiedzIdx);

        if (kontynuacja) {
            // A reaction keeps the index and only records the answer; any other case advances and
            // clears the answer.
            if (odpowiedzIdx != null && maReakcjeNaOdpowiedz(odpowiedzIdx)) {
                udzielonaOdpowiedz = odpowiedzIdx;
            } else {
                aktualnyDialogIdx++;
                udzielonaOdpowiedz = -1;
            }

            ustawInterfaceDlaDanychAktualnegoPunktu(true);
            return;
        }
        zakonczenieDialogu();
    }

    /**
     * Hands the chosen target point and its "start at once" flag to the controller, and closes
     * this screen when the controller asks to return to the map.
     */
    private void zakonczDialogIZmienFabuleNaPunkt(Long idPunktuDoUsuniecia, boolean isPunktDlaOdpOdRazu) {
        KontrolerSciezki.getINSTANCE().zakonczZagadkeIZmienKolejnoscFabuly(this, idPunktuDoUsuniecia, isPunktDlaOdpOdRazu, new KontrolerSciezki.ZakonczeniePunktuCallback() {
            @Override
            public void uruchomionoKolejnyOdRazu() {
            }
            @Override
            public void trzebaCofnacDoMapy() {
                finish();
            }
        });
    }

    private boolean bylaOdpowiedz3IZmieniaFabule(Integer odpowiedzIdx, DialogTransfer dialog) {
        return (dialog.getIdPunktuDlaOdp3() != null && dialog.getIdPunktuDlaOdp3() > 0 &&
                odpowiedzIdx == 3);
    }

    private boolean bylaOdpowiedz2IZmieniaFabule(Integer odpowiedzIdx, DialogTransfer dialog) {
        return (dialog.getIdPunktuDlaOdp2() != null && dialog.getIdPunktuDlaOdp2() > 0 &&
                odpowiedzIdx == 2);
    }

    /**
     * Unlike answers 2 and 3, answer 1 also matches null.
     */
    private boolean bylaOdpowiedz1IZmieniaFabule(Integer odpowiedzIdx, DialogTransfer dialog) {
        return dialog.getIdPunktuDlaOdp1() != null && dialog.getIdPunktuDlaOdp1() > 0 &&
                (odpowiedzIdx == null || odpowiedzIdx == 1);
    }

    /**
     * Unboxes its argument when calling czyPosiadaReakcjeNaOdpowiedz, so callers must pass a
     * non-null value.
     */
    private boolean maReakcjeNaOdpowiedz(Integer odpowiedzIdx) {
        DialogTransfer dialog = dialogi.get(aktualnyDialogIdx);
        return (czyPosiadaReakcjeNaOdpowiedz(dialog, odpowiedzIdx));
    }

    /**
     * Example: with three dialogs, index 1 gives true and index 2 gives false.
     */
    private boolean jestJeszczeJakisKolejnyDialog() {
        return dialogi.size() > aktualnyDialogIdx + 1;
    }

    private void wyciagnijPola() {
        tvNazwaSciezki = (TextView) findViewById(R.id.tvNazwaSciezki);
        tvNazwaPunktu = (TextView) findViewById(R.id.tvNazwaPunktu);
        tvOpisPunktu = (TextView) findViewById(R.id.tvOpisPunktu);
    }

    /**
     * Order matters: an open backpack is closed first, then any open popup; only then does back go
     * to the internal map or ask about returning to route choice. super is never called, so back
     * alone does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        Plecak plecak = getINSTANCE().getPlecak();
        if (plecak.isOtwarty()) {
            plecak.zamknijEkranPrzedmiotow(this);
            return;
        }
        if (zamknijOtwarteOkienko())
        {
            return;
        }
        if (getINSTANCE().czyKontynuowacSerieMapWewnetrznych()) {
            startActivity(new Intent(this, AktywnoscMapaDoPunktu_.class));
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }
        else {
            zapytajOPowrotDoWyboruSciezki();
        }
    }

    /**
     * Truncates to whole pixels; at density 2.625, dp(60) gives 157.
     */
    public int dp(float value) {
        return (int)(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the dialog audio so it does not keep playing after the screen closes.
        musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void getInfoAboutDownloadProgress(final InfoAboutDownloadProgress event) {
        final ProgressBar p = findViewById(R.id.progressBar3);
        final ImageView iv = findViewById(R.id.ivDownladIkona);
        if (event.getMax() == event.getProgress()) {
            p.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        } else {
            p.setMax(event.getMax());
            p.setProgress(event.getProgress());
            p.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void getProgress(final ProgressEvent event) {
        final ProgressBar p = findViewById(R.id.progressBar3);
        final ImageView iv = findViewById(R.id.ivDownladIkona);
        p.setVisibility(View.VISIBLE);
        p.setMax(event.getMax());
        p.setProgress(event.getProgress());
        if (event.getMax() == event.getProgress()) {
            powolneZanikanie(p);
            powolneZanikanie(iv);
        }
        else  {
            p.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Registering before posting the request lets any reply event reach this subscriber.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new RequestAboutInfo());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Paired with registration and connection in onStart and onResume; after this no play,
        // pause or progress events reach the activity.
        beaconHelper.rozlacz();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows an indeterminate wait dialog and closes it after the given milliseconds. The local
     * copy makes the delayed close target this dialog even if a later call replaces the field.
     */
    private void tepyCzekaczek(int miliseconds, String komunikat) {
        tepyCzekaczek = new ProgressDialog(AktywnoscDialog.this);
        tepyCzekaczek.setIndeterminate(true);
        tepyCzekaczek.setMessage(komunikat);
        tepyCzekaczek.show();
        final ProgressDialog czekaczek = tepyCzekaczek;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                czekaczek.dismiss();
            }
        }, miliseconds);
    }

    /**
     * Calls zakonczenieDialogu straight away, with no delay of its own.
     */
    public void zakonczenieDialoguPo3Sekundach() {
        zakonczenieDialogu();
    }

    public void zakonczenieDialoguPo10Sekundach() {
        zakonczenieDialogu();
    }

    /**
     * For a point whose end depends on a beacon: once connected, a 1 s wait runs while the outputs
     * are set, and success hands over to the controller. When disconnected, it connects and
     * retries under a 10 s wait. In any other state a popup offers retry or skip. Without a beacon
     * it hands over at once.
     */
    public void zakonczenieDialogu() {
        if (getINSTANCE().getAktualnieWlaczonyPunkt().naZakonczenieReagujeBeacon()) {
            pokazProgressIUkryjInnePrzyciski();
            if (beaconHelper.getStanBeacona() == BeaconHelper.StanBeacona.POLACZONY) {
                tepyCzekaczek(1000, getString(R.string.uruchamianie_mechnizmu));
                beaconHelper.ustawWyjscia(new BeaconHelper.CallbackZakonczenieUstawianiaWyjsc() {
                    @Override
                    public void zakonczonoZSukcesem() {
                        zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                    }

                    @Override
                    public void zakonczonoZBledem() {
                        // Any earlier popup is closed before a new one replaces the field, so two
                        // never stack.
                        if (okienkoTakNie != null) {
                            okienkoTakNie.zamknijOkienko(0);
                        }
                        okienkoTakNie = new OkienkoTakNie(AktywnoscDialog.this, (ViewGroup) findViewById(R.id.rlTop));
                        okienkoTakNie.ustawZawartosc(
                                Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                                getString(R.string.laczenie_z_kropkami),
                                getString(R.string.nie_udalo_sie_ustawic_mechanizmu),
                                getString(R.string.pomin),
                                getString(R.string.ok),
                                new CallbackTakNie() {
                                    @Override
                                    public void ok() {
                                        // OK retries the whole end sequence; the left button skips
                                        // the mechanism and hands over.
                                        okienkoTakNie.zamknijOkienko(0);
                                        zakonczenieDialogu();
                                    }

                                    @Override
                                    public void lewyPrzycisk() {
                                        okienkoTakNie.zamknijOkienko(0);
                                        zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                                    }
                                });
                        okienkoTakNie.pokazOkienko();
                    }
                });

            } else if (beaconHelper.getStanBeacona() == BeaconHelper.StanBeacona.ROZLACZONY) {
                beaconHelper.polacz();
                tepyCzekaczek(10000, getString(R.string.laczenie_z_kropkami));
                // AktywnoscDialog_ runs this retry when the 10 s dialog ends.
                zakonczenieDialoguPo10Sekundach();
            } else {
                if (okienkoTakNie != null) {
                    okienkoTakNie.zamknijOkienko(0);
                }
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
                okienkoTakNie.ustawZawartosc(
                        Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                        getString(R.string.mechanizm),
                        getString(R.string.nie_udalo_sie_jeszcze_polaczyc_z_mechanizmem),
                        getString(R.string.pomin),
                        getString(R.string.ok),
                        new CallbackTakNie() {
                            @Override
                            public void ok() {
                                okienkoTakNie.zamknijOkienko(0);
                                // OK shows a 3 s wait and tries again; the left button skips the
                                // beacon.
                                tepyCzekaczek(3000, getString(R.string.laczenie_z_kropkami));
                                zakonczenieDialoguPo3Sekundach();
                            }

                            @Override
                            public void lewyPrzycisk() {
                                okienkoTakNie.zamknijOkienko(0);
                                zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                            }
                        });
                okienkoTakNie.pokazOkienko();
            }
        }
        else {
            zakonczenieIPrzekazanieSterowaniaDoKontrolera();
            return;
        }
    }

    /**
     * Swaps the answer views for the beacon progress indicator and hides the next label and OK
     * button, so no further answer can be given while ending.
     */
    private void pokazProgressIUkryjInnePrzyciski() {
        View progress = findViewById(R.id.progressLaczeniaDoBeacona);
        progress.setAlpha(0f);
        progress.setVisibility(View.VISIBLE);
        progress.animate().alpha(1f).setDuration(300).start();
        findViewById(R.id.bOK).setVisibility(View.GONE);
        llDalej.setVisibility(View.VISIBLE);
        llOdpowiedz.setVisibility(View.GONE);
        findViewById(R.id.podpisDalej).setVisibility(View.GONE);
    }

    public void zakonczenieIPrzekazanieSterowaniaDoKontrolera() {
        // The beacon is released before the controller takes over; the screen closes only when the
        // controller asks to go back to the map.
        beaconHelper.rozlacz();
        getINSTANCE().zakonczZagadkeLubDialog(this, new KontrolerSciezki.ZakonczeniePunktuCallback() {
            @Override
            public void uruchomionoKolejnyOdRazu() {
            }
            @Override
            public void trzebaCofnacDoMapy() {
                finish();
            }
        });

    }

    /**
     * Asks whether to return to route choice.
     */
    void ivDoWyboruTras() {
        zapytajOPowrotDoWyboruSciezki();
    }

    /**
     * With alpha 0.8 the gravity estimate keeps 80% of its old value and takes 20% of the new
     * reading, and subtracting it leaves motion. Example: a steady x reading of 1.0 from zero
     * gives gravity 0.2 and motion 0.8, then lowPass gives 0.12.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        alpha = 0.8f;

        if (!inited) {
            inited = true;
        }
        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
        // Remove the gravity contribution with the high-pass filter.
        linear_acceleration[0] = event.values[0] - gravity[0];
        linear_acceleration[1] = event.values[1] - gravity[1];
        linear_acceleration[2] = event.values[2] - gravity[2];

        linear_acceleration_out = lowPass(linear_acceleration, linear_acceleration_out);
        Matrix matrixPostac = ivZdjeciePostac.getImageMatrix();

        imageMatrixTlo = ivZdjecieTlo.getImageMatrix();

        // Translations add up on each event. The character and the background move in opposite
        // directions at different strengths, which gives the depth effect. When the phone is still
        // the smoothed values fall toward zero, so the drift stops.
        matrixPostac.postTranslate(-(1f * linear_acceleration_out[0]), .8f * linear_acceleration_out[1]);
        imageMatrixTlo.postTranslate(2.2f * (linear_acceleration_out[0]), -1.3f * (linear_acceleration_out[1]));
        ivZdjeciePostac.invalidate();
        ivZdjecieTlo.invalidate();
    }

    /**
     * Exponential smoothing with factor 0.15: each value moves 15% of the way toward the input.
     * Example: output 0 and input 0.8 give 0.12. The output array is changed in place; a null
     * output returns the input array itself.
     */
    protected float[] lowPass(float[] input, float[] output) {
        final float ALPHA = 0.15f;

        if ( output == null ) return input;
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Accuracy changes are ignored; parallax uses only the values.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * A null index means the next button was pressed rather than an answer.
     */
    private boolean jestJakasOdpowiedzANieDalej(Integer odpowiedzIdx) {
        return odpowiedzIdx != null;
    }

    /**
     * Group icon click; the body does nothing.
     */
    void ivGrupa() {

    }
}
