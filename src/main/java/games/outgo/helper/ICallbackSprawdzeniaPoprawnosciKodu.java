/*
 * Reports a code check: rejected, or accepted and point started.
 */
package games.outgo.helper;

public interface ICallbackSprawdzeniaPoprawnosciKodu {
    void kodNieJestPoprawny();

    void kodJestPoprawnyUruchomPunkt();
}
