/*
 * Abstract base activity that the game's screens extend, holding shared UI and lifecycle handling
 * around the route controller from KontrolerSciezki.getINSTANCE and DataMgr. attachBaseContext
 * applies the persisted language before anything is inflated, and applyOverrideConfiguration keeps
 * that locale while passing uiMode through. Layouts inflated through the activity go through a
 * lazily built Foundry inflater that reads fonts from the assets folder. Overlays (the message
 * view, two Okienko dialogs and viewKodu) are added to the rlTop RelativeLayout and taken down by
 * zamknijOtwarteOkienko and onStop. Route and area IDs go into the instance-state bundle and are
 * restored in onCreate after the process is killed.
 */
package games.outgo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.helper.ObslugaPotrzebySluchawek;
import games.outgo.model.Plecak;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.GrupaTransfer;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TypRankingu;

import java.io.File;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import uk.co.josephearl.foundry.FoundryFoundry;
import uk.co.josephearl.foundry.FoundryLayoutInflater;

/**
 * The overlay methods expect the current layout to contain a RelativeLayout with id rlTop.
 */
public abstract class OutgoActivity extends AppCompatActivity{


    /**
     * Only uruchomPlecak here creates it when null; onStop closes, destroys and nulls it, so it
     * has to be rebuilt after each stop.
     */
    public Okienko okienkoTakNie;
    public Okienko okienkoWpiszCos;
    /**
     * Only removed here, from rlTop, in zamknijOtwarteOkienko and onStop; the reference is cleared
     * even if the removal throws.
     */
    protected View viewKodu ; //trzymane bo trzeba usunąć
    protected ObslugaPotrzebySluchawek obslugaPotrzebySluchawek = new ObslugaPotrzebySluchawek();
    /**
     * Non-null while a message overlay is attached; it is nulled as soon as a close starts, so the
     * next pokazKomunikat inflates a fresh view while the old one is still fading out.
     */
    View viewKomunikatu = null;

    /**
     * Built once, on first request, then reused for every inflation.
     */
    private LayoutInflater foundryLayoutInflater;
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Restores only when the controller has no route; the IDs come from onSaveInstanceState,
        // and the default 0 means no route was saved.
        if (savedInstanceState != null && KontrolerSciezki.getINSTANCE(getApplicationContext()).getTrasa() == null){//aktywnosc odtwarzana po zabiciu aplikacji - przywracamy trase
            long idTrasyUruchomionej = savedInstanceState.getLong("ID_URUCHOMIONEJ_TRASY", 0L);
            if (idTrasyUruchomionej != 0){
                Log.d(getClass().getName(),"#### Przywraca stan trasy " + idTrasyUruchomionej);
                // The area ID defaults to 0 when it was not saved.
                KontrolerSciezki.getINSTANCE(getApplicationContext()).przywrocPoZabiciuAplikacji(idTrasyUruchomionej, savedInstanceState.getLong("ID_URUCHOMIONEGO_OBSZARU",0L));
            }

        }
        //początkowy jezyk jest ustawiany przez funkcję attachBaseContext - tu więc tylko go zapisujemy
        initialLocale = DataMgr.getInstance().getLanguage(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) { //by móc podmieniać język zaraz przy starcie
        // Wrapping the base context before super means resources and inflation use the persisted
        // language from the very first layout.
        newBase = onAttach(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class BackCallback implements KomunikatCallback{
        @Override
        public void kliknietoOK() {
            OutgoActivity.this.onBackPressed();
        }
    }

    /**
     * Uses okienkoTakNie without creating it, so it must be non-null before this call.
     */
    protected void zapytajOPowrotDoWyboruSciezki(){
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ, getString(R.string.okienko_przerwanie_gry),
                getString(R.string.wyjscie_z_gry), getString(R.string.gram_dalej), getString(R.string.wyjdz),
                new CallbackTakNie() {

                    @Override
                    public void ok() {
                        // On confirm the route ends, the route-selection screen starts and this
                        // activity finishes with a fade; the dialog is closed with 0 delay because
                        // the activity is going away.
                        KontrolerSciezki.getINSTANCE(null).zakonczTrase();
                        Intent i = new Intent(OutgoActivity.this, AktywnoscWyborSciezki_.class);
                        OutgoActivity.this.startActivity(i);
                        OutgoActivity.this.finish();

                        OutgoActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        okienkoTakNie.zamknijOkienko(0);//natychmiastowe usuniecie

                    }

                    @Override
                    public void lewyPrzycisk() {
                        okienkoTakNie.zamknijOkienko(300);
                    }

                    @Override
                    public void anuluj() {
                        okienkoTakNie.zamknijOkienko(300);
                    }
                });

        okienkoTakNie.pokazOkienko();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {//jesli Android zabije aktywnosc to zapisujemy uruchomiona trase i obszar
        super.onSaveInstanceState(outState);
        // IDs are added only when the superclass has already written something into the bundle; an
        // empty bundle stays empty, and onCreate then reads 0 for both IDs.
        if (!outState.isEmpty()){


            if (KontrolerSciezki.getINSTANCE(getApplicationContext()).getTrasa() != null) {
                outState.putLong("ID_URUCHOMIONEJ_TRASY", KontrolerSciezki.getINSTANCE().getTrasa().getId());
            }

            if (DataMgr.getInstance().getObszar() != null){
                outState.putLong("ID_URUCHOMIONEGO_OBSZARU", DataMgr.getInstance().getObszar().getId());
            }

        }
    }


    /** pokazuje okienko komunikatu (np. wstępu do trasy) ***/
    public void pokazKomunikat(String tytuł, String text, File ikonka, boolean bezPkt, KomunikatCallback callback){
        // Null or empty text shows nothing, and the callback is then never called.
        if (TextUtils.isEmpty(text)){ //nie ma co pokazywać
            return;
        }

        // An overlay that is already showing is reused, so bezPkt chooses the layout only on the
        // first inflate; a new view fills rlTop and fades in over 300 ms.
        if (viewKomunikatu == null) {
            viewKomunikatu = getLayoutInflater().inflate(bezPkt? R.layout.ekran_wstep_maly : R.layout.ekran_wstep, null); //jest pusty ekran do uzupelnienia
            viewKomunikatu.setAlpha(0f);

            ((RelativeLayout) findViewById(R.id.rlTop)).addView(viewKomunikatu);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            viewKomunikatu.setLayoutParams(layoutParams);
            viewKomunikatu.animate().alpha(1f).setDuration(300).start();
        }

        ((TextView)viewKomunikatu.findViewById(R.id.tvNaglowekWstep)).setText(tytuł);
        ((TextView)viewKomunikatu.findViewById(R.id.tvTrescWstepu)).setText(Html.fromHtml(text));
        // The image starts transparent and fades in over 500 ms only after Picasso loads it; a
        // failed load leaves it invisible.
        ImageView ivZdjecie = ((ImageView)viewKomunikatu.findViewById(R.id.ivZdjecieTrasy));
        ivZdjecie.setAlpha(0f);

        // With no icon, the rlObrazek container is hidden, but only if the current layout has one.
        if (ikonka == null){
            View rlObrazek = findViewById(R.id.rlObrazek);
            if (rlObrazek != null) { //niektóre komunikaty bez obrazka nie mają tego pola
                rlObrazek.setVisibility(View.GONE);
            }
        }else {

            Picasso.get().load(ikonka).into(ivZdjecie, new Callback() {
                @Override
                public void onSuccess() {
                    ivZdjecie.animate().setDuration(500).alpha(1f).start();
                }
                @Override public void onError(Exception e) {  }
            });

        }

        // OK first starts closing the overlay, then calls the callback; the listener is replaced
        // on each call, so only the latest callback runs.
        viewKomunikatu.findViewById(R.id.bOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamknijEkranWstepu();
                callback.kliknietoOK();
            }
        });


    }

    public void pokazKomunikatDlaSciezki(String komunikat, boolean bezPkt, KomunikatCallback callback){
        // Assumes there is a current route with at least one photo ID; the first photo is shown
        // and the route name becomes the title.
        TrasaTransfer trasa = KontrolerSciezki.getINSTANCE().getTrasa();
        File plik = DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), trasa.getId(), trasa.getIdkiPlikowZdjec().get(0));
        pokazKomunikat(trasa.getName(), komunikat, plik,bezPkt, callback);


    }



    /** znika stopniowo ekran Wstepu do trasy */
    private void zamknijEkranWstepu(){
        // Captured in a final local because viewKomunikatu is cleared right away, while the end
        // action must still remove this exact view after the 300 ms fade.
        final View viewToRemove = viewKomunikatu;

        if (viewToRemove == null){
            return;
        }
        viewToRemove.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout)findViewById(R.id.rlTop)).removeView(viewToRemove);
            }
        })
                .start();

        viewKomunikatu = null;
    }

    /**
     * Waits 1 s, fades out over 1 s, then sets the view GONE so it no longer takes layout space.
     */
    protected void powolneZanikanie(final View co){
        co.animate()
                .alpha(0f)
                .setStartDelay(1000)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        co.setVisibility(View.GONE);
                    }
                });
    }



    /**** Plecak i ekwipunek ****/
    /*** otwiera plecak, a jesli jest pusty pokazuje komunikat */
    protected void uruchomPlecak(Plecak.CallbackUzyciaPrzedmiotu callback){
        // When pokazPlecak returns false, a one-button PLECAK dialog is shown instead, creating
        // okienkoTakNie first if it is null.
        boolean otwarto = KontrolerSciezki.getINSTANCE().getPlecak().pokazPlecak(this, callback);
        if (otwarto == false){
            if (okienkoTakNie == null) {
                okienkoTakNie = new OkienkoTakNie(OutgoActivity.this, (ViewGroup) findViewById(R.id.rlTop));
            }

            okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PLECAK,getString(R.string.plecak),
                            getString(R.string.plecak_pusty),
                             null,
                            getString(R.string.ok),
                            new CallbackTakNie() {
                                @Override
                                public void ok() {
                                    okienkoTakNie.zamknijOkienko(300);
                                }
                                @Override
                                public void lewyPrzycisk() {

                                }
                            });
            okienkoTakNie.pokazOkienko();
        }
    }




    protected void obslugaIkonkiGrupy(){


        // Does nothing on layouts without ivGrupa.
        final ImageView ivGrupa = findViewById(R.id.ivGrupa);
        if (ivGrupa == null) return;


        // The icon is shown only for routes that need a code; otherwise it is hidden.
        if (KontrolerSciezki.getINSTANCE(getApplicationContext()).czyTrasaPotrzebujeKodu() == true){

            RankingTransfer ranking = KontrolerSciezki.getINSTANCE().pobierzRanking();

            GrupaTransfer grupa = null;
            if (ranking != null) grupa = KontrolerSciezki.getINSTANCE().pobierzGrupeRankingu(ranking);
            String idPliku = null;

            if (ranking!= null && grupa!=null){
                String ikonkaIndywidualna = null;
                if (ranking.getTyp() == TypRankingu.INDYWIDUALNY && ranking.getIdkiPlikowGrafiki().size()!=0){
                    ikonkaIndywidualna = ranking.getIdkiPlikowGrafiki().get(0);
                }


                // For a GRUPA ranking the group's first graphic is used; for any other type only
                // an INDYWIDUALNY ranking's first graphic is used. Example: a GRUPA ranking whose
                // group has no graphics leaves idPliku null, so the icon is hidden.
                if (ranking.getTyp() == TypRankingu.GRUPA){
                    if (grupa.getIdkiPlikowGrafiki().size() != 0) idPliku = grupa.getIdkiPlikowGrafiki().get(0);
                }else{//ramion indywidualnych
                    idPliku = ikonkaIndywidualna;//moze bedzie null ale tez dobre
                }

            }

            // A resolved file ID is turned into a file through DataMgr and loaded cropped to a
            // circle.
            if (idPliku == null){ ivGrupa.setVisibility(View.GONE);}
            else {  Picasso.get().load(
                         DataMgr.getInstance().getIkonkaGrupyLubRankingu(OutgoActivity.this, idPliku))
                        .transform(new CropCircleTransformation())
                        .into(ivGrupa);
            }
        }else{
            ivGrupa.setVisibility(View.GONE);
        }
    }


    /** zamyka okienko i zwraca czy bylo co zamykac */
    public boolean zamknijOtwarteOkienko() {
        // Closes at most one layer per call, in this order: message overlay, yes/no dialog, text
        // dialog, then viewKodu; returns false when none of them was open.
        final View viewToRemove = viewKomunikatu;
        if (viewToRemove != null) {
            viewToRemove.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout rl = findViewById(R.id.rlTop);
                    rl.removeView(viewToRemove);
                }
            }).start();
            viewKomunikatu = null;

            return true; //bylo co zamknac
        }else if (okienkoTakNie != null && okienkoTakNie.isVisible()) {
            okienkoTakNie.klikniecieWstecz();
            return true;
        } else if (okienkoWpiszCos != null && okienkoWpiszCos.isVisible()) {
            okienkoWpiszCos.klikniecieWstecz();
            return true;
        }else if (viewKodu != null){
            // If the removal throws, the error is printed and the reference is still cleared.
            try {
                RelativeLayout rl = findViewById(R.id.rlTop);
                rl.removeView(viewKodu);
            }catch (Exception e){
                e.printStackTrace();
            }

            viewKodu = null;
            return true;
        }
        else return false;

    }

    /** pokazuje aktualny wynik z kontroler */
    protected void pokazAktualnyWynik() {
        final TextView tvPunkty = findViewById(R.id.tvPunkty);
        if (tvPunkty == null) return; //tego elementu moze nie być
        tvPunkty.setText(KontrolerSciezki.getINSTANCE().getWynik());

        // The new score is set first, so when the controller reports a change the text fades out
        // and back in over 500 ms each, showing the new value.
        if (KontrolerSciezki.getINSTANCE().czyZmienilaSiePkt() == true ){
            tvPunkty.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            tvPunkty.animate()
                                    .alpha(1f)
                                    .setDuration(500)
                                    .start();
                        }
                    }).start();
        }


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the controller's callback manager.
        KontrolerSciezki.getINSTANCE().getmCallbackManager().onActivityResult(requestCode,resultCode,data);
    }


    @Override
    protected void onStop()
    {
        // Overlays are torn down on every stop: dialogs close with no delay and are destroyed, so
        // their fields are null when the activity comes back.
        if (viewKodu != null){

            try {
                RelativeLayout rl = findViewById(R.id.rlTop);
                rl.removeView(viewKodu);
            }catch (Exception e){
                e.printStackTrace();
            }

            viewKodu = null;
        }


        if (okienkoTakNie != null) {
            okienkoTakNie.zamknijOkienko(0);
            okienkoTakNie.destroy();
            okienkoTakNie = null;
        }
        if (okienkoWpiszCos != null) {
            okienkoWpiszCos.zamknijOkienko(0);
            okienkoWpiszCos.destroy();
            okienkoWpiszCos = null;
        }

        super.onStop();
    }


    /***************** HELP ****************/

    public void zamknijHelp(final View widok){
        // The wrapper is searched for across the whole window by tag; e.g. a view tagged "mapa"
        // looks for "Wrappermapa" and stores the setting "widzianoWidokmapa". That wrapper must
        // exist.
        final View widokDoSchowania = widok.getRootView().findViewWithTag("Wrapper" + widok.getTag());
        widokDoSchowania.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                widokDoSchowania.setVisibility(View.GONE);
                // This is the setting pokazHelp reads to skip the help next time; the view is
                // hidden before the two known activity types toggle their buttons.
                DataMgr.getInstance().setSetting(OutgoActivity.this, "widzianoWidok"+ widok.getTag(), "true");

                if (OutgoActivity.this instanceof AktywnoscPunkSciezki) ((AktywnoscPunkSciezki)OutgoActivity.this).togglePrzyciski(500);
                else if (OutgoActivity.this instanceof AktywnoscDialog) ((AktywnoscDialog)OutgoActivity.this).togglePrzyciski(500);

            }
        }).start();
    }

    /***
     * pokazuje help danego widoku, jesli jeszcze go nie widziano
     * @param nazwa czyli nazwa widoku (getTag na okienku)
     * @param viewDialogu widok dialogu w ktorym szukac helpa, albo null by szukac w aktywnosci
     */
    public void pokazHelp(String nazwa, View viewDialogu){
        View help = null;


        // Looks in the dialog view when one is given, otherwise in the activity layout.
        if (viewDialogu != null) help = viewDialogu.findViewById(R.id.rlHelpWrapper);
        else help = findViewById(R.id.rlHelpWrapper);

        String widziany = DataMgr.getInstance().getSetting(OutgoActivity.this,"widzianoWidok"+nazwa);

        // Any non-empty stored value counts as seen, and the help is then hidden if present.
        if (!widziany.isEmpty()){//juz widziano
            if (help != null) help.setVisibility(View.GONE);
            return;
        }

        if (help == null) return; //widok moze nie miec helpa

        // Made visible first so the 500 ms fade to full alpha can be seen.
        help.setVisibility(View.VISIBLE);
        help.animate().alpha(1).setDuration(500).start();

    }

    /*** by jak jest ukryj opis przy scrollowaniu i pokaz przy zatrzymaniu (jesli oba podane) */
    public void ustawZnikanieOpisowPrzyScrollu(final TextView podpowiedzOpis, final TextView audioOpis, final ScrollView scroll){
        // Does nothing unless both audioOpis and scroll are given; podpowiedzOpis is optional.
        if (audioOpis != null && scroll != null) {

            ViewTreeObserver.OnScrollChangedListener changeListener = new ViewTreeObserver.OnScrollChangedListener() {
                boolean animuje = false; //by nie lapalo podwojnie

                @Override
                public void onScrollChanged() {

                    // The target is 0 anywhere below the top and 1 at scrollY 0; e.g. scrolling to
                    // 40 px with audioOpis at alpha 1 starts a 200 ms fade to 0.
                    float alphaDocelowe = scroll.getScrollY() > 0 ? 0f : 1f;

                    // Events are ignored while a fade runs, and no fade starts when audioOpis
                    // already has the target alpha; the flag is reset only in the audio fade's end
                    // action.
                    if (animuje || alphaDocelowe == audioOpis.getAlpha()) return;

                    animuje = true;

                    if (podpowiedzOpis != null) podpowiedzOpis.animate().alpha(alphaDocelowe).setDuration(200).start(); //moze nie byc
                    audioOpis.animate().alpha(alphaDocelowe).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animuje = false;
                        }
                    }).start();

                }
            };

            ViewTreeObserver vto = scroll.getViewTreeObserver();
            vto.addOnScrollChangedListener(changeListener);

        }
    }

    /*** Czcionki obsługa ****/
    @Override
    public Object getSystemService(String name) {
        // Returns the Foundry inflater here too, so getSystemService and getLayoutInflater hand
        // out the same font-aware instance.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            return getFoundryLayoutInflater();
        }
        return super.getSystemService(name);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return getFoundryLayoutInflater();
    }

    private LayoutInflater getFoundryLayoutInflater() {
        if (foundryLayoutInflater == null) {
            // Fonts are read from the assets "fonts" folder, and the activity is set as the
            // inflater's factory.
            FoundryFoundry foundry = new FoundryFoundry(getAssets(), "fonts");
            foundryLayoutInflater = new FoundryLayoutInflater(this, foundry);
            foundryLayoutInflater.setFactory(this);
        }
        return foundryLayoutInflater;
    }


    void ustawPrzyciskPowrotuDoMapyWewnetrznej() {
        // Assumes the layout contains ivWrocDoMapy; the back listener is always set, but the view
        // is disabled and dimmed to 0.35 alpha when the controller says not to continue the inner
        // map series.
        ImageView ivPowrot = findViewById(R.id.ivWrocDoMapy);
        ivPowrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (KontrolerSciezki.getINSTANCE().czyKontynuowacSerieMapWewnetrznych()){
            ivPowrot.setEnabled(true);
            ivPowrot.setAlpha(1f);
        }else{
            ivPowrot.setEnabled(false);
            ivPowrot.setAlpha(0.35f);
        }

    }


    /******** Obsluga jezyka ***/
    /** called by android when activity is created */
    public static Context onAttach(Context context) {
        // Static, so attachBaseContext can use it; applies the language stored by DataMgr and
        // returns the context to use.
        return setLocale(context, getPersistedLocale(context));
    }

    public static String getPersistedLocale(Context context) {
        return DataMgr.getInstance().getLanguage(context);
    }


    /***
     * ustawia jezyk w kontekscie Androida
     * @param languageCode nowy
     */
    public static Context setLocale(Context context, String languageCode){
        Locale locale;
        // "system" takes the device's first system locale; any other code becomes a plain Locale,
        // e.g. "pl" gives new Locale("pl"). The JVM default locale changes too, for the whole
        // process.
        if (languageCode.equals("system")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0);
            }else{
                Configuration config = android.content.res.Resources.getSystem().getConfiguration();
                locale = config.locale;
            }

        }else {
            locale = new Locale(languageCode);

        }

        Locale.setDefault(locale);

        // API 24 and later get a new configuration context; older versions change the given
        // context's resources in place and return that same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, locale);
        } else {
            return updateResourcesLegacy(context, locale);
        }
    }


    //Newer api
    private static Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    //And older
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the incoming override and copies everything else from the base
        // context, whose configuration already holds the locale set in attachBaseContext, so the
        // override cannot reset the language; a null override passes through unchanged.
        if(overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Called when OK is pressed on a message overlay, after its close has started.
     */
    public interface KomunikatCallback{ void kliknietoOK();}


}
