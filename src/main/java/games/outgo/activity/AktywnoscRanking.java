/*
 * Shows the hall of fame for the route whose id arrives in the "idGry" extra, and lets the player
 * join a ranking group by code or leave it. onCreate downloads the rankings and both hall-of-fame
 * sets, shows the player name and looks up the route. pokazHallOfFame then picks a list adapter
 * and the join or leave button, depending on whether a ranking is active. Joining and leaving both
 * call DataMgr.ustawGrupe, whose callback writes into the shared wynikk slot that
 * czekajNaZakonczenieUstawianiaGrupy reads before refreshing the screen. The ranking overlay and
 * the dialogs sit on rlTop, and the back action dismisses them before the activity closes.
 */
package games.outgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.helper.DownloadHelperImpl;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.GrupaTransfer;
import games.outgo.transfer.HallOfFame;
import games.outgo.transfer.HallOfFameGrup;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TypRankingu;

import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class AktywnoscRanking extends OutgoActivity {


    TextView tvNazwaSciezki;

    TextView   tvNazwaSciezkiTresc;
    /**
     * A one-element final array lets anonymous callbacks write the group-setting result. Null
     * means no result yet, which is why each request resets it first.
     */
    final String[] wynikk = {null};
    ImageView ivLogo;
    ImageView logoQb;
    ImageView brandoweLogo;
    ImageView ivTlo;
    private TrasaTransfer trasa;
    RecyclerView recyclerView;
    HallOfFame hallOfFame;
    HallOfFameGrup hallOfFameGrupy;
    /**
     * Non-null exactly while the ranking overlay is shown. cofnij and zamknijKomunikatRankingu
     * check it to decide whether there is an overlay to close.
     */
    View viewKomunikatuRankingu = null;

    protected void obslugaKodu(final Long trasaId) {
        // The dialog is created lazily and reused, so later calls only replace its content.
        if(okienkoWpiszCos==null)
            okienkoWpiszCos = new OkienkoWpiszCos(this, findViewById(R.id.rlTop));
        RankingTransfer ranking = KontrolerSciezki.getINSTANCE().pobierzRanking();
        GrupaTransfer grupa = KontrolerSciezki.getINSTANCE().pobierzGrupeRankingu(ranking, trasa);
        String tytulOkienka = getResources().getString(R.string.wpiszKodTytul);
        // The default title stays unless both ranking and group exist. In that case an individual
        // ranking shows the ranking's name and a group ranking shows the group's name.
        if (ranking != null && grupa != null) {
            if (ranking.getTyp()==TypRankingu.INDYWIDUALNY) {
                tytulOkienka = getResources().getString(R.string.wpiszKodTytulJestGrupa) + " " + ranking.getNazwa();
            }
            if (ranking.getTyp() == TypRankingu.GRUPA) {
                tytulOkienka = getResources().getString(R.string.wpiszKodTytulJestGrupa) + " " + grupa.getNazwa();
            }
        }
        okienkoWpiszCos.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                tytulOkienka,
                getResources().getString(R.string.wpiszKodTresc, trasaId),
                getString(R.string.wpiszKodAnuluj),
                getString(R.string.przyciskOK), new CallbackWpiszCos() {
                    @Override
                    protected void ok(String tekst) {
                        // Checks every group of every ongoing ranking for this route. The first
                        // group whose code equals the typed text exactly is joined, and the method
                        // returns, so the wrong-code message appears only when nothing matched.
                        for (RankingTransfer trwajacyRanking : DataMgr.getInstance().getTrwajaceRankingiTrasy(trasaId)) {
                            for (GrupaTransfer grupaTransfer : trwajacyRanking.getGrupy()) {
                                if (grupaTransfer.getKod().equals(tekst)) {
                                    // Cleared before the request so the wait below cannot pick up
                                    // a result left by an earlier join or leave.
                                    wynikk[0] = null;
                                    DataMgr.getInstance().ustawGrupe(AktywnoscRanking.this, getIntent().getLongExtra("idGry", 0), grupaTransfer.getId(), new UstawienieGrupyCallback() {
                                        @Override
                                        public void ustawianieZakonczone(String wynik) {
                                            wynikk[0] = wynik;
                                        }
                                    });
                                    okienkoWpiszCos.zamknijOkienko(0);
                                    czekajNaZakonczenieUstawianiaGrupy();
                                    return;
                                }
                            }
                        }
                        komunikatPoWpisaniuKodu(getString(R.string.wpiszKodZlyKod),
                                getString(R.string.wpiszKodPodajPoprawny));
                    }

                    @Override
                    protected void anuluj(String s) {
                        okienkoWpiszCos.zamknijOkienko(0);
                    }

                });
        okienkoWpiszCos.pokazOkienko();
    }



    private void komunikatPoWpisaniuKodu(String tytul, String tekst) {
        if(okienkoTakNie==null)
            okienkoTakNie = new OkienkoTakNie(this, findViewById(R.id.rlTop));
        okienkoTakNie.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
                tytul,
                tekst,
                null,
                "OK",
                new CallbackTakNie(){
                    @Override
                    protected void ok(){
                        okienkoTakNie.zamknijOkienko(300);
                    }
                });
        okienkoTakNie.pokazOkienko();
    }


    public void czekajNaZakonczenieUstawianiaGrupy() {
        // Calls itself again while wynikk[0] is still null. Once an UstawienieGrupyCallback has
        // stored a result, it refreshes the player name and shows that result.
        if (wynikk[0] == null) {
            czekajNaZakonczenieUstawianiaGrupy();
        } else {
            setNazwaGracza();
            pokaKomunik();

        }
    }

    public void okienkoZapiszDoGrupy(View button) {
        obslugaKodu(trasa.getId());
    }

    public void pokaKomunik(){
        // Reloads the rankings and hall-of-fame data, so the list reflects the group change whose
        // result wynikk[0] holds.
        pobierzHallOfFame();
        pokazKomunikat("",
                wynikk[0],
                null,
                true,
                new KomunikatCallback(){
                    @Override
                    public void kliknietoOK() {

                    }
                });

    }


    public void pokazOknoRankingu(View view) {
        // Reusing an open overlay keeps a second copy from stacking on rlTop. Only the first
        // opening inflates the overlay and fades it in over 300 ms.
        if (viewKomunikatuRankingu == null) {
            viewKomunikatuRankingu = getLayoutInflater().inflate(R.layout.ekran_aktualny_ranking, null);
            viewKomunikatuRankingu.setAlpha(0);
            ((RelativeLayout)findViewById(R.id.rlTop)).addView(viewKomunikatuRankingu);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewKomunikatuRankingu.setLayoutParams(params);
            viewKomunikatuRankingu.animate().alpha(1).setDuration(300).start();
        }
        TextView tvNaglowekWstep = viewKomunikatuRankingu.findViewById(R.id.tvNaglowekWstep);
        ImageView ivZdjecie = viewKomunikatuRankingu.findViewById(R.id.ivZdjecieTrasy);
        // ranking is dereferenced without a check, so a ranking must exist for this route
        // when the overlay opens. The first graphic id must also exist.
        RankingTransfer ranking = KontrolerSciezki.getINSTANCE().pobierzRanking(trasa);
        GrupaTransfer grupa = KontrolerSciezki.getINSTANCE().pobierzGrupeRankingu(ranking, trasa);
        File fl = null;
        // An individual ranking uses the ranking's name and first icon. Any other type uses the
        // group's, so grupa must then be non-null and have at least one graphic id.
        if(ranking.getTyp()==TypRankingu.INDYWIDUALNY) {
            tvNaglowekWstep.setText(getString(R.string.rankingUczestniczyszWRankingu)+" "+ranking.getNazwa());
            fl = DataMgr.getInstance().getIkonkaGrupyLubRankingu(getApplicationContext(),ranking.getIdkiPlikowGrafiki().get(0));

        }
        else{
            tvNaglowekWstep.setText(getString(R.string.rankingUczestniczyszWGrupie)+" "+grupa.getNazwa());
            fl = DataMgr.getInstance().getIkonkaGrupyLubRankingu(getApplicationContext(),grupa.getIdkiPlikowGrafiki().get(0));
        }
        // The picture starts transparent and fades in over 500 ms only after Picasso loads it; on
        // error it stays invisible.
        ivZdjecie.setAlpha(0);
        Picasso.get().load(fl).into(ivZdjecie, new Callback() {
            @Override
            public void onSuccess() {
                ivZdjecie.animate().setDuration(500).alpha(1).start();
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // Listeners are set on every call and replace the earlier ones. OK leaves the ranking
        // before closing the overlay; Cancel only closes it.
        viewKomunikatuRankingu.findViewById(R.id.bOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                odlaczZRankingu();
                zamknijKomunikatRankingu();
            }
        });
        viewKomunikatuRankingu.findViewById(R.id.bAnuluj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zamknijKomunikatRankingu();
            }
        });
    }

    private void zamknijKomunikatRankingu() {
        // The local copy lets the end action remove this exact view even after the field is
        // cleared below. Clearing the field at once lets a new overlay open while the old one is
        // still fading out. A second call with no overlay does nothing.
        final View viewToRemove = viewKomunikatuRankingu;
        if(viewToRemove==null)return;
        viewKomunikatuRankingu.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout)findViewById(R.id.rlTop)).removeView(viewToRemove);
            }
        }).start();
        viewKomunikatuRankingu = null;
    }

    @Override
    protected void onStop() {
        // Starts fading out and removing any open overlay when the activity stops; the field is
        // cleared at once.
        zamknijKomunikatRankingu();
        super.onStop();
    }

    public void odlaczZRankingu() {
        wynikk[0] = null;
        // A null group id asks DataMgr to detach the player from the ranking. The result arrives
        // through the same wynikk slot that a join uses.
        DataMgr.getInstance().ustawGrupe(this, getIntent().getLongExtra("idGry", 0), null, new UstawienieGrupyCallback() {
            @Override
            public void ustawianieZakonczone(String wynik) {
                wynikk[0] = wynik;
            }
        });
        czekajNaZakonczenieUstawianiaGrupy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aktywnosc_ranking);
        // pobierzIUstawRankingi calls ok() right after its download call returns, so the
        // hall-of-fame list is built during this call, on the same thread.
        pobierzHallOfFame();
        setNazwaGracza();
        trasa = DataMgr.getInstance().getTrasyPackage(this).getTrasa(getIntent().getLongExtra("idGry", 0));
    }

    public void setNazwaGracza(){
        String facebookImieINazwisko = DataMgr.getInstance().getFacebookImieINazwisko(this);
        String uniqueId = DataMgr.getInstance().getSetting(this, "UNIQUE_ID");
        // Example: a stored id "42" becomes "Gracz42", while an empty id stays empty.
        if(!uniqueId.isEmpty())uniqueId = "Gracz" + uniqueId;
        // A Facebook name of exactly one space counts as no name, so the prefixed id is shown
        // instead.
        String nazwa = " ".equals(facebookImieINazwisko)  ? uniqueId : facebookImieINazwisko;
        ((TextView) findViewById(R.id.tvNazwaUzytkownika)).setText(nazwa);

    }

    void ustawPolaTekstowe(){
        // Called from onResume. Only tvNazwaSciezki is null-checked, and tvNazwaSciezkiTresc is
        // set alongside it whenever a route is loaded.
        if(tvNazwaSciezki!=null) {
            if (trasa != null) {
                tvNazwaSciezki.setText(trasa.getName());
                tvNazwaSciezkiTresc.setText(trasa.getName());
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ustawPolaTekstowe();
    }

    @Override
    public void  onBackPressed(){
        cofnij(null);
    }

    public void cofnij(View view) {
        // Back handling goes in order. An open ranking overlay closes first, then any open dialog.
        // Only when neither was open does the screen return to route selection with a fade.
        if (viewKomunikatuRankingu != null) {
            final View viewToRemove = viewKomunikatuRankingu;
            viewKomunikatuRankingu.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout)findViewById(R.id.rlTop)).removeView(viewToRemove);
                }
            }).start();
            viewKomunikatuRankingu = null;
            return;
        }
        if (zamknijOtwarteOkienko()) return;
        startActivity(new Intent(AktywnoscRanking.this, AktywnoscWyborSciezki_.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void pokazHallOfFame(){
        // Both hall-of-fame sets are needed. If either download gave null, the status text shows
        // an error and nothing else changes.
        if(hallOfFame==null||hallOfFameGrupy==null) {
            TextView textView = findViewById(R.id.tvPobieranie);
            textView.setText("Błąd sieci");
            return;
        }
        findViewById(R.id.tvPobieranie).setVisibility(View.GONE);

        RecyclerView.Adapter adapter;
            List<RankingTransfer> rankingiTrasy = DataMgr.getInstance().getRankingiTrasy(trasa.getId());
            TextView tvRankingNapis = findViewById(R.id.tvRankingNapis);
            // With no rankings for the route, the button row is hidden; otherwise the row and the
            // ranking heading become visible.
            if(rankingiTrasy.size()==0) {
                findViewById(R.id.przyciski).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.przyciski).setVisibility(View.VISIBLE);
                tvRankingNapis.setVisibility(View.VISIBLE);
            }

            // With no active ranking, the plain hall of fame is listed and the join button takes
            // the place of the leave button.
            if (hallOfFameGrupy.getRanking() == null) {
                adapter= new HallOfFameAdapter(this, hallOfFame);
                findViewById(R.id.odlaczZRankingu).setVisibility(View.GONE);
                findViewById(R.id.dolaczDoRank).setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.sciezka_logo).into((ImageView) findViewById(R.id.ivSiezkaLogo));
            tvRankingNapis.setText(R.string.basicRanking);
        } else {
                // An individual ranking is wrapped in a HallOfFame and shown with the plain
                // adapter. Other types use the group adapter, keyed by the route id.
                if(hallOfFameGrupy.getRanking().getTyp()==TypRankingu.INDYWIDUALNY){
                    adapter= new HallOfFameAdapter(this, new HallOfFame(hallOfFameGrupy.getRanking()));
                }
                else{
                    adapter= new HallOfFameGrupyAdapter(this, hallOfFameGrupy, trasa.getId());
                }

                findViewById(R.id.odlaczZRankingu).setVisibility(View.VISIBLE);
                findViewById(R.id.dolaczDoRank).setVisibility(View.GONE);

                List<String> idkiPlikowGrafiki = hallOfFameGrupy.getRanking().getIdkiPlikowGrafiki();
                File ikonkaGrupyLubRankingu = null;
                // If there is a first graphic id, it supplies a circle-cropped icon; an empty list
                // falls back to the default logo.
                if(idkiPlikowGrafiki.size()>0) {
                    ikonkaGrupyLubRankingu = DataMgr.getInstance().getIkonkaGrupyLubRankingu(getApplicationContext(), idkiPlikowGrafiki.get(0));
                    Picasso.get().load(ikonkaGrupyLubRankingu).transform(new CropCircleTransformation()).into((ImageView) findViewById(R.id.ivSiezkaLogo));
                }
                else{
                    Picasso.get().load(R.drawable.sciezka_logo).into((ImageView) findViewById(R.id.ivSiezkaLogo));
                }
                tvRankingNapis.setText(R.string.ranking);
                TextView tvNazwaRankingu = (TextView) findViewById(R.id.tvNazwaRankingu);
                tvNazwaRankingu.setVisibility(View.VISIBLE);
                tvNazwaRankingu.setText(hallOfFameGrupy.getRanking().getNazwa());
            }
            recyclerView = findViewById(R.id.recycler_view);
            // A span count of 1 lays the items out as a single column.
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


    }

    void pobierzHallOfFame(){
        pobierzIUstawRankingi(new CallbackTakNie() {
            @Override
            protected void ok() {
                // Both sets are fetched with the "idGry" extra, and the group set also needs the
                // player's Facebook email.
                hallOfFame =new DownloadHelperImpl(AktywnoscRanking.this).pobierzHallOfFame(getIntent().getLongExtra("idGry", 0));
                hallOfFameGrupy = DataMgr.getInstance().getHallOfFameGrup(AktywnoscRanking.this, getIntent().getLongExtra("idGry", 0), DataMgr.getInstance().getFacebookEmail(AktywnoscRanking.this));
                pokazHallOfFame();
            }
        });
    }

    protected void pobierzIUstawRankingi(CallbackTakNie c){
        // c.ok() is called right after pobierzWszystkieRankingi returns, on the same thread.
        new DownloadHelperImpl(this).pobierzWszystkieRankingi();
        c.ok();
    }
    /**
     * Receives the text that DataMgr.ustawGrupe reports when a join or leave ends; the callers
     * store it in wynikk[0].
     */
    public interface UstawienieGrupyCallback{
        void ustawianieZakonczone(String wynik);
    }
}
