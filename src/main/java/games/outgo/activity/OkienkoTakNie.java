/*
 * Shows a modal two-button panel by inflating a layout once and attaching it full-size to a given
 * container. ustawZawartosc fills the icon, title, HTML message and labels, and stores the
 * callback that button clicks and the back key reach. pokazOkienko fades the panel in, and
 * zamknijOkienko fades it out and detaches it.
 */
package games.outgo.activity;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import games.outgo.R;

public class OkienkoTakNie extends Okienko<CallbackTakNie>
{
	private ViewGroup parent;
	private View viewOkienka;
	private CallbackTakNie callback;

	public OkienkoTakNie(Activity aktywnosc, ViewGroup root)
	{
		parent = root;
		// Inflated with no parent, so the view stays detached until pokazOkienko adds it.
		viewOkienka = aktywnosc.getLayoutInflater().inflate(R.layout.ekran_tak_nie, null);
	}

	@Override
	public void pokazOkienko()
	{
		// Skipping addView when the view is already attached avoids the exception ViewGroup throws
		// for a child that has a parent, so showing twice just replays the fade.
		if (viewOkienka.getParent() == null)
		{
			parent.addView(viewOkienka);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			viewOkienka.setLayoutParams(params);
		}
		viewOkienka.setAlpha(0);
		viewOkienka.animate().setStartDelay(50).alpha(1).setDuration(300).start();
	}

	@Override
	public void ustawZawartosc(Okienko.TypOkienka typOkienka, String tytul, String wiadomosc, String przycisk1label, String przycisk2label, CallbackTakNie callback)
	{
		this.callback = callback;
		((ImageView)viewOkienka.findViewById(R.id.ivIkonka)).setImageResource(typOkienka.getIkona());
		((TextView)viewOkienka.findViewById(R.id.tvNaglowek)).setText(tytul);
		((TextView)viewOkienka.findViewById(R.id.tvTresc)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)viewOkienka.findViewById(R.id.tvTresc)).setText(Html.fromHtml(wiadomosc));
		TextView przyciskPrawy = ((TextView)viewOkienka.findViewById(R.id.bOK));
		przyciskPrawy.setText(przycisk2label);
		// The listeners read the callback field at click time, so a later ustawZawartosc call
		// sends clicks on this same view to the new callback.
		przyciskPrawy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OkienkoTakNie.this.callback.ok();
			}
		});
		TextView przyciskLewy = ((TextView)viewOkienka.findViewById(R.id.bNie));
		przyciskLewy.setVisibility(przycisk1label != null ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)przyciskPrawy.getLayoutParams();
		// With the left button hidden (GONE), the right button takes weight 1 and fills the row;
		// otherwise it gets 0.5 and shares the row with the left button.
		params.weight = przycisk1label != null ? 0.5f : 1f;
		przyciskPrawy.setLayoutParams(params);
		przyciskLewy.setText(przycisk1label);
		if (przycisk1label != null)
		{
			przyciskLewy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					OkienkoTakNie.this.callback.lewyPrzycisk();
				}
			});
		}
	}

	@Override
	public void klikniecieWstecz()
	{
		callback.anuluj();
	}

	@Override
	public void zamknijOkienko(int animationTimeMs)
	{
			// A zero duration detaches the view at once with no animation; any other value removes
			// it only when the fade-out ends.
			if(animationTimeMs==0)
			{
				try {
					parent.removeView(viewOkienka);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			viewOkienka.animate().alpha(0).setDuration(animationTimeMs).withEndAction(new Runnable() {
			@Override
			public void run() {
				parent.removeView(viewOkienka);
			}
		}).start();
	}

	@Override
	void destroy()
	{
		viewOkienka = null;
		parent = null;
		callback = null;
	}

	@Override
	public boolean isVisible() {
		// Reports attachment, not opacity: a panel still fading out counts as visible until the
		// end action detaches it.
		return viewOkienka.getParent()!=null;
	}

	public enum TypOkienka
	{
		PODPOWIEDZ(R.drawable.dialog_podpowiedz),
		PLECAK(R.drawable.dialog_plecak),
		POPRAWNA_ODPOWIEDZ(R.drawable.dialog_poprawna_odpowiedz),
		NIEPOPRAWNA_ODPOWIEDZ(R.drawable.dialog_zla_odpowiedz),
		SLUCHAWKI(R.drawable.dialog_sluchawki),
		BLISKO_PUNKTU(R.drawable.dialog_punkt);

		private int ikona;

		TypOkienka(int ikona)
		{
			this.ikona = ikona;
		}

		public int getIkona()
		{
			return ikona;
		}
	}
}
