/*
 * Drives the ranking screen end to end against the local content server. Each test takes the
 * user's path: the language screen, the first area's tile, a route chosen in the carousel, and
 * then the route's ranking button. It waits until the download indicator hides, then checks the
 * hall of fame, joining with a code, leaving a group, or back handling. setUp starts the server on
 * port 8089 before each test and tearDown closes it. The download-failure test closes it early so
 * the ranking request has nothing to reach.
 */
package games.outgo.activity;

import static games.outgo.Gospodarz.czekaj;
import static games.outgo.Gospodarz.nastepny;
import static games.outgo.Gospodarz.nowyProces;
import static games.outgo.Gospodarz.tekst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.view.Carousel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The ranking screen, opened by the route screen's ranking button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class AktywnoscRankingTest {

    /**
     * The stub content server, bound to port 8089 in setUp and released in tearDown.
     */
    private SerwerTresci serwer;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so each test's activities are created only after both
        // preparation steps.
        nowyProces();
        Gospodarz.przygotuj();
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's setUp can bind it again.
        serwer.close();
    }

    @Test
    public void theRankingScreenShowsTheRoutesHallOfFameOnceDownloaded() throws Exception {
        // Position 0 is the carousel's first route. ekranTras only swipes when that position is
        // not already selected.
        Activity ranking = otworzRanking(0);
        Gospodarz.zapiszObraz(ranking, new File("target/ekrany/ranking-hala-slawy.png"));

        assertEquals("Tajemnica rynku", tekst(ranking, R.id.tvNazwaSciezki));
        // tvPobieranie is GONE once the download has finished; otworzRanking already waited for
        // exactly this.
        assertEquals(View.GONE, ranking.findViewById(R.id.tvPobieranie).getVisibility());
        assertEquals(ranking.getString(R.string.basicRanking), tekst(ranking, R.id.tvRankingNapis));
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.dolaczDoRank).getVisibility());
        RecyclerView lista = ranking.findViewById(R.id.recycler_view);
        assertEquals(3, lista.getAdapter().getItemCount());
        // Each row's texts are read in view order: place, player name, date and points. These rows
        // are only on screen because the h800dp qualifier gives the list enough height.
        assertEquals(List.of("1", "Ewa", "15-05-2024", "70 pkt."), Gospodarz.teksty(lista.getChildAt(0)));
        // Child 2 is the last of the three items, so every row of the list has been laid out.
        assertEquals(List.of("3", "Jan", "14-05-2024", "48 pkt."), Gospodarz.teksty(lista.getChildAt(2)));
        // The first row's avatar image has been set, not left empty.
        assertNotNull(((ImageView) lista.getChildAt(0).findViewById(R.id.osobaWRankinguImage)).getDrawable());
    }

    @Test
    public void withoutTheServerTheRankingScreenSaysTheDownloadFailed() throws Exception {
        Activity trasy = ekranTras(0);
        // The route screen has already loaded its data, so only the ranking's own download runs
        // without a server.
        serwer.close();
        trasy.findViewById(R.id.bRanking).performClick();
        Activity ranking = Gospodarz.uruchom(nastepny(AktywnoscRanking_.class));
        // Waits up to 30 s until the indicator no longer shows the downloading text. The text that
        // replaced it is the outcome.
        czekaj(() -> !tekst(ranking, R.id.tvPobieranie).equals(ranking.getString(R.string.napis_pobieranie)), 30_000);
        assertEquals("Błąd sieci", tekst(ranking, R.id.tvPobieranie));
    }

    @Test
    public void aKnownCodeJoinsTheRankingAndAnUnknownOrEmptyCodeSaysSo() throws Exception {
        Activity ranking = otworzRanking(1);
        assertEquals("Noc w zamku", tekst(ranking, R.id.tvNazwaSciezki));

        ranking.findViewById(R.id.dolaczDoRank).performClick();
        EditText kod = ranking.findViewById(R.id.etTekst);
        // empty, and another route's code: the window over the code dialog says so, the dialog stays
        for (String zly : new String[]{"", "KLASA3A"}) {
            // The empty string and a code that belongs to another route must both be rejected in
            // the same way.
            kod.setText(zly);
            ranking.findViewById(R.id.bOK).performClick();
            // The error window is the newest child of rlTop, drawn over the code dialog.
            View okno = wierzch(ranking);
            assertEquals(ranking.getString(R.string.wpiszKodZlyKod), ((TextView) okno.findViewById(R.id.tvNaglowek)).getText().toString());
            okno.findViewById(R.id.bOK).performClick();
            // Gives the closing window's fade time to end before the topmost child is read again.
            Gospodarz.odczekaj(400);
            // The same EditText instance on top proves the code dialog stayed open under the error
            // window.
            assertEquals(kod, wierzch(ranking).findViewById(R.id.etTekst));
        }
        kod.setText("ZAMEK");
        ranking.findViewById(R.id.bOK).performClick();
        // Joining has succeeded once the intro message exists and the leave button is shown. Both
        // are polled for up to 10 s.
        czekaj(() -> ranking.findViewById(R.id.tvTrescWstepu) != null
                && ranking.findViewById(R.id.odlaczZRankingu).getVisibility() == View.VISIBLE, 10_000);
        Gospodarz.zapiszObraz(ranking, new File("target/ekrany/ranking-dolaczono.png"));

        assertEquals("Dołączono do grupy Uczestnicy.", tekst(ranking, R.id.tvTrescWstepu));
        // The displayed user name is "Gracz" followed by the device's stored UNIQUE_ID setting.
        assertEquals("Gracz" + DataMgr.getInstance().getSetting(ranking, "UNIQUE_ID"), tekst(ranking, R.id.tvNazwaUzytkownika));
        assertEquals("Nocni zdobywcy", tekst(ranking, R.id.tvNazwaRankingu));
        // the individual ranking: its players who finished the route
        RecyclerView lista = ranking.findViewById(R.id.recycler_view);
        // This route's individual ranking holds one player.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(List.of("1", "Piotr", "02-06-2024", "52 pkt."), Gospodarz.teksty(lista.getChildAt(0)));
    }

    @Test
    public void leavingTheGroupAfterConfirmingTellsTheServerAndShowsItsMessage() throws Exception {
        // a player who joined "Klasa 3A" earlier (the sample data's player 101)
        DataMgr.getInstance().setSetting(RuntimeEnvironment.getApplication(), "UNIQUE_ID", "101");
        // With UNIQUE_ID set to 101 before opening, the screen shows this player as a group
        // member, not as a joiner.
        Activity ranking = otworzRanking(0);
        assertEquals("Gracz101", tekst(ranking, R.id.tvNazwaUzytkownika));
        // the group ranking: groups by average points, with their member counts
        RecyclerView lista = ranking.findViewById(R.id.recycler_view);
        // Group rows read place, name, member count, and average points with two decimals.
        assertEquals(List.of("1", "Klasa 3B", "1 osób", "35.00 pkt"), Gospodarz.teksty(lista.getChildAt(0)));
        assertEquals(List.of("2", "Klasa 3A", "2 osób", "27.62 pkt"), Gospodarz.teksty(lista.getChildAt(1)));

        ranking.findViewById(R.id.odlaczZRankingu).performClick();
        // The confirmation header is the "you take part in group" string followed by a space and
        // the group's name.
        assertEquals(ranking.getString(R.string.rankingUczestniczyszWGrupie) + " Klasa 3A", tekst(ranking, R.id.tvNaglowekWstep));
        ranking.findViewById(R.id.bAnuluj).performClick();
        Gospodarz.odczekaj(400);
        // After cancel and the 400 ms fade the confirmation is gone. The leave button is still
        // offered.
        assertNull(ranking.findViewById(R.id.bAnuluj));
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.odlaczZRankingu).getVisibility());

        ranking.findViewById(R.id.odlaczZRankingu).performClick();
        // This time the confirmation's OK is pressed, so the leave request goes to the server.
        ranking.findViewById(R.id.bOK).performClick();
        czekaj(() -> ranking.findViewById(R.id.tvTrescWstepu) != null
                && ranking.findViewById(R.id.dolaczDoRank).getVisibility() == View.VISIBLE, 10_000);
        Gospodarz.zapiszObraz(ranking, new File("target/ekrany/ranking-opuszczono.png"));
        assertEquals("Opuszczono grupę Klasa 3A.", tekst(ranking, R.id.tvTrescWstepu));
        assertEquals(View.GONE, ranking.findViewById(R.id.odlaczZRankingu).getVisibility());
        // After leaving, the list switches back to the route's individual hall of fame. Its first
        // row shows the same leader as the first test.
        assertEquals("Ewa", Gospodarz.teksty(lista.getChildAt(0)).get(1));
    }

    @Test
    public void backClosesTheOpenWindowFirstThenReturnsToTheRouteScreen() throws Exception {
        DataMgr.getInstance().setSetting(RuntimeEnvironment.getApplication(), "UNIQUE_ID", "101");
        Activity ranking = otworzRanking(0);
        ranking.findViewById(R.id.odlaczZRankingu).performClick();

        // Back with the confirmation open only closes that window. It starts no activity and
        // leaves the screen open.
        ranking.onBackPressed();
        Gospodarz.odczekaj(400);
        assertNull(ranking.findViewById(R.id.bAnuluj));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The on-screen back arrow, unlike the first back press, opens the route screen and
        // finishes the ranking.
        ranking.findViewById(R.id.ivWstecz).performClick();
        nastepny(AktywnoscWyborSciezki_.class);
        assertTrue(ranking.isFinishing());
    }

    /** The window on top of the screen's others. */
    private static View wierzch(Activity ekran) {
        // Children of rlTop are stacked in add order, so the last one is drawn on top. At least
        // one child is expected.
        ViewGroup rlTop = ekran.findViewById(R.id.rlTop);
        return rlTop.getChildAt(rlTop.getChildCount() - 1);
    }

    /** The user's way: language, area, the route (the n-th, tapped in the carousel), its ranking button. */
    private Activity otworzRanking(int trasa) throws Exception {
        // Reaches the ranking only through the UI, so the route id passed on is whatever the route
        // screen sends.
        Activity trasy = ekranTras(trasa);
        trasy.findViewById(R.id.bRanking).performClick();
        Activity ranking = Gospodarz.uruchom(nastepny(AktywnoscRanking_.class));
        // Up to 30 s for the download to finish, then 500 ms for the list's rows to be laid out
        // and the fades to end.
        czekaj(() -> ranking.findViewById(R.id.tvPobieranie).getVisibility() == View.GONE, 30_000);
        Gospodarz.odczekaj(500);
        return ranking;
    }

    private static Activity ekranTras(int trasa) throws Exception {
        // Opens the language screen with "pl" chosen. After 300 ms the first area's tile in its
        // list is tapped.
        Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
        Gospodarz.odczekaj(300);
        ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity trasy = Gospodarz.uruchom(nastepny(AktywnoscWyborSciezki_.class));
        Carousel karuzela = trasy.findViewById(R.id.carousel);
        // Only swipes when the wanted route is not already selected.
        if (trasa != karuzela.getSelection()) {
            Rect r = new Rect();
            // The target child's hit rectangle, in the carousel's coordinates, is where the tap
            // lands.
            karuzela.getChildAt(trasa).getHitRect(r);
            long t = SystemClock.uptimeMillis();
            // A tap 4 px inside the child's right edge at its vertical centre: down, then up 50 ms
            // later.
            karuzela.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.right - 4, r.centerY(), 0));
            karuzela.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.right - 4, r.centerY(), 0));
            // One second lets the carousel settle, so the selection check sees the final position.
            Gospodarz.odczekaj(1000);
            assertEquals(trasa, karuzela.getSelection());
        }
        return trasy;
    }

}
