/*
 * Lists the three trigger kinds: GPS, IBEACON and NFC.
 */
package games.outgo.transfer;

/**
 * Typ wyzwalacza
 */
public enum TypWyzwalacza {
    GPS,
    IBEACON,
    NFC
}
