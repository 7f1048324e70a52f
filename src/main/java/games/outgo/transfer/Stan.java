/*
 * Tracks one player's progress along a route: the points visited so far with their scores, which
 * point is current and whether it is passed, distance, position and player details.
 * moveToNextPoint appends a new PunktStan and makes it current. The score, hint, penalty and
 * surrender methods then act on that point through getAktualnyPunkt, which finds it by id, so they
 * require a current point to exist. Fields marked @Expose are the ones meant for Gson
 * serialization; the others stay local.
 */
package games.outgo.transfer;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import games.outgo.Util;
import games.outgo.model.Przedmiot;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Reprezentuje stan gry na trasie.
 */
public class Stan{
    @Expose
    private Long id;
    // idStanu zawiera hash md5 z aktualnego czasu
    @Expose
    private String idStanu;
    @Expose
    private Long idAktualnegoPunktu;
    //ID numeryczne trasy
    @Expose
    private Long idTrasy;
    private Set<Long> idkiSpelnionychPunktowTla = new HashSet<>();

    @Expose
    private String idUrzadzenia;
    @Expose
    List<PunktStan> punkty = new LinkedList<>();
    @Expose
    private double przebytyDystans = 0;
    /**
     * Transient and not exposed, so it is left out of serialized state.
     */
    private transient LatLng poprzedniaLokalizacja;
    @Expose
    private Calendar czasRozpoczeciaTrasy;

    private List<Przedmiot> przedmioty;
    @Expose
    private String aktualnaPozycjaLatLng;
    @Expose
    private Calendar dataModyfikacji;
    @Expose
    private String wynikZakonczonejSciezki = null;
    @Expose
    private boolean sciezkaZakonczona = false;
    /**
     * Decides whether the current point's score counts in getPunktacja; moveToNextPoint resets it
     * to false.
     */
    @Expose
    private boolean aktualnyPunktJestZaliczony = false;
    @Expose
    private float stanBaterii;
    @Expose
    BigDecimal liczbaPunktow;
    @Expose
    private String imieINazwisko;
    @Expose
    private String email;
    @Expose
    private String pictureUrl;
    @Expose
    private String czasPrzejsciaGry;
    @Expose
    private String hashPunktow;
    /**
     * Starts at 0 and changes only through its setter; moveToNextPoint does not advance it.
     */
    @Expose
    private int idxKolejnegoPunktu = 0;


    public BigDecimal getLiczbaPunktow(){
        return liczbaPunktow;
    }

    public void setLiczbaPunktow(BigDecimal liczbaPunktow){
        this.liczbaPunktow = liczbaPunktow;
    }

    public Stan(){
    }

    /**
     * Records the start time as now and stores the route's points hash, then generujStan fills
     * idStanu from the clock. The no-argument constructor does none of this, so idStanu stays null
     * there until it is set.
     */
    public Stan(Long idTrasy, String UID, String hashPunktowTrasy){
        this.idTrasy = idTrasy;
        this.idUrzadzenia = UID;
        czasRozpoczeciaTrasy = Calendar.getInstance();
        setHashPunktow(hashPunktowTrasy);
        generujStan();
    }

    public int getIdxKolejnegoPunktu(){
        return idxKolejnegoPunktu;
    }

    public void setIdxKolejnegoPunktu(int idxKolejnegoPunktu){
        this.idxKolejnegoPunktu = idxKolejnegoPunktu;
    }

    public String getWynikZakonczonejSciezki(){
        return wynikZakonczonejSciezki;
    }

    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return id;
    }

    public Calendar getCzasRozpoczeciaTrasy(){
        return czasRozpoczeciaTrasy;
    }

    public void setCzasRozpoczeciaTrasy(Calendar czasRozpoczeciaTrasy){
        this.czasRozpoczeciaTrasy = czasRozpoczeciaTrasy;
    }

    public Long getIdTrasy(){
        return idTrasy;
    }

    /**
     * Fills idStanu only when it is still null, so an id already set is kept; the value is
     * Util.md5 of the current time in milliseconds, written as a decimal string.
     */
    private void generujStan(){
        if(idStanu == null){
            idStanu = Util.md5(String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }
    }

    public String getIdUrzadzenia(){
        return idUrzadzenia;
    }

    public void setIdUrzadzenia(String idUrzadzenia){
        this.idUrzadzenia = idUrzadzenia;
    }

    public List<PunktStan> getPunkty(){
        return punkty;
    }

    public void setPunkty(List<PunktStan> punkty){
        this.punkty = punkty;
    }

    /**
     * Returns the first PunktStan whose id equals idAktualnegoPunktu, or null when none matches,
     * including when idAktualnegoPunktu is null. The methods below that call it without a check
     * throw NullPointerException in that case.
     */
    public PunktStan getAktualnyPunkt(){
        for(PunktStan punkt : punkty){
            if(punkt.getIdPunktu().equals(idAktualnegoPunktu)){
                return punkt;
            }
        }
        return null;//brak aktualnego punktu
    }

    public boolean isAktualnyPunktJestZaliczony(){
        return aktualnyPunktJestZaliczony;
    }

    public void setAktualnyPunktJestZaliczony(boolean aktualnyPunktJestZaliczony){
        this.aktualnyPunktJestZaliczony = aktualnyPunktJestZaliczony;
    }

    public void decreasePunktacja(){
        getAktualnyPunkt().decreasePunktacja();
    }

    /**
     * The passed flag is cleared before the new point is added, so the new point stays out of
     * getPunktacja until it is marked passed. Each call appends a new entry even for a point id
     * already in the list, and getAktualnyPunkt then finds the earlier entry with that id.
     */
    public void moveToNextPoint(PunktTrasyTransfer pTra){
        aktualnyPunktJestZaliczony = false;
        PunktStan punkt = new PunktStan();
        punkt.setIdPunktu(pTra.getId());
        punkt.ustawMaksymalnaIAktualnaPunktacje(pTra.getMaksymalnaPunktacja());
        idAktualnegoPunktu = punkt.getIdPunktu();
        punkty.add(punkt);
    }

    public void setPrzedmioty(List<Przedmiot> przedmioty){
        this.przedmioty = przedmioty;
    }

    public List<Przedmiot> getPrzedmioty(){
        return przedmioty;
    }

    public void setIdTrasy(Long idTrasy){
        this.idTrasy = idTrasy;
    }

    public Long getIdAktualnegoPunktu(){
        return idAktualnegoPunktu;
    }

    public void setIdAktualnegoPunktu(Long idAktualnegoPunktu){
        this.idAktualnegoPunktu = idAktualnegoPunktu;
    }

    public void setIdStanu(String idStanu){
        this.idStanu = idStanu;
    }

    public String getIdStanu(){
        return idStanu;
    }

    public String getAktualnaPozycjaLatLng(){
        return aktualnaPozycjaLatLng;
    }

    public void setAktualnaPozycjaLatLng(String aktualnaPozycjaLatLng){
        this.aktualnaPozycjaLatLng = aktualnaPozycjaLatLng;
    }

    public Calendar getDataModyfikacji(){
        return dataModyfikacji;
    }

    public void setDataModyfikacji(Calendar dataModyfikacji){
        this.dataModyfikacji = dataModyfikacji;
    }

    /**
     * Adds every point's score except the current one, which counts only once
     * aktualnyPunktJestZaliczony is true; the current point is matched by reference. The sum is
     * rounded to two decimals: 7.125 becomes 712.5, Math.round gives 713, and dividing by 100
     * gives 7.13.
     */
    public float getPunktacja(){
        float suma = 0;
        for(PunktStan pu : punkty){
            if(pu != getAktualnyPunkt() || aktualnyPunktJestZaliczony){
                suma += pu.getPunktacja();
            }
        }
        return (float)Math.round(suma*100)/100;
    }

    /**
     * Builds "<score>/<max> pkt." for the current point, passing each number through
     * Util.usunZbedneMiejscaPoPrzecinku.
     */
    public String wezWynikZAktualnegoPunktu(){
        return Util.usunZbedneMiejscaPoPrzecinku(getAktualnyPunkt().getPunktacja()) + "/" + Util.usunZbedneMiejscaPoPrzecinku(getAktualnyPunkt().getMaksymalnaPunktacja()) + " pkt.";
    }

    public float getKaraAktualnegoPunktu(){
        return getAktualnyPunkt().getKara();
    }

    public void setWynikZakonczonejSciezki(String wynikZakonczonejSciezki){
        this.wynikZakonczonejSciezki = wynikZakonczonejSciezki;
    }

    public float getStanBaterii(){
        return stanBaterii;
    }

    public void setStanBaterii(float stanBaterii){
        this.stanBaterii = stanBaterii;
    }

    public boolean isSciezkaZakonczona(){
        return sciezkaZakonczona;
    }

    public void setSciezkaZakonczona(boolean sciezkaZakonczona){
        this.sciezkaZakonczona = sciezkaZakonczona;
    }

    public double getPrzebytyDystans(){
        return przebytyDystans;
    }

    public void setPrzebytyDystans(double przebytyDystans){
        this.przebytyDystans = przebytyDystans;
    }

    public LatLng getPoprzedniaLokalizacja(){
        return poprzedniaLokalizacja;
    }

    public void setPoprzedniaLokalizacja(LatLng poprzedniaLokalizacja){
        this.poprzedniaLokalizacja = poprzedniaLokalizacja;
    }

    public void setImieINazwisko(String imieINazwisko){
        this.imieINazwisko = imieINazwisko;
    }

    public String getImieINazwisko(){
        return imieINazwisko;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    public void setPictureUrl(String pictureUrl){
        this.pictureUrl = pictureUrl;
    }

    public String getPictureUrl(){
        return pictureUrl;
    }

    public void setCzasPrzejsciaGry(String czasPrzejsciaGry){
        this.czasPrzejsciaGry = czasPrzejsciaGry;
    }

    public String getCzasPrzejsciaGry(){
        return czasPrzejsciaGry;
    }

    public String getHashPunktow(){
        return hashPunktow;
    }

    public void setHashPunktow(String hashPunktow){
        this.hashPunktow = hashPunktow;
    }

    public int getIloscWykorzystywanychPodpowiedziWAktualnymPunkcie(){
        return getAktualnyPunkt().getIloscWykorzystanychPodpowiedzi();
    }

    public void poddajSie(){
        getAktualnyPunkt().poddajSie();
    }

    public void zuzyjPodpowiedz(){
        getAktualnyPunkt().zuzyjPodpowiedz();
    }

    /**
     * Never returns null: a null set is replaced with an empty one that is kept, so additions made
     * through the returned set persist.
     */
    public Set<Long> getIdkiSpelnionychPunktowTla(){
        if(idkiSpelnionychPunktowTla == null){
            idkiSpelnionychPunktowTla = new HashSet<>();
        }
        return idkiSpelnionychPunktowTla;
    }

    public void setIdkiSpelnionychPunktowTla(Set<Long> idkiSpelnionychPunktowTla){
        this.idkiSpelnionychPunktowTla = idkiSpelnionychPunktowTla;
    }
}
