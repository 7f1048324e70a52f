/*
 * Keeps the score for one route point. The score starts at a maximum, each used hint takes a fifth
 * of that maximum off with a floor of zero, and giving up sets it to zero.
 */
package games.outgo.transfer;

import com.google.gson.annotations.Expose;

public class PunktStan
{
    // Punkt trasy
    @Expose
    private Long idPunktu;

    @Expose
    private int iloscWykorzystanychPodpowiedzi;

    public Long getId()
    {
        return id;
    }

    @Expose
    private Long id;

    private float maksymalnaPunktacja;

    @Expose
    private float punktacja = 0;

    public void setId(Long id){ this.id = id;}
    public void setIdPunktu(Long id){ idPunktu = id;}

    public Long getIdPunktu(){ return idPunktu;}

    public float getPunktacja() {
        return punktacja;
    }
    public void setPunktacja(float punktacja) {
        this.punktacja = punktacja;
    }
    /**
     * With a maximum of 10 the penalty is 2, so a score of 10 drops to 8, 6, 4, 2 and 0 over five
     * hints and stays at 0 after that.
     */
    public float getKara() { return ( maksymalnaPunktacja /5); }

    public void decreasePunktacja()
    {
        this.punktacja = this.punktacja - getKara();
        if (this.punktacja < 0 ) this.punktacja = 0;
    }

    public void zjedzPunkty()
    {
        this.punktacja = 0;
    }

    public void setMaksymalnaPunktacja(float maksymalnaPunktacja) {
        this.maksymalnaPunktacja = maksymalnaPunktacja;
    }

    public void ustawMaksymalnaIAktualnaPunktacje(float maksymalnaPunktacja)
    {
        this.maksymalnaPunktacja = maksymalnaPunktacja;
        punktacja = maksymalnaPunktacja;
    }

    public float getMaksymalnaPunktacja()
    {
        return maksymalnaPunktacja;
    }

    public int getIloscWykorzystanychPodpowiedzi()
    {
        return iloscWykorzystanychPodpowiedzi;
    }

    /**
     * Unlike zuzyjPodpowiedz, it leaves the used-hint count unchanged.
     */
    public void poddajSie()
    {
        zjedzPunkty();
    }

    public void zuzyjPodpowiedz()
    {
        decreasePunktacja();
        iloscWykorzystanychPodpowiedzi++;
    }



}
