/*
 * Wraps a package's list of rankings and finds rankings by id. Alongside the LazyFileChecker base
 * it extends, its protected methods report for a ranking the expected file sizes for this device's
 * screen type and the files stored in the shared rankings directory.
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

/**
 * Paczka z listą {@link RankingTransfer}.
 */
public class RankingiPackage extends LazyFileChecker<RankingTransfer> implements Serializable{


    List<RankingTransfer> rankingi;

    public RankingiPackage(){
        rankingi = new ArrayList<>();
    }

    public void setRankingi(List<RankingTransfer> rankingi){
        this.rankingi = rankingi;
    }

    public List<RankingTransfer> getRankingi(){
        return rankingi;
    }

    protected Map<String, Long> getMapaRozmiarowPlikow(Context context, RankingTransfer ranking){
        // Expects rozmiaryFoto to hold an entry for the screen type DataMgr reports; without one
        // the chained call throws NullPointerException.
        return ranking.getRozmiaryFoto().get(DataMgr.getInstance().getScreenType(context)).getMapaRozmiarowPlikow();
    }

    protected List<RankingTransfer> getTransfers(){
        return rankingi;
    }

    protected List<File> getListaPlikow(Context context, RankingTransfer ranking){
        // The ranking argument is not used: every ranking gets the listing of the same
        // language-specific rankings directory, and a missing or unreadable directory yields an
        // empty list.
        File dirDoSzukania = DataMgr.getInstance().getLanguageStorageDir(context, DataMgr.PLIKI_RANKINGOW_DIR);
        List<File> files = new ArrayList<>();
        if(dirDoSzukania.exists() && dirDoSzukania.canRead()){
            files.addAll(Arrays.asList(dirDoSzukania.listFiles()));
        }
        return files;
    }

    /**
     * Linear search; the long argument is boxed so Long.equals compares values, and null is
     * returned when no ranking matches.
     */
    public RankingTransfer getRanking(long id){
        for(RankingTransfer ranking : getRankingi()){
            if(ranking.getId().equals(id)){
                return ranking;
            }
        }
        return null;
    }
}
