package games.outgo;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import games.outgo.activity.AktywnoscMapaDoPunktu_;
import games.outgo.activity.AktywnoscWyboruJezyka_;
import games.outgo.service.DownloadService;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.view.Carousel;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host setup and screen helpers shared by the start command and the tests: what a device gives the
 * app (mounted storage, a battery broadcast), a fresh process, following the app from screen to
 * screen and through a route's points, and reading and tapping what a screen shows.
 */
public final class Gospodarz {
    /**
     * The class has only static helpers and is never instantiated.
     */
    private Gospodarz() {
    }

    /**
     * External storage mounted, a sticky battery broadcast (DataMgr reads it on every save) and
     * Picasso's provider, which the host does not create from the manifest.
     */
    public static void przygotuj() {
        // The provider is registered here under the authority the manifest would give it.
        Robolectric.setupContentProvider(PicassoProvider.class, "games.outgo.com.squareup.picasso");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        // The broadcast is sticky so that registering for it returns this intent at once. Level 80
        // of scale 100 is 80 %.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Runs the main looper, while background work goes on, until the activity starts another one.
     * The host's clock moves with it, so that delayed messages (Picasso's batches too) come due.
     */
    public static Intent czekajNaNastepnyEkran(Activity activity, long maxMs) throws InterruptedException {
        // The bound is in wall-clock time, while idleFor moves the host's own clock.
        long koniec = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < koniec) {
            // This advances the looper clock by 20 ms and runs the messages that came due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // A real sleep lets background threads progress between idles.
            Thread.sleep(20);
        }
        // null means no screen was started in time, and callers must handle it.
        return null;
    }

    /** Runs the main looper for a while, so that work of other threads (pictures, downloads) lands. */
    public static void odczekaj(long ms) throws InterruptedException {
        long koniec = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < koniec) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The user's first steps: the launcher, the language chosen by its button, the catalogue
     * downloaded from the content stand-in. Returns the intent of the screen that comes next.
     */
    public static Intent wybierzJezyk(String kodJezyka) throws InterruptedException {
        // Language buttons are found by their tag, which is the language code.
        Activity ekran = Robolectric.buildActivity(AktywnoscWyboruJezyka_.class).setup().get();
        ekran.getWindow().getDecorView().findViewWithTag(kodJezyka).performClick();
        // The long bound covers the catalogue download.
        return czekajNaNastepnyEkran(ekran, 60_000);
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T uruchom(Intent intent) {
        try {
            // The intent must name a component, or this throws NullPointerException.
            Class<T> klasa = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(klasa, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next started screen of the given class (screens of the host's permission requests skipped). */
    public static Intent nastepny(Class<? extends Activity> klasa) {
        Intent intent;
        // Each pass consumes one started intent. Skipped ones are lost, and an empty queue fails
        // the assertion.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(klasa.getSimpleName() + " not started", intent);
        } while (!new ComponentName(RuntimeEnvironment.getApplication(), klasa).equals(intent.getComponent()));
        return intent;
    }

    /** Runs the main looper until the condition holds (bounded). */
    public static void czekaj(BooleanSupplier warunek, long maxMs) throws InterruptedException {
        long koniec = System.currentTimeMillis() + maxMs;
        // The condition is checked before each 50 ms step, so one that already holds returns at
        // once.
        while (!warunek.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < koniec);
            odczekaj(50);
        }
    }

    /** Runs the main looper until the map shows the point download complete (at most 30 s). */
    public static void czekajNaPobranie(Activity mapa) throws InterruptedException {
        ProgressBar pasek = mapa.findViewById(R.id.progressBar3);
        // The loop runs at most 600 × 50 ms = 30 s. A max of 0 means the download has no size yet.
        // When time runs out it returns without failing.
        for (int i = 0; i < 600 && (pasek.getMax() == 0 || pasek.getProgress() < pasek.getMax()); i++) {
            odczekaj(50);
        }
    }

    /** Creates the started service the way the system would. */
    public static <T extends Service> T uruchomSerwis(Class<T> klasa) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(klasa.getName())) {
                // Only the first matching intent is used, with flags 0 and start id 1.
                return Robolectric.buildService(klasa, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(klasa.getSimpleName() + " was not started");
    }

    /**
     * From the launcher to the map: Polish, the area, the route at the carousel position, Start
     * (accepting the terms when a route has them).
     */
    public static ActivityController<AktywnoscMapaDoPunktu_> otworzMape(int trasa) throws InterruptedException {
        Activity obszary = uruchom(wybierzJezyk("pl"));
        // This gives the area list time to fill before its first row is tapped.
        odczekaj(200);
        ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity trasy = uruchom(czekajNaNastepnyEkran(obszary, 5_000));
        ((Carousel) trasy.findViewById(R.id.carousel)).setSelection(trasa);
        trasy.findViewById(R.id.bStart).performClick();
        // Only the route at carousel position 1 asks to accept terms.
        if (trasa == 1) {
            kliknij(trasy, trasy.getString(R.string.akceptuje));
        }
        Intent mapa = czekajNaNastepnyEkran(trasy, 5_000);
        // Earlier services are cleared so uruchomSerwis finds the one the map starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, mapa).setup();
    }

    /** A fresh process: the app's singletons and the default event bus from earlier tests are dropped. */
    public static void nowyProces() throws ReflectiveOperationException {
        // The fields are looked up by name, so renaming either makes this throw
        // NoSuchFieldException.
        for (Field pole : new Field[] {KontrolerSciezki.class.getDeclaredField("INSTANCE"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            pole.setAccessible(true);
            pole.set(null, null);
        }
        DataMgr.resetAndGetInstance();
    }

    /**
     * Polish chosen, the route started as the route screen does, its points downloaded as the map
     * screen has DownloadService_ do it (here at once), and the point started as the map does.
     */
    public static Activity uruchomPunkt(long idTrasy, long idPunktu) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        wybierzJezyk("pl");
        // Routes are matched by id. If none matches, no route starts and punkt() later fails.
        for (TrasaTransfer trasa : DataMgr.getInstance().getTrasyPackage(app).getTrasy()) {
            if (trasa.getId() == idTrasy) {
                KontrolerSciezki.getINSTANCE(app).uruchomTrase(app, trasa, false);
            }
        }
        // This runs DownloadService's command directly, so the download starts here.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        return uruchomPunkt(idPunktu);
    }

    /** A point of the running route started as the map does, and its screen. */
    public static Activity uruchomPunkt(long idPunktu) throws InterruptedException {
        // A bare activity stands in for the map as the starter of the point's screen.
        Activity mapa = Robolectric.buildActivity(Activity.class).setup().get();
        KontrolerSciezki.getINSTANCE().uruchomPunktGry(false, punkt(idPunktu), mapa);
        Activity ekran = uruchom(shadowOf(mapa).getNextStartedActivity());
        // This gives the point's screen time to load its content.
        odczekaj(700);
        return ekran;
    }

    /** The running route's point. */
    public static PunktTrasyTransfer punkt(long idPunktu) {
        // This assumes a route is running. An unknown id fails with the id in the message.
        for (PunktTrasyTransfer punkt : KontrolerSciezki.getINSTANCE().getTrasa().getPunkty()) {
            if (punkt.getId() == idPunktu) {
                return punkt;
            }
        }
        throw new AssertionError("no point " + idPunktu);
    }

    /** Types the answer and confirms it from the keyboard. */
    public static void wpisz(Activity ekran, String odpowiedz) throws InterruptedException {
        EditText pole = ekran.findViewById(R.id.etOdpowiedz);
        pole.setText(odpowiedz);
        // DONE triggers the field's editor-action listener, as the keyboard's confirm key would.
        pole.onEditorAction(EditorInfo.IME_ACTION_DONE);
        odczekaj(500);
    }

    /** Taps the multiple-choice answer that shows the text. */
    public static void wybierz(Activity ekran, String odpowiedz) throws InterruptedException {
        // All four answers are checked, so several with equal text would all be clicked.
        for (int id : new int[] {R.id.odpowiedz1, R.id.odpowiedz2, R.id.odpowiedz3, R.id.odpowiedz4}) {
            if (tekst(ekran, id).equals(odpowiedz)) {
                ekran.findViewById(id).performClick();
            }
        }
        odczekaj(500);
    }

    /** Clicks the view of the topmost overlay (popup, message, backpack) that has it. */
    public static void kliknij(Activity ekran, int id) throws InterruptedException {
        ViewGroup gora = ekran.findViewById(R.id.rlTop);
        // The search goes from the last child to the first, since later children are drawn on top.
        for (int i = gora.getChildCount() - 1; i >= 0; i--) {
            View widok = gora.getChildAt(i).findViewById(id);
            // isShown also needs every ancestor visible, so views of hidden overlays are skipped.
            if (widok != null && widok.isShown()) {
                widok.performClick();
                odczekaj(500);
                return;
            }
        }
        throw new AssertionError("nothing to click; the screen shows " + teksty(ekran));
    }

    /** Clicks the top-most view that shows the text, as the user taps a button by its label. */
    public static void kliknij(Activity ekran, String napis) {
        ArrayList<View> widoki = new ArrayList<>();
        ekran.getWindow().getDecorView().findViewsWithText(widoki, napis, View.FIND_VIEWS_WITH_TEXT);
        // The last match is taken as topmost. No match throws IndexOutOfBoundsException.
        widoki.get(widoki.size() - 1).performClick();
    }

    public static String tekst(Activity ekran, int id) {
        return ((TextView) ekran.findViewById(id)).getText().toString();
    }

    /** The screen shows each of the texts. */
    public static void widac(Activity ekran, String... napisy) {
        for (String napis : napisy) {
            assertThat(teksty(ekran), hasItem(napis));
        }
    }

    public static List<String> teksty(Activity ekran) {
        return teksty(ekran.getWindow().getDecorView());
    }

    /** The texts of the visible text views (buttons included), in layout order. */
    public static List<String> teksty(View view) {
        List<String> wynik = new ArrayList<>();
        // A view that isn't visible hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return wynik;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            wynik.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupa = (ViewGroup) view;
            for (int i = 0; i < grupa.getChildCount(); i++) {
                wynik.addAll(teksty(grupa.getChildAt(i)));
            }
        }
        return wynik;
    }

    /** Draws the activity's window into a PNG file. */
    public static void zapiszObraz(Activity activity, File plik) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        plik.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(plik)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
