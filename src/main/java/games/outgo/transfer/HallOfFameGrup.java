/*
 * Turns a RankingTransfer into group ranking rows (GrupaHall) ordered for display. getGrupyHall
 * builds the rows on the first call that finds the list empty. For each group it takes the first
 * graphic id as the picture and sums each player's leading numeric points. It also records player
 * count, name and cap, then sorts. The rows stay cached, so a later setRanking does not rebuild
 * them unless the list is empty.
 */
package games.outgo.transfer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HallOfFameGrup implements Serializable {
    @Expose
    private RankingTransfer ranking;
    private List<GrupaHall> grupyHall = new LinkedList<GrupaHall>();

    public void setRanking(RankingTransfer ranking) {
        this.ranking = ranking;
    }

    public RankingTransfer getRanking() {
        return ranking;
    }


    public List<GrupaHall> getGrupyHall() {
        if (grupyHall.size() == 0) {
            // ranking must be set before the first call.
            if (ranking.getGrupy().size() != 0) {
                przygotujGrupyHall(ranking.getGrupy());
            }
        }
        return grupyHall;
    }

    public void setGrupyHall(List<GrupaHall> grupyHall) {
        this.grupyHall = grupyHall;
    }

    private void przygotujGrupyHall(Set<GrupaTransfer> grupy) {
        for (GrupaTransfer grupaTransfer : grupy) {
            String zdjecie = null;
            if (grupaTransfer.getIdkiPlikowGrafiki().size() > 0) {
                zdjecie = grupaTransfer.getIdkiPlikowGrafiki().get(0);
            }
            // Players with "10 pkt" and "20 pkt" give a sumaPkt of 30.0.
            BigDecimal sumaPkt = new BigDecimal("0.0");
            for (GraczTransfer graczTransfer : grupaTransfer.getGracze()) {
                sumaPkt = sumaPkt.add(
                        new BigDecimal(
                                graczTransfer.getLiczbaZdobytychPunktow().split(" ")[0]
                        )
                );
            }

            int iloscOsob = grupaTransfer.getGracze().size();
            GrupaHall grupaHall = new GrupaHall(zdjecie, sumaPkt, iloscOsob, grupaTransfer.getNazwa(), grupaTransfer.getMaksymalnaIloscOsobWGrupie());
            grupyHall.add(grupaHall);
        }

        // Orders by higher average first (negated Double.compare), then by fewer players first,
        // then by name in natural String order.
        Collections.sort(grupyHall, new Comparator<GrupaHall>() {
            @Override
            public int compare(GrupaHall lhs, GrupaHall rhs) {
                int sredniaCompare = Double.compare(lhs.getSredniaLiczbaPunktowWGrupie(), rhs.getSredniaLiczbaPunktowWGrupie());
                if (sredniaCompare != 0) {
                    return -sredniaCompare;
                }
                int iloscOsobCompare = lhs.getIloscOsob().compareTo(rhs.getIloscOsob());
                if (iloscOsobCompare != 0) {
                    return iloscOsobCompare;
                }
                return lhs.getNazwa().compareTo(rhs.getNazwa());

            }
        });
    }
}
