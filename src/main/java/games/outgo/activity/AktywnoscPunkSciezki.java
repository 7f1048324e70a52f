/*
 * Shows one route point of the game: its name, description, photo, audio controls and a puzzle
 * panel picked by the point's TypZagadki, all read from the KontrolerSciezki singleton's current
 * point. Answers arrive from typed codes, multiple-choice taps, QR scans, a beacon trigger, a
 * backpack item, the camera and puzzle screens, or giving up, and end in
 * udzielonoPrawidlowejOdpowiedzi or udzielonoNieprawidlowejOdpowiedzi. The correct path may first
 * drive a beacon mechanism, then hands control to the controller, which either moves on or asks
 * this activity to finish. One okienkoTakNie dialog is reused or replaced across these flows, and
 * beaconHelper is rebuilt for each point. EventBus registration between onStart and onStop carries
 * play, pause and download-progress events.
 */
package games.outgo.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.IOutgoApplication;
import games.outgo.R;
import games.outgo.drag.DragActivity_;
import games.outgo.helper.BeaconHelper;
import games.outgo.helper.ICallbackSprawdzeniaPoprawnosciKodu;
import games.outgo.kamera.KameraActivity_;
import games.outgo.model.Plecak;
import games.outgo.service.EventPauza;
import games.outgo.service.EventPlay;
import games.outgo.service.InfoAboutDownloadProgress;
import games.outgo.service.KontrolerSciezki;
import games.outgo.service.MusicHelper;
import games.outgo.service.ProgressEvent;
import games.outgo.service.RequestAboutInfo;
import games.outgo.skaner.ZBarScannerActivity;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TypZagadki;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * okienkoTakNie, obslugaPotrzebySluchawek, pokazHelp, pokazKomunikat and pokazAktualnyWynik are
 * not declared in this class, so they come from OutgoActivity.
 */
public class AktywnoscPunkSciezki extends OutgoActivity {

    /**
     * Request code for the zoom screen; onActivityResult only uses it to set
     * powrotBezAnimacjiFadow, so the photo does not fade in again on return.
     */
    private static final int POWIEKSZENIE_ZDJECIA = 333;
    TextView tvNazwaPunktu;
    TextView tvNazwaSciezki;
    TextView tvOpisPunktu;
    TextView punktacjaPunktu;
    /**
     * onActivityResult handles both scanner codes the same way and checks the returned SCAN_RESULT
     * as an answer.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;
    private Animation shake;
    private ImageView odpowiedzActionButton;
    private ImageView ivPause;
    private ImageView ivPlay;
    View viewPodpowiedzi;
    ImageView ivDoWyboruTras;
    /**
     * false means the side buttons are expanded; each togglePrzyciski call flips it and picks the
     * opposite animation next time.
     */
    private Boolean przyciskiWiecejZwiniete = false;
    boolean fav = false;
    /**
     * Counts connect attempts started from uruchomAkcje for a mechanism point. It is reset when
     * the puzzle UI is rebuilt and when the beacon connects. timeoutLaczenia offers to skip once
     * it reaches 2.
     */
    int liczbaProbPolaczenia = 0;

    /**
     * One listener shared by all four multiple-choice views; wypelnijOdpowiedzi gives only the
     * view holding the correct answer the "POPRAWNA" tag.
     */
    private View.OnClickListener odpowiedzZListyListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag().equals("POPRAWNA")) {
                        // A tapped correct option submits the first of the point's stored correct
                        // answers rather than the view's text, so the code check always passes for it.
                        sprawdzPoprawnoscOdpowiedzi(KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getPrawidlowaOdpowiedz().split(";")[0]);
                    } else {
                        // An untagged option sends this fixed string instead of its own text, so
                        // the displayed wrong answer never reaches the code check.
                        sprawdzPoprawnoscOdpowiedzi("NIEPOPRAWNA");
                    }
                }

            };

    private ImageView ivZdjecieSrodek;
    private RelativeLayout layoutAkcji;

    /**
     * The View argument fits an onClick handler; it toggles the side buttons with a 500 ms
     * animation.
     */
    public void toogleWiecejPunkt(View ignored) {
        togglePrzyciski(500);
    }

    /**
     * Collapses or expands the side buttons around the central circle. Collapsing moves the
     * back-to-map, give-up and play/pause buttons by dp offsets, shrinks them and the background
     * circle to 10% and fades the audio label in. Expanding returns translations to 0 and scale to
     * 1. onCreate passes 0 to jump straight to the collapsed state.
     */
    public void togglePrzyciski(
            int czasAnimacji) {
        final ImageView wrocDoMapy = findViewById(R.id.ivWrocDoMapy);
        final ImageView poddajZagadke = findViewById(R.id.ivPoddajZagadke);
        final LinearLayout playPause = findViewById(R.id.playPause);
        final ImageView tloKolo = findViewById(R.id.ivTloKolo);
        final TextView audioOpis = findViewById(R.id.audioOpis);

        // Offsets are in dp and converted with dp(); at density 2.0 the 60f offset becomes 120 px.
        Float przesuniecieDolPrzycisku = 60f;
        Float przesuniecieBokoPrzycisku;
        Float przesunieciePoddajX;
        Float przesunieciePoddajY;
        Float przesuniecieBokoPrzyciskuPlay;

        // Two brand values move the buttons sideways and diagonally. Every other brand keeps them
        // in line and lifts the give-up button by 60 dp.
        if (getString(R.string.brand).equals("QuestyGdanskie") || getString(R.string.brand).equals("JeleniaGora")) {
            przesuniecieBokoPrzycisku = -10f;
            przesunieciePoddajX = 45f;
            przesunieciePoddajY = 45f;
            przesuniecieBokoPrzyciskuPlay = -10f;
        } else {
            przesuniecieBokoPrzycisku = 0f;
            przesunieciePoddajX = 0f;
            przesunieciePoddajY = -60f;
            przesuniecieBokoPrzyciskuPlay = 0f;
        }

        // Collapsing branch: the buttons are shown expanded, so they shrink toward the centre.
        if (!przyciskiWiecejZwiniete) {

            wrocDoMapy.animate().translationX(dp(przesuniecieDolPrzycisku)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();
            wrocDoMapy.animate().translationY(dp(przesuniecieBokoPrzycisku)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();

            poddajZagadke.animate().translationX(dp(przesunieciePoddajX)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();
            poddajZagadke.animate().translationY(dp(przesunieciePoddajY)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();

            playPause.animate().translationX(dp(przesuniecieBokoPrzyciskuPlay)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();
            playPause.animate().translationY(dp(przesuniecieDolPrzycisku)).scaleX(0.1f).scaleY(0.1f)
                    .setDuration(czasAnimacji).start();

            tloKolo.animate().scaleX(0.1f).setDuration(czasAnimacji).start();
            tloKolo.animate().scaleY(0.1f).setDuration(czasAnimacji).start();

            // The audio label fades in half the button time, 250 ms for the usual 500 ms, and 0 ms
            // when called with 0.
            audioOpis.animate().alpha(1f).setDuration(czasAnimacji / 2).start();

            przyciskiWiecejZwiniete = true;

            // For one brand the "more" button background changes with the state: blue when
            // collapsed, red when expanded.
            if (getString(R.string.brand).equals("WrotaCzasu")) {
                findViewById(R.id.ivWiecej).setBackgroundResource(R.drawable.button_blue_big);
            }

        } else {

            // Expanding branch: zero translation and full scale put every button back at its
            // layout position.
            wrocDoMapy.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();
            wrocDoMapy.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();

            poddajZagadke.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();
            poddajZagadke.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();

            playPause.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();
            playPause.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();

            tloKolo.animate().scaleX(1f).scaleY(1f).setDuration(czasAnimacji).start();

            audioOpis.animate().alpha(0f).setDuration(czasAnimacji / 2).start();

            przyciskiWiecejZwiniete = false;

            if (getString(R.string.brand).equals("WrotaCzasu")) {
                findViewById(R.id.ivWiecej).setBackgroundResource(R.drawable.button_red_big);
            }
        }
    }

    /**
     * Spends the next hint through the controller, which applies the point's penalty. It then
     * refreshes the score views and redraws the hint screen, so the revealed hint shows as text
     * and the following one becomes clickable.
     */
    class OnClickPodpowiedzListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            KontrolerSciezki.getINSTANCE().skorzystajZPodpowiedzi(getApplicationContext());
            pokazAktualnyWynik();
            updatePunktacjaNaWidoku();
            przeladujZawartoscEkranuPodpowiedzi();
        }
    }

    /**
     * Builds the hint overlay only while viewPodpowiedzi is null, so repeated taps reuse the open
     * overlay. onClosePodpowiedzi sets it back to null, so the next open inflates a fresh one.
     */
    private void pokazEkranPodpowiedzi() {
        if (viewPodpowiedzi == null) {
            viewPodpowiedzi = getLayoutInflater().inflate(R.layout.ekran_podpowiedzi, null);

            przeladujZawartoscEkranuPodpowiedzi();

            ((RelativeLayout) findViewById(R.id.rlTop)).addView(viewPodpowiedzi);

            // The overlay is added fully transparent and fades to opaque over 300 ms after a 50 ms
            // delay, which avoids a visible jump when it appears.
            viewPodpowiedzi.setAlpha(0);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            viewPodpowiedzi.setLayoutParams(rlp);


            viewPodpowiedzi.animate().alpha(1).setStartDelay(50).setDuration(300).start();
        }

        // pokazHelp runs on every call, including when the overlay already exists.
        pokazHelp("Podpowiedzi", viewPodpowiedzi);
    }

    /**
     * Needs viewPodpowiedzi to be non-null; it refreshes the four fixed hint slots from the
     * current point.
     */
    private void przeladujZawartoscEkranuPodpowiedzi() {

        wstawPodpowiedz(viewPodpowiedzi.findViewById(R.id.tvPokaPodpowiedz1),
                viewPodpowiedzi.findViewById(R.id.tvPodpowiedz1), 1);

        wstawPodpowiedz(viewPodpowiedzi.findViewById(R.id.tvPokaPodpowiedz2),
                viewPodpowiedzi.findViewById(R.id.tvPodpowiedz2), 2);

        wstawPodpowiedz(viewPodpowiedzi.findViewById(R.id.tvPokaPodpowiedz3),
                viewPodpowiedzi.findViewById(R.id.tvPodpowiedz3), 3);

        wstawPodpowiedz(viewPodpowiedzi.findViewById(R.id.tvPokaPodpowiedz4),
                viewPodpowiedzi.findViewById(R.id.tvPodpowiedz4), 4);

    }

    /**
     * Fills one hint slot. When hint i is non-empty, it shows either the "show" button (not yet
     * used) or the hint text (already used). With two hints used, slots 1 and 2 show text, slot 3
     * gets the click listener, and slot 4 shows a button with no listener set here. Empty hints
     * leave their views as inflated.
     */
    private void wstawPodpowiedz(TextView pokaPodpowiedz, TextView tvPodpowiedz, int i) {

        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();

        if (!TextUtils.isEmpty(punktTrasyTransfer.getPodpowiedz(i))) {
            int dotychczasWykorzystanePodpowiedzi = KontrolerSciezki.getINSTANCE().getIloscWykorzystywanychPodpowiedziWAktualnymPunkcie();

            if (i > dotychczasWykorzystanePodpowiedzi) {
                pokaPodpowiedz.setVisibility(View.VISIBLE);
                tvPodpowiedz.setVisibility(View.GONE);
            } else {
                pokaPodpowiedz.setVisibility(View.GONE);
                tvPodpowiedz.setVisibility(View.VISIBLE);
            }

            // Only the first unused hint gets a listener, which forces hints to be revealed in
            // order.
            if (i == dotychczasWykorzystanePodpowiedzi + 1) {
                pokaPodpowiedz.setAlpha(1f);
                pokaPodpowiedz.setOnClickListener(new OnClickPodpowiedzListener());
            }

            // The button label includes the penalty from getKaraAktualnegoPunktu, so the player
            // sees the cost before tapping.
            pokaPodpowiedz.setText(getString(R.string.pokaz_podpowiedz, "" + KontrolerSciezki.getINSTANCE().getKaraAktualnegoPunktu()));

            tvPodpowiedz.setText(punktTrasyTransfer.getPodpowiedz(i));
        }
    }

    /**
     * Any open dialog is closed before a new one is built, so two dialogs never stack.
     */
    public void poddajZagadke(View v) {
        if (null != okienkoTakNie) okienkoTakNie.zamknijOkienko(0);

        okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        // The left button ("pomin") records giving up in the controller and then runs the normal
        // correct-answer path, so the point still ends and any beacon mechanism is still driven.
        // The OK button ("wroc") only closes the dialog.
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                getString(R.string.pominZagadke),
                getString(R.string.pominOpis),
                getString(R.string.pomin), getString(R.string.wroc), new CallbackTakNie() {
                    @Override
                    public void ok() {
                        okienkoTakNie.zamknijOkienko(0);
                    }

                    @Override
                    public void lewyPrzycisk() {
                        KontrolerSciezki.getINSTANCE().poddajZagadke(getApplicationContext());
                        okienkoTakNie.zamknijOkienko(0);
                        udzielonoPrawidlowejOdpowiedzi();
                    }
                });
        okienkoTakNie.pokazOkienko();
    }

    public void onClosePodpowiedzi(View v) {
        // The overlay fades out for 300 ms; only after that is it removed and the field cleared,
        // so pokazEkranPodpowiedzi inflates a new one next time.
        viewPodpowiedzi.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout) findViewById(R.id.rlTop)).removeView(viewPodpowiedzi);
                viewPodpowiedzi = null;
            }
        }).start();
    }

    /**
     * Holds the most recent wait dialog; each call replaces it.
     */
    private ProgressDialog tepyCzekaczek;

    /**
     * Shows an indeterminate dialog and dismisses it after ile milliseconds. The local copy makes
     * the delayed dismiss close this dialog even if a later call has already replaced the field.
     */
    private void tepyCzekaczek(int ile, String komunikat) {

        tepyCzekaczek = new ProgressDialog(this);
        tepyCzekaczek.setIndeterminate(true);
        tepyCzekaczek.setMessage(komunikat);
        tepyCzekaczek.show();
        final ProgressDialog czekaczek = tepyCzekaczek;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                czekaczek.dismiss();
            }
        }, ile);
    }

    /**
     * Entry point for the retry after the 3 s wait; it re-runs the whole correct-answer path,
     * which reads the beacon state again.
     */
    public void udzielonoPrawidlowejOdpowiedziPo3Sekundach() {
        udzielonoPrawidlowejOdpowiedzi();
    }

    /**
     * Entry point for the retry after the 10 s connection wait; like the 3 s version, it re-enters
     * the full check.
     */
    public void udzielonoPrawidlowejOdpowiedziPo10Sekundach() {
        udzielonoPrawidlowejOdpowiedzi();
    }

    /**
     * Finishes a solved point. When the point must trigger a beacon mechanism on completion, the
     * path depends on the beacon state. Connected: the outputs are set, and success finishes the
     * point. Disconnected: a connection starts and the check retries. Connecting: the player can
     * wait and retry or skip. Points without a beacon finish at once.
     */
    public void udzielonoPrawidlowejOdpowiedzi() {

        // The flag is raised before any beacon branch, so it is already set when a retry re-enters
        // this method.
        KontrolerSciezki.getINSTANCE().setZmianaPkt(true);

        if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().naZakonczenieReagujeBeacon()) {

            if (beaconHelper.getStanBeacona() == BeaconHelper.StanBeacona.POLACZONY) {

                // The one-second dialog only covers the start of ustawWyjscia; its result arrives
                // through the callback below.
                tepyCzekaczek(1000, getString(R.string.uruchamianie_mechnizmu));

                beaconHelper.ustawWyjscia(new BeaconHelper.CallbackZakonczenieUstawianiaWyjsc() {
                    @Override
                    public void zakonczonoZSukcesem() {
                        zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                    }

                    @Override
                    public void zakonczonoZBledem() {
                        if (null != okienkoTakNie) okienkoTakNie.zamknijOkienko(0);
                        okienkoTakNie = new OkienkoTakNie(AktywnoscPunkSciezki.this, findViewById(R.id.rlTop));
                        // When setting the outputs fails, the left button ("pomin") finishes
                        // without the mechanism, and OK retries the whole path from the state
                        // check.
                        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ, getString(R.string.laczenie_z_kropkami),
                                getString(R.string.nie_udalo_sie_ustawic_mechanizmu), getString(R.string.pomin), getString(R.string.ok), new CallbackTakNie() {
                                    @Override
                                    public void ok() {
                                        okienkoTakNie.zamknijOkienko(0);
                                        udzielonoPrawidlowejOdpowiedzi();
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

                // This starts a connection and shows a 10 s wait dialog. AktywnoscPunkSciezki_ runs
                // the retry when the dialog ends, and it checks the state again.
                beaconHelper.polacz();
                tepyCzekaczek(10000, getString(R.string.laczenie_z_kropkami));
                udzielonoPrawidlowejOdpowiedziPo10Sekundach();

            } else {
                // Neither connected nor disconnected: the player chooses between waiting 3 s and
                // retrying, or skipping the mechanism.
                if (null != okienkoTakNie) okienkoTakNie.zamknijOkienko(0);
                okienkoTakNie = new OkienkoTakNie(AktywnoscPunkSciezki.this, findViewById(R.id.rlTop));
                okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                        getString(R.string.mechanizm),
                        getString(R.string.nie_udalo_sie_jeszcze_polaczyc_z_mechanizmem),
                        getString(R.string.pomin), getString(R.string.ok), new CallbackTakNie() {
                            @Override
                            public void ok() {
                                okienkoTakNie.zamknijOkienko(0);
                                // AktywnoscPunkSciezki_ runs the retry below when the 3 s
                                // dialog ends.
                                tepyCzekaczek(3000, getString(R.string.laczenie_z_kropkami));
                                udzielonoPrawidlowejOdpowiedziPo3Sekundach();
                            }

                            @Override
                            public void lewyPrzycisk() {
                                okienkoTakNie.zamknijOkienko(0);
                                zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                            }
                        });
                okienkoTakNie.pokazOkienko();
            }

        } else {

            zakonczenieIPrzekazanieSterowaniaDoKontrolera();
        }
    }

    /**
     * Disconnects the beacon and its telemetry before handing over, so the mechanism connection
     * does not outlive the point. The controller then either starts the next item itself or asks
     * for a return to the map, which finish() handles, stopping the audio too.
     */
    public void zakonczenieIPrzekazanieSterowaniaDoKontrolera() {
        beaconHelper.rozlacz();
        beaconHelper.rozlaczTelemetrie();
        KontrolerSciezki.getINSTANCE().zakonczZagadkeLubDialog(this, new KontrolerSciezki.ZakonczeniePunktuCallback() {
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
     * Opens the first photo in the zoom screen with a shared-element transition named
     * "fotkaPunktu" on ivZdjecie. get(0) requires at least one photo id, and a null file cancels
     * the launch.
     */
    void ivZdjecie() {

        Intent intent = new Intent(this, AktywnoscZoom_.class);

        PunktTrasyTransfer aktualnieWlaczonyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();

        File fileZdjecia = DataMgr.getInstance().getPlikPunktu(this, KontrolerSciezki.getINSTANCE().getTrasa().getId(),
                aktualnieWlaczonyPunkt.getIdkiPlikowZdjec().get(0));

        if (fileZdjecia == null) return;

        System.out.println("Wlaczam plik " + fileZdjecia.getAbsolutePath() + " " + fileZdjecia.exists());
        intent.putExtra("SCIEZKA", fileZdjecia.getAbsolutePath());
        startActivityForResult(intent, POWIEKSZENIE_ZDJECIA,

                ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById(R.id.ivZdjecie), "fotkaPunktu").toBundle());

    }

    void ivGrupa() {
    }

    /**
     * Using an item that ends the point counts as a correct answer and takes the same completion
     * path.
     */
    void ivUruchomPlecak() {

        uruchomPlecak(new Plecak.CallbackUzyciaPrzedmiotu() {
            @Override
            public void uzytoZakanczajacegoPrzedmiotu() {
                udzielonoPrawidlowejOdpowiedzi();
            }
        });

    }

    /**
     * Records the wrong answer in the controller, then updates the total and point score before
     * showing the dialog. The existing dialog is reused rather than closed and rebuilt.
     */
    public void udzielonoNieprawidlowejOdpowiedzi() {

        KontrolerSciezki.getINSTANCE().udzielonoNiepoprawnejOdpowiedzi(this);

        pokazAktualnyWynik();
        updatePunktacjaNaWidoku();

        if (null == okienkoTakNie) {
            okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        }

        // Passing null as the left label shows only the OK button.
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
                getString(R.string.blad),
                getString(R.string.niepoprawna_odpowiedz),

                null,
                getString(R.string.ok),
                new CallbackTakNie() {
                    @Override
                    public void ok() {
                        okienkoTakNie.zamknijOkienko(300);
                        // After OK, the point score fades out and back in for 500 ms each, drawing
                        // attention to the reduced value.
                        punktacjaPunktu.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                punktacjaPunktu.animate().setDuration(500).alpha(1).start();
                            }
                        }).start();
                    }

                    @Override
                    public void lewyPrzycisk() {
                    }
                });
        okienkoTakNie.pokazOkienko();
    }

    /**
     * Surrounding whitespace is removed before the check, so a scan or typed " ABC " is checked as
     * "ABC". Both outcomes return through the callback into the shared answer handlers.
     */
    void sprawdzPoprawnoscOdpowiedzi(String kod) {
        KontrolerSciezki.getINSTANCE().sprawdzPoprawnoscKodu(kod.trim(), new ICallbackSprawdzeniaPoprawnosciKodu() {
            @Override
            public void kodJestPoprawnyUruchomPunkt() {
                udzielonoPrawidlowejOdpowiedzi();
            }

            @Override
            public void kodNieJestPoprawny() {
                udzielonoNieprawidlowejOdpowiedzi();
            }
        });
    }


    /**
     * Separate request codes let onRequestPermissionsResult resume the right action after a grant:
     * flashlight flag, camera screen, QR scanner or camera puzzle.
     */
    private final int MY_PERMISSION_TO_USE_CAMERA_FLASHLIGHT = 996;
    private final int MY_PERMISSION_TO_USE_CAMERA = 997;
    private final int MY_PERMISSION_TO_USE_CAMERA_ZBAR = 998;
    private final int MY_PERMISSION_TO_USE_CAMERA_PUZZLE = 999;

    /**
     * Puzzles that use the camera go through the permission and camera checks; the others open the
     * drag screen directly.
     */
    private void uruchomPuzzelki(boolean uruchomKamereOdrazu) {

        if (uruchomKamereOdrazu) {
            uruchomKamereDlaAktywnosci(DragActivity_.class);
        } else {
            startActivity(new Intent(this, DragActivity_.class));
        }
    }

    /**
     * The request code depends on the target. KameraActivity_ uses 997, and any other class uses
     * 999, which the grant handler maps back to DragActivity_. A new target class therefore needs
     * its own code.
     */
    private void uruchomKamereDlaAktywnosci(Class klas) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    (klas == KameraActivity_.class) ? MY_PERMISSION_TO_USE_CAMERA : MY_PERMISSION_TO_USE_CAMERA_PUZZLE);

        } else {

            if (isCameraAvailable()) {

                startActivity(new Intent(this, klas));

            } else {
                // Without a camera, the message's OK treats the point as solved, so a device with
                // no camera cannot get stuck here.
                pokazKomunikat(getString(R.string.brak_aparatu), getString(R.string.brak_aparatu_i_dalej), null, true, new KomunikatCallback() {
                    @Override
                    public void kliknietoOK() {
                        udzielonoPrawidlowejOdpowiedzi();
                    }
                });
            }
        }
    }

    /**
     * Each call charges a hint through the controller, including calls made by the "show next"
     * button. idx chooses hints 1–4, and any other value shows an empty text.
     */
    void pokazPodpowiedz(int idx) {

        KontrolerSciezki.getINSTANCE().skorzystajZPodpowiedzi(this);
        pokazAktualnyWynik();
        updatePunktacjaNaWidoku();

        PunktTrasyTransfer aktualnieWlaczonyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();

        String podpowiedz = "";
        boolean kolejnaPodpowiedz = false;

        if (idx == 1) {
            podpowiedz = aktualnieWlaczonyPunkt.getPodpowiedz1();
            // The "show next" button appears only when the following hint is non-empty. With idx 2
            // and an empty hint 3, only OK is offered. Hint 4 never offers a next one.
            kolejnaPodpowiedz = !aktualnieWlaczonyPunkt.getPodpowiedz2().isEmpty();
        } else if (idx == 2) {
            podpowiedz = aktualnieWlaczonyPunkt.getPodpowiedz2();
            kolejnaPodpowiedz = !aktualnieWlaczonyPunkt.getPodpowiedz3().isEmpty();
        } else if (idx == 3) {
            podpowiedz = aktualnieWlaczonyPunkt.getPodpowiedz3();
            kolejnaPodpowiedz = !aktualnieWlaczonyPunkt.getPodpowiedz4().isEmpty();
        } else if (idx == 4) {
            podpowiedz = aktualnieWlaczonyPunkt.getPodpowiedz4();
        }

        String tytul = getString(R.string.podpowiedz, "" + idx);

        if (null == okienkoTakNie) {
            okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        }
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                tytul, podpowiedz,
                (kolejnaPodpowiedz) ? getString(R.string.pokaz_kolejna) : null,
                getString(R.string.ok),

                new CallbackTakNie() {
                    @Override
                    public void ok() {
                        okienkoTakNie.zamknijOkienko(300);
                    }

                    @Override
                    public void lewyPrzycisk() {
                        // Opening the next hint recurses with idx + 1 into the same dialog,
                        // charging again and replacing its content.
                        pokazPodpowiedz(idx + 1);
                    }
                });

        okienkoTakNie.pokazOkienko();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The camera permission is requested on every create; its result is recorded under the
        // flashlight code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_TO_USE_CAMERA_FLASHLIGHT);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.aktywnosc_punkt);
        ustawZnikanieOpisowPrzyScrollu((TextView) findViewById(R.id.podpowiedzOpis), (TextView) findViewById(R.id.audioOpis), (ScrollView) findViewById(R.id.svOpisu));

        // musicHelper must be set before ustawInterfaceDlaZagadki, because the audio start and
        // czyPasujeKawalek read it there.
        musicHelper = KontrolerSciezki.getINSTANCE(getApplicationContext()).getMusicHelper();

        // The text views must be bound before onResume, whose data refresh writes to them.
        wyciagnijPola();

        // shake is loaded before the beacon helper exists, because its callbacks use it on the
        // action button.
        shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim);

        // Keeps the screen on while the point is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        obslugaIkonkiGrupy();
        ustawInterfaceDlaZagadki(savedInstanceState);

        // When the stored setting is non-empty, the buttons start collapsed with no animation
        // (duration 0).
        if (!DataMgr.getInstance().getSetting(this, "widzianoWidokPunkt").isEmpty()) {
            togglePrzyciski(0);
        }

        pokazHelp("Punkt", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ustawInterfaceDlaZagadki(null);
        ustawInterfaceDlaDanychAktualnegoPunktu(!powrotBezAnimacjiFadow);
    }

    /**
     * Set after a state restore or a return from the zoom screen; while true, the photo is not
     * hidden for a fade-in.
     */
    boolean powrotBezAnimacjiFadow = false;

    /**
     * Rebuilds everything tied to the current point. The attempt counter is reset, a new
     * BeaconHelper is created for the point, and the buttons, audio, puzzle panel and inner-map
     * button are set up. The helper is created even when there is no current point, because
     * onResume and onStop call it unconditionally.
     */
    private void ustawInterfaceDlaZagadki(Bundle savedInstanceState) {

        liczbaProbPolaczenia = 0;

        // Every callback acts only for MECHANICZNY_WYZWALACZ points and updates layoutAkcji. That
        // field is assigned later in this method, which is fine because the callbacks fire only
        // after a connection attempt.
        beaconHelper = new BeaconHelper(this, KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt()) {

            @Override
            public void laczenie() {
                if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ) {
                    System.out.println(">> Laczenie ... ");
                    ladujeZagadke(layoutAkcji);
                }
            }

            @Override
            public void timeoutLaczenia() {
                if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ) {
                    System.out.println(">> Timeout ... ");
                    nieZaladowanoPoprawnie(layoutAkcji);
                    // A timeout shows the skip dialog from the second attempt on: the first tap
                    // makes the count 1 and only shows the retry state, and the second makes it 2
                    // and adds the dialog. OK ("ponow") just closes it so the player can tap
                    // again; the left button gives up and completes the point.
                    if (liczbaProbPolaczenia >= 2) {
                        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                                getString(R.string.mechanizm),
                                getString(R.string.mimo_kilku_prob_nie_udalo_sie_polaczyc),
                                getString(R.string.pomin), getString(R.string.ponow), new CallbackTakNie() {
                                    @Override
                                    public void ok() {
                                        okienkoTakNie.zamknijOkienko(300);
                                    }

                                    @Override
                                    public void lewyPrzycisk() {
                                        KontrolerSciezki.getINSTANCE().poddajZagadke(getApplicationContext());
                                        okienkoTakNie.zamknijOkienko(0);
                                        udzielonoPrawidlowejOdpowiedzi();
                                    }
                                });
                        okienkoTakNie.pokazOkienko();

                    }
                }
            }

            @Override
            public void bladLaczenia() {
                if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ) {
                    System.out.println(">> Blad ... ");
                    nieZaladowanoPoprawnie(layoutAkcji);
                }
            }

            @Override
            public void polaczonyZBeaconem() {
                if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ) {
                    System.out.println(">> Polaczony ... ");
                    zaladowanoPoprawnie(layoutAkcji);
                    // A successful connection resets the attempts, so later timeouts start
                    // counting from zero again.
                    liczbaProbPolaczenia = 0;
                }
            }

            @Override
            public void spelnionyWarunek() {
                if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ) {
                    System.out.println(">> >> Spelniony warunek ... ");
                    udzielonoPrawidlowejOdpowiedzi();
                }
            }
        };

        if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt() != null) {

            ustawListeneryPrzyciskow();

            // Audio starts only on a fresh start or onNewIntent, so restoring saved state does not
            // restart the track.
            if (savedInstanceState == null) uruchomAudioDlaPierwszegoPunktu();

            ustawLayoutDlaTypuZagadki(KontrolerSciezki.getINSTANCE(getApplicationContext()).getAktualnieWlaczonyPunkt());

            ustawPrzyciskPowrotuDoMapyWewnetrznej();
        }

        if (savedInstanceState != null) powrotBezAnimacjiFadow = true;
    }

    /**
     * Binds the control buttons and the hint entry. ustawInterfaceDlaDanychAktualnegoPunktu, which
     * onResume calls, later replaces the play and pause listeners with EventBus posts.
     */
    private void ustawListeneryPrzyciskow() {

        ivPause = findViewById(R.id.ivPause);
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pauza(null);
            }
        });

        ivPlay = findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when the headphone check does not block it.
                if (!obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscPunkSciezki.this)) {
                    odtworz(null);
                }
            }
        });

        ivZdjecieSrodek = findViewById(R.id.ivZdjecie);

        pokazAktualnyWynik();

        ivDoWyboruTras = findViewById(R.id.ivDoWyboruTras);
        ivDoWyboruTras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View playHint = findViewById(R.id.playHint);
        playHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazEkranPodpowiedzi();
            }
        });

        if (KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt() != null) {
            String podpowiedz1 = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getPodpowiedz1();
            // The hint entry is enabled only when the first hint has text, and it is dimmed to 35%
            // otherwise.
            playHint.setEnabled((podpowiedz1 != null) && (!podpowiedz1.isEmpty()));
            playHint.setAlpha((podpowiedz1 != null) && (!podpowiedz1.isEmpty()) ? 1.0f : 0.35f);
        }
    }

    private MusicHelper musicHelper;

    //ustawianie zagadek
    public void uruchomAkcje(View unused) {

        // Runs the action for the point's puzzle type when the action button is pressed; the
        // dialog is created lazily because several cases use it.
        PunktTrasyTransfer aktualnieWlaczonyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();

        TypZagadki typZagadki = aktualnieWlaczonyPunkt.getTypZagadki();

        System.out.println("Uruchamiam akcje " + typZagadki);

        if (null == okienkoTakNie) {
            okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        }

        switch (typZagadki) {

            case MODEL_3D_MULTIANSWER:
            // 3D points have no action here.
            case MODEL_3D: {
                break;
            }

            case PUZZLE:
            case PUZZLE_MULTIANSWER:

                uruchomPuzzelki(aktualnieWlaczonyPunkt.isKamerkaDoPuzzli());
                break;

            // Points without an action only get a dialog suggesting the hints.
            case BEZ_AKCJI:
            case BEZ_AKCJI_MULTIANSWER:

                okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                        getString(R.string.problemy),
                        getString(R.string.propozycja_podpowiedzi),
                        null,

                        getString(R.string.ok),

                        new CallbackTakNie() {
                            @Override
                            public void ok() {
                                okienkoTakNie.zamknijOkienko(0);
                            }
                        });

                okienkoTakNie.pokazOkienko();
                break;

            case QR:

                // For QR points, OK in the dialog opens the scanner, and cancel closes the dialog.
                okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                        getString(R.string.qr),
                        getString(R.string.znalezenienie_zeskanowanie_qr),
                        null,

                        getString(R.string.uruchom_skaner),
                        new CallbackTakNie() {
                            @Override
                            public void ok() {
                                ivUruchomSkaner();
                            }

                            @Override
                            public void anuluj() {
                                okienkoTakNie.zamknijOkienko(300);
                            }
                        });

                okienkoTakNie.pokazOkienko();
                break;

            case MECHANICZNY_WYZWALACZ:


                // Connected: show how to use the mechanism. Disconnected: count an attempt and
                // start connecting, with progress shown by the helper callbacks. Any other state:
                // ask the player to wait.
                if (beaconHelper.getStanBeacona() == BeaconHelper.StanBeacona.POLACZONY) {

                    okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                            getString(R.string.otoczenie),
                            getString(R.string.podpowiedz_mechanizm_przelacznik),
                            null,

                            getString(R.string.ok),
                            new CallbackTakNie() {
                                @Override
                                public void ok() {
                                    okienkoTakNie.zamknijOkienko(300);
                                }
                            });
                    okienkoTakNie.pokazOkienko();
                } else if (beaconHelper.getStanBeacona() == BeaconHelper.StanBeacona.ROZLACZONY) {
                    liczbaProbPolaczenia++;
                    beaconHelper.polacz();
                } else {

                    okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                            getString(R.string.mechanizm),
                            "Trwa łączenie do zagadki... poczekaj jeszcze chwilę",
                            null,

                            getString(R.string.ok),
                            new CallbackTakNie() {
                                @Override
                                public void ok() {
                                    okienkoTakNie.zamknijOkienko(300);
                                }
                            });

                    okienkoTakNie.pokazOkienko();
                }
                break;

            case AR_MULTIANSWER:
            case AR:
                // AR points open the camera screen after the permission and camera checks.
                uruchomKamereDlaAktywnosci(KameraActivity_.class);
                break;

            case UZYCIE_PRZEDMIOTU:
                ivUruchomPlecak();
                break;

            default:
                break;
        }

    }

    /**
     * Replaces the puzzle panel for a point type. Multi-answer types get the choice layout, plain
     * PUZZLE/AR/BEZ_AKCJI/MODEL_3D get the code-entry layout, and QR, mechanism and item points
     * get the no-answer layout. Every type that reaches here must match a case, because the code
     * after the switch uses the inflated layout.
     */
    private void ustawLayoutDlaTypuZagadki(PunktTrasyTransfer aktualnieWlaczonyPunkt) {

        TypZagadki typZagadki = aktualnieWlaczonyPunkt.getTypZagadki();

        RelativeLayout rlZagadkaWrapper = findViewById(R.id.rlZagadkaWrapper);
        rlZagadkaWrapper.removeAllViews();

        RelativeLayout relativeLayoutOdpowiedzi = null;

        // 0 means no icon; the check after the switch then clears the button image to transparent.
        int idDrawable = 0;

        switch (typZagadki) {

            case PUZZLE_MULTIANSWER:
            case AR_MULTIANSWER:
            case BEZ_AKCJI_MULTIANSWER:
            case MODEL_3D_MULTIANSWER: {

                relativeLayoutOdpowiedzi = (RelativeLayout) (getLayoutInflater().inflate(
                        R.layout.typ_odpowiedzi_wielokrotny_wybor, null));

                switch (typZagadki) {

                    case PUZZLE_MULTIANSWER: {
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.dopasuj);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.elementy);
                        // For one brand, the action button uses the red background, or the
                        // inactive red for look-around types.
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                        }
                        idDrawable = R.drawable.punkt_puzzle;
                    }
                    break;

                    case AR_MULTIANSWER:
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.uruchom);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.aparat);
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                        }

                        idDrawable = R.drawable.punkt_aparat;
                        break;

                    case BEZ_AKCJI_MULTIANSWER:
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.poszukaj);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.poszlak);
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big_unactive);
                        }

                        idDrawable = R.drawable.punkt_oko;
                        break;

                    case MODEL_3D_MULTIANSWER:
                        idDrawable = R.drawable.punkt_oko;
                        break;
                }

                // Multiple-choice types fill and wire the four options; the plain types below get
                // the code field instead.
                wypelnijOdpowiedzi(aktualnieWlaczonyPunkt, relativeLayoutOdpowiedzi);
            }
            break;


            case PUZZLE:
            case AR:
            case BEZ_AKCJI:
            case MODEL_3D: {
                relativeLayoutOdpowiedzi = (RelativeLayout) (getLayoutInflater().inflate(R.layout.typ_odpowiedzi_haslo, null));

                switch (typZagadki) {
                    case PUZZLE: {
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.dopasuj);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.elementy);
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                        }
                        idDrawable = R.drawable.punkt_puzzle;
                    }
                    break;

                    case AR:
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.uruchom);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.aparat);
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                        }
                        idDrawable = R.drawable.punkt_aparat;
                        break;

                    case BEZ_AKCJI:
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.lewy_akcja)).setText(R.string.poszukaj);
                        ((TextView) relativeLayoutOdpowiedzi.findViewById(
                                R.id.prawy_akcja)).setText(R.string.poszlak);
                        if (getString(R.string.brand).equals("QuestyGdanskie")) {
                            ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                                    R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big_unactive);
                        }
                        idDrawable = R.drawable.punkt_oko;
                        break;

                    case MODEL_3D:
                        idDrawable = R.drawable.punkt_oko;
                        break;
                }

                przypiszListenerKodu(relativeLayoutOdpowiedzi);
            }
            break;

            case QR: {

                relativeLayoutOdpowiedzi =
                        (RelativeLayout) (getLayoutInflater().inflate(R.layout.typ_odpowiedzi_brak_odpowiedzi, null));

                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.lewy_akcja)).setText(R.string.uruchom);
                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.prawy_akcja)).setText(R.string.skaner_qr);
                if (getString(R.string.brand).equals("QuestyGdanskie")) {
                    ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                            R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                }

                idDrawable = R.drawable.punkt_qr;

                break;
            }

            // A mechanism point starts with the look-around labels; the beacon callbacks later
            // switch them between connecting, retry and connected.
            case MECHANICZNY_WYZWALACZ: {
                relativeLayoutOdpowiedzi =
                        (RelativeLayout) (getLayoutInflater().inflate(R.layout.typ_odpowiedzi_brak_odpowiedzi, null));
                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.lewy_akcja)).setText(R.string.rozejrzyj_sie);
                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.prawy_akcja)).setText(R.string.za_mechanizmem);
                idDrawable = R.drawable.punkt_przelacznik;
                break;
            }

            case UZYCIE_PRZEDMIOTU: {
                relativeLayoutOdpowiedzi =
                        (RelativeLayout) (getLayoutInflater().inflate(R.layout.typ_odpowiedzi_brak_odpowiedzi, null));
                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.lewy_akcja)).setText(R.string.uzyj_malymi);
                ((TextView) relativeLayoutOdpowiedzi.findViewById(R.id.prawy_akcja)).setText(R.string.przedmiotu);
                if (getString(R.string.brand).equals("QuestyGdanskie")) {
                    ((ImageView) relativeLayoutOdpowiedzi.findViewById(
                            R.id.odpowiedzActionButton)).setBackgroundResource(R.drawable.button_red_big);
                }

                idDrawable = R.drawable.punkt_plecak;

                break;
            }

        }

        odpowiedzActionButton = relativeLayoutOdpowiedzi.findViewById(R.id.odpowiedzActionButton);

        if (idDrawable == 0) {
            odpowiedzActionButton.setImageDrawable(null);
            odpowiedzActionButton.setImageResource(android.R.color.transparent);
        } else {
            odpowiedzActionButton.setImageResource(idDrawable);
        }

        // In test mode on a test route, a long press on the action button ends the point directly,
        // bypassing the check. Returning false leaves the event unconsumed.
        if (((IOutgoApplication) getApplication()).isTrybTestowy()) {
            if (KontrolerSciezki.getINSTANCE().getTrasa().isTestowa()) {
                odpowiedzActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        zakonczenieIPrzekazanieSterowaniaDoKontrolera();
                        return false;
                    }
                });
            }
        }

        // Saved before the panel is attached, so beacon callbacks always target the panel
        // currently shown.
        layoutAkcji = relativeLayoutOdpowiedzi;

        rlZagadkaWrapper.addView(relativeLayoutOdpowiedzi);
    }

    /**
     * Checks the typed code when the keyboard's Done action is pressed.
     */
    private void przypiszListenerKodu(RelativeLayout relativeLayoutOdpowiedzi) {

        EditText poleTekstowe = ((EditText) relativeLayoutOdpowiedzi.findViewById(R.id.etOdpowiedz));

        poleTekstowe
                .setOnEditorActionListener(
                        new EditText.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(
                                    TextView v, int actionId, KeyEvent event) {

                                // Only Done is handled: the text is checked and the keyboard
                                // hidden. Other actions return false, so default editor handling
                                // continues.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    sprawdzPoprawnoscOdpowiedzi(poleTekstowe.getText().toString());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    return true;
                                }
                                return false;
                            }
                        }
                );
    }

    /**
     * The four option views must be distinct and present, because the iterator takes exactly four
     * items. The panel is newly inflated on each layout pass, so no old "POPRAWNA" tag carries
     * over.
     */
    private void wypelnijOdpowiedzi(PunktTrasyTransfer aktualnieWlaczonyPunkt, RelativeLayout relativeLayoutOdpowiedzi) {
        Set<TextView> layoutyOdpowiedzi = new HashSet<>();
        layoutyOdpowiedzi.add(relativeLayoutOdpowiedzi.findViewById(R.id.odpowiedz1));
        layoutyOdpowiedzi.add(relativeLayoutOdpowiedzi.findViewById(R.id.odpowiedz2));
        layoutyOdpowiedzi.add(relativeLayoutOdpowiedzi.findViewById(R.id.odpowiedz3));
        layoutyOdpowiedzi.add(relativeLayoutOdpowiedzi.findViewById(R.id.odpowiedz4));

        // kolejność HashSet miesza pola; pierwsze z iteratora dostaje poprawną odpowiedź
        Iterator<TextView> iterator = layoutyOdpowiedzi.iterator();
        TextView prawdziwa = iterator.next();
        // The option shows odpowiedz1, but a tap submits the first entry of
        // getPrawidlowaOdpowiedz, so both fields must describe the same answer.
        prawdziwa.setText(aktualnieWlaczonyPunkt.getOdpowiedz1());
        prawdziwa.setTag("POPRAWNA");

        TextView odpowiedz2 = iterator.next();
        odpowiedz2.setText(aktualnieWlaczonyPunkt.getOdpowiedz2());
        TextView odpowiedz3 = iterator.next();
        odpowiedz3.setText(aktualnieWlaczonyPunkt.getOdpowiedz3());

        TextView odpowiedz4 = iterator.next();
        odpowiedz4.setText(aktualnieWlaczonyPunkt.getOdpowiedz4());

        ustawListeneryNaListOdpowiedzi(layoutyOdpowiedzi);
    }

    private void ustawListeneryNaListOdpowiedzi(Set<TextView> layoutyOdpowiedzi) {
        for (TextView odpowiedz : layoutyOdpowiedzi) {
            odpowiedz.setOnClickListener(odpowiedzZListyListener);
        }
    }


    TextView tvPunkty;

    // Beacon
    private BeaconHelper beaconHelper;

    /**
     * True when the main channel is playing this point's first audio file. odtworz then resumes
     * rather than restarting, and the refresh keeps the poller running.
     */
    boolean czyPasujeKawalek() {
        return musicHelper.getPlayingFileName(MusicHelper.SoundChannel.MAIN).equals(
                KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt().getAudioPath(this, 0));
    }

    @org.greenrobot.eventbus.Subscribe
    public void pauza(EventPauza eventPauza) {

        if (null != eventPauza)
            Log.d("EventBus", "Otrzymano " + eventPauza.getClass().getSimpleName() + " w " + this.getClass().getSimpleName());

        // The poller is removed before pausing, so it cannot flip the buttons back while the track
        // is paused.
        mHandler.removeCallbacks(mAktualizacjaPaskaDzwieku);
        KontrolerSciezki.getINSTANCE().getMusicHelper().pauseMusic(MusicHelper.SoundChannel.MAIN);

        ivPause.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
    }

    @org.greenrobot.eventbus.Subscribe
    public void odtworz(EventPlay eventPlay) {

        if (null != eventPlay)
            Log.d("EventBus", "Otrzymano " + eventPlay.getClass().getSimpleName() + " w " + this.getClass().getSimpleName());

        // Without required headphones, the buttons are left unchanged and nothing plays.
        if (obslugaPotrzebySluchawek.nieMaSluchawekAPotrzebuje(this)) {
            return;
        }

        ivPause.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.GONE);

        if (czyPasujeKawalek()) {
            musicHelper.restoreMusic(MusicHelper.SoundChannel.MAIN);
            runOnUiThread(mAktualizacjaPaskaDzwieku);

        } else {

            musicHelper.playSoundForPlace(AktywnoscPunkSciezki.this,
                    KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt(),
                    MusicHelper.SoundChannel.MAIN);
            runOnUiThread(mAktualizacjaPaskaDzwieku);
        }
    }

    void uruchomAudioDlaPierwszegoPunktu() {

        // Any exception from the controller or the playback start is dropped, so an audio problem
        // does not stop the point screen from opening.
        try {
            KontrolerSciezki kontrolerSciezki = KontrolerSciezki.getINSTANCE();
            kontrolerSciezki.wylaczDzwiekPrzod();
            odtworz(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Point data is refreshed on every resume, and the beacon reconnects because onStop
        // disconnects it.
        ustawInterfaceDlaDanychAktualnegoPunktu(!powrotBezAnimacjiFadow);

        beaconHelper.polacz();

        if (null == okienkoTakNie) {
            okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        }
    }

    /**
     * The handler is created with the activity on the main thread, so the poller's posts run there
     * too.
     */
    private Handler mHandler = new Handler();
    /**
     * Polls every 300 ms while the main channel plays; once it stops, it swaps to the play button
     * and stops rescheduling. A track ending mid-interval updates the buttons within 300 ms.
     */
    private Runnable mAktualizacjaPaskaDzwieku = new Runnable() {

        @Override
        public void run() {

            if (!musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN)) {
                ivPause.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mHandler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Writes the route name and score, then the point's name, description, photo and audio
     * controls. animacja decides whether the photo fades in after loading.
     */
    void ustawInterfaceDlaDanychAktualnegoPunktu(boolean animacja) {

        KontrolerSciezki kontrolerSciezki = KontrolerSciezki.getINSTANCE(getApplicationContext());

        String nazwaSciezki = kontrolerSciezki.getTrasa().getName();
        tvNazwaSciezki.setText(nazwaSciezki);

        updatePunktacjaNaWidoku();

        PunktTrasyTransfer twojPunkt = kontrolerSciezki.getAktualnieWlaczonyPunkt();

        // Without a current point, only the route name and score are refreshed.
        if (twojPunkt == null) {
            return;
        }

        if (twojPunkt != null) {
            tvNazwaPunktu.setText(twojPunkt.getNazwa());
        }

        if (!TextUtils.isEmpty(twojPunkt.getOpis())) {
            // The description is treated as HTML; an empty one is shown as "-".
            tvOpisPunktu.setText(Html.fromHtml(twojPunkt.getOpis()));
        } else {
            tvOpisPunktu.setText("-");
        }

        // When animated, the photo is hidden now and fades in after loading. Without animation,
        // the photo stays visible.
        if (animacja) {
            ivZdjecieSrodek.setAlpha(0f);
        }

        if (!twojPunkt.getIdkiPlikowZdjec().isEmpty()) {
            // Picasso's own fade and placeholder are turned off because the fade is done manually.
            // If loading fails while animated, the photo stays at alpha 0.
            Picasso.get().load(DataMgr.getInstance().getPlikPunktu(getApplicationContext(),
                    kontrolerSciezki.getTrasa().getId(),
                    twojPunkt.getIdkiPlikowZdjec().get(0))).noFade().noPlaceholder().into(ivZdjecieSrodek, new Callback() {
                @Override
                public void onSuccess() {
                    if (animacja) {
                        ivZdjecieSrodek.animate().alpha(1f).setStartDelay(300).setDuration(500).start();
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }

        // The poller restarts only when the loaded track belongs to this point.
        if (czyPasujeKawalek()) {
            runOnUiThread(mAktualizacjaPaskaDzwieku);
        }

        // Pause shows only when this point's track is loaded and playing; Play shows in every
        // other case.
        ivPause.setVisibility(czyPasujeKawalek() && musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN) ? View.VISIBLE : View.GONE);
        ivPlay.setVisibility(czyPasujeKawalek() && musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN) ? View.GONE : View.VISIBLE);
        // These listeners replace the direct calls set in ustawListeneryPrzyciskow. Posting
        // through EventBus reaches pauza and odtworz here while the activity is registered, plus
        // any other registered subscriber.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!obslugaPotrzebySluchawek.potrzebaZablokowacDalszeWykonanie(AktywnoscPunkSciezki.this)) {
                    EventBus.getDefault().post(new EventPlay());
                }
            }
        });


        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventPauza());
            }
        });

        // Points without audio files dim the play/pause group to 35%; points with audio show it at
        // full opacity.
        int alphaAudio = twojPunkt.getIdkiPlikowAudio().isEmpty() ? 35 : 100;
        findViewById(R.id.playPause).setAlpha(alphaAudio / 100f);
    }

    private void updatePunktacjaNaWidoku() {
        // Shows the controller's score string for the current point.
        TextView punkty = findViewById(R.id.punktacjaPunktu);
        punkty.setText(KontrolerSciezki.getINSTANCE().wezWynikZAktualnegoPunktu());
    }

    private void wyciagnijPola() {

        tvNazwaSciezki = findViewById(R.id.tvNazwaSciezki);
        tvNazwaPunktu = findViewById(R.id.tvNazwaPunktu);
        tvOpisPunktu = findViewById(R.id.tvOpisPunktu);
    }

    void ivDoWyboruTras() {
        zapytajOPowrotDoWyboruSciezki();
    }

    /**
     * Each press handles only the topmost layer. An open backpack is closed first, then an open
     * dialog. Otherwise an inner-map series continues with the map screen, or the player is asked
     * about returning to route selection.
     */
    @Override
    public void onBackPressed() {

        Plecak plecak = KontrolerSciezki.getINSTANCE().getPlecak();
        if (plecak.isOtwarty()) {
            plecak.zamknijEkranPrzedmiotow(AktywnoscPunkSciezki.this);
        } else {
            if (zamknijOtwarteOkienko()) return;

            if (KontrolerSciezki.getINSTANCE().czyKontynuowacSerieMapWewnetrznych()) {
                startActivity(new Intent(this, AktywnoscMapaDoPunktu_.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                zapytajOPowrotDoWyboruSciezki();
            }
        }
    }

    /**
     * Converts dp to pixels and truncates; 45 dp at density 2.625 gives 118.125, stored as 118.
     */
    public int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void finish() {
        // Leaving the point always stops the main audio channel and uses the fade transition.
        super.finish();
        musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //skanowanie
    void ivUruchomSkaner() {
        // Without permission, it requests the scanner code, whose grant re-enters this method.
        // With permission, it needs a camera, and otherwise shows a toast.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSION_TO_USE_CAMERA_ZBAR);
        } else {
            if (isCameraAvailable()) {
                Intent intent = new Intent(this, ZBarScannerActivity.class);
                intent.putExtra("SCAN_MODES", new int[]{64});
                startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
            } else {
                Toast.makeText(this, R.string.rear_facing_camera_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each camera case repeats its original action only when the first result is a grant; a denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSION_TO_USE_CAMERA_FLASHLIGHT: {
                KontrolerSciezki.getINSTANCE().setUprawnieniaDoLatarki(true);
            }
            break;

            case MY_PERMISSION_TO_USE_CAMERA: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    uruchomKamereDlaAktywnosci(KameraActivity_.class);
                }
            }
            break;

            case MY_PERMISSION_TO_USE_CAMERA_ZBAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ivUruchomSkaner();
                }
            }
            break;

            case MY_PERMISSION_TO_USE_CAMERA_PUZZLE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    uruchomKamereDlaAktywnosci(DragActivity_.class);
                }
            }
            break;
        }
    }

    /**
     * FEATURE_CAMERA refers to the rear-facing camera, which matches the unavailable-camera
     * message used for the scanner.
     */
    public boolean isCameraAvailable() {
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ZBAR_QR_SCANNER_REQUEST:
            case ZBAR_SCANNER_REQUEST:

                // A cancelled scan is ignored; a successful one is checked exactly like a typed
                // code.
                if (resultCode == RESULT_OK) {
                    sprawdzPoprawnoscOdpowiedzi(intent.getStringExtra("SCAN_RESULT"));
                }

                break;

            case POWIEKSZENIE_ZDJECIA:
                // Returning from the zoom screen keeps the photo visible instead of fading it in
                // again.
                powrotBezAnimacjiFadow = true;
                break;
        }
    }

    //stan beacona

    private void zaladowanoPoprawnie(RelativeLayout akcjaZagadki) {
        // Connected state: restores the look-around labels, shows the switch icon at full opacity
        // and shakes the button to draw attention; the connection progress is hidden.
        TextView lewy = akcjaZagadki.findViewById(R.id.lewy_akcja);
        TextView prawy = akcjaZagadki.findViewById(R.id.prawy_akcja);


        lewy.setText(R.string.rozejrzyj_sie);
        prawy.setText(R.string.za_mechanizmem);

        ImageView button = akcjaZagadki.findViewById(R.id.odpowiedzActionButton);
        button.setBackgroundResource(R.drawable.button_red_big_unactive);
        button.setVisibility(View.VISIBLE);
        button.setAlpha(1.0f);

        button.startAnimation(shake);
        button.setImageResource(R.drawable.punkt_przelacznik);

        progressLaczeniaDoZagadki = akcjaZagadki.findViewById(R.id.progressLaczeniaDoZagadki);
        progressLaczeniaDoZagadki.setVisibility(View.INVISIBLE);
    }

    private void ladujeZagadke(RelativeLayout akcjaZagadki) {

        // Connecting state: shows the connecting labels and a 60%-opaque progress view, and clears
        // the button icon.
        TextView lewy = akcjaZagadki.findViewById(R.id.lewy_akcja);
        TextView prawy = akcjaZagadki.findViewById(R.id.prawy_akcja);
        lewy.setText(R.string.laczenie);
        prawy.setText(R.string.z_zagadka);

        progressLaczeniaDoZagadki = akcjaZagadki.findViewById(R.id.progressLaczeniaDoZagadki);
        progressLaczeniaDoZagadki.setAlpha(0.6f);
        progressLaczeniaDoZagadki.setVisibility(View.VISIBLE);

        ImageView button = akcjaZagadki.findViewById(R.id.odpowiedzActionButton);
        button.setBackgroundResource(R.drawable.circle_red_big_unactive_pressed_white);
        button.setImageResource(0);

    }

    /**
     * Looked up again from the given panel on each state change, so it always belongs to the panel
     * currently shown.
     */
    private View progressLaczeniaDoZagadki;

    /**
     * Failure or timeout state: shows the retry labels and reload icon and shakes the button; a
     * new tap goes through uruchomAkcje and counts another attempt.
     */
    private void nieZaladowanoPoprawnie(RelativeLayout akcjaZagadki) {

        TextView lewy = akcjaZagadki.findViewById(R.id.lewy_akcja);
        TextView prawy = akcjaZagadki.findViewById(R.id.prawy_akcja);

        lewy.setText(R.string.ponow_malymi);
        prawy.setText(R.string.probe);

        ImageView button = akcjaZagadki.findViewById(R.id.odpowiedzActionButton);
        button.startAnimation(shake);
        button.setBackgroundResource(R.drawable.circle_red_big_unactive_pressed_white);

        progressLaczeniaDoZagadki = akcjaZagadki.findViewById(R.id.progressLaczeniaDoZagadki);
        progressLaczeniaDoZagadki.setVisibility(View.INVISIBLE);

        button.setImageResource(R.drawable.punkt_reload);
    }


    //Download

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInfoAboutDownloadProgress(InfoAboutDownloadProgress event) {

        // Download progress is hidden at once when progress equals max, for example 10 of 10, and
        // otherwise shown with the event's max and progress.
        ProgressBar progressBar = findViewById(R.id.progressBar3);
        ImageView ivDownladIkona = findViewById(R.id.ivDownladIkona);

        if (event.getMax() == event.getProgress()) {
            progressBar.setVisibility(View.GONE);
            ivDownladIkona.setVisibility(View.GONE);
        } else {
            progressBar.setMax(event.getMax());
            progressBar.setProgress(event.getProgress());
            progressBar.setVisibility(View.VISIBLE);
            ivDownladIkona.setVisibility(View.VISIBLE);
        }
    }

    //do biblioteki do eventów
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getProgress(ProgressEvent event) {

        // Same download indicator, but on completion it fades out through powolneZanikanie instead
        // of disappearing at once.
        ProgressBar progressBar = findViewById(R.id.progressBar3);
        ImageView ivDownladIkona = findViewById(R.id.ivDownladIkona);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(event.getMax());
        progressBar.setProgress(event.getProgress());

        if (event.getMax() == event.getProgress()) {
            powolneZanikanie(progressBar);
            powolneZanikanie(ivDownladIkona);
        } else {
            ivDownladIkona.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart() {
        // The activity registers before posting the request, so any subscriber that answers
        // straight away can already reach this activity's handlers.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new RequestAboutInfo());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering stops event handling while the activity is hidden. The beacon connection
        // and telemetry are closed here and reopened in onResume.
        EventBus.getDefault().unregister(this);
        beaconHelper.rozlacz();
        beaconHelper.rozlaczTelemetrie();
        super.onStop();
    }


}
