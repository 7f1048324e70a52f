/*
 * Wraps a list of routes and finds a route by id. Alongside the LazyFileChecker base it extends,
 * it reports for one route the expected sizes of its photo and audio files and the files found in
 * that route's own storage directory.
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
 * Paczka z listą tras.
 */
public class TrasyPackage extends LazyFileChecker<TrasaTransfer> implements Serializable{

    List<TrasaTransfer> trasy;

    public TrasyPackage(){
        trasy = new ArrayList<>();
    }

    public void setTrasy(List<TrasaTransfer> trasy){
        this.trasy = trasy;
    }

    public List<TrasaTransfer> getTrasy(){
        return trasy;
    }

    protected Map<String, Long> getMapaRozmiarowPlikow(Context context, TrasaTransfer trasa){
        // Needs an entry in rozmiaryFoto for the current screen type. putAll writes the audio
        // sizes into the map stored in that entry rather than into a copy, so the route's photo
        // map keeps the audio entries after the call. An audio name equal to a photo name
        // overwrites that photo's size.
        Map<String, Long> mapaRozmiarowPlikow =
                trasa.getRozmiaryFoto().get(DataMgr.getInstance().getScreenType(context)).getMapaRozmiarowPlikow();
        mapaRozmiarowPlikow.putAll(trasa.getRozmiaryAudio().getMapaRozmiarowPlikow());
        return mapaRozmiarowPlikow;
    }

    protected List<TrasaTransfer> getTransfers(){
        return trasy;
    }

    protected List<File> getListaPlikow(Context context, TrasaTransfer trasa){
        // Each route has its own directory named from its id; a missing or unreadable directory
        // gives an empty list.
        File dirDoSzukania = DataMgr.getInstance().getLanguageStorageDir(context, trasa.getId() + DataMgr.PLIKI_TRASY_DIR);
        List<File> files = new ArrayList<>();
        if(dirDoSzukania.exists() && dirDoSzukania.canRead()){
            files.addAll(Arrays.asList(dirDoSzukania.listFiles()));
        }
        return files;
    }

    /**
     * Linear search by boxed id; returns null when no route matches.
     */
    public TrasaTransfer getTrasa(long id){
        for(TrasaTransfer trasa : getTrasy()){
            if(trasa.getId().equals(id)){
                return trasa;
            }
        }
        return null;
    }
}
