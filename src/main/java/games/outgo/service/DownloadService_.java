package games.outgo.service;

import games.outgo.transfer.TrasaTransfer;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass of DownloadService that runs the download of the route's points on a background
 * thread.
 */
public final class DownloadService_
    extends DownloadService
{

    private void init_() {
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    void pobierzPunktyTrasy(final TrasaTransfer trasa) {
        // The empty id and serial mean the task is not tied to a cancellable group and may run
        // in parallel with other background tasks; the base method runs at once (delay 0).
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Runs the base method, which also clears the in-progress flag in its finally.
                    DownloadService_.super.pobierzPunktyTrasy(trasa);
                } catch (final Throwable e) {
                    // Errors on the background thread go to the default handler, as on a normal
                    // thread. On Android that normally ends the app.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
