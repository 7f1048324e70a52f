package games.outgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import games.outgo.R;
import games.outgo.helper.DownloadHelper;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.TrasyPackage;

/**
 * Ekran startowy: wybór języka i pobranie katalogu gry.
 * After a language is chosen it stores the language and the screen size in the user settings,
 * downloads areas, routes with their files and rankings, fills the area list and opens the area
 * screen. When nothing could be downloaded and nothing is cached, it says so and stays.
 */
public class AktywnoscWyboruJezyka extends OutgoActivity {

    ViewGroup llJezyki;
    ProgressBar pbPobieranie;
    TextView tvKomunikat;

    /**
     * Akcja wykonywana po zamknięciu okienka komunikatu.
     */
    public interface WykonajPoDialogu {
        void wykonaj();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade replaces the default transition into this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.aktywnosc_wybor_jezyka);
    }

    /**
     * Kliknięcie przycisku języka; tag przycisku to kod języka (pl, en, de, cs, ru, sv).
     */
    void bJezyk(View przycisk) {
        // The tag must be a String for this cast to work.
        wybierzJezyk((String) przycisk.getTag());
    }

    void wybierzJezyk(String kodJezyka) {
        // The language and the screen size are stored before the download: the requests, the
        // cache file names and the choice of picture sizes all read them from the settings.
        DataMgr.getInstance().setSetting(this, DataMgr.LANGUAGE, kodJezyka);
        DisplayMetrics wymiary = getResources().getDisplayMetrics();
        DataMgr.getInstance().setSetting(this, DataMgr.SCREEN_WIDTH, "" + wymiary.widthPixels);
        DataMgr.getInstance().setSetting(this, DataMgr.SCREEN_HEIGHT, "" + wymiary.heightPixels);

        // The buttons stay disabled while the download runs, so a second choice cannot start a
        // second download. They are enabled again only when the download fails.
        ustawPrzyciskiJezykow(false);
        tvKomunikat.setText(R.string.jezyk_pobieranie);
        tvKomunikat.setVisibility(View.VISIBLE);
        pbPobieranie.setProgress(0);
        pbPobieranie.setVisibility(View.VISIBLE);
        pobierzKatalog();
    }

    private void ustawPrzyciskiJezykow(boolean aktywne) {
        for (int i = 0; i < llJezyki.getChildCount(); i++) {
            llJezyki.getChildAt(i).setEnabled(aktywne);
        }
    }

    /**
     * Downloads areas, routes with their files and rankings; a part that cannot be downloaded is
     * taken from the local cache. The routes callback comes only when all three parts are there.
     * Runs in the background (see the generated subclass).
     */
    void pobierzKatalog() {
        // This is a one-element array because the anonymous callback can only capture final
        // locals, but it still has to report back.
        final boolean[] pobrano = {false};
        new DownloadHelper(this) {
            @Override
            protected void showProgress(String tytul, String wiadomosc, int postep, int max) {
                pokazPostep(postep, max);
            }

            @Override
            protected void pokazBlad(String komunikat) {
                pokazKomunikatPobierania(komunikat);
            }

            @Override
            protected void dismissProgress() {
                ukryjPostep();
            }

            @Override
            protected void pobranoJsona() {
                // rankingi są zapisywane przez DownloadHelper, nic więcej do zrobienia
            }

            @Override
            protected void pobranoAktualizacjeSciezek(TrasyPackage trasyPackage) {
                // The routes are kept in memory and the areas that have routes are worked out for
                // the area screen; the cast in ustawObszary needs the application object.
                DataMgr.getInstance().setTrasyPackage(trasyPackage);
                DataMgr.getInstance().ustawObszary(getApplication());
                pobrano[0] = true;
            }

            @Override
            protected void pobranoDanePunktowSciezki(PunktyTrasyPackage punktyTrasyPackage) {
                // punkty tras pobiera dopiero usługa pobierania na ekranie mapy
            }
        }.pobierzAktualizacje();
        // The flag is read right after pobierzAktualizacje returns. A routes callback counts only
        // if it came before that return.
        zakonczonoPobieranie(pobrano[0]);
    }

    /**
     * Wywoływane w wątku UI przez klasę pochodną.
     */
    void pokazPostep(int postep, int max) {
        // The maximum is set first because a progress value above the old maximum would be
        // clamped.
        pbPobieranie.setMax(max);
        pbPobieranie.setProgress(postep);
    }

    /**
     * Wywoływane w wątku UI przez klasę pochodną.
     */
    void pokazKomunikatPobierania(String komunikat) {
        tvKomunikat.setText(komunikat);
        tvKomunikat.setVisibility(View.VISIBLE);
    }

    /**
     * Wywoływane w wątku UI przez klasę pochodną.
     */
    void ukryjPostep() {
        pbPobieranie.setVisibility(View.GONE);
    }

    /**
     * Opens the area screen when the catalogue is there; otherwise says so and lets the user
     * choose again. Wywoływane w wątku UI przez klasę pochodną.
     */
    void zakonczonoPobieranie(boolean pobrano) {
        // The user may have left the screen while the download ran.
        if (isFinishing()) {
            return;
        }
        if (pobrano) {
            Intent intent = new Intent(AktywnoscWyboruJezyka.this, AktywnoscWyboruObszaru_.class);
            startActivity(intent);
            finish();
            // This fade applies to the pair of starting the area screen and finishing this one.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            tvKomunikat.setText(R.string.jezyk_blad_pobierania);
            tvKomunikat.setVisibility(View.VISIBLE);
            // After a failure the user can choose a language again, which repeats the whole
            // download.
            ustawPrzyciskiJezykow(true);
        }
    }
}
