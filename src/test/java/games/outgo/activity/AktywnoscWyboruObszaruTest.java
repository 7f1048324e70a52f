/*
 * These tests cover the area screen, with a content server opened before each test and closed
 * after it. The first test lets DataMgr download the catalogue, then replaces its area set with
 * three hand-built areas. It checks that only areas with routes are listed, two per row and sorted
 * by technical name, and that a tap opens the route screen with that area's routes only. The
 * second test checks that Back is ignored and that the language button returns to the language
 * screen.
 */
package games.outgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.ObszarTransfer;
import games.outgo.view.Carousel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/** The area screen: the areas with routes, and where a tap, the language button and Back lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AktywnoscWyboruObszaruTest {
    /**
     * Opened in setUp and closed in tearDown, so each test gets its own server on port 8089.
     */
    private SerwerTresci serwer;

    @Before
    public void setUp() throws Exception {
        serwer = SerwerTresci.start(8089);
        Gospodarz.przygotuj();
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    @Test
    public void listsAreasWithRoutesTwoPerRowByTechnicalNameAndATapOpensOnlyThatAreasRoutes() throws Exception {
        // The intent is kept, and the area screen is started only after the area set below has
        // been rewritten.
        Intent doObszarow = Gospodarz.wybierzJezyk("pl");
        // The catalogue's one area split in two, listed out of order, and an area without routes.
        ObszarTransfer pobrany = DataMgr.getInstance().getObszary().iterator().next();
        Set<ObszarTransfer> obszary = DataMgr.getInstance().getObszary();
        // The test relies on this being the set the area screen reads; clearing it drops the
        // downloaded area.
        obszary.clear();
        obszary.add(obszar(pobrany, "c_zamek", "Zamek", 12L));
        // No route ids are given, so this area is expected to be left out: three areas in the set,
        // two rows on screen.
        obszary.add(obszar(pobrany, "b_pusty", "Bez tras"));
        // Added last but shown first, since "a_rynek" sorts before "c_zamek".
        obszary.add(obszar(pobrany, "a_rynek", "Rynek", 11L));

        Activity ekran = Gospodarz.uruchom(doObszarow);
        Gospodarz.odczekaj(500);
        // Native graphics mode renders real pixels, so the saved picture shows the screen as laid
        // out.
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/obszary-trzy.png"));
        RecyclerView lista = ekran.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) lista.getLayoutManager()).getSpanCount());
        assertEquals(2, lista.getChildCount());
        View rynek = lista.getChildAt(0);
        View zamek = lista.getChildAt(1);
        assertEquals("Rynek", ((TextView) rynek.findViewById(R.id.tvOpis)).getText().toString());
        assertEquals("Zamek", ((TextView) zamek.findViewById(R.id.tvOpis)).getText().toString());
        // An equal top and a larger left edge mean the two areas sit side by side in one row.
        assertEquals(rynek.getTop(), zamek.getTop());
        assertTrue(zamek.getLeft() > rynek.getLeft());
        assertNotNull(((ImageView) zamek.findViewById(R.id.ivTlo)).getDrawable());
        assertNotNull(((ImageView) zamek.findViewById(R.id.ivIkonka)).getDrawable());

        // Zamek carries only route 12, so the route screen should show exactly one carousel entry,
        // named "Noc w zamku".
        zamek.performClick();
        Intent nastepny = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscWyborSciezki_.class.getName(), nastepny.getComponent().getClassName());
        // Leaving for the route screen also finishes the area screen.
        assertTrue(ekran.isFinishing());
        Activity trasy = Gospodarz.uruchom(nastepny);
        Carousel karuzela = trasy.findViewById(R.id.carousel);
        assertEquals(1, karuzela.getChildCount());
        assertEquals("Noc w zamku", ((TextView) trasy.findViewById(R.id.tvNazwaSciezki)).getText().toString());
    }

    @Test
    public void theLanguageButtonGoesBackToTheLanguageScreenAndBackDoesNothing() throws Exception {
        Activity ekran = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
        // Back is swallowed: the screen neither finishes nor starts another.
        ekran.onBackPressed();
        assertFalse(ekran.isFinishing());
        assertNull(shadowOf(ekran).getNextStartedActivity());

        ArrayList<View> jezyk = new ArrayList<>();
        // The language button is found by its text inside rlTop, not by an id.
        ekran.findViewById(R.id.rlTop).findViewsWithText(jezyk, ekran.getString(R.string.napis_jezyk),
                View.FIND_VIEWS_WITH_TEXT);
        jezyk.get(0).performClick();
        assertEquals(AktywnoscWyboruJezyka_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ekran.isFinishing());
    }

    /**
     * Builds an area that borrows its images from wzor. The id is the first character's code, so
     * "a_rynek" gets 97, "b_pusty" 98 and "c_zamek" 99; the ids stay distinct only while the first
     * letters differ.
     */
    private static ObszarTransfer obszar(ObszarTransfer wzor, String nazwaTechniczna, String opis, Long... trasy) {
        ObszarTransfer o = new ObszarTransfer();
        o.setId((long) nazwaTechniczna.charAt(0));
        o.setNazwaTechniczna(nazwaTechniczna);
        o.setOpis(opis);
        // The list is copied into an ArrayList because Arrays.asList has a fixed size; with no
        // route ids passed, the list is empty.
        o.setIdSciezek(new ArrayList<>(Arrays.asList(trasy)));
        o.setIdkiPlikowFoto(wzor.getIdkiPlikowFoto());
        o.setIdkiPlikowIkon(wzor.getIdkiPlikowIkon());
        return o;
    }
}
