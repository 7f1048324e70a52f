/*
 * Drives one beacon for a route point, in a cycle started by polacz(). First a BeaconManager
 * service and then a DeviceConnectionProvider service come up. Depending on the point's
 * UstawieniaBeacona, the code listens for telemetry broadcasts, or scans for the matching
 * configurable device and opens a DeviceConnection to it, after which a 500 ms polling loop reads
 * light, GPIO inputs and motion. Every check reports through zglosSpelnionyWarunek(), which uses
 * the wymuszenieZakonczenia flag to pass only the first met condition to spelnionyWarunek(). A 30
 * s timer runs while scanning. rozlacz() tears the cycle down, and the abstract hooks tell the
 * subclass how the cycle is going.
 */
package games.outgo.helper;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;

import games.outgo.activity.OutgoActivity;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TypZagadki;
import games.outgo.transfer.UstawieniaBeacona;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class BeaconHelper {
    /**
     * Used as the Context for the manager, the provider and the Toasts, and as the activity whose
     * UI thread runs the polling loop.
     */
    private OutgoActivity ctx;
    /**
     * Source of the UstawieniaBeacona, which most methods read afresh on each call; setPunkt() can
     * replace it between cycles.
     */
    private PunktTrasyTransfer punkt;

    public enum StanBeacona {
        ROZLACZONY, //gdy nie jest juz potrzebny do zadnego celu
        SKANUJE, //jezeli Szuka skaneruje
        LACZY, //Gdy laczy lub proboje polaczyc
        POLACZONY //gdy jest polaczony
    }

    /**
     * Must be ROZLACZONY for polacz() to connect the manager, so the value set here lets the first
     * cycle start.
     */
    private StanBeacona stanBeacona = StanBeacona.ROZLACZONY;

    /**
     * Holds the first device from the scan whose id matches the configuration; while it is
     * non-null, later scan batches ignore other devices. rozlacz() clears it.
     */
    public ConfigurableDevice znalezionyBeacon;

    /**
     * Non-null while a cycle is active: polacz() refuses to start another one, and pending timeout
     * ticks compare against it to find out whether rozlacz() or a new cycle replaced it.
     */
    private BeaconManager beaconManager;

    public boolean connectedToTheConnectionProvider;
    private DeviceConnectionProvider connectionProvider;
    private String scanId;
    /**
     * Time in ms at which polacz() last started a cycle; starts are limited to one per second.
     */
    long ostatnieLaczenie = 0;

    /**
     * Milliseconds spent scanning, raised by 500 per kontrolujTimeout() tick; 30000 is reached
     * after 60 ticks.
     */
    int uplynalCzas = 0;

    /**
     * Potrzebne w petli beacona do sprawdzania co okreslony czas w stalych seratach wejsc i swiatla
     */
    private boolean wymuszenieZakonczenia = false;

    /**
     * Open device connection, set only in onConnected and cleared by rozlacz(); while it is null
     * the polling loop stops, and the GPIO output methods dereference it.
     */
    private DeviceConnection polaczenie = null;

    public StanBeacona getStanBeacona() {
        return stanBeacona;
    }

    public BeaconHelper(OutgoActivity ctx, PunktTrasyTransfer punkt) {
        this.ctx = ctx;
        this.punkt = punkt;
    }

    public void setPunkt(PunktTrasyTransfer punkt) {
        this.punkt = punkt;
    }

    /**
     * Ustawia stan wyjsc na podstawie konfiguracji ustawien
     */
    public void ustawWyjscia(final CallbackZakonczenieUstawianiaWyjsc callback) {
        // For each active output pin, state 1 gives a pulse true then false, and state 0 gives
        // false then true. Example: state 1 sets the pin true and, one second later, false. With
        // both pins active the callback is called twice, and with neither it is not called.
        UstawieniaBeacona ustawienia = punkt.getUstawieniaBeacona();

        if (ustawienia.isGpioWynik0Aktywne()) {
            ustawGpioPinIOdwroc(ustawienia.getGpioWynik0Stan() == 1, ustawienia.getGpioWynik0Stan() == 0,
                    Gpio.Pin.GPIO_0, callback);
        }
        if (ustawienia.isGpioWynik1Aktywne()) {
            ustawGpioPinIOdwroc(ustawienia.getGpioWynik1Stan() == 1, ustawienia.getGpioWynik1Stan() == 0,
                    Gpio.Pin.GPIO_1, callback);
        }
    }

    /**
     * Laczy z beaconem - jezeli takiego trzeba uzyc.
     */
    public void polacz() {
        // A point with no beacon use ends here, leaving the state untouched.
        if (!punktMaZwiazekZBeaconem())
            return;

        // Returns if a cycle started less than 1000 ms ago, or if the previous manager was not yet
        // released by rozlacz().
        if (System.currentTimeMillis() - ostatnieLaczenie < 1000 || beaconManager != null)
            return;

        beaconManager = new BeaconManager(ctx);

        final UstawieniaBeacona ustawienia = punkt.getUstawieniaBeacona();
        ostatnieLaczenie = System.currentTimeMillis();
        // The flag is cleared so that the new cycle can report a condition again.
        wymuszenieZakonczenia = false;
        uplynalCzas = 0;

        // The subclass hears about the start before any service is bound.
        laczenie();

        // Foreground scanning alternates a 500 ms scan with a 200 ms pause.
        beaconManager.setForegroundScanPeriod(500, 200);

        // If the state is not ROZLACZONY, the new manager is kept but never connected, so the
        // services are not bound.
        if (stanBeacona != StanBeacona.ROZLACZONY) {
            return;
        }

        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                connectionProvider = new DeviceConnectionProvider(ctx);
                // connect to the device connection service
                connectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
                    @Override
                    public void onConnectedToService() {

                        // punktMaZwiazekZBeaconem() accepts MECHANICZNY_WYZWALACZ points without
                        // settings; such a point stops here, with no scan and no timeout.
                        if (ustawienia == null)
                            return;

                        if (ustawienia.isTelemetria()) {
                            rejestrujTelemetrie();
                        }

                        // Telemetry-only setups with no output pins to drive need no device
                        // connection, so they report connected at once and skip scanning and the
                        // timeout.
                        if (ustawienia.isTelemetria() && !ustawienia.isGpioWynik0Aktywne() && !ustawienia.isGpioWynik1Aktywne()) {
                            polaczonyZBeaconem();
                            return;
                        }

                        // The state is checked again here because this runs later, on a callback,
                        // and may follow another change.
                        if (stanBeacona == StanBeacona.ROZLACZONY) {
                            szukajBeacona();
                            kontrolujTimeout();
                        }
                    }
                });
            }
        });
    }

    /**
     * Nastawia rejestor eventow do odbierania telemetrii.
     */
    private void rejestrujTelemetrie() {
        // The settings are captured once, so the listener keeps them even if setPunkt() changes
        // the point later.
        final UstawieniaBeacona ustawienia = punkt.getUstawieniaBeacona();

        // A null manager means rozlacz() ran before the service became ready, so nothing is
        // registered.
        if (beaconManager != null) {
            beaconManager.setTelemetryListener(new BeaconManager.TelemetryListener() {
                @Override
                public void onTelemetriesFound(List<EstimoteTelemetry> telemetries) {
                    for (EstimoteTelemetry telemetria : telemetries) {
                        // Without a configured id, a Toast is shown and the rest of the batch is
                        // dropped; this happens again on each batch.
                        if (ustawienia.getDeviceId() == null) {
                            Toast.makeText(ctx, "Błędna konfiguracja ID beacona w CMS", Toast.LENGTH_LONG).show();

                            return;
                        }
                        // Matching is by substring, so a configured fragment of the id is enough;
                        // packets from other devices are skipped.
                        if (!telemetria.deviceId.toString().contains(ustawienia.getDeviceId())) {
                            continue;
                        }

                        //Sprawdzenie GPIO
                        System.out.println(">> GPIO: " + Arrays.toString(telemetria.GPIO));

                        if (ustawienia.isWykrywanieRuchu()) {
                            sprawdzRuchZTelemetrii(telemetria);
                        }
                        // Each configured condition is tested on its own; the first one that
                        // passes calls spelnionyWarunek() and ends the checking.
                        if (ustawienia.getSwiatloOd() != null || ustawienia.getSwiatloDo() != null) {
                            sprawdzSwiatloZTelemetrii(ustawienia, telemetria);
                        }
                        if (ustawienia.isGpio0Aktywne() || ustawienia.isGpio1Aktywne()) {
                            sprawdzGPIOZTelemetrii(ustawienia, telemetria);
                        }
                    }
                }
            });

            beaconManager.startTelemetryDiscovery();
        }
    }

    /*
     * Sprawdza stany poszczegolnych wejsc GPIO i porownuje z ustawionymi.
     */
    private void sprawdzGPIOZTelemetrii(final UstawieniaBeacona ustawienia, EstimoteTelemetry telemetria) {
        //[GPIO[2] - gpio0, GPIO[3] - gpio1]
        int gpio0Stan = telemetria.GPIO[2] ? 1 : 0;
        int gpio1Stan = telemetria.GPIO[3] ? 1 : 0;

        Log.d("BeaconHelper", "Stany wejść " + telemetria.GPIO + " " + gpio0Stan + " " + gpio1Stan);

        // An inactive pin always counts as OK, and an active one must equal its configured 0 or 1;
        // both must pass. Example: GPIO 0 expects 1 and GPIO 1 is inactive, so GPIO[2] true gives
        // a met condition.
        boolean gpio1OK = !(ustawienia.isGpio1Aktywne() && gpio1Stan != ustawienia.getGpio1Stan());
        boolean gpio0OK = !(ustawienia.isGpio0Aktywne() && gpio0Stan != ustawienia.getGpio0Stan());

        if (!gpio0OK || !gpio1OK)
            return;  // not this time

        zglosSpelnionyWarunek();
    }

    /*
     * Sprawdza aktualna wartosc swiatla i porownuje z ustawiona "od" i "do"
     */
    private void sprawdzSwiatloZTelemetrii(final UstawieniaBeacona ustawienia, EstimoteTelemetry telemetria) {
        // Packets without a light reading are skipped.
        Double swiatlo = telemetria.ambientLight;

        if (swiatlo == null)
            return;

        // Both bounds are inclusive and compared with their integer part, and a null bound is
        // open. Example: with od 10 and do 50, the value 50.0 passes and 50.5 fails.
        boolean swiatloDoOK = (ustawienia.getSwiatloDo() != null && (swiatlo <= ustawienia.getSwiatloDo().intValue())) ||
                ustawienia.getSwiatloDo() == null;
        boolean swiatloOdOK = (ustawienia.getSwiatloOd() != null && (swiatlo >= ustawienia.getSwiatloOd().intValue())) ||
                ustawienia.getSwiatloOd() == null;

        if (swiatloOdOK && swiatloDoOK) {
            zglosSpelnionyWarunek();
        }
    }

    /**
     * Sprawdza, czy czujnik ruchu wykryl ruch
     */
    private void sprawdzRuchZTelemetrii(EstimoteTelemetry telemetria) {
        boolean ktostPoruszyl = telemetria.motionState;

        // Only a true motion state counts, so packets without motion do nothing.
        if (!ktostPoruszyl)
            return;

        zglosSpelnionyWarunek();
    }

    /**
     * The first condition met, by telemetry or by the polling loop, ends the checking, so the
     * point is solved once.
     */
    private void zglosSpelnionyWarunek() {
        if (wymuszenieZakonczenia)
            return;
        // The flag is set before the hook so that checks arriving during or after
        // spelnionyWarunek() are dropped.
        wymuszenieZakonczenia = true;
        spelnionyWarunek();
    }

    /**
     * rozlacza telemetrie rejestrowana przez beacona
     */
    public void rozlaczTelemetrie() {
        // Only telemetry discovery is stopped; the manager and the connection stay up, unlike with
        // rozlacz().
        if (beaconManager != null) {
            beaconManager.stopTelemetryDiscovery();
        }
    }

    /**
     * Kontroluje czy jestesmy juz zbyt dlugo w skanowaniu, jezeli tak, to wywolujemy timeoutLaczenia() i rozlaczamy
     */
    private void kontrolujTimeout() {
        // Ticking ends once a condition was met, rozlacz() ran, or the device connected.
        if (wymuszenieZakonczenia || stanBeacona == StanBeacona.POLACZONY)
            return;

        // After 60 ticks the cycle is torn down before timeoutLaczenia(), so the hook sees
        // ROZLACZONY and a null manager and can call polacz() again.
        if (uplynalCzas >= 30000) {

            rozlacz();
            timeoutLaczenia();

            return;
        }

        // The captured manager lets a tick from an older cycle see that beaconManager changed and
        // stop, which keeps one timer chain per cycle.
        final BeaconManager manager = beaconManager;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (manager != beaconManager)
                    return;
                uplynalCzas += 500;

                kontrolujTimeout();
            }
        }, 500);
    }

    /**
     * Pobiera co 500ms dane o naszym beaconie i sprawdza skonfigurowane warunki
     */
    private void looooop() {
        if (wymuszenieZakonczenia || polaczenie == null)
            return;

        // The settings are reread on each tick.
        UstawieniaBeacona ustawienia = punkt.getUstawieniaBeacona();

        if (ustawienia.getSwiatloOd() != null || ustawienia.getSwiatloDo() != null) {
            Log.d("BeaconHelper", "Pobiera swiatło");

            sprawdzSwiatlo(ustawienia);
        }

        // Rechecked between steps so that a met condition already reported stops further device
        // requests on this tick.
        if (wymuszenieZakonczenia)
            return;

        if (ustawienia.isGpio0Aktywne() || ustawienia.isGpio1Aktywne()) {
            Log.d("BeaconHelper", "Rejestruje listener na zmiany pinow");

            sprawdzWejscia(ustawienia);
        }

        // A new motion state listener is registered on every tick.
        if (ustawienia.isWykrywanieRuchu()) {
            Log.d("BeaconHelper", "Rejestruje wykrywanie ruchu");

            sprawdzRuch();
        }

        if (wymuszenieZakonczenia)
            return;

        // The next tick runs 500 ms later on this thread's looper; the chain ends through the
        // checks at the top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                looooop();
            }
        }, 500);
    }

    /**
     * Sprawdza wartosc czujnika ruchu i wymusza zakonczenie sprawdzania, gdy natrafi na poprawny
     */
    private void sprawdzRuch() {
        // The motion state change listener reports a met condition when it delivers true; failures
        // are only printed.
        polaczenie.settings.sensors.motion.state().registerStateChangeListener(new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean wykryto) {
                if (wykryto) {
                    zglosSpelnionyWarunek();
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Sprawdza wartosc wszystkch wejsc i wymusza zakonczenie sprawdzania gdys natrafi na poprawny
     * Przerabiamy stan na binarke i interpretujemy ostatni bit jako GPIO-0 a przedostatni jako GPIO-1
     */
    private void sprawdzWejscia(final UstawieniaBeacona ustawienia) {
        polaczenie.settings.gpio.data().get(new SettingCallback<Byte>() {
            @Override
            public void onSuccess(Byte wartoscByte) {
                // Masking with 0xFF gives the unsigned value, and padding makes the string 8
                // characters long. Example: the byte -1 becomes "11111111", and 0x02 becomes
                // "00000010", giving GPIO 0 = 0 and GPIO 1 = 1.
                String binary = Integer.toBinaryString(wartoscByte & 0xFF);
                binary = String.format("%8s", binary).replace(' ', '0'); //padding from left

                int gpio0Stan = Character.getNumericValue(binary.charAt(7));
                int gpio1Stan = Character.getNumericValue(binary.charAt(6));

                Log.d("BeaconHelper", "Stany wejść " + binary + " " + gpio0Stan + " " + gpio1Stan);

                // Same rule as for telemetry: inactive pins pass, and active pins must match their
                // configured state.
                boolean gpio1OK = !(ustawienia.isGpio1Aktywne() && gpio1Stan != ustawienia.getGpio1Stan());
                boolean gpio0OK = !(ustawienia.isGpio0Aktywne() && gpio0Stan != ustawienia.getGpio0Stan());

                if (!gpio0OK || !gpio1OK)
                    return;  // not this time

                zglosSpelnionyWarunek();
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                e.printStackTrace();
            }
        });
    }

    /*
     * Sprawdza aktualna wartosc swiatla i porownuje z ustawiona "od" i "do"
     */
    private void sprawdzSwiatlo(final UstawieniaBeacona ustawienia) {
        polaczenie.settings.sensors.light.ambientLight().get(new SettingCallback<Float>() {
            @Override
            public void onSuccess(Float swiatlo) {

                // Same inclusive rule as for telemetry, against the integer part of each bound,
                // with a null bound open.
                boolean swiatloDoOK = (ustawienia.getSwiatloDo() != null && (swiatlo <= ustawienia.getSwiatloDo().intValue())) ||
                        ustawienia.getSwiatloDo() == null;
                boolean swiatloOdOK = (ustawienia.getSwiatloOd() != null && (swiatlo >= ustawienia.getSwiatloOd().intValue())) ||
                        ustawienia.getSwiatloOd() == null;

                if (swiatloOdOK && swiatloDoOK) {
                    zglosSpelnionyWarunek();
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the pin, waits one second after success, then sets the second value through
     * wrocDoOdwrotnegoStanu(). A failure reports zakonczonoZBledem() and skips the rest. This
     * needs polaczenie, so it can run only after onConnected.
     */
    private void ustawGpioPinIOdwroc(final boolean wartosc, final boolean odwroc, final Gpio.Pin pin,
                                     final CallbackZakonczenieUstawianiaWyjsc callback) {
        polaczenie.settings.gpio.data(pin).set(wartosc, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean obecnaWartosc) {
                Log.d("BeaconHelper", "Ustawił wyjście z " + pin + " na " + obecnaWartosc);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wrocDoOdwrotnegoStanu(pin, odwroc, callback);
                    }
                }, 1000);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.zakonczonoZBledem();
            }
        });
    }

    /**
     * Second half of the pulse; only this step reports zakonczonoZSukcesem().
     */
    private void wrocDoOdwrotnegoStanu(final Gpio.Pin pin, boolean wartosc, final CallbackZakonczenieUstawianiaWyjsc callback) {
        polaczenie.settings.gpio.data(pin).set(wartosc, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean obecnaWartosc) {
                Log.d("BeaconHelper", "Ustawił wyjście z " + pin + " z powrotem na " + obecnaWartosc);

                callback.zakonczonoZSukcesem();
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.zakonczonoZBledem();
            }
        });
    }


    /**
     * Polaczenie z beaconem
     */
    private void polaczZBeaconem() {
        // A null provider means rozlacz() ran after the device was found.
        if (connectionProvider == null)
            return;

        final DeviceConnection connection = connectionProvider.getConnection(znalezionyBeacon);

        connection.connect(new DeviceConnectionCallback() {
            @Override
            public void onConnected() {
                Log.d("BeaconHelper", "Connected");

                // polaczonyZBeaconem() runs before polaczenie and POLACZONY are set.
                polaczonyZBeaconem();

                polaczenie = connection;

                stanBeacona = StanBeacona.POLACZONY;

                // The loop is started on the UI thread because its Handler needs a looper;
                // clearing the flag just before lets the loop start fresh.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wymuszenieZakonczenia = false;

                        looooop();
                    }
                });
            }

            @Override
            public void onDisconnected() {
                // A dropped connection tears the whole cycle down; no subclass hook is called for
                // it.
                rozlacz();

                Log.d("BeaconHelper", "Disconnected");

                stanBeacona = StanBeacona.ROZLACZONY;
            }

            @Override
            public void onConnectionFailed(DeviceConnectionException e) {
                Log.d("BeaconHelper", "Connection failed with error: " + e.toString());

                // The teardown runs before bladLaczenia(), so the hook can start a new cycle with
                // polacz().
                rozlacz();

                stanBeacona = StanBeacona.ROZLACZONY;

                bladLaczenia();
            }
        });
    }

    /**
     * Szuka beacona pradliwego
     */
    private void szukajBeacona() {

        // Scanning is skipped if the cycle was already torn down.
        if (beaconManager == null)
            return;

        Log.d("BeaconHelper", ">> SKANUJE");
        // The state is set before the listener is registered so that the first batch is accepted.
        stanBeacona = StanBeacona.SKANUJE;

        beaconManager.setConfigurableDevicesListener(new BeaconManager.ConfigurableDevicesListener() {
            @Override
            public void onConfigurableDevicesFound(List<ConfigurableDevice> devices) {
                Log.d("BeaconHelper", ">> Szuka beaconow " + devices.size() + " -> " + punkt.getUstawieniaBeacona().getDeviceId());

                // The state stays SKANUJE while connecting; the null check on znalezionyBeacon
                // keeps later batches from starting a second connection.
                if (stanBeacona == StanBeacona.SKANUJE) {
                    for (ConfigurableDevice device : devices) {
                        if (znalezionyBeacon == null &&
                                device.deviceId != null &&
                                (punkt.getUstawieniaBeacona().getDeviceId() != null &&
                                        device.deviceId.toString().contains(punkt.getUstawieniaBeacona().getDeviceId())
                                )) {
                            znalezionyBeacon = device;
                            // Discovery is stopped before the connection attempt.
                            beaconManager.stopConfigurableDevicesDiscovery();

                            polaczZBeaconem();

                            Log.d("BeaconHelper", ">> Znalazlem beacona");

                            break;
                        }
                    }
                }
            }
        });

        beaconManager.startConfigurableDevicesDiscovery();
    }

    private boolean punktMaZwiazekZBeaconem() {
        // True for a mechanical trigger point even without settings, or for any point that has
        // beacon settings; a null point gives false.
        return punkt != null && (punkt.getTypZagadki() == TypZagadki.MECHANICZNY_WYZWALACZ || punkt.getUstawieniaBeacona() != null);
    }

    /**
     * Oczyszcza dane uzycia beacona
     */
    public synchronized void rozlacz() {
        // The flag is set first so that pending loop ticks and timeout ticks stop. A failing
        // destroy() is swallowed and the provider is nulled either way. Nulling the manager also
        // lets polacz() start a new cycle.
        wymuszenieZakonczenia = true;

        connectedToTheConnectionProvider = false;
        znalezionyBeacon = null;
        polaczenie = null;

        if (connectionProvider != null) {
            try {
                connectionProvider.destroy();

                connectionProvider = null;
            } catch (Exception ex) {
                connectionProvider = null;
            }
        }

        if (beaconManager != null) {
            beaconManager.stopConfigurableDevicesDiscovery();
            beaconManager.disconnect();

            beaconManager = null;
        }

        stanBeacona = StanBeacona.ROZLACZONY;
    }

    /**
     * Called by polacz() at the start of each cycle.
     */
    abstract public void laczenie();

    /**
     * Called after the device connects, or at once for telemetry-only setups.
     */
    abstract public void polaczonyZBeaconem();

    /**
     * Called through zglosSpelnionyWarunek() for the first met condition only.
     */
    abstract public void spelnionyWarunek();

    /**
     * Called after a failed connection, once the cycle is torn down.
     */
    abstract public void bladLaczenia();

    /**
     * Called after 30 s of scanning, once the cycle is torn down.
     */
    abstract public void timeoutLaczenia();

    /**
     * Each active output pin reports its own outcome once.
     */
    public interface CallbackZakonczenieUstawianiaWyjsc {
        void zakonczonoZSukcesem();

        void zakonczonoZBledem();
    }
}
