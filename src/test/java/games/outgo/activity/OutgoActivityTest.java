package games.outgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import games.outgo.Gospodarz;
import games.outgo.R;
import games.outgo.stubs.SerwerTresci;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared screen base: the route's message overlay on a screen of a running route. */
@RunWith(RobolectricTestRunner.class)
public class OutgoActivityTest {

    @Test
    public void theRouteMessageShowsTheRouteNameAndTheRoutesOwnPhoto() throws Exception {
        try (SerwerTresci serwer = SerwerTresci.start(8089)) {
            Gospodarz.przygotuj();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Activity obszary = Gospodarz.uruchom(Gospodarz.wybierzJezyk("pl"));
            Gospodarz.odczekaj(300);
            ((RecyclerView) obszary.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
            Activity trasy = Gospodarz.uruchom(shadowOf(obszary).getNextStartedActivity());
            trasy.findViewById(R.id.bStart).performClick();
            OutgoActivity mapa = Gospodarz.uruchom(shadowOf(trasy).getNextStartedActivity());

            mapa.pokazKomunikatDlaSciezki("Pliki punktu jeszcze się pobierają.", true, () -> { });
            Gospodarz.odczekaj(1500);
            assertEquals("Tajemnica rynku",
                    ((TextView) mapa.viewKomunikatu.findViewById(R.id.tvNaglowekWstep)).getText().toString());
            ImageView zdjecie = mapa.viewKomunikatu.findViewById(R.id.ivZdjecieTrasy);
            assertNotNull(zdjecie.getDrawable());
            assertEquals(1f, zdjecie.getAlpha(), 0f);
        }
    }
}
