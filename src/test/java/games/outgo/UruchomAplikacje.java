package games.outgo;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import games.outgo.activity.AktywnoscWyboruJezyka_;
import games.outgo.stubs.SerwerTresci;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the content stand-in, runs the app from its launcher on
 * Robolectric, prints what each screen shows and writes a PNG of it to target/ekrany/. With
 * -Dkrok=pl (any language code) it chooses that language and follows the app to the area screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UruchomAplikacje {

    /**
     * Runs the test through JUnitCore so RobolectricTestRunner sets up the Android environment,
     * prints each failure's trace, and exits 1 on any failure and 0 otherwise.
     */
    public static void main(String[] args) {
        Result wynik = JUnitCore.runClasses(UruchomAplikacje.class);
        wynik.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The app's background threads would keep the JVM alive.
        System.exit(wynik.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void uruchom() throws Exception {
        // try-with-resources closes the server on port 8089 even when an assertion fails.
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            Gospodarz.przygotuj();
            Activity ekran = Robolectric.buildActivity(AktywnoscWyboruJezyka_.class).setup().get();
            pokaz(ekran, "1-jezyk");
            String krok = System.getProperty("krok");
            if (krok != null && !krok.isEmpty()) {
                // Language buttons are found by a tag equal to the language code. An unknown code
                // finds no view, and the click then throws.
                ekran.getWindow().getDecorView().findViewWithTag(krok).performClick();
                // Waits up to 60 s. Null means no screen was started, and the assertion then
                // prints the language screen's texts.
                Intent nastepny = Gospodarz.czekajNaNastepnyEkran(ekran, 60_000);
                assertNotNull("the language screen opened no screen; it shows: "
                        + Gospodarz.teksty(ekran.getWindow().getDecorView()), nastepny);
                pokaz(Gospodarz.uruchom(nastepny), "2-obszary");
            }
        }
    }

    private static void pokaz(Activity ekran, String nazwa) throws Exception {
        // Gives the screen a second to settle before it is captured.
        Gospodarz.odczekaj(1000);
        View decor = ekran.getWindow().getDecorView();
        File plik = new File("target/ekrany/" + nazwa + ".png");
        Gospodarz.zapiszObraz(ekran, plik);
        System.out.println("== " + ekran.getClass().getSimpleName() + " (" + plik + ")");
        Gospodarz.teksty(decor).forEach(t -> System.out.println("  " + t));
    }
}
