/*
 * Serializable description of one ranking group: id, graphic file ids, code, name, member players
 * and an optional cap on group size. HallOfFameGrup takes the first graphic id as the group
 * picture and sums the players' points. The cap decides whether the average divides by the cap or
 * by the real member count.
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class GrupaTransfer implements Serializable {

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    private Long id;

    public void setIdkiPlikowGrafiki(List<String> plikiGrafiki) {
        this.idkiPlikowGrafiki = plikiGrafiki;
    }

    public List<String> getIdkiPlikowGrafiki() {
        return this.idkiPlikowGrafiki;
    }

    /**
     * Must be non-null for HallOfFameGrup, which checks its size before reading element 0.
     */
    private List<String> idkiPlikowGrafiki;

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getKod() {
        return this.kod;
    }

    private String kod;

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getNazwa() {
        return this.nazwa;
    }

    private String nazwa;

    public void setGracze(Set<GraczTransfer> gracze) {
        this.gracze = gracze;
    }

    public Set<GraczTransfer> getGracze() {
        return this.gracze;
    }

    private Set<GraczTransfer> gracze;

    public Integer getMaksymalnaIloscOsobWGrupie() {
        return maksymalnaIloscOsobWGrupie;
    }

    public void setMaksymalnaIloscOsobWGrupie(Integer maksymalnaIloscOsobWGrupie) {
        this.maksymalnaIloscOsobWGrupie = maksymalnaIloscOsobWGrupie;
    }

    /**
     * Null means no cap; see GrupaHall.getSredniaLiczbaPunktowWGrupie.
     */
    private Integer maksymalnaIloscOsobWGrupie;
}
