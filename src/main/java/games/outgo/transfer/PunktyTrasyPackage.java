/*
 * Bundles the points of one route, identified by trasaId, for LazyFileChecker by overriding three
 * of its methods. They supply the list of points, the file sizes each point expects for this
 * device's screen type, and the files found in that point's folder.
 */
package games.outgo.transfer;

import android.content.Context;

import games.outgo.srv.DataMgr;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PunktyTrasyPackage extends LazyFileChecker<PunktTrasyTransfer> implements Serializable {

    public void setPunkty(List<PunktTrasyTransfer> punkty) {
        this.punkty = punkty;
    }

    List<PunktTrasyTransfer> punkty = new ArrayList<>();

    public List<PunktTrasyTransfer> getPunkty() {
        return punkty;
    }

    private Long trasaId;

    public Long getTrasaId() {
        return trasaId;
    }

    public void setTrasaId(Long trasaId) {
        this.trasaId = trasaId;
    }

    public Calendar getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(Calendar lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    private Calendar lastChangeDate;

    @Override
    protected Map<String, Long> getMapaRozmiarowPlikow(Context context, PunktTrasyTransfer transfer) {
        Map<String, Long> mapaRozmiarowPlikow = new HashMap<>();
        RozmiaryPlikow rozmiaryPlikowGraficznych = transfer
                .getRozmiaryPlikowGraficznych()
                .get(DataMgr.getInstance().getScreenType(context));

        RozmiaryPlikow rozmiaryPlikowStandardowych = transfer
                .getRozmiaryPlikowStandardowych();

        if(rozmiaryPlikowGraficznych!=null)
        {
            mapaRozmiarowPlikow.putAll(rozmiaryPlikowGraficznych.getMapaRozmiarowPlikow());
        }
        if(rozmiaryPlikowStandardowych!=null) {
            mapaRozmiarowPlikow.putAll(rozmiaryPlikowStandardowych.getMapaRozmiarowPlikow());
        }

        return mapaRozmiarowPlikow;
    }

    @Override
    protected List<PunktTrasyTransfer> getTransfers() {
        // Returns the live list, not a copy.
        return punkty;
    }

    @Override
    protected List<File> getListaPlikow(Context context, PunktTrasyTransfer transfer) {
        // The folder depends only on idSciezki, so every point of one route gets the same listing.
        // A missing or unreadable folder gives an empty list, and Arrays.asList gives a fixed-size
        // list that callers cannot add to or remove from.
        File folderPlikowPunktow = DataMgr.getInstance().getLanguageStorageDir(context,transfer.getIdSciezki() + DataMgr.PLIKI_PUNKTOW_DIR);

        if(folderPlikowPunktow.exists() && folderPlikowPunktow.canRead())
        {
            return Arrays.asList(folderPlikowPunktow.listFiles());
        }
        else
            return new ArrayList<>();
    }
}
