/*
 * These Robolectric tests press the Polish button on the language screen, then check which screen
 * comes next, what DataMgr has stored and what the area list shows. The first test downloads from
 * a content server on port 8089. The second downloads once, simulates a new process, then chooses
 * again with the server closed. The third never starts a server.
 */
package games.outgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: choosing a language downloads the catalogue and opens the area screen. */
@RunWith(RobolectricTestRunner.class)
public class AktywnoscWyboruJezykaTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from what Gospodarz.przygotuj sets up rather
        // than from what an earlier test left behind.
        Gospodarz.przygotuj();
    }

    @Test
    public void choosingPolishDownloadsTheCatalogueAndShowsTheAreas() throws Exception {
        // Try-with-resources closes the server at the end of the block even when an assertion
        // fails, so the next test can open port 8089 again.
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            Activity ekran = Robolectric.buildActivity(AktywnoscWyboruJezyka_.class).setup().get();
            ekran.findViewById(R.id.bJezykPl).performClick();

            // The launcher starts the next screen only after the catalogue download, so the wait
            // allows up to 60 seconds.
            Intent nastepny = Gospodarz.czekajNaNastepnyEkran(ekran, 60_000);
            assertEquals(AktywnoscWyboruObszaru_.class.getName(), nastepny.getComponent().getClassName());
            DataMgr dataMgr = DataMgr.getInstance();
            assertEquals("pl", dataMgr.getSetting(ekran, DataMgr.LANGUAGE));
            // The width is stored as text, so a screen 480 pixels wide is expected to store "480".
            assertEquals(String.valueOf(ekran.getResources().getDisplayMetrics().widthPixels),
                    dataMgr.getSetting(ekran, DataMgr.SCREEN_WIDTH));

            // The started screen is only captured as an intent; it is built from that intent here
            // so its list can be read.
            Activity obszary = Gospodarz.uruchom(nastepny);
            // The pause lets the list lay out its rows before getChildAt is read; before layout
            // there is no child.
            Gospodarz.odczekaj(500);
            RecyclerView lista = obszary.findViewById(R.id.recycler_view);
            // The served catalogue holds exactly one area.
            assertEquals(1, lista.getAdapter().getItemCount());
            View obszar = lista.getChildAt(0);
            assertEquals("Rynek, mury obronne i zamek na wzgórzu.",
                    ((TextView) obszar.findViewById(R.id.tvOpis)).getText().toString());
            assertNotNull(((ImageView) obszar.findViewById(R.id.ivTlo)).getDrawable());
            assertNotNull(((ImageView) obszar.findViewById(R.id.ivIkonka)).getDrawable());
        }
    }

    @Test
    public void offlineTheSavedCatalogueOpensTheAreas() throws Exception {
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            Gospodarz.wybierzJezyk("pl");
        }
        // Between the closed server and this call, the process is reset, so the area list can only
        // come from the catalogue saved by the first choice.
        Gospodarz.nowyProces();

        Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
        Gospodarz.odczekaj(500);
        RecyclerView lista = obszary.findViewById(R.id.recycler_view);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Rynek, mury obronne i zamek na wzgórzu.",
                Gospodarz.tekst(obszary, R.id.tvOpis));
    }

    @Test
    public void aFailedDownloadWithNothingCachedSaysSoAndStays() throws Exception {
        // No server runs in this test, so the download started by the click fails.
        Activity ekran = Robolectric.buildActivity(AktywnoscWyboruJezyka_.class).setup().get();
        View polski = ekran.findViewById(R.id.bJezykPl);
        polski.performClick();

        // Null means that no screen was started within 3 seconds.
        assertNull(Gospodarz.czekajNaNastepnyEkran(ekran, 3_000));
        assertEquals(ekran.getString(R.string.jezyk_blad_pobierania),
                ((TextView) ekran.findViewById(R.id.tvKomunikat)).getText().toString());
        // The button stays enabled, so the user can choose again.
        assertTrue(polski.isEnabled());
    }
}
