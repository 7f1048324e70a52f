/*
 * Two-button callback whose anuluj runs ok unless overridden, and whose lewyPrzycisk does nothing.
 */
package games.outgo.activity;

public abstract class CallbackTakNie implements CallbackOkienka
{
	protected abstract void ok();
	public void anuluj()
	{
		ok();
	}
	public void lewyPrzycisk()
	{
	}
}
