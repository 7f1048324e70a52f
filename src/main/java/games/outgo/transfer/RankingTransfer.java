/*
 * Holds one ranking as a serializable value object: its name, description, type, groups, graphic
 * file ids, route id and per-screen-type file size maps. Two separate date windows are kept, one
 * for when the ranking is shown and one for when it is running. The two boolean checks compare the
 * current time against each window, using different boundary rules.
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reprezentuje ranking.
 */
public class RankingTransfer implements Serializable{

    private Long id;
    private String nazwa;
    private String opis;
    private TypRankingu typ;
    /**
     * Window during which the ranking may be shown; rankingJestWidoczny checks it with inclusive
     * ends.
     */
    private Calendar dataWidoczneOd, dataWidoczneDo;
    /**
     * Window during which the ranking is running; rankingTrwa checks it with exclusive ends.
     */
    private Calendar dataOd, dataDo;
    private Set<GrupaTransfer> grupy;
    private List<String> idkiPlikowGrafiki;
    private Long idTrasy;


    /**
     * Starts as an empty map, so the getter returns null only after the setter has been given
     * null; RankingiPackage looks up the device's screen type in it.
     */
    private Map<ScreenType, RozmiaryPlikow> rozmiaryFoto = new HashMap<>();

    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return id;
    }

    public void setNazwa(String nazwa){
        this.nazwa = nazwa;
    }

    public String getNazwa(){
        return nazwa;
    }

    public void setOpis(String opis){
        this.opis = opis;
    }

    public String getOpis(){
        return opis;
    }

    public void setTyp(TypRankingu typ){
        this.typ = typ;
    }

    public TypRankingu getTyp(){
        return typ;
    }

    public void setDataWidoczneOd(Calendar dataWidoczneOd){
        this.dataWidoczneOd = dataWidoczneOd;
    }

    public Calendar getDataWidoczneOd(){
        return dataWidoczneOd;
    }

    public void setDataWidoczneDo(Calendar dataWidoczneDo){
        this.dataWidoczneDo = dataWidoczneDo;
    }

    public Calendar getDataWidoczneDo(){
        return dataWidoczneDo;
    }

    public void setDataOd(Calendar dataOd){
        this.dataOd = dataOd;
    }

    public Calendar getDataOd(){
        return dataOd;
    }

    public void setDataDo(Calendar dataDo){
        this.dataDo = dataDo;
    }

    public Calendar getDataDo(){
        return dataDo;
    }

    public void setIdkiPlikowGrafiki(List<String> idkiPlikowGrafiki){
        this.idkiPlikowGrafiki = idkiPlikowGrafiki;
    }

    public List<String> getIdkiPlikowGrafiki(){
        return idkiPlikowGrafiki;
    }

    public void setGrupy(Set<GrupaTransfer> grupy){
        this.grupy = grupy;
    }

    public Set<GrupaTransfer> getGrupy(){
        return grupy;
    }

    /**
     * True only strictly between dataOd and dataDo, so at exactly dataOd it is false.
     * Calendar.after and before return false for a null argument, so a missing start or end date
     * makes this false.
     */
    public boolean rankingTrwa(){
        return Calendar.getInstance().after(getDataOd()) && Calendar.getInstance().before(getDataDo());
    }

    public Long getIdTrasy(){

        return idTrasy;
    }

    public void setIdTrasy(Long idTrasy){
        this.idTrasy = idTrasy;
    }

    public Map<ScreenType, RozmiaryPlikow> getRozmiaryFoto(){
        return rozmiaryFoto;
    }

    public void setRozmiaryFoto(Map<ScreenType, RozmiaryPlikow> rozmiaryFoto){
        this.rozmiaryFoto = rozmiaryFoto;
    }

    /**
     * Inclusive check: at exactly dataWidoczneOd or dataWidoczneDo the ranking is visible. Because
     * before and after return false for null, a missing bound is treated as open, and with both
     * bounds null the ranking is always visible.
     */
    public boolean rankingJestWidoczny(){
        return !Calendar.getInstance().before(getDataWidoczneOd()) && !Calendar.getInstance().after(getDataWidoczneDo());
    }
}
