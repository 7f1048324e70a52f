/*
 * Decides whether a route needs headphones that are not connected, using the AudioManager wired
 * and Bluetooth A2DP state. The route comes from the KontrolerSciezki singleton unless one is
 * passed in. potrzebaZablokowacDalszeWykonanie() turns a missing-headphones result into a dialog
 * and tells the caller to stop.
 */
package games.outgo.helper;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import games.outgo.R;
import games.outgo.activity.CallbackTakNie;
import games.outgo.activity.Okienko;
import games.outgo.activity.OkienkoTakNie;
import games.outgo.service.KontrolerSciezki;
import games.outgo.transfer.TrasaTransfer;

public class ObslugaPotrzebySluchawek {

    /**
     * Returns true after showing an OkienkoTakNie attached to the rlTop view, which closes on OK;
     * returns false, with no dialog, when playback may go on.
     */
    public boolean potrzebaZablokowacDalszeWykonanie(final AppCompatActivity ctx) {

        if (nieMaSluchawekAPotrzebuje(ctx)) {
            final OkienkoTakNie okienko = new OkienkoTakNie(ctx, (ViewGroup) ctx.findViewById(R.id.rlTop));

            okienko.ustawZawartosc(Okienko.TypOkienka.SLUCHAWKI, ctx.getString(R.string.dzwiek),
                    ctx.getString(R.string.sciezka_wymaga_sluchawek), null, ctx.getString(R.string.ok),
                    new CallbackTakNie() {
                        @Override
                        public void ok() {
                            okienko.zamknijOkienko(0);
                        }
                    });

            okienko.pokazOkienko();

            return true;
        }

        return false;
    }

    public boolean nieMaSluchawekAPotrzebuje(Context ctx) {
        return nieMaSluchawekAPotrzebuje(ctx, KontrolerSciezki.getINSTANCE().getTrasa());
    }

    public boolean nieMaSluchawekAPotrzebuje(Context ctx, TrasaTransfer trasa) {
        AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Either a wired headset or Bluetooth A2DP counts as headphones. Example: a route that
        // needs them with A2DP on gives false.
        return trasa.isPotrzebaSluchawek() && !manager.isWiredHeadsetOn() && !manager.isBluetoothA2dpOn();
    }

    public boolean maSluchawkiLubNiePotrzebuje(final Context ctx) {
        AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // The exact negation of nieMaSluchawekAPotrzebuje() for the singleton route.
        return manager.isWiredHeadsetOn() || manager.isBluetoothA2dpOn() || !KontrolerSciezki.getINSTANCE().getTrasa().isPotrzebaSluchawek();
    }
}
