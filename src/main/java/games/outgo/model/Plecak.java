/*
 * Holds the player's backpack items and drives the overlay screen that lists them. pokazPlecak
 * inflates the screen into rlTop, adds one thumbnail per item and shows the details of the
 * selected item. The details pane wires the zoom, audio and use actions to that item. Using the
 * item that the current riddle requires calls the callback and closes the screen, while an item
 * that glows toggles the camera torch instead. The selected item and its index, the audio buttons
 * and a polling runnable are shared state: pokazPlecak must run first, because it sets musicHelper
 * and the buttons, and zamknijEkranPrzedmiotow clears them.
 */
package games.outgo.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.activity.AktywnoscZoom;
import games.outgo.activity.AktywnoscZoom_;
import games.outgo.activity.CallbackTakNie;
import games.outgo.activity.Okienko;
import games.outgo.activity.OkienkoTakNie;
import games.outgo.activity.OutgoActivity;
import games.outgo.helper.ObslugaPotrzebySluchawek;
import games.outgo.service.EventPauza;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TypZagadki;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class Plecak {

    /**
     * Replaced on each pokazPlecak and called only when the required item is used.
     */
    private CallbackUzyciaPrzedmiotu callbackUzyciaPrzedmiotu;

    /**
     * Thumbnails in list order, so index i is the view of przedmioty.get(i) at the time the list
     * was built.
     */
    private ImageView[] obrazki;

    /**
     * Kept after the screen closes, so the next opening shows this item's details again.
     */
    private Przedmiot ostatnioOgladanyPrzedmiot;

    /**
     * Not null exactly while this object holds the camera for the torch.
     */
    private Camera cam;

    private boolean otwarty;

    private ObslugaPotrzebySluchawek obslugaPotrzebySluchawek = new ObslugaPotrzebySluchawek();

    //Przyciski pauzy i odtwarzania audio przedmiotu
    private ImageView ivPrzedmiotAudioPause;
    private ImageView ivPrzedmiotAudioPlay;

    /**
     * Minus one means no thumbnail index is known, and the highlight then falls on the view passed
     * in.
     */
    private int numerObrazkuOstatnioOgladanego = -1;

    private List<Przedmiot> przedmioty = new LinkedList<>();

    /**
     * Fetched in pokazPlecak, so it is null until the screen has been opened once.
     */
    private MusicHelper musicHelper;

    protected OkienkoTakNie okienkoTakNie;
    /**
     * True once item audio was started during this opening, so closing stops the MAIN channel only
     * in that case.
     */
    private boolean bylDzwiek = false;
    View viewPlecaka = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds Plecak, so the object
     * has to be created on a looper thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Polls every 300 ms while MAIN is playing; once playback ends it swaps the button back to
     * play and stops rescheduling itself.
     */
    private Runnable mAktualizacjaPaskaDzwieku = new Runnable() {
        @Override
        public void run() {

            if (!musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN)) {
                ivPrzedmiotAudioPause.setVisibility(View.GONE);
                ivPrzedmiotAudioPlay.setVisibility(View.VISIBLE);
                return;
            }

            mHandler.postDelayed(this, 300);
        }
    };

    public List<Przedmiot> getPrzedmioty() {
        return przedmioty;
    }

    public void setPrzedmioty(List<Przedmiot> przedmioty) {
        // Stores the caller's list itself, so later changes on either side are shared.
        this.przedmioty = przedmioty;
    }

    public void dodajPrzedmiotDoPlecaka(Przedmiot przedmiot) {
        przedmioty.add(przedmiot);
    }

    public boolean pokazPlecak(final OutgoActivity activity, CallbackUzyciaPrzedmiotu callbackUzyciaPrzedmiotu) {

        // With no items nothing is shown and false tells the caller so.
        if (przedmioty.size() == 0) return false;

        this.callbackUzyciaPrzedmiotu = callbackUzyciaPrzedmiotu;

        otwarty = true;
        bylDzwiek = false;
        musicHelper = KontrolerSciezki.getINSTANCE(activity.getApplicationContext()).getMusicHelper();

        LinearLayout llListaPrzedmiotow = (LinearLayout) activity.findViewById(R.id.llListaPrzedmiotow);

        // A new screen is inflated only when there is none yet or the activity has no list view;
        // otherwise the existing screen is reused and only rebound below.
        if (viewPlecaka == null || llListaPrzedmiotow == null) {
            viewPlecaka = activity.getLayoutInflater().inflate(R.layout.ekran_przedmioty, null);
            ((RelativeLayout) activity.findViewById(R.id.rlTop)).addView(viewPlecaka);
            // Starts invisible and fades to full opacity over 300 ms after a 50 ms delay.
            viewPlecaka.setAlpha(0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewPlecaka.setLayoutParams(layoutParams);

            viewPlecaka.animate().alpha(1f).setStartDelay(50).setDuration(300).start();

            TextView audioOpis = (TextView) viewPlecaka.findViewById(R.id.audioOpis);
            TextView podpowiedzUzyj = (TextView) viewPlecaka.findViewById(R.id.podpowiedzUzyj);
            final ScrollView svOpisu = (ScrollView) viewPlecaka.findViewById(R.id.svOpisu);

            activity.ustawZnikanieOpisowPrzyScrollu(podpowiedzUzyj, audioOpis, svOpisu);

        }

        // Bound again on every call because the activity passed in may differ from the last
        // opening.
        viewPlecaka.findViewById(R.id.bOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamknijEkranPrzedmiotow(activity);
            }
        });

        dodajPrzedmiotyDoWidokuPlecaka(activity);

        activity.pokazHelp("Plecak", viewPlecaka);

        return true;
    }

    /**
     * Each thumbnail is inserted at position 0, so the shown order is reversed. For items A, B and
     * C the row reads C, B, A, while obrazki[0] still belongs to A. Existing children are not
     * removed first.
     */
    private void dodajPrzedmiotyDoWidokuPlecaka(final AppCompatActivity activity) {
        LinearLayout llListaPrzedmiotow = (LinearLayout) activity.findViewById(R.id.llListaPrzedmiotow);

        ImageView ostatniObrazek = null;
        obrazki = new ImageView[przedmioty.size()];

        int i = 0;
        Przedmiot ostatniPrzedmiot = null;
        for (Przedmiot przedmiot : przedmioty)
        {
            ostatniPrzedmiot = przedmiot;
            FrameLayout przedmiotLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.przedmiot_template, null);
            ImageView przedmiotImageView = (ImageView) przedmiotLayout.findViewById(R.id.przedmiotImageTemplate);
            przedmiotImageView.setTag(przedmiot);

            ostatniObrazek = przedmiotImageView;

            obrazki[i] = przedmiotImageView;

            // The captured index makes a tap record which thumbnail is selected, so the highlight
            // follows it.
            final int finalI = i;

            przedmiotImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    numerObrazkuOstatnioOgladanego = finalI;
                    ustawDaneOPrzedmiocie(((Przedmiot) v.getTag()), v, activity);

                }
            });

            // A failure while adding or loading one item is logged and the loop goes on with the
            // next item.
            try {
                llListaPrzedmiotow.addView(przedmiotLayout, 0);
                obrazki[i].invalidate();

                Picasso.get().load(przedmiot.getZdjeciePrzedmiotu()).into(obrazki[i]);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            i++;
        }

        if(ostatniPrzedmiot != null)
        {
            // Shows the item viewed before, or else the last item in the list, which is the first
            // one on screen.
            ustawDaneOPrzedmiocie(ostatnioOgladanyPrzedmiot != null ? ostatnioOgladanyPrzedmiot : ostatniPrzedmiot, ostatniObrazek, activity);
        }

    }

    /**
     * Fills the details pane for one item. It rebinds the zoom, play, pause and use listeners to
     * that item and moves the highlight.
     */
    private void ustawDaneOPrzedmiocie(final Przedmiot przedmiot, View v, final AppCompatActivity activity) {


        ImageView ivZdjeciePrzedmiotu = (ImageView) activity.findViewById(R.id.zdjeciePrzedmiotu);

        ivZdjeciePrzedmiotu.invalidate();
        Picasso.get().load(przedmiot.getZdjeciePrzedmiotu()).into(ivZdjeciePrzedmiotu);

        TextView nazwaPrzedmiotu = (TextView) activity.findViewById(R.id.nazwaPrzedmiotu);
        TextView opisPrzedmiotu = (TextView) activity.findViewById(R.id.opisPrzedmiotu);

        nazwaPrzedmiotu.setText(przedmiot.getNazwaPrzedmiotu());
        opisPrzedmiotu.setText(przedmiot.getOpisPrzedmiotu());

        ostatnioOgladanyPrzedmiot = przedmiot;

        ivZdjeciePrzedmiotu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AktywnoscZoom_.class);
                // AktywnoscZoom receives the image path under the key SCIEZKA. The shared-element
                // name fotkaPunktu drives the transition, the static flag marks that the photo
                // came from the backpack, and 333 is the request code.
                intent.putExtra("SCIEZKA", przedmiot.getZdjeciePrzedmiotu().getAbsolutePath());

                ActivityOptionsCompat zestawOpcji = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        activity.findViewById(R.id.zdjeciePrzedmiotu), "fotkaPunktu");

                AktywnoscZoom.fotoZPlecaka = true;

                activity.startActivityForResult(intent, 333, zestawOpcji.toBundle());
            }
        });

        // All highlights are cleared first, so exactly one thumbnail ends up marked: the stored
        // index wins over the tapped view.
        for (int i = 0; i < obrazki.length; i++)
        {
            obrazki[i].setBackgroundResource(android.R.color.transparent);
        }

        if(numerObrazkuOstatnioOgladanego > -1)
        {
            obrazki[numerObrazkuOstatnioOgladanego].setBackgroundResource(R.drawable.przedmiot_pressed);
        } else if(v != null)
        {
            v.setBackgroundResource(R.drawable.przedmiot_pressed);
        }

        // The play and pause controls appear only when the item has an audio file.
        if(przedmiot.getAudioPrzedmiotu() == null)
        {
            activity.findViewById(R.id.playPauseAudioPrzedmiotu).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.playPauseAudioPrzedmiotu).setVisibility(View.VISIBLE);
        }

        ivPrzedmiotAudioPause = (ImageView) activity.findViewById(R.id.ivPrzedmiotAudioPause);
        ivPrzedmiotAudioPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauza(null);
            }
        });


        ivPrzedmiotAudioPlay = (ImageView) activity.findViewById(R.id.ivPrzedmiotAudioPlay);
        ivPrzedmiotAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The headphone check may stop playback from starting here.
                if (obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(activity)) {
                    return;
                }
                odtworz(przedmiot, activity);
            }
        });

        activity.findViewById(R.id.ivUseItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uzyjPrzedmiotu(przedmiot, activity);
            }
        });


    }

    private void uzyjPrzedmiotu(Przedmiot przedmiot, AppCompatActivity activity) {
        // A null glow flag counts as false.
        if (przedmiot.isSwieci() != null && przedmiot.isSwieci()) {
            toggleFlashlight(activity);
        } else {
            PunktTrasyTransfer aktualnyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();
            // Matches only when the current point's riddle type is item use and the ids are equal;
            // an item with a null id never matches.
            if (aktualnyPunkt.getTypZagadki() == TypZagadki.UZYCIE_PRZEDMIOTU &&
                    przedmiot.getIdPrzedmiotu() != null &&
                    przedmiot.getIdPrzedmiotu().equals(aktualnyPunkt.getWymaganyPrzedmiotId())) {

                if (aktualnyPunkt.isPrzedmiotWymaganyZnikaPoUzyciu()) {
                    // When items remain, the selection moves to the first one; otherwise none stays
                    // selected.
                    przedmioty.remove(przedmiot);
                    ostatnioOgladanyPrzedmiot = null;
                    numerObrazkuOstatnioOgladanego = -1;
                    if (!przedmioty.isEmpty()) {
                        ostatnioOgladanyPrzedmiot = przedmioty.get(0);
                        numerObrazkuOstatnioOgladanego = 0;
                    }
                }
                // The callback is called even when the item stays in the backpack, and the screen
                // closes after it.
                if (callbackUzyciaPrzedmiotu != null) {
                    callbackUzyciaPrzedmiotu.uzytoZakanczajacegoPrzedmiotu();
                }

                zamknijEkranPrzedmiotow(activity);
            } else {
                // Any earlier dialog is closed first, so only one nothing-happens dialog is shown
                // at a time.
                if (okienkoTakNie != null) {
                    okienkoTakNie.zamknijOkienko(0);
                }

                okienkoTakNie = new OkienkoTakNie(activity, (ViewGroup) activity.findViewById(R.id.rlTop));

                // The left button gets a null label and does nothing, so OK is the only way to
                // close the dialog.
                okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PLECAK, activity.getString(R.string.uzycie_przedmiotu),
                        activity.getString(R.string.przedmiot_nic_sie_nie_dzieje), null, activity.getString(R.string.ok), new CallbackTakNie() {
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
    }

    /**
     * synchronized only covers posting the task; the work itself runs on the main thread 200 ms
     * later. While the torch permission flag is false, the task calls this method again, so it
     * checks every 200 ms until the flag is set. Without a flash, nothing happens.
     */
    public synchronized void toggleFlashlight(final Activity activity){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!KontrolerSciezki.getINSTANCE().isUprawnieniaDoLatarki()) {
                    toggleFlashlight(activity);
                    return;
                }
                if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    if(cam==null) {
                        wlaczLatarke();
                    }else{
                        // Switching off stops the preview, releases the camera and clears the
                        // field, so the next toggle opens it again.
                        cam.stopPreview();
                        cam.release();
                        cam = null;
                    }
                }
            }
        }, 200);
    }

    /**
     * Camera.open throws if the camera cannot be reached, for example while it is in use
     * elsewhere. The torch lights through the flash mode plus a running preview.
     */
    private void wlaczLatarke() {
        cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(p);
        cam.startPreview();
    }

    @Subscribe
    public void pauza(EventPauza ev){
        // Also called directly with null from the pause button, so logging happens only for real
        // events.
        if (ev != null) {
            Log.d("EventBus", "Otrzymano " + ev.getClass().getSimpleName() + " w " + getClass().getSimpleName());
        }
        mHandler.removeCallbacks(mAktualizacjaPaskaDzwieku);
        // Uses the path controller's current music helper, not the field, so it works even before
        // musicHelper is set.
        KontrolerSciezki.getINSTANCE().getMusicHelper().pauseMusic(MusicHelper.SoundChannel.MAIN);
        ivPrzedmiotAudioPause.setVisibility(View.GONE);

        ivPrzedmiotAudioPlay.setVisibility(View.VISIBLE);
    }
    @Subscribe
    public void odtworz(Przedmiot przedmiot, Activity activity) {

        ivPrzedmiotAudioPause.setVisibility(View.VISIBLE);
        ivPrzedmiotAudioPlay.setVisibility(View.GONE);
        bylDzwiek = true;
        // If MAIN is already on this item's file, playback resumes where it stopped; otherwise the
        // item's audio starts from the beginning.
        if (czyPasujeKawalek(przedmiot.getAudioPrzedmiotu().getAbsolutePath())) {
            musicHelper.restoreMusic(MusicHelper.SoundChannel.MAIN);

        } else {
            musicHelper.playSound(przedmiot.getAudioPrzedmiotu(), MusicHelper.SoundChannel.MAIN);
        }

        // Starts the 300 ms poll that turns the button back to play when playback ends.
        activity.runOnUiThread(mAktualizacjaPaskaDzwieku);

    }

    boolean czyPasujeKawalek(final String nazwa) {
        // Compares the playing file name with an absolute path, so the two match only if the
        // helper reports full paths.
        return musicHelper.getPlayingFileName(MusicHelper.SoundChannel.MAIN).equals(nazwa);
    }

    public boolean isOtwarty() {
        return otwarty;
    }

    public void zamknijEkranPrzedmiotow(Activity activity) {
        if (bylDzwiek) {
            musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
        }
        // The buttons are cleared so that they are looked up again at the next opening.
        ivPrzedmiotAudioPause = null;
        ivPrzedmiotAudioPlay = null;
        if (okienkoTakNie != null && okienkoTakNie.isVisible()) {
            okienkoTakNie.zamknijOkienko(0);
            okienkoTakNie = null;
        }

        // Stops the poll so it does not touch the buttons after the screen is gone.
        mHandler.removeCallbacks(mAktualizacjaPaskaDzwieku);

        if (viewPlecaka != null) {
            // The screen fades out over 300 ms and is only then removed and viewPlecaka cleared;
            // otwarty becomes false at once, before the fade ends.
            viewPlecaka.animate()
                    .alpha(0)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ((RelativeLayout) activity.findViewById(R.id.rlTop)).removeView(viewPlecaka);
                            viewPlecaka = null;
                        }
                    })
                    .start();
        }
        otwarty = false;
    }

    /**
     * Lets the caller react when the item that the current riddle requires has been used.
     */
    public interface CallbackUzyciaPrzedmiotu
    {
        void uzytoZakanczajacegoPrzedmiotu();

    }
}
