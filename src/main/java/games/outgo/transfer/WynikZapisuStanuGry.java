/*
 * Serializable result of saving a game state: the saved state's id and a map keyed by point index
 * with Long ids as values.
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WynikZapisuStanuGry implements Serializable {
    private Long idStanuGry;
    /**
     * Created empty here, and there is no setter. Callers fill the map through the live reference
     * that getMapaIdxPunktuNaId returns.
     */
    private Map<Long, Long> mapaIdxPunktuNaId = new HashMap<>();

    public Long getIdStanuGry() {
        return idStanuGry;
    }

    public void setIdStanuGry(Long idStanuGry) {
        this.idStanuGry = idStanuGry;
    }

    public Map<Long, Long> getMapaIdxPunktuNaId() {
        return mapaIdxPunktuNaId;
    }
}
