package games.outgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.service.KontrolerSciezki;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Ekran przychodzącego połączenia punktu typu symulacja dzwoniącego.
 * Shows who calls and the caller's photo and rings; answering stops the ringing and plays the
 * point's audio, rejecting (or hanging up after answering) stops the sound and closes the screen.
 * The point id comes in the extra idPunktuTla, injected by the generated subclass.
 */
public class AktywnoscDzwoniTelefon extends OutgoActivity {

    /**
     * Stays null when the intent carries no idPunktuTla extra.
     */
    Long idPunktuTla;

    ImageView ivZdjecieDzwoniacego;
    TextView tvKtoDzwoni;
    TextView tvStanPolaczenia;
    View bOdbierz;
    TextView bOdrzuc;

    /**
     * True once the call is answered: the point's audio then plays on the background channel
     * instead of the ringing on the main one.
     */
    private boolean odebrano = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so the fade animation replaces the default opening
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Setting the layout leads to the view binding and ustawZawartosc, so the ringing starts
        // here.
        setContentView(R.layout.aktywnosc_dzwoni_telefon);
    }

    /**
     * Wywoływane przez klasę pochodną po ustawieniu widoku.
     */
    void ustawZawartosc() {
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE(getApplicationContext());
        tvKtoDzwoni.setText(kontroler.ktoDzwoni(idPunktuTla));
        Picasso.get().load(kontroler.pobierzZdjecieDzwoniacego(idPunktuTla))
                .transform(new CropCircleTransformation())
                .into(ivZdjecieDzwoniacego);
        kontroler.odpalDzwiekDzwonienia();
    }

    void bOdbierz() {
        // Set first, so that a later reject stops the background channel, not the main one.
        odebrano = true;
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE(getApplicationContext());
        // The ringing plays on the main channel; the point's audio starts on the background
        // channel and the point is recorded as played.
        kontroler.wylaczDzwiekPrzod();
        kontroler.wlaczAudioPunktuTla(idPunktuTla);
        // Hidden so that the call cannot be answered twice and the audio started again.
        bOdbierz.setVisibility(View.GONE);
        tvStanPolaczenia.setText(R.string.telefon_trwa_rozmowa);
        bOdrzuc.setText(R.string.telefon_rozlacz);
    }

    void bOdrzuc() {
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE(getApplicationContext());
        if (odebrano) {
            kontroler.wylaczDzwiekTla();
        } else {
            kontroler.wylaczDzwiekPrzod();
        }
        // In both branches the sound is stopped before finish is called.
        finish();
    }

    /**
     * Back works like the red button: the call is rejected, or ended if it was answered.
     */
    @Override
    public void onBackPressed() {
        bOdrzuc();
    }
}
