/*
 * Single-method callback interface that hands one String to its implementer.
 */
package games.outgo.activity;

public interface WyslanoEmailCallback {
    public void wysylanieZakonczone(String tresc);
}
