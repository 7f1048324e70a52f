/*
 * These tests cover the screen base shared by the map screen. Each test resets the process and the
 * host, then walks through language, area and Start on the route screen to reach the map, with the
 * content server open. The first test shows a route message and checks its title and photo. The
 * second test saves the map's state, resets the process and rebuilds the map from that state, then
 * checks that the route and area are back.
 */
package games.outgo.activity;

import static games.outgo.Gospodarz.nowyProces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.stubs.SerwerTresci;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The base of the app's screens: the route's message overlay, and a route running when the process is
 * killed comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the process so that a route left from an earlier test cannot leak into this one.
        nowyProces();
        Gospodarz.przygotuj();
    }

    @Test
    public void theRouteMessageShowsTheRouteNameAndTheRoutesOwnPhoto() throws Exception {
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            // Fine location is granted before the map screen opens.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
            Gospodarz.odczekaj(300);
            ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
            Activity trasy = Gospodarz.uruchom(shadowOf(obszary).getNextStartedActivity());
            trasy.findViewById(R.id.bStart).performClick();
            // Held as OutgoActivity so that pokazKomunikatDlaSciezki and the viewKomunikatu field
            // can be reached.
            OutgoActivity mapa = Gospodarz.uruchom(shadowOf(trasy).getNextStartedActivity());

            mapa.pokazKomunikatDlaSciezki("Pliki punktu jeszcze się pobierają.", true, () -> { });
            // The wait gives the overlay time to appear and load its photo before it is read.
            Gospodarz.odczekaj(1500);
            assertEquals("Tajemnica rynku",
                    ((TextView) mapa.viewKomunikatu.findViewById(R.id.tvNaglowekWstep)).getText().toString());
            ImageView zdjecie = mapa.viewKomunikatu.findViewById(R.id.ivZdjecieTrasy);
            assertNotNull(zdjecie.getDrawable());
            // Zero tolerance: the photo must be fully opaque.
            assertEquals(1f, zdjecie.getAlpha(), 0f);
        }
    }

    @Test
    public void aRouteRunningWhenTheProcessIsKilledComesBackWithItsArea() throws Exception {
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
            Gospodarz.odczekaj(200);
            ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
            // Waits up to 5 seconds for the route screen to be started.
            Activity trasy = Gospodarz.uruchom(Gospodarz.czekajNaNastepnyEkran(obszary, 5_000));
            trasy.findViewById(R.id.bStart).performClick();
            Intent intent = Gospodarz.czekajNaNastepnyEkran(trasy, 5_000);
            // Built through a controller rather than Gospodarz.uruchom, so the map can be paused,
            // stopped and have its state saved.
            ActivityController<AktywnoscMapaDoPunktu_> mapa = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, intent).setup();
            // The area id is taken while the route is still in memory, for comparison after the
            // reset.
            long obszar = DataMgr.getInstance().getObszar().getId();
            Gospodarz.odczekaj(500);

            Bundle zapis = new Bundle();
            // Pause, stop, then save instance state: the lifecycle order in which the Bundle is
            // written.
            mapa.pause().stop().saveInstanceState(zapis);
            nowyProces();
            // setup(zapis) hands the saved Bundle to the new activity, as when the system
            // recreates it after process death.
            Activity ekran = Robolectric.buildActivity(AktywnoscMapaDoPunktu_.class, intent).setup(zapis).get();

            // Route 11 must be loaded again into the KontrolerSciezki singleton.
            assertEquals(Long.valueOf(11L), KontrolerSciezki.getINSTANCE().getTrasa().getId());
            assertEquals(obszar, (long) DataMgr.getInstance().getObszar().getId());
            assertEquals("Tajemnica rynku", ((TextView) ekran.findViewById(R.id.tvNazwaSciezki)).getText().toString());
            assertFalse(ekran.isFinishing());
        }
        // A further reset after the server closes leaves no restored route in the singletons.
        nowyProces();
    }

}
