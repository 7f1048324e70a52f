package games.outgo.service;

/**
 * Odpowiedź na RequestAboutInfo: bieżący stan pobierania. Równe progress i max (także 0 z 0)
 * oznaczają, że nic nie jest pobierane.
 */
public class InfoAboutDownloadProgress {

    private final int progress;
    private final int max;

    /**
     * Nothing is checked. max can be 0, so readers must not divide by it.
     */
    public InfoAboutDownloadProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }
}
