package games.outgo.transfer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Wykorzystywane do mapowania nazw plików na ich rozmiary.
 */
public class RozmiaryPlikow implements Serializable{

    /**
     * Key: nazwa pliku
     * Value: rozmiar na danym urzadzeniu
     */
    private Map<String, Long> mapaRozmiarowPlikow = new HashMap<>();

    /**
     * Returns the stored map itself. TrasyPackage writes audio sizes straight into it.
     */
    public Map<String, Long> getMapaRozmiarowPlikow(){
        return mapaRozmiarowPlikow;
    }

    public void setMapaRozmiarowPlikow(Map<String, Long> mapaRozmiarowPlikow){
        this.mapaRozmiarowPlikow = mapaRozmiarowPlikow;
    }
}
