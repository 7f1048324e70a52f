/*
 * End-of-path screen showing the finished route's photo, name, score, play time and distance, then
 * the player's group score, with actions to share or e-mail a diploma. ustawZawartosc fills the
 * views and saves points to the group ranking through pobierzIUstawRankingi. When that save
 * answers, kontynuuj shows the group average. The diploma flow stores the server reply in wynikk,
 * and czekajNaZakonczenieUstawianiaGrupy checks that slot until pokaKomunik can show it. Leaving
 * the screen ends the route in KontrolerSciezki and returns to path selection.
 */
package games.outgo.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.helper.DownloadHelperImpl;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.GrupaHall;
import games.outgo.transfer.HallOfFameGrup;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TypRankingu;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

public class AktywnoscZakonczenieSciezki extends OutgoActivity {

    private HallOfFameGrup hallOfFameGrupy;



	View tvCzasGry;
	View tvNazwaSciezki;
	View tvIloscPunktow;
	View tvNazwaSciezkiTresc;
	View tvPunkty;
	View ivFinishZdjecie;
	View tvPrzebytyDystans;
	View rlBackground;
	View ivUruchomPlecak;
    View ivGrupa;
    View tvWynikGrupy;
    /**
     * A one-element array, so the anonymous e-mail callback can write the reply and the polling
     * method can read it; null means no reply yet.
     */
    final String[] wynikk = {null};
	@Override
	public void onBackPressed() {
		// Back does not close the app; it ends the route and returns to path selection.
		przejdzDoWyboruTras();
	}

	void rvOdwiedzPartnera() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://www.partner.example"));
		startActivity(i);
	}

	void ustawZawartosc() {
		TrasaTransfer trasa = KontrolerSciezki.getINSTANCE().getTrasa();

		if (trasa!=null) {
			// The route's first photo id feeds both the sharp image and the background, so at
			// least one photo id is expected here.
			Picasso.get().load(DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), trasa.getId(), trasa.getIdkiPlikowZdjec().get(0))).into(((ImageView) ivFinishZdjecie));

			// The same photo gets a centred black vignette and then a blur of radius 10 for the
			// background.
			Picasso.get()
					.load(DataMgr.getInstance().getZdjecieTrasy(getApplicationContext(), trasa.getId(), trasa.getIdkiPlikowZdjec().get(0)))
					.transform(new VignetteFilterTransformation(getApplicationContext(), new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f))
					.transform(new BlurTransformation(getApplicationContext(), 10))
					.into(((ImageView) rlBackground));

			((TextView) tvNazwaSciezki).setText(trasa.getName());
			((TextView) tvNazwaSciezkiTresc).setText(trasa.getName());
			final String wynik = KontrolerSciezki.getINSTANCE().getWynik();
			((TextView) tvIloscPunktow).setText(wynik);
			((TextView) tvPunkty).setText("");
			((TextView) tvCzasGry).setText(KontrolerSciezki.getINSTANCE().getCzasGry());
			((TextView) tvPrzebytyDystans).setText(Math.round(KontrolerSciezki.getINSTANCE().getPrzebytyDystans()) + "m");


			ivUruchomPlecak.setVisibility(View.GONE);
			// ivGrupa may be absent from the layout, so it is checked for null; ivUruchomPlecak is
			// hidden without a check.
			if (ivGrupa!=null)
				ivGrupa.setVisibility(View.GONE);

			findViewById(R.id.ivDoWyboruTras).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					przejdzDoWyboruTras();
				}
			});
			// kontynuuj runs only after the ranking save has answered and the ranking download has
			// been started.
			pobierzIUstawRankingi(new CallbackTakNie() {
				@Override
				protected void ok() {
					kontynuuj(trasa, wynik);
				}
			});

			String jezykKod = DataMgr.getInstance().getLanguage(AktywnoscZakonczenieSciezki.this);
			// Looks up a drawable named "home_logo_" plus the lower-cased language code, for
			// example "PL" gives home_logo_pl. getIdentifier returns 0 when no such drawable
			// exists, and the default logo then stays.
			int resId = getResources().getIdentifier("home_logo_" + jezykKod.toLowerCase(), "drawable", getPackageName());
			if (resId != 0)
				((ImageView) findViewById(R.id.ivSiezkaLogo)).setImageResource(resId);
		}
		else // brak trasy: zakończ i wróć do wyboru ścieżki
		{
			KontrolerSciezki.getINSTANCE(AktywnoscZakonczenieSciezki.this).zakonczTrase();
			Intent intent = new Intent(AktywnoscZakonczenieSciezki.this, AktywnoscWyborSciezki_.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

    public void kontynuuj(TrasaTransfer trasa, String wynik)
    {
        RankingTransfer ranking = KontrolerSciezki.getINSTANCE().pobierzRanking();

        String email = DataMgr.getInstance().getFacebookEmail(this);
        String imei = DataMgr.getInstance().getIdUrzadzenia(this);
        boolean mailPusty = (email == null || email.equals(""));
        boolean imeiPusty = (imei == null || imei.equals(""));

        // The group score is shown only for a non-individual ranking, and only when the player has
        // an e-mail or a device id; otherwise the view is hidden.
        if (ranking != null && ranking.getTyp() != TypRankingu.INDYWIDUALNY && (!mailPusty || !imeiPusty))
        {
            double wynikGrupy;
            tvWynikGrupy.setVisibility(View.VISIBLE);


            // The hall of fame is fetched by route id and e-mail; the e-mail may be empty when
            // only the device id is known.
            hallOfFameGrupy = DataMgr.getInstance().getHallOfFameGrup(this, trasa.getId(), email);

            // The player's group's average; 0.0 while the hall of fame has no such group.
            wynikGrupy = 0.0;
            // Groups are matched by name, so if several entries share a name, the last one in the
            // list sets the score.
            String nazwaGrupy = KontrolerSciezki.getINSTANCE().pobierzGrupeRankingu(ranking).getNazwa();
            for (GrupaHall k : hallOfFameGrupy.getGrupyHall())
                if (k.getNazwa().equals(nazwaGrupy))
                    wynikGrupy = k.getSredniaLiczbaPunktowWGrupie();

            // The label is followed by the raw double, for example 12.5 gives "…12.5 pkt.", and
            // 0.0 when the group was not found.
            String wynikGrupyTekst = getResources().getString(R.string.zakonczenieWynikGrupy) + wynikGrupy + " pkt.";
            ((TextView) tvWynikGrupy).setText(wynikGrupyTekst);

        }
        else
        {
            tvWynikGrupy.setVisibility(View.GONE);
        }
    }


	void bFacebook() {
		KontrolerSciezki.getINSTANCE().udostepnijNaFBZakonczenieSciezki(this);
	}

	void bWyslijDyplomNaMaila()
	{
		if(okienkoWpiszCos==null)
			okienkoWpiszCos = new OkienkoWpiszCos(this, (ViewGroup) findViewById(R.id.rlTop));

		okienkoWpiszCos.ustawZawartosc(Okienko.TypOkienka.PODPOWIEDZ,
				getString(R.string.podajEmailTytul),
				getString(R.string.podajEmailTresc),
				getString(R.string.podajEmailAnuluj),
				getString(R.string.podajEmailWyslij),
				new CallbackWpiszCos() {
					@Override
					protected void ok(String wartosc) {
						// The slot is cleared before the request so the wait loop cannot pick up
						// the reply to an earlier send.
						wynikk[0] = null;
						DataMgr.getInstance().wyslijEmailZDyplomem(
								AktywnoscZakonczenieSciezki.this,
								wartosc,
								KontrolerSciezki.getINSTANCE().pobierzUrlZDyplomem(),
								new WyslanoEmailCallback()
								{
									@Override
									public void wysylanieZakonczone(String komunikat)
									{
										wynikk[0] = komunikat;
									}
								});
						// The dialog closes as soon as the request is sent; the reply arrives
						// later through the polling below.
						okienkoWpiszCos.zamknijOkienko(0);

						czekajNaZakonczenieUstawianiaGrupy();

					}

					@Override
					protected void anuluj(String wartosc) {
						okienkoWpiszCos.zamknijOkienko(0);
					}
				});
		okienkoWpiszCos.pokazOkienko();
	}

	// wywoływane w tle przez klasę pochodną, co 100 ms aż do otrzymania wyniku
	public void czekajNaZakonczenieUstawianiaGrupy()
	{
		// Each call checks the slot once. The repeat call is virtual, so in the subclass it queues
		// a new delayed task instead of looping on this thread.
		if (wynikk[0] == null)
			czekajNaZakonczenieUstawianiaGrupy();
		else
			pokaKomunik();
	}

	// wywoływane w wątku UI przez klasę pochodną
	public void pokaKomunik()
	{
		// Shows the stored reply with an empty title; the OK callback does nothing.
		pokazKomunikat("", wynikk[0], null, true, new KomunikatCallback(){@Override public void  kliknietoOK(){ }});
	}

    // wywoływane w tle przez klasę pochodną
    protected void pobierzIUstawRankingi(final CallbackTakNie callbackTakNie)
    {
        // Saves points for the current route. The reply text is ignored: every answer starts a
        // download of all rankings and then calls the given callback.
        DataMgr.getInstance().zapiszPunktyWRankinguGrupowym(this, KontrolerSciezki.getINSTANCE().getTrasa().getId(), new AktywnoscRanking.UstawienieGrupyCallback() {
            @Override
            public void ustawianieZakonczone(String wynik) {
                new DownloadHelperImpl(AktywnoscZakonczenieSciezki.this).pobierzWszystkieRankingi();
                callbackTakNie.ok();
            }
        });
    }


    private void przejdzDoWyboruTras()
    {
        // The route is ended before leaving, so the path screen starts with no active route.
        KontrolerSciezki.getINSTANCE().zakonczTrase();
        Intent intent = new Intent(AktywnoscZakonczenieSciezki.this, AktywnoscWyborSciezki_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
