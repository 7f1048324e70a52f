package games.outgo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import games.outgo.activity.AktywnoscWyboruJezyka_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host setup and screen helpers shared by the start command and the tests: what a device gives the
 * app (mounted storage, a battery broadcast), following the app from screen to screen, and reading
 * what a screen shows.
 */
public final class Gospodarz {
    private Gospodarz() {
    }

    /**
     * External storage mounted, a sticky battery broadcast (DataMgr reads it on every save) and
     * Picasso's provider, which the host does not create from the manifest.
     */
    public static void przygotuj() {
        Robolectric.setupContentProvider(PicassoProvider.class, "games.outgo.com.squareup.picasso");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Runs the main looper, while background work goes on, until the activity starts another one.
     * The host's clock moves with it, so that delayed messages (Picasso's batches too) come due.
     */
    public static Intent czekajNaNastepnyEkran(Activity activity, long maxMs) throws InterruptedException {
        long koniec = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < koniec) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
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
        Activity ekran = Robolectric.buildActivity(AktywnoscWyboruJezyka_.class).setup().get();
        ekran.getWindow().getDecorView().findViewWithTag(kodJezyka).performClick();
        return czekajNaNastepnyEkran(ekran, 60_000);
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T uruchom(Intent intent) {
        try {
            Class<T> klasa = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(klasa, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views (buttons included), in layout order. */
    public static List<String> teksty(View view) {
        List<String> wynik = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return wynik;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        plik.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(plik)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
