package games.outgo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import games.outgo.helper.DownloadHelper;
import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TrasyPackage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Pobiera punkty uruchomionej trasy i ich pliki, przekazuje punkty do KontrolerSciezki i
 * rozsyła postęp (ProgressEvent, InfoAboutDownloadProgress na RequestAboutInfo). Działa do
 * StopServiceEvent. Uruchamiany jako DownloadService_, który wykonuje pobieranie w tle.
 */
public class DownloadService extends Service {

    private DownloadHelper helper;

    /**
     * Trasa, której punkty są pobierane.
     */
    private volatile TrasaTransfer trasa;

    /**
     * Volatile because the download thread writes these while EventBus handlers read them.
     */
    private volatile int progress = 0;
    private volatile int max = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new DownloadHelper(this) {

            @Override
            protected void showProgress(String title, String message, int progress, int max) {
                DownloadService.this.progress = progress;
                DownloadService.this.max = max;
                // Posted from the thread that reports progress, so default-mode subscribers run
                // there.
                EventBus.getDefault().post(new ProgressEvent(progress, max));
            }

            @Override
            protected void dismissProgress() {
                // koniec pobierania: postęp równy maksimum ukrywa wskaźnik
                DownloadService.this.progress = DownloadService.this.max;
                EventBus.getDefault().post(new ProgressEvent(DownloadService.this.progress, DownloadService.this.max));
            }

            @Override
            protected void pobranoDanePunktowSciezki(final PunktyTrasyPackage punktyTrasyPackage) {
                // listy punktów trasy czyta interfejs - podmieniamy je w wątku głównym
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
                        // tylko gdy pobierana trasa nadal jest uruchomiona
                        if (kontroler == null || kontroler.getTrasa() != trasa) {
                            return;
                        }
                        kontroler.rozdzielPunktyDoOdpowiednichListTrasy(punktyTrasyPackage);
                        kontroler.aktualizujTypyPunktowWListach();
                    }
                });
            }

            @Override
            protected void pobranoAktualizacjeSciezek(TrasyPackage trasyPackage) {
            }

            @Override
            protected void pobranoJsona() {
            }

            @Override
            protected void pokazBlad(String message) {
                Log.e(DownloadService.class.getName(), message);
            }
        };
        EventBus.getDefault().register(this);
    }

    /**
     * Każde uruchomienie serwisu pobiera punkty bieżącej trasy, o ile pobieranie już nie trwa.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        // The flag is set here, before the work starts. In DownloadService_ the download runs
        // later in the background, and a second start meanwhile would begin another one.
        if (kontroler != null && kontroler.getTrasa() != null && !helper.isUpdateInProgress()) {
            helper.setUpdateInProgress(true);
            // Stored before the download so the main-thread check compares against this route.
            trasa = kontroler.getTrasa();
            progress = 0;
            max = 0;
            pobierzPunktyTrasy(trasa);
        }
        // The service is not recreated after the process is killed; the next start restarts it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Asks a download still running in the background to finish, because the service can be
        // destroyed before it does.
        helper.stop = true;
        super.onDestroy();
    }

    /**
     * Pobiera punkty trasy z plikami; w DownloadService_ wykonywane w tle.
     */
    void pobierzPunktyTrasy(TrasaTransfer trasa) {
        try {
            helper.pobierzPunktyZPlikami(trasa);
        } finally {
            helper.setUpdateInProgress(false);
        }
    }

    @Subscribe
    public void podajInformacjeOPobieraniu(RequestAboutInfo requestAboutInfo) {
        // Before any download this replies with 0 of 0.
        EventBus.getDefault().post(new InfoAboutDownloadProgress(progress, max));
    }

    @Subscribe
    public void zatrzymaj(StopServiceEvent event) {
        helper.stop = true;
        stopSelf();
    }
}
