/*
 * Builds the individual ranking rows (Hall) from game results. The constructor fills halls from
 * the first group of a RankingTransfer, taking only players marked as finished. getHalls returns
 * that list as built; when it is empty, it converts stanyGry instead and sorts those rows by
 * descending score. stanyGry starts empty and has no setter here.
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HallOfFame implements Serializable {
	List<Stan> stanyGry = new ArrayList<Stan>();
		List<Hall> halls = new ArrayList<Hall>();

	public HallOfFame(RankingTransfer ranking) {
		// An empty group set leaves halls empty, so getHalls later falls back to stanyGry.
		if (!ranking.getGrupy().iterator().hasNext()){
			return;
		}

		// Only the first group from the Set's iterator is read; with several groups, which one
		// that is depends on the Set implementation.
		GrupaTransfer grupaJedyna =
				ranking.getGrupy().iterator().next();
		for (GraczTransfer gracz : grupaJedyna.getGracze()) {
			if (!gracz.isZakonczonaGra()){
				continue;
			}
			Hall hall = new Hall();
			hall.setDataModyfikacji(gracz.getDataZdobyciaPunktow());
			// Name fallback: a null or empty name with a uniqueId "abc" becomes "Graczabc"; with
			// no uniqueId the blank name is copied as is.
			if (gracz.getImieINazwisko() == null || gracz.getImieINazwisko().length() == 0){
				if (gracz.getUniqueId() != null){
					hall.setImieINazwisko("Gracz" + gracz.getUniqueId());
				} else {
					hall.setImieINazwisko(gracz.getImieINazwisko());
				}
			} else {
				hall.setImieINazwisko(gracz.getImieINazwisko());
			}
			hall.setPictureUrl(gracz.getZdjecieZFacebooka());
			// The constructor does not sort, so these rows keep the iteration order of the player
			// Set.
			hall.setWynikZakonczonejSciezki(gracz.getLiczbaZdobytychPunktow().toString());
			halls.add(hall);
		}


	}

	public List<Hall> getHalls() {
		// Replaces a null list left by setHalls(null), so this getter never returns null.
		if (halls == null) {
			halls = new ArrayList<Hall>();
		}
		if (halls.size() == 0) {
			przygotujHallZeStanow();
		}
		return halls;
	}

	private void przygotujHallZeStanow() {
		for (Stan stan : stanyGry) {
			Hall hall = new Hall();
			hall.setDataModyfikacji(stan.getDataModyfikacji());
			hall.setImieINazwisko(stan.getImieINazwisko());
			hall.setPictureUrl(stan.getPictureUrl());
			hall.setWynikZakonczonejSciezki(stan.getWynikZakonczonejSciezki());
			halls.add(hall);
		}
		// Sorts ascending by the number before the first space, then reverses, so "12 pkt" and "30
		// pkt" end up as 30 then 12. Reversing the stable sort puts equal scores in the opposite
		// of their stanyGry order.
		Collections.sort(halls, new Comparator<Hall>() {
			@Override
			public int compare(Hall o1, Hall o2) {
				return new BigDecimal(o1.getWynikZakonczonejSciezki().split(" ")[0]).compareTo(
						new BigDecimal(o2.getWynikZakonczonejSciezki().split(" ")[0])
				);
			}
		});
		Collections.reverse(halls);
	}

	public void setHalls(List<Hall> halls) {
		this.halls = halls;
	}

}
