/*
 * Maps two buttons to abstract handlers with the given text: prawyPrzycisk calls ok, lewyPrzycisk
 * calls anuluj.
 */
package games.outgo.activity;

public abstract class CallbackWpiszCos implements CallbackOkienka
{
	protected abstract void ok(String wpisanyTekst);
	protected abstract void anuluj(String wpisanyTekst);
	public void prawyPrzycisk(final String wpisanyTekst)
	{
		ok(wpisanyTekst);
	}

	public void lewyPrzycisk(final String wpisanyTekst)
	{
		anuluj(wpisanyTekst);
	}
}
