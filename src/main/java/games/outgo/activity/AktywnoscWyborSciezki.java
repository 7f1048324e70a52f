/*
 * Shows a cover-flow carousel of routes read from DataMgr, filtered by activity and area, and lets
 * the player start, resume or restart the selected one. onCreate mutes the route controller's
 * sounds, wires the ranking button, fills the text fields, builds the carousel, sets the flag,
 * logo and Facebook avatar, and asks for fine location after an explanatory dialog. Starting a
 * route passes through a chain of checks (terms, BLE support, saved state, headphones, point
 * hash), each of which can show an OkienkoTakNie dialog before uruchomSciezke picks the next
 * screen. Selection and touch handlers share zmienionoNa, aktualnaAkcja, aktualnyObrazek and
 * animuje, which together throttle swapping a blurred background photo behind the layout.
 */
package games.outgo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import games.outgo.IOutgoApplication;
import games.outgo.R;
import games.outgo.helper.ObslugaPotrzebySluchawek;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.Stan;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TrasyPackage;
import games.outgo.transfer.TypWyzwalacza;
import games.outgo.transfer.WyzwalaczTransfer;
import games.outgo.view.Carousel;
import games.outgo.view.CoverFlowCarousel;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

/**
 * The inherited okienkoTakNie dialog is created on first need, attached to rlTop, and then reused
 * by every dialog flow below.
 */
public class AktywnoscWyborSciezki extends OutgoActivity {
    private List<TrasaTransfer> trasy;
    private CoverFlowCarousel carousel;
    private AdapterZdjecTras mAdapter;
    private TextView tvOpis, nazwaSciezki;
    ImageView ivGradientBialy;
    /**
     * Time of the last back press in milliseconds; -1 before the first press, so the first press
     * can never exit.
     */
    long ostatniCzasNacisnieciaWstecz = -1;
    /**
     * Start time of the last background swap; once more than 2700 ms have passed, a new swap is
     * allowed even if animuje is still set.
     */
    long czasWlaczeniaAnimacji = -1;
    /**
     * Last MotionEvent action seen by the carousel touch listener; -1 before any touch.
     */
    int aktualnaAkcja = -1;
    /**
     * Photo id currently shown as the background; it starts empty, so the first real id always
     * counts as different.
     */
    String aktualnyObrazek = "";
    /**
     * Busy flag for background swaps, cleared by the fade end action, by the 2700 ms timeout, or
     * when the photo is already shown.
     */
    private boolean animuje = false;
    /**
     * Makes the first background fade last 1000 ms; later fades last 500 ms.
     */
    private boolean pierwszeWejscie = true;

    /**
     * View currently at the back; looked up from rlBackground on the first swap, then replaced by
     * each new background view.
     */
    private ImageView poprzednieTlo = null;
    private TextView tvPoziomTrudnosci;
    private TextView tvDystans;
    private TextView tvCzasPrzejscia;
    /**
     * Carousel position waiting for a background swap; -1 means nothing is pending.
     */
    int zmienionoNa = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.aktywnosc_wobor_sciezki);

        // Stops the controller's foreground and background sounds so nothing keeps playing while a
        // route is being picked.
        KontrolerSciezki.getINSTANCE(getApplicationContext()).wylaczDzwiekPrzod();
        KontrolerSciezki.getINSTANCE(getApplicationContext()).wylaczDzwiekTla();

        findViewById(R.id.bRanking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                przejdzDoRankingu();
            }
        });
        // Must run before ustawAdapter, which calls ustawPolaTekstowe and writes into these
        // TextViews.
        wyciagnijPola();
        ustawWybranyJezyk();
        ustawAdapter();
        ustawFB();
        pokazHelp("WyborSciezki", null);
        // The system permission request is made only after the player presses OK in the
        // explanation dialog, and only when fine location is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            pokazKomunikat(getString(R.string.lokalizacja), getString(R.string.opisDlaczegoLokalizacja), new AktywnoscWyboruJezyka.WykonajPoDialogu() {
                @Override
                public void wykonaj() {
                    ActivityCompat.requestPermissions(AktywnoscWyborSciezki.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PROSBA_O_LOKALIZACJE);
                }
            });
        }
    }

    /**
     * Request code sent with the fine-location permission request.
     */
    private static final int PROSBA_O_LOKALIZACJE = 999;

    /**
     * The dialog cannot be cancelled, so OK is the only way out; OK dismisses the dialog first and
     * then runs the callback.
     */
    void pokazKomunikat(String naglowek, String tresc, final AktywnoscWyboruJezyka.WykonajPoDialogu wykonajPoDialogu) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(naglowek);
        b.setMessage(tresc);
        b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                wykonajPoDialogu.wykonaj();
            }
        });
        b.setCancelable(false);
        b.create().show();
    }

    /**
     * Passes the id of the route under the carousel selection as the "idGry" extra, then closes
     * this screen.
     */
    private void przejdzDoRankingu() {
        Intent i = new Intent(this, AktywnoscRanking_.class);
        i.putExtra("idGry", mAdapter.getItem(carousel.getSelection()).getId());
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs only when a Facebook account is linked. It drops the picture URL's query and asks for a
     * 150 px square: "pic?type=normal" becomes "pic?width=150&height=150". The image is cropped to
     * a circle.
     */
    private void ustawFB() {
        if (DataMgr.getInstance().isPolaczonyZFB(this)) {
            ImageView bFacebook = (ImageView) findViewById(R.id.bFacebook);
            String url = DataMgr.getInstance().getFacebookPictureUrl(this);
            url = url.split("\\?")[0];
            int rozmiarZdjecia = 150;
            url = url + "?width=" + rozmiarZdjecia + "&height=" + rozmiarZdjecia;
            Picasso.get().load(Uri.parse(url)).transform(new CropCircleTransformation()).into(bFacebook);
        }
    }

    /**
     * With no stored Facebook id, this links an account and refreshes the avatar after saving.
     * Otherwise it asks whether to log out; the right "tak" button clears the stored data by
     * passing null and restores the default icon.
     */
    void bFacebook() {
        if (DataMgr.getInstance().getFacebookID(this).isEmpty()) {
            KontrolerSciezki.getINSTANCE().laczDoFB(this, null, new KontrolerSciezki.ZapisStanuCallback() {
                @Override
                public void afterSave() {
                    ustawFB();
                }
            });
        } else {
            if (okienkoTakNie == null)
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, "Facebook", getString(R.string.facebook_wylogowanie_tresc), getString(R.string.nie), getString(R.string.tak), new CallbackTakNie() {
                @Override
                protected void ok() {
                    DataMgr.getInstance().zapiszDaneZFaceBooka(AktywnoscWyborSciezki.this, null);
                    ImageView bFacebook = (ImageView) findViewById(R.id.bFacebook);
                    bFacebook.setImageResource(R.drawable.finish_facebook);
                    AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                }

                @Override
                public void lewyPrzycisk() {
                    AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                }

                @Override
                public void anuluj() {
                    AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                }
            });
            okienkoTakNie.pokazOkienko();
        }
    }

    /**
     * Starts the gradient and the carousel transparent and fades both in; the carousel begins
     * after a 1000 ms delay and takes 1000 ms.
     */
    void animujStart() {
        ivGradientBialy = (ImageView) findViewById(R.id.ivGradientBialy);
        ivGradientBialy.setAlpha(0.0f);
        ivGradientBialy.animate().alpha(1.0f).setDuration(1500).start();
        carousel.setAlpha(0.0f);
        ivGradientBialy.animate().setStartDelay(1000).alpha(1.0f).setDuration(1500).start();
        carousel.animate().setStartDelay(1000).alpha(1.0f).setDuration(1000).start();
    }

    /**
     * Uses the route under the carousel selection. A non-empty terms link brings up a dialog with
     * an HTML anchor to it, and the right "akceptuje" button continues. A route without a link
     * continues at once.
     */
    public void sciezkaStart(final View v) {
        final TrasaTransfer trasa = mAdapter.getItem(carousel.getSelection());
        if (trasa.getLinkDoRegulaminu() != null && !trasa.getLinkDoRegulaminu().isEmpty()) {
            if (okienkoTakNie == null)
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, getString(R.string.regulamin_naglowek), getString(R.string.regulamin_tresc) + "<br/><br/><a href='" + trasa.getLinkDoRegulaminu() + "'>Regulamin</a>", getString(R.string.wroc), getString(R.string.akceptuje), new CallbackTakNie() {
                @Override
                protected void ok() {
                    sciezkaStartPoRegulaminie(trasa);
                }

                @Override
                public void lewyPrzycisk() {
                    super.lewyPrzycisk();
                    AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                }

                @Override
                public void anuluj() {
                    AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                }
            });
            okienkoTakNie.pokazOkienko();
        } else {
            sciezkaStartPoRegulaminie(trasa);
        }

    }

    /**
     * When the route needs BLE and the device lacks it, an info dialog is shown whose OK starts
     * the route fresh. Outside test mode this stops here; in test mode execution falls through to
     * the checks below.
     */
    private void sciezkaStartPoRegulaminie(final TrasaTransfer trasa) {
        // isPotrzebujeBLE returns a Boolean, and null counts as not needed.
        if (trasa.isPotrzebujeBLE() != null && trasa.isPotrzebujeBLE()
                && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (okienkoTakNie == null)
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, getString(R.string.bluetooth_low_energy), getString(R.string.nie_obluguje_ble), null, getString(R.string.ok), new InfoTrasaChangedCallback());
            okienkoTakNie.pokazOkienko();
            if (!((IOutgoApplication) getApplication()).isTrybTestowy()) return;
        }
        // With no saved state the route starts fresh and no further prompts appear.
        final Stan stan = DataMgr.getInstance().getStanFromDisk(this, trasa);
        if (stan == null) {
            uruchomSciezke(false);
        } else {
            // When the headphone check reports no problem, the flow goes straight on. Otherwise a
            // SLUCHAWKI dialog lets the player go on anyway with the right "tak" button or close
            // it.
            if (new ObslugaPotrzebySluchawek().nieMaSluchawekAPotrzebuje(this, trasa) == false) {
                chceUruchomicSciezkeZeSluchawkami(trasa, stan);
            } else {
                if (okienkoTakNie == null)
                    okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
                okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.SLUCHAWKI, getString(R.string.dzwiek), getString(R.string.wymaga_sluchawek), getString(R.string.nie), getString(R.string.tak), new CallbackTakNie() {
                    @Override
                    public void lewyPrzycisk() {
                        AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                    }

                    @Override
                    public void anuluj() {
                        AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                    }

                    @Override
                    public void ok() {
                        chceUruchomicSciezkeZeSluchawkami(trasa, stan);
                    }
                });
                okienkoTakNie.pokazOkienko();
            }
        }
    }

    /**
     * The saved state is reused only when the route's point hash equals the one in the state. A
     * null hash on the route counts as changed, and then the info dialog's OK starts the route
     * from scratch.
     */
    private void chceUruchomicSciezkeZeSluchawkami(final TrasaTransfer trasa, final Stan stan) {
        if (trasa.getHashPunktow() != null && trasa.getHashPunktow().equals(stan.getHashPunktow())) {
            restartOrContinue(stan);
        } else {
            //trasa zmieniona = musi być od nowa
            if (okienkoTakNie == null)
                okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, getString(R.string.trasa_zmieniona), getString(R.string.trasa_od_nowa_wazna_zmiana), null, getString(R.string.ok), new InfoTrasaChangedCallback());
            okienkoTakNie.pokazOkienko();
        }
    }

    /**
     * Right button "dalej" closes at once and resumes from the save. Left button "od nowa" closes
     * over 300 ms and starts over. Cancel only closes.
     */
    private void restartOrContinue(final Stan stan) {
        if (okienkoTakNie == null) {
            okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
        }
        String naglowek;
        String tresc;
        String lewyPrzycisk;
        String prawyPrzycisk;
        // Only the header depends on whether the saved run is finished; the body text and both
        // buttons are the same.
        DostosowanieKomunikatuWgStanu dostosowanieKomunikatuWgStanu = new DostosowanieKomunikatuWgStanu(stan).invoke();
        naglowek = dostosowanieKomunikatuWgStanu.naglowek;
        tresc = dostosowanieKomunikatuWgStanu.tresc;
        lewyPrzycisk = dostosowanieKomunikatuWgStanu.lewyPrzycisk;
        prawyPrzycisk = dostosowanieKomunikatuWgStanu.prawyPrzycisk;
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, naglowek, tresc, lewyPrzycisk, prawyPrzycisk, new CallbackTakNie() {
            @Override
            public void ok() {
                AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
                AktywnoscWyborSciezki.this.uruchomSciezkeZZapisu(null);
            }

            @Override
            public void lewyPrzycisk() {
                AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(300);
                AktywnoscWyborSciezki.this.uruchomNowaSciezke(null);
            }

            @Override
            public void anuluj() {
                AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(300);
            }
        });
        okienkoTakNie.pokazOkienko();
    }

    /**
     * Needs a first point with an id on the selected route. It tells the controller to start the
     * route, new or from the save, and then asks for the next point to decide which screen to
     * open.
     */
    public void uruchomSciezke(boolean uruchomZZapisu) {
        TrasaTransfer trasa = mAdapter.getItem(carousel.getSelection());
        if (trasa.getPierwszyPunkt() == null || trasa.getPierwszyPunkt().getId() == null) {
            Toast.makeText(this, R.string.trasa_nie_ma_punktow, Toast.LENGTH_LONG).show();
            return;
        }
        KontrolerSciezki.getINSTANCE(getApplicationContext()).uruchomTrase(this, trasa, uruchomZZapisu);
        PunktTrasyTransfer kolejnyPunkt = KontrolerSciezki.getINSTANCE(getApplicationContext()).pobierzKolejnyPunkt();
        if (kolejnyPunkt == null) {
            Toast.makeText(this, "Downloaded game doesn't have starting point. Try to close the app and run it again.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent;
        // A saved run that is already finished always goes to the end screen, whatever the next
        // point is.
        Stan stanFromDisk = DataMgr.getInstance().getStanFromDisk(this, trasa);
        if (stanFromDisk != null && stanFromDisk.isSciezkaZakonczona()) {
            intent = new Intent(this, AktywnoscZakonczenieSciezki_.class);

        } else {
            intent = new Intent(this, AktywnoscMapaDoPunktu_.class);
            // Scans every trigger of the next point; one IBEACON trigger is enough to set the
            // flag.
            boolean zawieraBeacony = false;
            for (WyzwalaczTransfer wt : kolejnyPunkt.getWyzwalacze()) {
                if (wt.getTypWyzwalacza() == TypWyzwalacza.IBEACON) {
                    zawieraBeacony = true;
                }
            }
            // Applies when resuming at a point with no triggers, or when any trigger is a beacon.
            // With indoor map files the map screen gets odczytZZapisu=1. Without them the map
            // screen opens and the controller runs the point at once, returning before the fade
            // override below. Example: resuming at a point with no triggers and no indoor maps
            // takes that second path.
            if ((uruchomZZapisu == true && kolejnyPunkt.getWyzwalacze().size() == 0) || zawieraBeacony) {
                if (kolejnyPunkt.getIdkiPlikowMapWewnetrznych().size() > 0) {
                    Bundle b = new Bundle();
                    b.putInt("odczytZZapisu", 1);
                    intent.putExtras(b);
                } else {
                    startActivity(intent);
                    finish();
                    KontrolerSciezki.getINSTANCE().uruchomPunktGry(false, kolejnyPunkt, this);
                    return;
                }
            }
        }
        // All other cases open the chosen screen with no extras.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void uruchomNowaSciezke(View v) {
        uruchomSciezke(false);
    }

    public void uruchomSciezkeZZapisu(View v) {
        uruchomSciezke(true);
    }

    /**
     * The language code is matched case-insensitively to a flag; an unknown code keeps the
     * layout's flag. The logo is looked up by name, so "PL" looks for home_logo_pl, and a result
     * of 0 (no such drawable) leaves the logo unchanged.
     */
    private void ustawWybranyJezyk() {
        String jezyk = DataMgr.getInstance().getLanguage(this);
        ImageView flagi = (ImageView) findViewById(R.id.llFlagi);
        if (jezyk.equalsIgnoreCase("pl")) {
            flagi.setImageResource(R.drawable.flaga_pl);
        } else if (jezyk.equalsIgnoreCase("en")) {
            flagi.setImageResource(R.drawable.flaga_uk);
        } else if (jezyk.equalsIgnoreCase("de")) {
            flagi.setImageResource(R.drawable.flaga_de);
        } else if (jezyk.equalsIgnoreCase("cs")) {
            flagi.setImageResource(R.drawable.flaga_cz);
        } else if (jezyk.equalsIgnoreCase("ru")) {
            flagi.setImageResource(R.drawable.flaga_ru);
        } else if (jezyk.equalsIgnoreCase("sv")) {
            flagi.setImageResource(R.drawable.flaga_sv);
        }

        int resId = getResources().getIdentifier("home_logo_" + jezyk.toLowerCase(), "drawable", getPackageName());
        if (resId != 0) {
            ImageView ivSiezkaLogo = (ImageView) findViewById(R.id.ivSiezkaLogo);
            ivSiezkaLogo.setImageResource(resId);
        }
    }

    private void wyciagnijPola() {
        nazwaSciezki = (TextView) findViewById(R.id.tvNazwaSciezki);
        tvPoziomTrudnosci = (TextView) findViewById(R.id.tvPoziomTrudnosci);
        tvOpis = (TextView) findViewById(R.id.tvOpis);
        tvDystans = (TextView) findViewById(R.id.tvDystans);
        tvCzasPrzejscia = (TextView) findViewById(R.id.tvCzasPrzejscia);
    }

    /**
     * Opens the language screen and closes this one, so returning means creating this screen
     * again.
     */
    public void wyborJezyka(View v) {
        Intent intent = new Intent(this, AktywnoscWyboruJezyka_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * An open dialog is closed first and consumes the press. Otherwise the process exits only on a
     * second press within 500 ms: presses at 1000 and 1300 ms exit, while presses at 1000 and 1600
     * ms only store the new time.
     */
    @Override
    public void onBackPressed() {
        if (zamknijOtwarteOkienko()) return;
        if (System.currentTimeMillis() - ostatniCzasNacisnieciaWstecz < 500) {
            System.exit(0);
        }
        ostatniCzasNacisnieciaWstecz = System.currentTimeMillis();
    }

    /**
     * With no route package stored, the screen closes before any view is bound.
     */
    private void ustawAdapter() {
        TrasyPackage trasyOdSerwera = DataMgr.getInstance().getTrasyPackage(this);
        if (trasyOdSerwera == null) {
            finish();
            return;
        }
        trasy = trasyOdSerwera.getTrasy();
        // The activity and name filter runs first, then DataMgr's area filter on what is left.
        trasy = filtrujTrasyAktywnoscia(trasy);
        trasy = DataMgr.getInstance().filtrujTrasyObszarem(trasy);
        // No route left after filtering is nothing to show either.
        if (trasy.isEmpty()) {
            finish();
            return;
        }
        // Carousel item size comes from the style, with 100 px as the fallback for each missing
        // attribute; the TypedArray is recycled right after reading.
        TypedArray atributes = this.obtainStyledAttributes(R.style.wymiaryElementuKaruzeliSciezki, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        int width = atributes.getDimensionPixelSize(0, 100);
        int height = atributes.getDimensionPixelSize(1, 100);
        atributes.recycle();
        mAdapter = new AdapterZdjecTras(this);
        mAdapter.setData(trasy);
        carousel = (CoverFlowCarousel) findViewById(R.id.carousel);
        carousel.setAdapter(mAdapter);
        carousel.setSelection(0);
        carousel.setSlowDownCoefficient(2);
        carousel.setSpacing(0.5f);
        carousel.setChildWidth(width);
        carousel.setChildHeight(height);
        // Fades the name and description out over 100 ms; the end action then fills the fields for
        // the new position, and ustawPolaTekstowe fades them back in.
        carousel.setOnItemSelectedListener(new Carousel.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, final int position) {
                tvOpis.animate().alpha(0.0f).setDuration(100).start();
                nazwaSciezki.animate().alpha(0.0f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        TrasaTransfer trasaTransfer = trasy.get(position);
                        ustawPolaTekstowe(trasaTransfer);
                    }
                }).start();
                zmienionoNa = position;
                // On a finger release that lands on a route with a different first photo, the
                // background is swapped at once. During a drag, aktualnaAkcja holds the move
                // action and this condition does not fire. A route without photos swaps nothing.
                List<String> zdjecia = mAdapter.getItem(position).getIdkiPlikowZdjec();
                if (aktualnaAkcja == MotionEvent.ACTION_UP && zdjecia != null && !zdjecia.isEmpty() && !aktualnyObrazek.equals(zdjecia.get(0)))
                    animujObrazekIBlur();
                // Calls animujObrazekIBlur on every selection; the busy flag and the 2700 ms
                // window decide whether a swap actually happens.
                uruchomPoDluzszejChwiliBlurowanie();
            }
        });
        carousel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the action for the selection listener and returns false, so the carousel
                // still handles the touch itself. On finger lift with a pending position, a swap
                // is tried.
                aktualnaAkcja = event.getAction();
                if (event.getAction() == MotionEvent.ACTION_UP && zmienionoNa != -1) {
                    animujObrazekIBlur();
                }
                return false;
            }
        });
        // Marks the initial selection as pending so that the first background loads at once.
        zmienionoNa = carousel.getSelection();
        uruchomPoChwiliBlurowanie();
        // ustawAdapter has closed the screen when no route is left after filtering.
        ustawPolaTekstowe(trasy.get(zmienionoNa));
        animujStart();
    }

    /**
     * Builds a new list in the original order, keeping only routes with a non-empty name. In test
     * mode inactive routes are kept too.
     */
    public List<TrasaTransfer> filtrujTrasyAktywnoscia(List<TrasaTransfer> trasy) {
        List<TrasaTransfer> list = new ArrayList();
        IOutgoApplication app = (IOutgoApplication) getApplication();
        for (TrasaTransfer tt : trasy) {
            if (tt.getName() != null && !tt.getName().isEmpty()) {
                if (app.isTrybTestowy() || tt.isAktywna()) list.add(tt);
            }
        }
        return list;
    }

    /**
     * The description is parsed as HTML. Distance and minutes get an "m" suffix, so 2500 shows
     * "2500m", or "-" when the value is null. The difficulty is shown as the label plus its
     * localized name in lower case.
     */
    private void ustawPolaTekstowe(TrasaTransfer trasaTransfer) {
        nazwaSciezki.setText(trasaTransfer.getName());
        tvOpis.setText(Html.fromHtml(trasaTransfer.getOpis()));
        tvOpis.animate().alpha(1.0f).setDuration(100).start();
        if (trasaTransfer.getDystansLacznyMetrow() != null) {
            tvDystans.setText("" + trasaTransfer.getDystansLacznyMetrow() + "m");
        } else {
            tvDystans.setText("-");
        }
        if (trasaTransfer.getLiczbaMinut() != null) {
            tvCzasPrzejscia.setText("" + trasaTransfer.getLiczbaMinut() + "m");
        } else {
            tvCzasPrzejscia.setText("-");
        }
        tvPoziomTrudnosci.setText(getString(R.string.poziom_trudnosci) + " " + getString(trasaTransfer.getPoziomTrudnosci().getStringId()).toLowerCase());

        nazwaSciezki.animate().alpha(1.0f).setDuration(100).start();
    }

    /**
     * Runs the swap at once, with no delay.
     */
    void uruchomPoChwiliBlurowanie() {
        animujObrazekIBlur();
    }

    /**
     * Runs the swap at once, with no delay, exactly like uruchomPoChwiliBlurowanie.
     */
    void uruchomPoDluzszejChwiliBlurowanie() {
        animujObrazekIBlur();
    }

    /**
     * Synchronized, and active only when the blurTlaSciezek string parses as true (Boolean.valueOf
     * ignores case). A swap needs a pending position and no swap started within the last 2700 ms.
     */
    private synchronized void animujObrazekIBlur() {
        Boolean blur = Boolean.valueOf(getString(R.string.blurTlaSciezek));
        if (!blur) return;
        if (System.currentTimeMillis() - czasWlaczeniaAnimacji > 2700) {
            animuje = false;
        }
        if (animuje == false && zmienionoNa != -1) {
            animuje = true;
            czasWlaczeniaAnimacji = System.currentTimeMillis();
            TrasaTransfer trasaTransfer = mAdapter.getItem(zmienionoNa);
            // A route without photos returns with animuje still set and zmienionoNa unchanged, so
            // further swaps wait for the 2700 ms window.
            if (trasaTransfer.getIdkiPlikowZdjec() == null || trasaTransfer.getIdkiPlikowZdjec().isEmpty())
                return;
            String idPliku = trasaTransfer.getIdkiPlikowZdjec().get(0);
            // Leaves zmienionoNa set when the image is already shown; this early exit also skips
            // the reset to -1 at the bottom of the method. No swap runs, so the busy flag is freed.
            if (idPliku.equals(aktualnyObrazek)) {
                animuje = false;
                return;
            }
            // The new view fills the parent, is center-cropped, and goes in at index 0, behind
            // everything including the old background, which then fades away to reveal it.
            final ImageView noweTlo = new ImageView(this);
            noweTlo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            noweTlo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                final RelativeLayout root = (RelativeLayout) findViewById(R.id.rlTop);
                root.addView(noweTlo, 0);
                noweTlo.invalidate();

                // Picasso loads the first photo asynchronously, applying a vignette and then a
                // blur of radius 10; the fade below starts without waiting for the load.
                Picasso.get().load(DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), trasaTransfer.getId(), trasaTransfer.getIdkiPlikowZdjec().get(0)))
                        .transform(new VignetteFilterTransformation(getApplicationContext()))
                        .transform(new BlurTransformation(getApplicationContext(), 10))
                        .into(noweTlo);
                animujZmiane(noweTlo, root);

            } catch (Exception e) {
                e.printStackTrace();
            }
            aktualnyObrazek = idPliku;
            zmienionoNa = -1;
        }
    }


    /**
     * Converts dp to pixels by display density, truncating the result: 10 dp at density 2.75 gives
     * 27.
     */
    public int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Fades out the current back view. When the fade ends, the view is removed, the new view
     * becomes the one to fade next time, and the busy flag is cleared.
     */
    void animujZmiane(final ImageView noweTlo, final RelativeLayout root) {
        if (poprzednieTlo == null) {
            poprzednieTlo = (ImageView) findViewById(R.id.rlBackground);
        }
        poprzednieTlo.animate().alpha(0.0f).setDuration(pierwszeWejscie ? 1000 : 500).withEndAction(new Runnable() {
            @Override
            public void run() {
                pierwszeWejscie = false;
                root.removeView(poprzednieTlo);
                poprzednieTlo = noweTlo;
                animuje = false;
            }
        }).start();

    }

    /**
     * Every finish call, including those in the start flows, gets the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
    }

    /**
     * Shared by the BLE and changed-route dialogs: OK closes at once and starts the route fresh,
     * while cancel closes over 300 ms.
     */
    class InfoTrasaChangedCallback extends CallbackTakNie {
        @Override
        public void ok() {
            // trasa zmieniona, musi być od nowa
            AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(0);
            AktywnoscWyborSciezki.this.uruchomNowaSciezke(null);
        }

        @Override
        public void anuluj() {
            AktywnoscWyborSciezki.this.okienkoTakNie.zamknijOkienko(300);
        }
    }

    /**
     * Holds the four dialog strings for restartOrContinue; invoke fills them from the state and
     * returns this, so it can be chained after the constructor.
     */
    private class DostosowanieKomunikatuWgStanu {
        private Stan stan;
        String naglowek;
        String tresc;
        String lewyPrzycisk;
        String prawyPrzycisk;

        public DostosowanieKomunikatuWgStanu(Stan stan) {
            this.stan = stan;
        }

        public DostosowanieKomunikatuWgStanu invoke() {
            if (stan.isSciezkaZakonczona()) {
                naglowek = getString(R.string.gra_ukonczona);
                tresc = getString(R.string.gra_nowa_kontynuacja);
                prawyPrzycisk = getString(R.string.dalej);
                lewyPrzycisk = getString(R.string.od_nowa);
            } else {
                naglowek = getString(R.string.kontunuacja_gry);
                tresc = getString(R.string.gra_nowa_kontynuacja);
                prawyPrzycisk = getString(R.string.dalej);
                lewyPrzycisk = getString(R.string.od_nowa);
            }
            return this;
        }
    }

}
