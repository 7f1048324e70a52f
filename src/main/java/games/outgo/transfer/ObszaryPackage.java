/*
 * Applies LazyFileChecker to a list of areas. Each area's expected files come from its photo size
 * map for the device's screen type. The local files come from the shared areas directory in
 * language storage. Every area is compared against that same directory listing, so a file matches
 * by base name no matter which area it belongs to.
 */
package games.outgo.transfer;

import android.content.Context;

import games.outgo.srv.DataMgr;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ObszaryPackage extends LazyFileChecker<ObszarTransfer> implements Serializable {
    List<ObszarTransfer> obszaryTransfer = new ArrayList<ObszarTransfer>();

    public List<ObszarTransfer> getObszaryTransfer() {
        return obszaryTransfer;
    }

    public void setObszaryTransfer(List<ObszarTransfer> obszaryTransfer) {
        this.obszaryTransfer = obszaryTransfer;
    }

    @Override
    protected Map<String, Long> getMapaRozmiarowPlikow(Context context, ObszarTransfer obszar) {
        // The screen type is read from DataMgr on every call.
        ScreenType screenType = DataMgr.getInstance().getScreenType(context);
        return obszar.getRozmiaryFoto().get(screenType).getMapaRozmiarowPlikow();
    }

    @Override
    protected List<ObszarTransfer> getTransfers() {
        return obszaryTransfer;
    }

    @Override
    protected List<File> getListaPlikow(Context context, ObszarTransfer obszar) {
        File languageStorageDir = DataMgr.getInstance().getLanguageStorageDir(context,
                DataMgr.PLIKI_OBSZAROW_DIR);
        List<File> listaPlikow = new ArrayList<>();
        // A missing or unreadable directory yields an empty list, so every expected file counts as
        // a download.
        if (languageStorageDir.exists() && languageStorageDir.canRead()) {
            listaPlikow.addAll(Arrays.asList(languageStorageDir.listFiles()));
        }
        return listaPlikow;
    }
}
