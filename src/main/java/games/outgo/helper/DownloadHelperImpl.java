/*
 * Concrete DownloadHelper whose progress, error and download-result hooks all have empty bodies,
 * so it can be built from a Context alone and reacts to nothing it is told.
 */
package games.outgo.helper;

import android.content.Context;

import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.TrasyPackage;

public class DownloadHelperImpl extends DownloadHelper{

    public DownloadHelperImpl(Context ctx) {
        super(ctx);
    }

    @Override
    protected void showProgress(String tytul, String wiadomosc, int procent, int maxProcent) {

    }

    @Override
    protected void pokazBlad(String brakDanychZSieci) {

    }

    @Override
    protected void dismissProgress() {

    }

    @Override
    protected void pobranoJsona() {

    }

    @Override
    protected void pobranoAktualizacjeSciezek(TrasyPackage tp) {

    }

    @Override
    protected void pobranoDanePunktowSciezki(PunktyTrasyPackage tp) {

    }
}
