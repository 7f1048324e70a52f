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

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.service.DownloadService_;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.PunktTrasyTransfer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * The end screen, reached as the app reaches it: a route started on the route screen whose last point
 * is completed through KontrolerSciezki. Facebook's servers are out of reach: the SDK's hand-offs are
 * followed, and what Facebook would hand back is handed back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp", instrumentedPackages = "com.facebook", shadows = AktywnoscZakonczenieSciezkiTest.GraphBezSieci.class)
public class AktywnoscZakonczenieSciezkiTest {

    private SerwerTresci serwer;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh state, before the host is prepared and the server
        // started.
        nowyProces();
        Gospodarz.przygotuj();
        serwer = SerwerTresci.start(8089);
    }

    @After
    public void tearDown() throws Exception {
        // The end screen's ranking upload and download finish in the background and post back to
        // the UI; they land in this test, not in the next one.
        Gospodarz.odczekaj(2000);
        serwer.close();
    }

    @Test
    public void finishingTheRouteShowsTheResultsAndYourGroupsScoreWithTheUploadedOne() throws Exception {
        // a player who joined "Klasa 3A" earlier (the sample data's player 101, 62.5 points so far)
        DataMgr.getInstance().setSetting(RuntimeEnvironment.getApplication(), "UNIQUE_ID", "101");
        // Completing the route uploads its 15 points for player 101.
        Activity koniec = ukonczTrase();
        TextView wynikGrupy = koniec.findViewById(R.id.tvWynikGrupy);
        // The group score appears only after the background ranking exchange, so it is awaited for
        // up to 20_000 ms.
        czekaj(() -> wynikGrupy.getVisibility() == View.VISIBLE, 20_000);
        Gospodarz.odczekaj(500);
        Gospodarz.zapiszObraz(koniec, new File("target/ekrany/koniec-wyniki.png"));

        assertEquals("Tajemnica rynku", tekst(koniec, R.id.tvNazwaSciezki));
        assertEquals("Tajemnica rynku", tekst(koniec, R.id.tvNazwaSciezkiTresc));
        assertEquals("15 pkt.", tekst(koniec, R.id.tvIloscPunktow));
        // The route is completed right after it starts, without moving, hence zero minutes and
        // zero metres.
        assertEquals("0 min.", tekst(koniec, R.id.tvCzasGry));
        assertEquals("0m", tekst(koniec, R.id.tvPrzebytyDystans));
        assertNotNull(((ImageView) koniec.findViewById(R.id.ivFinishZdjecie)).getDrawable());
        assertNotNull(((ImageView) koniec.findViewById(R.id.rlBackground)).getDrawable());
        assertNotNull(((ImageView) koniec.findViewById(R.id.ivSiezkaLogo)).getDrawable());
        assertEquals(View.GONE, koniec.findViewById(R.id.ivUruchomPlecak).getVisibility());
        // 15 points replaced the 62.5 on the server: Klasa 3A is (15 + 48) / 4 places, below Klasa 3B's 35
        assertEquals("Wynik Twojej grupy: 15.75 pkt.", wynikGrupy.getText().toString());
    }

    @Test
    public void emailingTheDiplomaSendsTheAddressAndShowsTheServersReply() throws Exception {
        Activity koniec = ukonczTrase();
        // This test sets no player id, and the group score stays hidden.
        assertEquals(View.GONE, koniec.findViewById(R.id.tvWynikGrupy).getVisibility());

        koniec.findViewById(R.id.bWyslijDyplomNaMaila).performClick();
        assertEquals(koniec.getString(R.string.podajEmailTytul), tekst(koniec, R.id.tvNaglowek));
        koniec.findViewById(R.id.bNie).performClick();
        // "Nie" closes the address dialog without sending anything.
        assertNull(koniec.findViewById(R.id.etTekst));

        koniec.findViewById(R.id.bWyslijDyplomNaMaila).performClick();
        ((EditText) koniec.findViewById(R.id.etTekst)).setText("anna@poczta.example");
        koniec.findViewById(R.id.bOK).performClick();
        // OK closes the dialog at once; the server's reply arrives later in a new dialog.
        assertNull(koniec.findViewById(R.id.etTekst));
        czekaj(() -> koniec.findViewById(R.id.tvTrescWstepu) != null, 10_000);
        Gospodarz.zapiszObraz(koniec, new File("target/ekrany/koniec-email.png"));
        assertEquals("Dyplom wysłano na adres anna@poczta.example.", tekst(koniec, R.id.tvTrescWstepu));
    }

    @Test
    public void sharingOnFacebookLogsInFirstThenSharesTheDiploma() throws Exception {
        // host: INTERNET granted at install as on a device; the SDK's own calls to Facebook (settings,
        // events) go nowhere; its provider starts it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Every task given to this executor is dropped, so the SDK's own background calls never
        // run.
        FacebookSdk.setExecutor(zadanie -> { });
        // Events are sent only on an explicit flush, which this test never asks for.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "games.outgo.FacebookInitProvider");
        AppCompatActivity koniec = (AppCompatActivity) ukonczTrase();
        // The diploma's state id, expected again in the shared link.
        String idStanu = Uri.parse(KontrolerSciezki.getINSTANCE().pobierzUrlZDyplomem()).getQueryParameter("id");

        koniec.findViewById(R.id.bFacebook).performClick();
        // Login is started for a result; the request it carries holds the permissions asked for.
        ShadowActivity.IntentForResult logowanie = shadowOf(koniec).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), logowanie.intent.getComponent().getClassName());
        LoginClient.Request prosba = logowanie.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(prosba.getPermissions().contains("public_profile"));

        // Facebook hands back a token, then the profile the app asks for
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "4321", prosba.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Drained so that later checks see only what starts after the login result.
        while (shadowOf(koniec).getNextStartedActivityForResult() != null) {
            // what was started before the hand-off
        }
        // The result is delivered as FacebookActivity would return it after a successful login.
        shadowOf(koniec).receiveResult(logowanie.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(prosba, token)));
        // The profile request was caught by GraphBezSieci rather than sent.
        GraphRequest profil = GraphBezSieci.wyslane;
        assertEquals("me", profil.getGraphPath());
        JSONObject dane = new JSONObject("{\"id\":\"4321\",\"first_name\":\"Anna\",\"last_name\":\"Nowak\",\"email\":\"anna@poczta.example\"}");
        // The test answers the request by calling its callback directly with the profile data.
        profil.getCallback().onCompleted(new GraphResponse(profil, null, dane.toString(), dane));
        assertEquals("Anna Nowak", DataMgr.getInstance().getFacebookImieINazwisko(koniec));

        // The share dialog opens only after the profile is handled, so it is awaited for up to
        // 10_000 ms.
        czekaj(() -> shadowOf(koniec).peekNextStartedActivityForResult() != null, 10_000);
        ShadowActivity.IntentForResult udostepnienie = shadowOf(koniec).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), udostepnienie.intent.getComponent().getClassName());
        Bundle parametry = NativeProtocol.getMethodArgumentsFromIntent(udostepnienie.intent);
        // The arguments are the failure message, so a wrong link shows what was actually sent.
        assertTrue(parametry.toString(), parametry.toString().contains(
                koniec.getString(R.string.linkDoDyplomu) + "?id=" + idStanu + "&lang=pl"));
        // one share dialog, not a second one from the login path
        Gospodarz.odczekaj(500);
        assertNull(shadowOf(koniec).getNextStartedActivityForResult());
    }

    @Test
    public void thePartnerButtonOpensThePartnersPage() throws Exception {
        Activity koniec = ukonczTrase();
        koniec.findViewById(R.id.rvOdwiedzPartnera).performClick();
        Intent strona = shadowOf(koniec).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, strona.getAction());
        assertEquals(Uri.parse("https://www.partner.example"), strona.getData());
    }

    @Test
    public void theRoutesButtonAndBackEndTheRouteAndReturnToTheRouteScreen() throws Exception {
        Activity koniec = ukonczTrase();
        koniec.findViewById(R.id.ivDoWyboruTras).performClick();
        assertTrue(koniec.isFinishing());
        // Leaving the end screen clears the current route.
        assertNull(KontrolerSciezki.getINSTANCE().getTrasa());

        // the route screen again: Start on the finished route, "Dalej" shows its results once more
        Activity trasy = Gospodarz.uruchom(nastepny(AktywnoscWyborSciezki_.class));
        trasy.findViewById(R.id.bStart).performClick();
        // Start on a finished route shows the "finished" dialog instead of starting the route
        // again.
        assertEquals(trasy.getString(R.string.gra_ukonczona), tekst(trasy, R.id.tvNaglowek));
        trasy.findViewById(R.id.bOK).performClick();
        Activity drugi = Gospodarz.uruchom(nastepny(AktywnoscZakonczenieSciezki_.class));
        assertEquals("15 pkt.", tekst(drugi, R.id.tvIloscPunktow));
        drugi.onBackPressed();
        // Back from the repeated end screen returns to the route screen as well.
        nastepny(AktywnoscWyborSciezki_.class);
        assertTrue(drugi.isFinishing());
        assertNull(KontrolerSciezki.getINSTANCE().getTrasa());
    }

    /**
     * The user's way to the end screen on the first route: language, area, Start on the route screen,
     * the map screen (whose point download the system starts as a service), then the last point
     * completed through KontrolerSciezki as the puzzle screen completes it, and its closing text's button.
     */
    private static Activity ukonczTrase() throws Exception {
        // Intents left over from earlier screens are drained, so nastepny finds only what this
        // play starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before: this play starts anew
        }
        Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
        Gospodarz.odczekaj(300);
        ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity trasy = Gospodarz.uruchom(nastepny(AktywnoscWyborSciezki_.class));
        trasy.findViewById(R.id.bStart).performClick();
        Activity mapa = Gospodarz.uruchom(nastepny(AktywnoscMapaDoPunktu_.class));
        Intent serwis;
        // Robolectric only records started services, so the download service is built and started
        // by hand with start id 1.
        while ((serwis = shadowOf(mapa).getNextStartedService()) != null) {
            if (new ComponentName(mapa, DownloadService_.class).equals(serwis.getComponent())) {
                Robolectric.buildService(DownloadService_.class, serwis).create().startCommand(0, 1);
            }
        }
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        // The points download runs in the background and is awaited for up to 30_000 ms.
        czekaj(() -> !kontroler.getTrasa().getPunkty().isEmpty(), 30_000);
        List<PunktTrasyTransfer> punkty = kontroler.getTrasa().getPunkty();
        // Only the last point is completed, which ends the route.
        kontroler.uruchomPunktGry(false, punkty.get(punkty.size() - 1), mapa);
        Activity punkt = Gospodarz.uruchom(nastepny(AktywnoscPunkSciezki_.class));
        // Both callbacks stay empty; the test follows the screens that get started instead.
        kontroler.zakonczZagadkeLubDialog((AppCompatActivity) punkt, new KontrolerSciezki.ZakonczeniePunktuCallback() {
            @Override
            public void uruchomionoKolejnyOdRazu() {
            }

            @Override
            public void trzebaCofnacDoMapy() {
            }
        });
        // OK on the closing text opens the end screen.
        punkt.findViewById(R.id.bOK).performClick();
        Activity koniec = Gospodarz.uruchom(nastepny(AktywnoscZakonczenieSciezki_.class));
        Gospodarz.odczekaj(300);
        return koniec;
    }

    /** Facebook's Graph API is not reachable: a request sent is kept, and the test answers it. */
    @Implements(GraphRequest.class)
    public static class GraphBezSieci {
        /**
         * Static, so it keeps the last request sent until another replaces it.
         */
        static GraphRequest wyslane;

        @RealObject
        private GraphRequest prawdziwe;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            wyslane = prawdziwe;
            // No task is returned and nothing goes out; the test answers the request through its
            // callback.
            return null;
        }
    }
}
