/*
 * Carries a route's data: its ordered points, background-sound points, descriptive text,
 * difficulty, author and flags. It also holds the file id lists for photos, intro audio,
 * idkiPlikowAktorow, idkiPlikowTel and audio to download, with size maps for photos per screen
 * type and for audio. Points set through setPunkty are kept sorted. The intro audio path is built
 * from the first intro audio id inside the route's language-specific directory, the same directory
 * TrasyPackage lists.
 */
package games.outgo.transfer;

import android.content.Context;

import games.outgo.srv.DataMgr;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reprezentuje trasę.
 */
public class TrasaTransfer implements Serializable{

    private Long id;

    private boolean aktywna;

    private String name;
    private Calendar lastChangeDate;
    /**
     * Kept sorted by PunktTrasyTransfer's compareTo when assigned through setPunkty; it starts as
     * an empty list.
     */
    private List<PunktTrasyTransfer> punkty = new ArrayList<>();
    /**
     * Unlike punkty, its setter stores this list unsorted.
     */
    private List<PunktTrasyTransfer> punktyDzwiekuTla = new ArrayList<>();

    public void setRozmiaryAudio(RozmiaryPlikow rozmiaryAudio){
        this.rozmiaryAudio = rozmiaryAudio;
    }

    public List<String> getIdkiPlikowAudioWstepu(){
        return idkiPlikowAudioWstepu;
    }

    public List<String> getIdkiPlikowAktorow(){
        return idkiPlikowAktorow;
    }

    public List<String> getIdkiPlikowTel(){
        return idkiPlikowTel;
    }

    /**
     * Field initializers, including those declared below, run before this body, so
     * idkiAudioDoPobrania is replaced here with another empty list. rozmiaryFoto and rozmiaryAudio
     * have no initializers and get their empty values only here.
     */
    public TrasaTransfer(){
        rozmiaryFoto = new HashMap<>();
        rozmiaryAudio = new RozmiaryPlikow();
        idkiAudioDoPobrania = new ArrayList<>();
    }

    List<String> idkiPlikowAudioWstepu = new ArrayList<>();

    List<String> idkiPlikowAktorow = new ArrayList<>();

    List<String> idkiPlikowTel = new ArrayList<>();


    private PunktTrasyTransfer pierwszyPunkt;
    List<String> idkiPlikowZdjec = new ArrayList<>();
    private Integer dystansLacznyMetrow;
    private Integer liczbaMinut;
    private String opis;
    private String wstep;
    private PoziomTrudnosci poziomTrudnosci;
    private boolean testowa, potrzebaSluchawek;
    private String autor;
    private String autorWww;
    private Map<ScreenType, RozmiaryPlikow> rozmiaryFoto;
    /**
     * Public, so it can be reached directly as well as through its getter and setter; it starts as
     * an empty RozmiaryPlikow from the constructor.
     */
    public RozmiaryPlikow rozmiaryAudio;
    private boolean przekazujPozycjeCalyCzas = false;
    private String linkDoRegulaminu;
    private String hashPunktow;
    /**
     * A Boolean with no initializer, so it is null until set; isPotrzebujeBLE returns it as is,
     * and unboxing a null result throws NullPointerException.
     */
    private Boolean potrzebujeBLE;

    public String getLinkDoRegulaminu(){
        return linkDoRegulaminu;
    }

    public void setLinkDoRegulaminu(String regulamin){
        this.linkDoRegulaminu = regulamin;
    }

    /**
     * Has no setter; callers fill the list returned by getIdkiAudioDoPobrania.
     */
    List<String> idkiAudioDoPobrania = new ArrayList<>();

    public Long getId(){
        return id;
    }

    public void setId(Long id){
        this.id = id;
    }

    public PunktTrasyTransfer getPierwszyPunkt(){
        return pierwszyPunkt;
    }

    public void setPierwszyPunkt(PunktTrasyTransfer pierwszyPunkt){
        this.pierwszyPunkt = pierwszyPunkt;
    }

    public boolean isTestowa(){
        return testowa;
    }

    public void setTestowa(boolean testowa){
        this.testowa = testowa;
    }

    public String getAutor(){
        return autor;
    }

    public void setAutor(String autor){
        this.autor = autor;
    }

    public String getAutorWww(){
        return autorWww;
    }

    public void setAutorWww(String autorWww){
        this.autorWww = autorWww;
    }

    public Integer getLiczbaMinut(){
        return liczbaMinut;
    }

    public void setLiczbaMinut(Integer liczbaMinut){
        this.liczbaMinut = liczbaMinut;
    }

    public Integer getDystansLacznyMetrow(){
        return dystansLacznyMetrow;
    }

    public void setDystansLacznyMetrow(Integer dystansLacznyMetrow){
        this.dystansLacznyMetrow = dystansLacznyMetrow;
    }

    public List<String> getIdkiPlikowZdjec(){
        return idkiPlikowZdjec;
    }

    public void setIdkiPlikowZdjec(List<String> idkiPlikowZdjec){
        this.idkiPlikowZdjec = idkiPlikowZdjec;
    }

    public Calendar getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(Calendar lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    public String getOpis(){
        return opis;
    }

    public void setOpis(String opis){
        this.opis = opis;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public Map<ScreenType, RozmiaryPlikow> getRozmiaryFoto(){
        return rozmiaryFoto;
    }

    public void setRozmiaryFoto(Map<ScreenType, RozmiaryPlikow> rozmiaryFoto){
        this.rozmiaryFoto = rozmiaryFoto;
    }

    public RozmiaryPlikow getRozmiaryAudio(){
        return rozmiaryAudio;
    }

    public void setPoziomTrudnosci(PoziomTrudnosci poziomTrudnosci){
        this.poziomTrudnosci = poziomTrudnosci;
    }

    public PoziomTrudnosci getPoziomTrudnosci(){
        return poziomTrudnosci;
    }

    public void setAktywna(boolean aktywna){
        this.aktywna = aktywna;
    }

    public boolean isAktywna(){
        return aktywna;
    }

    public List<String> getIdkiAudioDoPobrania(){
        return idkiAudioDoPobrania;
    }

    public List<PunktTrasyTransfer> getPunkty(){
        return punkty;
    }

    public void setPunkty(List<PunktTrasyTransfer> punkty){
        // Collections.sort reorders the caller's list in place before it is stored, so the caller
        // sees the sorted order too; a null list throws NullPointerException.
        Collections.sort(punkty);//kolejnosc wg compareTo z PunktTrasyTransfer
        this.punkty = punkty;
    }

    public String getWstep(){
        return wstep;
    }

    public void setWstep(String wstep){
        this.wstep = wstep;
    }

    public boolean isPrzekazujPozycjeCalyCzas(){
        return przekazujPozycjeCalyCzas;
    }

    public void setPrzekazujPozycjeCalyCzas(boolean przekazujPozycjeCalyCzas){
        this.przekazujPozycjeCalyCzas = przekazujPozycjeCalyCzas;
    }

    public void setHashPunktow(String hashPunktow){
        this.hashPunktow = hashPunktow;
    }

    public String getHashPunktow(){
        return hashPunktow;
    }

    public List<PunktTrasyTransfer> getPunktyDzwiekuTla(){
        return punktyDzwiekuTla;
    }

    public void setPunktyDzwiekuTla(List<PunktTrasyTransfer> punktyTla){
        this.punktyDzwiekuTla = punktyTla;
    }

    public void setIdkiPlikowAudioWstepu(List<String> idkiPlikowAudioWstepu){
        this.idkiPlikowAudioWstepu = idkiPlikowAudioWstepu;
    }

    public void setIdkiPlikowAktorow(List<String> idkiPlikowAktorow){
        this.idkiPlikowAktorow = idkiPlikowAktorow;
    }

    public void setIdkiPlikowTel(List<String> idkiPlikowTel){
        this.idkiPlikowTel = idkiPlikowTel;
    }

    public boolean isPotrzebaSluchawek(){
        return potrzebaSluchawek;
    }

    public void setPotrzebaSluchawek(boolean potrzebaSluchawek){
        this.potrzebaSluchawek = potrzebaSluchawek;
    }

    /**
     * The folder name is the route id followed by DataMgr.PLIKI_TRASY_DIR, resolved by DataMgr
     * under the language storage directory.
     */
    private File getKatalogAudio(Context context){
        return DataMgr.getInstance().getLanguageStorageDir(context, getId() + DataMgr.PLIKI_TRASY_DIR);
    }



    /**
     * Returns an empty string when there is no intro audio. Otherwise only the first id is used:
     * for a first id "a1" the result is the audio directory, then File.separator, then "a1.file".
     * The directory's existence is not checked.
     */
    public String getAudioPathWstepu(Context context){
        if(getIdkiPlikowAudioWstepu().isEmpty()){
            return "";
        }else{
            StringBuilder audioPathBuilder = new StringBuilder();
            audioPathBuilder.append(getKatalogAudio(context)).append(File.separator).append(getIdkiPlikowAudioWstepu().get(0)).append(".file");
            return audioPathBuilder.toString();
        }
    }

    public Boolean isPotrzebujeBLE() {
        return potrzebujeBLE;
    }

    public void setPotrzebujeBLE(Boolean potrzebujeBLE) {
        this.potrzebujeBLE = potrzebujeBLE;
    }
}
