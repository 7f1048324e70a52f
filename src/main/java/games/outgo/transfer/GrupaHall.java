/*
 * Immutable row of the group ranking created by HallOfFameGrup. It holds the picture id, summed
 * points, member count, name and optional group-size cap. getSredniaLiczbaPunktowWGrupie gives the
 * value that groups are ordered by.
 */
package games.outgo.transfer;

import java.math.BigDecimal;

public class GrupaHall {
    private final String zdjecieId;

    public String getZdjecieId() {
        return zdjecieId;
    }

    public BigDecimal getPkt() {
        return pkt;
    }

    public Integer getIloscOsob() {
        return iloscOsob;
    }

    public String getNazwa() {
        return nazwa;
    }

    private final BigDecimal pkt;
    private final Integer iloscOsob;
    private final String nazwa;
    private final Integer maksymalnaIloscOsobWGrupie;

    /**
     * Package-private, so only code in games.outgo.transfer can build rows.
     */
    GrupaHall(String zdjecieId, BigDecimal pkt, Integer iloscOsob, String nazwa, Integer maksymalnaIloscOsobWGrupie) {
        this.zdjecieId = zdjecieId;
        this.pkt = pkt;
        this.iloscOsob = iloscOsob;
        this.nazwa = nazwa;
        this.maksymalnaIloscOsobWGrupie = maksymalnaIloscOsobWGrupie;
    }

    public Integer getMaksymalnaIloscOsobWGrupie() {
        return maksymalnaIloscOsobWGrupie;
    }

    /**
     * Divides by the cap when one is set, else by the member count. For 30 points and 4 members
     * with no cap this gives 7.5; with a cap of 6 it gives 5.0. A zero divisor returns the whole
     * sum, so the result stays finite instead of becoming Infinity or NaN.
     */
    public double getSredniaLiczbaPunktowWGrupie() {
        if (getMaksymalnaIloscOsobWGrupie() == null) {
            if (getIloscOsob() == 0) {
                return getPkt().doubleValue();
            }
            return getPkt().doubleValue() / getIloscOsob();
        }
        if (getMaksymalnaIloscOsobWGrupie() == 0) {
            return getPkt().doubleValue();
        }
        return getPkt().doubleValue() / getMaksymalnaIloscOsobWGrupie().doubleValue();
    }

}
