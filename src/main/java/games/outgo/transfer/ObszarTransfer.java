/*
 * Holds one area: id, ids of its paths, technical and display names, description, photo and icon
 * file ids, and photo size maps keyed by screen type. The two id lists and the size map start
 * empty and non-null, while the other fields start null. ObszaryPackage reads rozmiaryFoto with
 * the device's ScreenType to learn which photo files and sizes to check.
 */
package games.outgo.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObszarTransfer {
    private Long id;
    private List<Long> idSciezek;
    private String nazwaTechniczna;
    private String nazwa;
    private String opis;

    /**
     * ObszaryPackage expects an entry here for the device's screen type.
     */
    private Map<ScreenType, RozmiaryPlikow> rozmiaryFoto = new HashMap<ScreenType, RozmiaryPlikow>();

    /**
     * Package-visible and set to an empty list, so the getter returns non-null unless a setter
     * passes null.
     */
    List<String> idkiPlikowFoto = new ArrayList<>();
    public List<String> getIdkiPlikowFoto() {
        return idkiPlikowFoto;
    }

    public void setIdkiPlikowFoto(List<String> idkiPlikowFoto) {
        this.idkiPlikowFoto = idkiPlikowFoto;
    }

    public List<String> getIdkiPlikowIkon() {
        return idkiPlikowIkon;
    }

    public void setIdkiPlikowIkon(List<String> idkiPlikowIkon) {
        this.idkiPlikowIkon = idkiPlikowIkon;
    }

    /**
     * Icon ids follow the same empty-list start as the photo ids.
     */
    List<String> idkiPlikowIkon = new ArrayList<>();

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public List<Long> getIdSciezek(){
        return idSciezek;
    }

    public void setIdSciezek(List<Long> idSciezek){
        this.idSciezek = idSciezek;
    }

    public void setNazwaTechniczna(String nazwa) {
        this.nazwaTechniczna = nazwa;
    }

    public String getNazwaTechniczna() {
        return this.nazwaTechniczna;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getNazwa() {
        return this.nazwa;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public String getOpis() {
        return this.opis;
    }

    public Map<ScreenType, RozmiaryPlikow> getRozmiaryFoto() {
        return rozmiaryFoto;
    }

    public void setRozmiaryFoto(Map<ScreenType, RozmiaryPlikow> rozmiaryFoto) {
        this.rozmiaryFoto = rozmiaryFoto;
    }
}
