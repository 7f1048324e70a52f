/*
 * Holds all data for one route point: its position, the riddle type with a correct answer and four
 * listed answers, four hints, the item it gives or needs, beacon texts and settings, dialogs,
 * triggers, and lists of file ids with their expected sizes. Points sort by idx through compareTo,
 * so a list of them can be ordered with Collections.sort. Two path methods turn an index into the
 * relative path of an audio file, built from the language DataMgr reports and from idSciezki.
 * PunktyTrasyPackage reads idSciezki and the size maps to check downloaded files.
 */
package games.outgo.transfer;

import android.content.Context;

import games.outgo.R;
import games.outgo.srv.DataMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PunktTrasyTransfer implements Serializable, Comparable<PunktTrasyTransfer>{

    /**
     * Identifier of the point itself, which is separate from idSciezki (used to pick the folder
     * for its files) and from idKolejnegoPunktu.
     */
    private Long id;

    /**
     * Each list holds file ids as strings and starts empty rather than null. The getters return
     * these same list objects and the setters store the given list itself, so a change made
     * through either side shows up in this point.
     */
    List<String> idkiPlikowZdjec = new ArrayList<>();
    List<String> idkiPlikowMapWewnetrznych = new ArrayList<>();
    List<String> idkiPlikowAudio = new ArrayList<>();
    List<String> idkiPlikowZawartosciDodatkowej = new ArrayList<>();
    List<String> idkiPlikowZdjecPrzedmiotu = new ArrayList<>();
    List<String> idkiPlikowAudioPrzedmiotu = new ArrayList<>();

    /**
     * As primitives these puzzle flags read false until they are set.
     */
    private boolean kamerkaDoPuzzli;
    private boolean kolejnoscPuzzli;
    /**
     * May stay null; naZakonczenieReagujeBeacon checks for that before it reads the GPIO flags.
     */
    private UstawieniaBeacona ustawieniaBeacona;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private boolean active;

    /**
     * Stored as given; nothing in this class compares it with the four listed answers.
     */
    public String getPrawidlowaOdpowiedz() {
        return prawidlowaOdpowiedz;
    }

    public void setPrawidlowaOdpowiedz(String prawidlowaOdpowiedz) {
        this.prawidlowaOdpowiedz = prawidlowaOdpowiedz;
    }

    private String prawidlowaOdpowiedz;

    public TypZagadki getTypZagadki() {
        return typZagadki;
    }



    public void setTypZagadki(TypZagadki typZagadki) {
        this.typZagadki = typZagadki;
    }



    @Override
    public int compareTo(PunktTrasyTransfer o) {
        // Orders by idx, smallest first. Boxing to Long only serves the comparison, and two points
        // with the same idx, such as two left at the default 0, compare as equal.
        return Long.valueOf(this.getIdx()).compareTo(Long.valueOf(o.getIdx()));
    }


    public float getMaksymalnaPunktacja() {
        return maksymalnaPunktacja;
    }

    public void setMaksymalnaPunktacja(float maksymalnaPunktacja) {
        this.maksymalnaPunktacja = maksymalnaPunktacja;
    }

    public String getTekstNaUkonczeniePunktu() {
        return tekstNaUkonczeniePunktu;
    }

    public void setTekstNaUkonczeniePunktu(String tekstNaUkonczeniePunktu) {
        this.tekstNaUkonczeniePunktu = tekstNaUkonczeniePunktu;
    }

    private TypZagadki typZagadki;
    private String tekstNaUkonczeniePunktu;
    private float maksymalnaPunktacja;

public List<String> getIdkiPlikowZdjec() {
    return idkiPlikowZdjec;
}

public void setIdkiPlikowZdjec(List<String> idkiPlikowZdjec) {
    this.idkiPlikowZdjec = idkiPlikowZdjec;
}


    public List<String> getIdkiPlikowAudioPrzedmiotu() {
        return idkiPlikowAudioPrzedmiotu;
    }

    public void setIdkiPlikowAudioPrzedmiotu(List<String> idkiPlikowAudioPrzedmiotu) {
        this.idkiPlikowAudioPrzedmiotu = idkiPlikowAudioPrzedmiotu;
    }

    public List<String> getIdkiPlikowZdjecPrzedmiotu() {
        return idkiPlikowZdjecPrzedmiotu;
    }

    public void setIdkiPlikowZdjecPrzedmiotu(List<String> idkiPlikowZdjecPrzedmiotu) {
        this.idkiPlikowZdjecPrzedmiotu = idkiPlikowZdjecPrzedmiotu;
    }

    public List<String> getIdkiPlikowZawartosciDodatkowej() {
        return idkiPlikowZawartosciDodatkowej;
    }

    public void setIdkiPlikowZawartosciDodatkowej(List<String> idkiPlikowZawartosciDodatkowej) {
        this.idkiPlikowZawartosciDodatkowej = idkiPlikowZawartosciDodatkowej;
    }

    public List<String> getIdkiPlikowAudio() {
        return idkiPlikowAudio;
    }

    public void setIdkiPlikowAudio(List<String> idkiPlikowAudio) {
        this.idkiPlikowAudio = idkiPlikowAudio;
    }

    public List<String> getIdkiPlikowMapWewnetrznych() {
        return idkiPlikowMapWewnetrznych;
    }

    public void setIdkiPlikowMapWewnetrznych(List<String> idkiPlikowMapWewnetrznych) {
        this.idkiPlikowMapWewnetrznych = idkiPlikowMapWewnetrznych;
    }

    public Long getIdSciezki() {
        return idSciezki;
    }

    public void setIdSciezki(Long idSciezki) {
        this.idSciezki = idSciezki;
    }

    /**
     * Joined as plain text into the audio paths and into PunktyTrasyPackage's folder name, so a
     * null id would appear there as the text null.
     */
    private Long idSciezki;

    private String nazwa;
    private String opis;

    private String opisPrzedmiotu;

    public String getOpisPrzedmiotu() {
        return opisPrzedmiotu;
    }

    public void setOpisPrzedmiotu(String opisPrzedmiotu) {
        this.opisPrzedmiotu = opisPrzedmiotu;
    }

    public UstawieniaBeacona getUstawieniaBeacona() {
        return ustawieniaBeacona;
    }

    public void setUstawieniaBeacona(UstawieniaBeacona ustawieniaBeacona) {
        this.ustawieniaBeacona = ustawieniaBeacona;
    }

    private double latitude;
    private double longitude;
    private Calendar lastChangeDate;

    /**
     * The four answer options and four hints sit in fixed slots; getPodpowiedz maps the numbers 1
     * to 4 onto the hint slots.
     */
    private String odpowiedz1;
    private String odpowiedz2;
    private String odpowiedz3;
    private String odpowiedz4;
    private String podpowiedz1;
    private String podpowiedz2;
    private String podpowiedz3;
    private String podpowiedz4;

    /**
     * These boxed Booleans, unlike the primitive flags, are null when never set, and unboxing such
     * a value to boolean throws NullPointerException. The get and is accessors both return the
     * same field.
     */
    private Boolean przedmiotSwieci;
    private Boolean zachowajKolejnosc;
    private String majorBeacon;

    public boolean isKamerkaDoPuzzli() {
        return kamerkaDoPuzzli;
    }

    public boolean isKolejnoscPuzzli() {
        return kolejnoscPuzzli;
    }

    public void setKamerkaDoPuzzli(boolean kamerkaDoPuzzli) {
        this.kamerkaDoPuzzli = kamerkaDoPuzzli;
    }

    public void setKolejnoscPuzzli(boolean kolejnoscPuzzli) {
        this.kolejnoscPuzzli = kolejnoscPuzzli;
    }

    /**
     * Defaults to true, where the other primitive flags default to false.
     */
    private boolean przedmiotWymaganyZnikaPoUzyciu = true;


    public boolean isPrzedmiotWymaganyZnikaPoUzyciu() {
        return przedmiotWymaganyZnikaPoUzyciu;
    }

    public void setPrzedmiotWymaganyZnikaPoUzyciu(boolean przedmiotWymaganyZnikaPoUzyciu) {
        this.przedmiotWymaganyZnikaPoUzyciu = przedmiotWymaganyZnikaPoUzyciu;
    }

    private Boolean mozeGracKilkaRazy;

    private boolean autoWlaczenie;

    public boolean isAutoWlaczenie() {
        return autoWlaczenie;
    }

    public void setAutoWlaczenie(boolean autoWlaczenie) {
        this.autoWlaczenie = autoWlaczenie;
    }


    public boolean isZakanczaGre() {
        return zakanczaGre;
    }

    public void setZakanczaGre(boolean zakanczaGre) {
        this.zakanczaGre = zakanczaGre;
    }

    /**
     * Package-private and set to false explicitly; code in other packages reaches it only through
     * isZakanczaGre and setZakanczaGre.
     */
    boolean zakanczaGre = false;

    private String wymaganyPrzedmiotId;

    /**
     * Standard sizes apply to every screen. The graphic sizes are keyed by ScreenType, and
     * PunktyTrasyPackage takes the entry for the device's screen type and merges it with the
     * standard sizes.
     */
    private RozmiaryPlikow rozmiaryPlikowStandardowych = new RozmiaryPlikow();
    private  Map<ScreenType, RozmiaryPlikow> rozmiaryPlikowGraficznych = new HashMap<>();

    public Map<ScreenType, RozmiaryPlikow> getRozmiaryPlikowGraficznych() {
        return rozmiaryPlikowGraficznych;
    }

    public void setRozmiaryPlikowGraficznych(Map<ScreenType, RozmiaryPlikow> rozmiaryPlikowGraficznych) {
        this.rozmiaryPlikowGraficznych = rozmiaryPlikowGraficznych;
    }

    public RozmiaryPlikow getRozmiaryPlikowStandardowych() {
        return rozmiaryPlikowStandardowych;
    }

    public void setRozmiaryPlikowStandardowych(RozmiaryPlikow rozmiaryPlikowStandardowych) {
        this.rozmiaryPlikowStandardowych = rozmiaryPlikowStandardowych;
    }

    /**
     * Boxed, so it can be null, unlike the primitive coordinates and flags.
     */
    private Long idKolejnegoPunktu;
    private TypPunktu typPunktu;

    public boolean isKolejnyPunktNatychmiast() {
        return kolejnyPunktNatychmiast;
    }

    public void setKolejnyPunktNatychmiast(boolean kolejnyPunktNatychmiast) {
        this.kolejnyPunktNatychmiast = kolejnyPunktNatychmiast;
    }

    /**
     * This flag and widocznyNaMapie read false until they are set.
     */
    private boolean kolejnyPunktNatychmiast;
    private boolean widocznyNaMapie;

    private String idPrzedmiotu;

    /**
     * Dialogs and triggers start as empty lists and, like the file id lists, are handed out and
     * replaced by reference.
     */
    List<DialogTransfer> dialogi = new ArrayList<>();
    List<WyzwalaczTransfer> wyzwalacze = new ArrayList<>();
    private String trescPrzyciskuBeacon;
    private String trescOkienkaBeacon;
    private String trescOkienkaBrakObslugiBeacon;

    public String getNazwaPrzedmiotu() {
        return nazwaPrzedmiotu;
    }

    public void setNazwaPrzedmiotu(String nazwaPrzedmiotu) {
        this.nazwaPrzedmiotu = nazwaPrzedmiotu;
    }

    private String nazwaPrzedmiotu;


    /**
     * Sort key for compareTo; it stays 0 until setIdx is called.
     */
    int idx = 0;

    public int getIdx()
    {
        return idx;
    }

    public void setIdx(int idx)
    {
        this.idx = idx;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Calendar getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(Calendar lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public List<DialogTransfer> getDialogi() {
        return dialogi;
    }

    public void setDialogi(List<DialogTransfer> dialogi) {
        this.dialogi = dialogi;
    }

    public List<WyzwalaczTransfer> getWyzwalacze() {
        return wyzwalacze;
    }

    public void setWyzwalacze(List<WyzwalaczTransfer> wyzwalacze) {
        this.wyzwalacze = wyzwalacze;
    }





    public String getOdpowiedz1() {
        return odpowiedz1;
    }

    public void setOdpowiedz1(String odpowiedz1) {
        this.odpowiedz1 = odpowiedz1;
    }

    public String getOdpowiedz2() {
        return odpowiedz2;
    }

    public void setOdpowiedz2(String odpowiedz2) {
        this.odpowiedz2 = odpowiedz2;
    }

    public String getOdpowiedz3() {
        return odpowiedz3;
    }

    public void setOdpowiedz3(String odpowiedz3) {
        this.odpowiedz3 = odpowiedz3;
    }

    public String getOdpowiedz4() {
        return odpowiedz4;
    }

    public void setOdpowiedz4(String odpowiedz4) {
        this.odpowiedz4 = odpowiedz4;
    }

    public String getPodpowiedz1() {
        return podpowiedz1;
    }

    /**
     * The numbers 1 to 4 return the matching hint, which may still be null if it was never set.
     * Any other number, such as 0 or 5, returns an empty string rather than null.
     */
    public String getPodpowiedz(int numerPodpowiedzi){
        switch(numerPodpowiedzi){
            case 1: return getPodpowiedz1();
            case 2: return getPodpowiedz2();
            case 3: return getPodpowiedz3();
            case 4: return getPodpowiedz4();
            default: return "";
        }
    }

    public void setPodpowiedz1(String podpowiedz1) {
        this.podpowiedz1 = podpowiedz1;
    }

    public String getPodpowiedz2() {
        return podpowiedz2;
    }

    public void setPodpowiedz2(String podpowiedz2) {
        this.podpowiedz2 = podpowiedz2;
    }

    public String getPodpowiedz3() {
        return podpowiedz3;
    }

    public void setPodpowiedz3(String podpowiedz3) {
        this.podpowiedz3 = podpowiedz3;
    }

    public String getPodpowiedz4() {
        return podpowiedz4;
    }

    public void setPodpowiedz4(String podpowiedz4) {
        this.podpowiedz4 = podpowiedz4;
    }

    /**
     * True when at least one internal map file id is listed. It calls size on the list, so a null
     * list given to the setter would throw here.
     */
    public boolean isPosiadaMapeWewnetrzna()
    {
        return idkiPlikowMapWewnetrznych.size()>0;
    }

    /**
     * Returns an empty string when there are no audio files. Otherwise indeksPliku indexes the
     * audio id list, so it must be below the list size. The
     * result is a relative path such as
     * Android/data/<package>/.data/pl/7_plikiPunktow/<fileId>.file, with the language lowercased
     * and the path ending in idSciezki followed by _plikiPunktow.
     */
    public String getAudioPath(Context context, long indeksPliku) {
        if(getIdkiPlikowAudio().isEmpty()){
            return "";
        }
        else {
            // The language is read from DataMgr on every call, so the path follows whichever
            // language DataMgr returns at that moment; toLowerCase uses the default locale.
            DataMgr dataMgr = DataMgr.getInstance();
            String language = dataMgr.getLanguage(context);
            // The long index is cast to int before get, so a negative index or one past the end
            // throws IndexOutOfBoundsException. For example, index 1 with ids [a, b] ends the path
            // in b.file. idSciezki and PLIKI_PUNKTOW_DIR are joined with no separator between
            // them.
            return "Android/data/"
                    + context.getString(R.string.fullPackageName)
                    + "/.data/"
                    + language.toLowerCase()
                    + "/"
                    +  idSciezki
                    + DataMgr.PLIKI_PUNKTOW_DIR
                    + getIdkiPlikowAudio().get((int) indeksPliku) + ".file";
        }
    }

    /**
     * Builds the same path layout as getAudioPath but takes the id from the item audio list, so
     * item audio files resolve into the same folder as the point's audio files. An empty list
     * gives an empty string, and an index out of range throws.
     */
    public String getAudioPrzedmiotuPath(Context context, long indeksPliku) {
        if(getIdkiPlikowAudioPrzedmiotu().isEmpty()){
            return "";
        }
        else {
            DataMgr dataMgr = DataMgr.getInstance();
            String language = dataMgr.getLanguage(context);
            return "Android/data/"
                    + context.getString(R.string.fullPackageName)
                    + "/.data/"
                    + language.toLowerCase()
                    + "/"
                    +  idSciezki
                    + DataMgr.PLIKI_PUNKTOW_DIR
                    + getIdkiPlikowAudioPrzedmiotu().get((int) indeksPliku) + ".file";
        }
    }

    public TypPunktu getTypPunktu() {
        return typPunktu;
    }

    public void setTypPunktu(TypPunktu typPunktu) {
        this.typPunktu = typPunktu;
    }

    public Boolean getPrzedmiotSwieci() {
        return przedmiotSwieci;
    }

    public Boolean isPrzedmiotSwieci() {
        return przedmiotSwieci;
    }

    public void setPrzedmiotSwieci(Boolean przedmiotSwieci) {
        this.przedmiotSwieci = przedmiotSwieci;
    }

    public String getIdPrzedmiotu() {
        return idPrzedmiotu;
    }

    public void setIdPrzedmiotu(String idPrzedmiotu) {
        this.idPrzedmiotu = idPrzedmiotu;
    }

    public String getWymaganyPrzedmiotId() {
        return wymaganyPrzedmiotId;
    }

    public void setWymaganyPrzedmiotId(String wymaganyPrzedmiotId) {
        this.wymaganyPrzedmiotId = wymaganyPrzedmiotId;
    }

    public boolean isWidocznyNaMapie() {return widocznyNaMapie; }
    public void setWidocznyNaMapie(boolean widocznyNaMapie) {   this.widocznyNaMapie = widocznyNaMapie; }

    /**
     * False when there are no beacon settings; otherwise true if either GPIO result flag, 0 or 1,
     * is active.
     */
    public boolean naZakonczenieReagujeBeacon()
    {
        return getUstawieniaBeacona()!=null && (getUstawieniaBeacona().isGpioWynik0Aktywne()||getUstawieniaBeacona().isGpioWynik1Aktywne());
    }

    public Long getIdKolejnegoPunktu() {
        return idKolejnegoPunktu;
    }

    public void setIdKolejnegoPunktu(Long idKolejnegoPunktu) {
        this.idKolejnegoPunktu = idKolejnegoPunktu;
    }

    public Boolean getMozeGracKilkaRazy() {
        return mozeGracKilkaRazy;
    }

    public void setMozeGracKilkaRazy(Boolean mozeGracKilkaRazy) {
        this.mozeGracKilkaRazy = mozeGracKilkaRazy;
    }

    public Boolean getZachowajKolejnosc() {
        return zachowajKolejnosc;
    }

    public Boolean isZachowajKolejnosc() {
        return zachowajKolejnosc;
    }

    public void setZachowajKolejnosc(Boolean zachowajKolejnosc) {
        this.zachowajKolejnosc = zachowajKolejnosc;
    }



    public String getMajorBeacon() {
        return majorBeacon;
    }

    public void setMajorBeacon(String majorBeacon) {
        this.majorBeacon = majorBeacon;
    }

    public String getTrescPrzyciskuBeacon() {
        return trescPrzyciskuBeacon;
    }

    public void setTrescPrzyciskuBeacon(String trescPrzyciskuBeacon) {
        this.trescPrzyciskuBeacon = trescPrzyciskuBeacon;
    }

    public String getTrescOkienkaBeacon() {
        return trescOkienkaBeacon;
    }

    public void setTrescOkienkaBeacon(String trescOkienkaBeacon) {
        this.trescOkienkaBeacon = trescOkienkaBeacon;
    }

    public String getTrescOkienkaBrakObslugiBeacon() {
        return trescOkienkaBrakObslugiBeacon;
    }

    public void setTrescOkienkaBrakObslugiBeacon(String trescOkienkaBrakObslugiBeacon) {
        this.trescOkienkaBrakObslugiBeacon = trescOkienkaBrakObslugiBeacon;
    }
}
