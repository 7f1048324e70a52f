package games.outgo.service;

/**
 * Postęp pobierania plików trasy, wysyłany w trakcie pobierania. Równe progress i max oznaczają
 * koniec pobierania.
 */
public class ProgressEvent {

    private final int progress;
    private final int max;

    /**
     * Nothing keeps progress within 0..max; progress 0 with max 0 already counts as finished.
     */
    public ProgressEvent(int progress, int max) {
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
