/*
 * Shows a modal text-entry panel with one or two buttons, inflated once and attached full-size to
 * a given container. ustawZawartosc fills the icon, optional title, HTML message and labels, and
 * stores the callback. Each button and the back key pass the current text of the input field to
 * that callback. pokazOkienko fades the panel in, and zamknijOkienko fades it out and detaches it.
 */
package games.outgo.activity;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import games.outgo.R;

public class OkienkoWpiszCos extends Okienko<CallbackWpiszCos>
{
	private ViewGroup parent;
	private View viewOkienka;
	private CallbackWpiszCos callback;

	public OkienkoWpiszCos(Activity aktywnosc, ViewGroup root)
	{
		parent = root;
		viewOkienka = aktywnosc.getLayoutInflater().inflate(R.layout.ekran_wpisz_cos, null);
	}

	@Override
	public void pokazOkienko()
	{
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
	public void ustawZawartosc(TypOkienka typOkienka, String tytul, String wiadomosc, String przycisk1label, String przycisk2label, final CallbackWpiszCos callback)
	{
		this.callback = callback;
		((ImageView)viewOkienka.findViewById(R.id.ivIkonka)).setImageResource(typOkienka.getIkona());
		// A null title leaves whatever header text the view already shows; on a reused view, that
		// is the previous call's title.
		if (tytul != null)
		{
			((TextView)viewOkienka.findViewById(R.id.tvNaglowek)).setText(tytul);
		}
		((TextView)viewOkienka.findViewById(R.id.tvTresc)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)viewOkienka.findViewById(R.id.tvTresc)).setText(Html.fromHtml(wiadomosc));
		TextView przyciskPrawy = ((TextView)viewOkienka.findViewById(R.id.bOK));
		przyciskPrawy.setText(przycisk2label);
		przyciskPrawy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is read at click time, so the callback gets what was typed up to the
				// tap, or an empty string if nothing was entered.
				OkienkoWpiszCos.this.callback.ok(((EditText)viewOkienka.findViewById(R.id.etTekst)).getText().toString());
			}
		});
		TextView przyciskLewy = ((TextView)viewOkienka.findViewById(R.id.bNie));
		przyciskLewy.setVisibility(przycisk1label != null ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)przyciskPrawy.getLayoutParams();
		// The same weight rule applies: 1 when the left button is GONE, 0.5 when it is shown.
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
					OkienkoWpiszCos.this.callback.lewyPrzycisk(getTekst());
				}
			});
		}
	}

	@Override
	public void klikniecieWstecz()
	{
		// Back is treated as cancel but still hands over the typed text.
		callback.anuluj(getTekst());
	}

	private String getTekst()
	{
		return ((EditText)viewOkienka.findViewById(R.id.etTekst)).getText().toString();
	}

	@Override
	public void zamknijOkienko(int animationTimeMs)
	{
			// Zero means immediate removal, with any failure only printed; any other value fades
			// the panel out over that many milliseconds first.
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
		// Drops all references; no other method may be called afterwards, since each one
		// dereferences these fields.
		viewOkienka = null;
		parent = null;
		callback = null;
	}

	@Override
	public boolean isVisible() {
		return viewOkienka.getParent()!=null;
	}

}
