/*
 * Marker type with no methods, the bound for dialog callback types.
 */
package games.outgo.activity;

public interface CallbackOkienka
{
}
