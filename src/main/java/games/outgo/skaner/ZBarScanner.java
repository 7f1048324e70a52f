package games.outgo.skaner;

/**
 * Contract for a scanner that starts, stops, reports whether it is scanning, and takes mode codes.
 */
public interface ZBarScanner {

    void startScanning();

    void stopScanning();

    boolean isScanning();

    void setModes(int[] modes);
}
