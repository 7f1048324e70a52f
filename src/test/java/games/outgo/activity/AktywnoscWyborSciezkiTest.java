/*
 * Exercises the route-selection screen under Robolectric against the stub content server. Each
 * test reaches the screen the user's way: language, area tile, help closed. It then taps routes in
 * the carousel or the screen's buttons, checking the dialogs and started activities. Run states
 * are read and written through DataMgr, on disk and via the server's answers. Facebook's Graph
 * requests are intercepted by a shadow that records them, so the test answers them itself. Helpers
 * tap, wait fixed times for fades, poll for the server-assigned state id, and detect System.exit
 * through a temporary SecurityManager.
 */
package games.outgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.Util;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;
import games.outgo.transfer.Stan;
import games.outgo.transfer.TrasaTransfer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The route screen, from the user's first steps: browsing the routes and every way of starting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AktywnoscWyborSciezkiTest {
    /**
     * Stub server on port 8089, started before each test and closed after it.
     */
    private SerwerTresci serwer;
    /**
     * The Robolectric application, used for permissions, package features and DataMgr calls that
     * need a context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is up before preparation, so content can be loaded from it.
        serwer = SerwerTresci.start(8089);
        Gospodarz.przygotuj();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        serwer.close();
    }

    @Test
    public void selectingARouteShowsItsDetailsItsPhotoBehindAndTheFlagOfTheLanguage() throws Exception {
        // With German chosen, the flag view shows the German flag resource while route names stay
        // as served.
        AktywnoscWyborSciezki ekran = ekranTras("de");
        assertEquals("Tajemnica rynku", tekst(ekran, R.id.tvNazwaSciezki));
        assertEquals(R.drawable.flaga_de, shadowOf(((ImageView) ekran.findViewById(R.id.llFlagi)).getDrawable()).getCreatedFromResId());

        // Position 1 in the carousel is the route with id 12, as the ranking-button test confirms.
        wybierzTrase(ekran, 1);
        obraz(ekran, "trasy-wybrana");
        assertEquals("Noc w zamku", tekst(ekran, R.id.tvNazwaSciezki));
        assertTrue(tekst(ekran, R.id.tvOpis).startsWith("Zwiedzanie zamku z przewodnikiem"));
        assertEquals("600m", tekst(ekran, R.id.tvDystans));
        assertEquals("45m", tekst(ekran, R.id.tvCzasPrzejscia));
        // The difficulty label is the localised prefix, a space and the route's level.
        assertEquals(ekran.getString(R.string.poziom_trudnosci) + " trudny", tekst(ekran, R.id.tvPoziomTrudnosci));
        ViewGroup rlTop = ekran.findViewById(R.id.rlTop);
        // No separate rlBackground view exists. The route photo is rlTop's first child instead.
        assertNull(ekran.findViewById(R.id.rlBackground));
        Bitmap tlo = ((BitmapDrawable) ((ImageView) rlTop.getChildAt(0)).getDrawable()).getBitmap();
        byte[] png = Files.readAllBytes(Paths.get("stubs/content-server/data/pliki/12001.png"));
        Bitmap zdjecie = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Compares only the centre pixels of the served photo file and the shown background. The
        // check holds even if the view scales the image, as long as the centre maps to the centre.
        assertEquals(zdjecie.getPixel(zdjecie.getWidth() / 2, zdjecie.getHeight() / 2),
                tlo.getPixel(tlo.getWidth() / 2, tlo.getHeight() / 2));
    }

    @Test
    public void tappingARouteWithoutPhotosSelectsIt() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // Clears route 12's photo ids in the in-memory package before the tap, so selection must
        // work without any photo.
        trasa(12).getIdkiPlikowZdjec().clear();
        wybierzTrase(ekran, 1);
        assertEquals("Noc w zamku", tekst(ekran, R.id.tvNazwaSciezki));
    }

    @Test
    public void anAreaWhoseRoutesAllLackANameClosesTheRouteScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
        // Every route of the loaded package gets an empty name before the area tile is tapped.
        for (TrasaTransfer t : DataMgr.getInstance().getTrasyPackage(app).getTrasy()) {
            t.setName("");
        }
        Gospodarz.odczekaj(300);
        ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Opening the route screen for such an area ends with it finishing.
        assertTrue(otworz(shadowOf(obszary).getNextStartedActivity()).isFinishing());
    }

    @Test
    public void theFirstRunHelpClosesWhenTappedAndIsNotShownAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AktywnoscWyborSciezki ekran = zObszaru("pl");
        View pomoc = ekran.findViewById(R.id.rlHelpWrapper);
        assertEquals(View.VISIBLE, pomoc.getVisibility());
        // The view tagged "WyborSciezki" in the window closes the first-run help when clicked. 700
        // ms lets its fade end.
        ekran.getWindow().getDecorView().findViewWithTag("WyborSciezki").performClick();
        Gospodarz.odczekaj(700);
        assertEquals(View.GONE, pomoc.getVisibility());

        // A fresh screen instance keeps the help hidden, so its dismissal outlives the activity.
        AktywnoscWyborSciezki ponownie = otworz(new Intent(app, AktywnoscWyborSciezki_.class));
        assertEquals(View.GONE, ponownie.findViewById(R.id.rlHelpWrapper).getVisibility());
    }

    @Test
    public void withoutTheLocationPermissionAnExplanationComesBeforeTheRequest() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AktywnoscWyborSciezki ekran = zObszaru("pl");
        // The explanation dialog is shown before any permission request is made.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ekran.getString(R.string.lokalizacja), shadowOf(dialog).getTitle().toString());
        assertEquals(ekran.getString(R.string.opisDlaczegoLokalizacja), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(ekran).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gospodarz.odczekaj(100);
        // Only the dialog's positive button triggers the request, with request code 999.
        assertEquals(999, shadowOf(ekran).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(ekran).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void startingANewRunOpensTheMapAndSavesTheStateOnDiskAndOnTheServer() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        kliknij(ekran, R.id.bStart);
        Intent mapa = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(), mapa.getComponent().getClassName());
        // A new run passes no extras to the map, unlike the acceptance path below.
        assertNull(mapa.getExtras());
        assertTrue(ekran.isFinishing());

        Stan stan = zapisanyStan(11);
        // The saved state carries the route's current points hash. A later mismatch with this hash
        // triggers the "route changed" dialog.
        assertEquals(trasa(11).getHashPunktow(), stan.getHashPunktow());
        // The server serves an image for the new state's id, proving the save reached it.
        HttpURLConnection dyplom = (HttpURLConnection) new URL("http://127.0.0.1:8089/grafaNaFb.png?id=" + stan.getIdStanu()).openConnection();
        assertEquals(200, dyplom.getResponseCode());
        Activity mapaOtwarta = Gospodarz.uruchom(mapa);
        assertFalse(mapaOtwarta.isFinishing());
    }

    @Test
    public void theTermsDialogLetsTheRouteGoOnOnlyAfterAcceptance() throws Exception {
        // With Bluetooth LE declared present, route 12 passes its BLE check and reaches the terms
        // dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        wybierzTrase(ekran, 1);
        kliknij(ekran, R.id.bStart);
        assertEquals(ekran.getString(R.string.regulamin_naglowek), tekst(ekran, R.id.tvNaglowek));
        obraz(ekran, "trasy-regulamin");
        assertTrue(tekst(ekran, R.id.tvTresc).endsWith("Regulamin"));
        // Declining hides the dialog and starts nothing.
        kliknij(ekran, R.id.bNie);
        assertFalse(ekran.okienkoTakNie.isVisible());
        assertNull(shadowOf(ekran).getNextStartedActivity());

        kliknij(ekran, R.id.bStart);
        kliknij(ekran, R.id.bOK);
        Intent mapa = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(), mapa.getComponent().getClassName());
        // Accepting starts the map with odczytZZapisu set to 1.
        assertEquals(1, mapa.getIntExtra("odczytZZapisu", 0));
    }

    /**
     * Without the feature declared, route 12 stops at the BLE message after the terms.
     */
    @Test
    public void aRouteNeedingBluetoothLeSaysSoOnADeviceWithoutIt() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        wybierzTrase(ekran, 1);
        kliknij(ekran, R.id.bStart);
        kliknij(ekran, R.id.bOK);
        assertEquals(ekran.getString(R.string.bluetooth_low_energy), tekst(ekran, R.id.tvNaglowek));
        assertEquals(ekran.getString(R.string.nie_obluguje_ble), tekst(ekran, R.id.tvTresc));
        obraz(ekran, "trasy-ble");
        assertTrue(ekran.okienkoTakNie.isVisible());
        assertNull(shadowOf(ekran).getNextStartedActivity());
    }

    @Test
    public void aSavedRunAsksWhetherToContinueOrStartAgain() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        kliknij(ekran, R.id.bStart);
        // The id comes from a state the server answered, as zapisanyStan polls.
        String idStanu = zapisanyStan(11).getIdStanu();
        // State ids are 32 lowercase hex digits, the same form as Util.md5's output checked on the
        // next line.
        assertTrue(idStanu.matches("[0-9a-f]{32}"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Util.md5("a"));

        // A new screen instance finds the saved state, so bStart asks instead of starting.
        ekran = otworz(new Intent(app, AktywnoscWyborSciezki_.class));
        kliknij(ekran, R.id.bStart);
        assertEquals(ekran.getString(R.string.kontunuacja_gry), tekst(ekran, R.id.tvNaglowek));
        obraz(ekran, "trasy-kontynuacja");
        assertEquals(ekran.getString(R.string.od_nowa), tekst(ekran, R.id.bNie));
        kliknij(ekran, R.id.bOK);
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        // Continuing keeps the saved state's id.
        assertEquals(idStanu, DataMgr.getInstance().getStanFromDisk(ekran, trasa(11)).getIdStanu());

        ekran = otworz(new Intent(app, AktywnoscWyborSciezki_.class));
        kliknij(ekran, R.id.bStart);
        kliknij(ekran, R.id.bNie);
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        // Starting again replaces the state with one under a new id.
        assertNotEquals(idStanu, zapisanyStan(11).getIdStanu());
    }

    @Test
    public void aFinishedRunSaysSoAndContinuingOpensTheEndScreen() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // A state for route 11 on this device with the current hash, marked finished, so only the
        // finished case can apply.
        Stan stan = new Stan(11L, DataMgr.getInstance().getIdUrzadzenia(ekran), trasa(11).getHashPunktow());
        stan.setSciezkaZakonczona(true);
        zapisz(stan);

        kliknij(ekran, R.id.bStart);
        assertEquals(ekran.getString(R.string.gra_ukonczona), tekst(ekran, R.id.tvNaglowek));
        obraz(ekran, "trasy-ukonczona");
        kliknij(ekran, R.id.bOK);
        assertEquals(AktywnoscZakonczenieSciezki_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRunWhosePointsChangedSinceTheSaveSaysItStartsAgain() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // A hash that differs from the route's current one marks the points as changed.
        zapisz(new Stan(11L, DataMgr.getInstance().getIdUrzadzenia(ekran), "inne punkty"));

        kliknij(ekran, R.id.bStart);
        assertEquals(ekran.getString(R.string.trasa_zmieniona), tekst(ekran, R.id.tvNaglowek));
        obraz(ekran, "trasy-zmieniona");
        // Only OK is offered: the run cannot continue.
        assertEquals(View.GONE, ekran.findViewById(R.id.bNie).getVisibility());
        kliknij(ekran, R.id.bOK);
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        // Starting again stores the route's current hash.
        assertEquals(trasa(11).getHashPunktow(), zapisanyStan(11).getHashPunktow());
    }

    @Test
    public void aRouteNeedingHeadphonesAsksFirstWhenThereAreNone() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // A saved state for route 12, so the flow reaches the continuation question once the other
        // dialogs pass.
        zapisz(new Stan(12L, DataMgr.getInstance().getIdUrzadzenia(ekran), trasa(12).getHashPunktow()));
        wybierzTrase(ekran, 1);

        kliknij(ekran, R.id.bStart);
        // The first OK accepts the terms. The headphones question follows.
        kliknij(ekran, R.id.bOK);
        assertEquals(ekran.getString(R.string.dzwiek), tekst(ekran, R.id.tvNaglowek));
        assertEquals(ekran.getString(R.string.wymaga_sluchawek), tekst(ekran, R.id.tvTresc));
        obraz(ekran, "trasy-sluchawki");
        kliknij(ekran, R.id.bNie);
        assertFalse(ekran.okienkoTakNie.isVisible());

        kliknij(ekran, R.id.bStart);
        kliknij(ekran, R.id.bOK);
        // Second attempt: terms OK, then the headphones OK, which leads on to the continuation
        // dialog for the saved state.
        kliknij(ekran, R.id.bOK);
        assertEquals(ekran.getString(R.string.kontunuacja_gry), tekst(ekran, R.id.tvNaglowek));
    }

    @Test
    public void aRouteWithoutPointsSaysSoAndStays() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // A route with no first point is refused with a toast. The screen neither navigates nor
        // finishes.
        trasa(11).setPierwszyPunkt(null);
        kliknij(ekran, R.id.bStart);
        assertEquals(ekran.getString(R.string.trasa_nie_ma_punktow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ekran).getNextStartedActivity());
        assertFalse(ekran.isFinishing());
    }

    @Test
    public void aBeaconFirstPointWithoutAnIndoorMapOpensAtOnceOverTheMap() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        // With no indoor maps for the beacon point, two activities are started in order: the
        // dialog first, then the map.
        trasa(12).getPierwszyPunkt().setIdkiPlikowMapWewnetrznych(Collections.emptyList());
        wybierzTrase(ekran, 1);
        kliknij(ekran, R.id.bStart);
        kliknij(ekran, R.id.bOK);
        assertEquals(AktywnoscDialog_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AktywnoscMapaDoPunktu_.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void theRankingButtonOpensTheRankingOfTheSelectedRoute() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        wybierzTrase(ekran, 1);
        kliknij(ekran, R.id.bRanking);
        Intent ranking = shadowOf(ekran).getNextStartedActivity();
        assertEquals(AktywnoscRanking_.class.getName(), ranking.getComponent().getClassName());
        // The ranking receives the selected route's id as the idGry extra.
        assertEquals(12L, ranking.getLongExtra("idGry", 0));
        assertTrue(ekran.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = CienZapytaniaGraph.class)
    public void theFacebookButtonStartsTheLoginAndKeepsTheProfileFacebookHandsBack() throws Exception {
        // Initialises the Facebook SDK the way its content provider does at app start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "games.outgo.FacebookInitProvider");
        // The recorded list is static, so it is emptied to search only this test's requests.
        CienZapytaniaGraph.wyslane.clear();
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        kliknij(ekran, R.id.bFacebook);
        Intent logowanie = shadowOf(ekran).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", logowanie.getComponent().getClassName());

        // What the Facebook app hands back: a token, then the profile the Graph request asks for.
        LoginClient.Request prosba = logowanie.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // A token for the request's application id and permissions, with user id 4711 matching the
        // profile returned below.
        AccessToken token = new AccessToken("token", prosba.getApplicationId(), "4711", prosba.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Delivers the token as the Facebook activity's result, which makes the app send its
        // profile request.
        shadowOf(ekran).receiveResult(logowanie, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(prosba, token)));
        GraphRequest profil = null;
        // Keeps the last recorded request asking for exactly these fields. profil stays null if
        // none was sent.
        for (GraphRequest r : CienZapytaniaGraph.wyslane) {
            if ("id,first_name,last_name,email".equals(r.getParameters().getString("fields"))) profil = r;
        }
        JSONObject dane = new JSONObject("{\"id\":\"4711\",\"first_name\":\"Anna\",\"last_name\":\"Nowak\",\"email\":\"anna@poczta.example\"}");
        // Answers the request by calling its callback directly with the JSON profile.
        profil.getCallback().onCompleted(new GraphResponse(profil, null, dane.toString(), dane));
        Gospodarz.odczekaj(300);

        DataMgr dataMgr = DataMgr.getInstance();
        assertEquals("4711", dataMgr.getFacebookID(ekran));
        assertEquals("Anna Nowak", dataMgr.getFacebookImieINazwisko(ekran));
        assertEquals("anna@poczta.example", dataMgr.getFacebookEmail(ekran));
        // The picture URL is derived from the user id on the Graph host.
        assertTrue(dataMgr.getFacebookPictureUrl(ekran).startsWith("https://graph.facebook.com/4711/picture"));
    }

    @Test
    public void aLinkedFacebookButtonShowsThePictureAndAsksBeforeUnlinking() throws Exception {
        Bundle profil = new Bundle();
        profil.putString("idFacebook", "4711");
        profil.putString("first_name", "Anna");
        profil.putString("profile_pic", "http://127.0.0.1:8089/pliki/awatar1.png?width=200&height=150");
        // Stores a linked profile whose picture comes from the stub server, before the screen
        // opens.
        DataMgr.getInstance().zapiszDaneZFaceBooka(app, profil);
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        ImageView facebook = ekran.findViewById(R.id.bFacebook);
        Bitmap zdjecie = ((BitmapDrawable) facebook.getDrawable()).getBitmap();
        // The button shows a loaded bitmap whose top-left pixel is transparent.
        assertEquals(Color.TRANSPARENT, zdjecie.getPixel(0, 0));

        kliknij(ekran, R.id.bFacebook);
        assertEquals("Facebook", tekst(ekran, R.id.tvNaglowek));
        assertEquals(ekran.getString(R.string.facebook_wylogowanie_tresc), tekst(ekran, R.id.tvTresc));
        obraz(ekran, "trasy-facebook");
        // Neither "no" nor back unlinks. Both only close the dialog.
        kliknij(ekran, R.id.bNie);
        kliknij(ekran, R.id.bFacebook);
        ekran.onBackPressed();
        assertFalse(ekran.okienkoTakNie.isVisible());
        assertTrue(DataMgr.getInstance().isPolaczonyZFB(ekran));

        kliknij(ekran, R.id.bFacebook);
        kliknij(ekran, R.id.bOK);
        assertFalse(DataMgr.getInstance().isPolaczonyZFB(ekran));
        // Unlinking empties the stored picture URL and puts the plain Facebook icon back.
        assertEquals("", DataMgr.getInstance().getFacebookPictureUrl(ekran));
        assertEquals(R.drawable.finish_facebook, shadowOf(facebook.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesAnOpenDialogFirstAndADoubleBackQuits() throws Exception {
        AktywnoscWyborSciezki ekran = ekranTras("pl");
        wybierzTrase(ekran, 1);
        kliknij(ekran, R.id.bStart);
        // The first back closes the open dialog without quitting or navigating.
        assertFalse(konczyProces(ekran::onBackPressed));
        assertFalse(ekran.okienkoTakNie.isVisible());
        assertNull(shadowOf(ekran).getNextStartedActivity());

        assertFalse(konczyProces(ekran::onBackPressed));
        Gospodarz.odczekaj(600);
        // After a 600 ms pause a back press does not quit, so the earlier press no longer counts.
        assertFalse(konczyProces(ekran::onBackPressed));
        // A second back right after the previous one ends the process.
        assertTrue(konczyProces(ekran::onBackPressed));
    }

    /** Facebook's Graph API is out of reach: a request is kept where the test can answer it. */
    @Implements(GraphRequest.class)
    public static class CienZapytaniaGraph {
        /**
         * Shared by every instance of the shadow. Requests stay here until a test clears the list.
         */
        static final List<GraphRequest> wyslane = new ArrayList<>();
        /**
         * Robolectric injects the GraphRequest this shadow stands for.
         */
        @RealObject
        private GraphRequest zapytanie;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // Records the request instead of sending it. Callers get null instead of a task.
            wyslane.add(zapytanie);
            return null;
        }
    }

    /** The route screen as a user with location on uses it: the first-run help closed. */
    private AktywnoscWyborSciezki ekranTras(String jezyk) throws Exception {
        // Location is granted, so no explanation dialog covers the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AktywnoscWyborSciezki ekran = zObszaru(jezyk);
        // Closes the first-run help as a user tap would. 700 ms lets the fade end.
        ekran.getWindow().getDecorView().findViewWithTag("WyborSciezki").performClick();
        Gospodarz.odczekaj(700);
        return ekran;
    }

    /** The user's way to the route screen: the language, then the area's tile. */
    private static AktywnoscWyborSciezki zObszaru(String jezyk) throws Exception {
        // After the language is chosen, 300 ms lets the area list lay out before its first tile is
        // tapped.
        Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk(jezyk));
        Gospodarz.odczekaj(300);
        ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Opens the route screen from the intent the area tile started.
        return otworz(shadowOf(obszary).getNextStartedActivity());
    }

    private static AktywnoscWyborSciezki otworz(Intent intent) throws Exception {
        AktywnoscWyborSciezki ekran = Gospodarz.uruchom(intent);
        // 1.5 s for the screen's loading and fades before tests read it.
        Gospodarz.odczekaj(1500);
        return ekran;
    }

    /** A tap on the route's picture in the carousel. */
    private static void wybierzTrase(AktywnoscWyborSciezki ekran, int pozycja) throws Exception {
        View karuzela = ekran.findViewById(R.id.carousel);
        View zdjecie = ((ViewGroup) karuzela).getChildAt(pozycja);
        // Taps at three quarters of the picture's width at its vertical centre, inside the
        // picture's own bounds.
        float x = zdjecie.getLeft() + zdjecie.getWidth() * 0.75f;
        float y = zdjecie.getTop() + zdjecie.getHeight() / 2f;
        karuzela.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 50 ms later, a short tap. 2.5 s then lets the carousel animate to the
        // new route.
        karuzela.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Gospodarz.odczekaj(2500);
    }

    /** What the screen shows once its fades have ended, as target/ekrany/<nazwa>.png. */
    private static void obraz(Activity ekran, String nazwa) throws Exception {
        // Waits 400 ms for fades before the screenshot is written.
        Gospodarz.odczekaj(400);
        Gospodarz.zapiszObraz(ekran, new File("target/ekrany/" + nazwa + ".png"));
    }

    private static void kliknij(Activity ekran, int id) {
        ekran.findViewById(id).performClick();
    }

    private static String tekst(Activity ekran, int id) {
        return ((TextView) ekran.findViewById(id)).getText().toString();
    }

    private TrasaTransfer trasa(long id) {
        // Reads the route from the package DataMgr holds, so changes made here are seen by the
        // screen.
        return DataMgr.getInstance().getTrasyPackage(app).getTrasa(id);
    }

    /** The route's state on disk once the server has answered its save with an id. */
    private Stan zapisanyStan(long idTrasy) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, until the disk state has an id set by the
        // server's answer.
        for (int i = 0; i < 100; i++) {
            Stan stan = DataMgr.getInstance().getStanFromDisk(app, trasa(idTrasy));
            if (stan != null && stan.getId() != null) {
                return stan;
            }
            Gospodarz.odczekaj(50);
        }
        throw new AssertionError("no state of route " + idTrasy + " saved with the server's id");
    }

    private void zapisz(Stan stan) throws Exception {
        CountDownLatch zapisano = new CountDownLatch(1);
        // The save's callback releases the latch. The test fails if it does not come within 10 s.
        DataMgr.getInstance().saveState(app, stan, zapisano::countDown);
        assertTrue(zapisano.await(10, TimeUnit.SECONDS));
    }

    /** Runs a step and tells whether it ended the process (System.exit). */
    @SuppressWarnings("removal")
    private static boolean konczyProces(Runnable krok) {
        // Saved so the finally block can restore it whatever the step does.
        SecurityManager poprzedni = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so only exit is intercepted.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object kontekst) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that the catch below reports as true.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            krok.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Restores the previous manager even if the step threw something else.
            System.setSecurityManager(poprzedni);
        }
    }
}
