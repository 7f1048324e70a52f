/*
 * Three-way count of answers: none, exactly one, or several.
 */
package games.outgo.transfer;

public enum IloscOdpowiedzi {

	ZERO, JEDNA, WIELE
}
