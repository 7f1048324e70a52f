/*
 * Compares the files that a set of transfers needs with the files already on the device, to work
 * out what to download. Subclasses supply the transfers, each transfer's expected file names with
 * sizes, and the local files to compare against. getIloscDanychDoPobraniaAktualizacji returns the
 * total bytes to fetch and fills a per-transfer list of names plus a file count. Those two results
 * reflect only the last call, so call it before reading them.
 */
package games.outgo.transfer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class LazyFileChecker<T> {
	private int liczbaPlikowDoPobrania = 0;

	public long getIloscDanychDoPobraniaAktualizacji(Context context, String languageTag) {
		// Clears previous results so repeated calls do not accumulate.
		liczbaPlikowDoPobrania = 0;
		mapaPlikiDoPobrania.clear();
		long iloscDanychDoPobrania = 0;

		for (T transfer : getTransfers()) {
			List<String> nazwyPlikowDoSciagniecia = mapaPlikiDoPobrania.get(transfer);
			if (nazwyPlikowDoSciagniecia == null) {
				nazwyPlikowDoSciagniecia = new ArrayList<String>();
				mapaPlikiDoPobrania.put(transfer, nazwyPlikowDoSciagniecia);
			}
			Map<String, Long> mapaRozmiarowPlikow = getMapaRozmiarowPlikow(context, transfer);
			for (String fileName : mapaRozmiarowPlikow.keySet()) {
				Long rozmiarPlikuWDanychPobieranych = mapaRozmiarowPlikow.get(fileName);
				boolean znalezionoIdentycznyPlik = false;
				// getListaPlikow is called again for every expected file name.
				for (File currentFile : getListaPlikow(context, transfer)) {
					String[] strings = currentFile.getName().split("\\.");
					// Matches on the part before the first dot, ignoring case, so "42.file"
					// matches a local "42.jpg"; the first match ends the search. A match is queued
					// when its size differs, for example 1000 expected against 900 on disk.
					if (strings[0].equalsIgnoreCase(fileName.split("\\.")[0])) {
						znalezionoIdentycznyPlik = true;
						if (rozmiarPlikuWDanychPobieranych != currentFile.length()) {
							iloscDanychDoPobrania += rozmiarPlikuWDanychPobieranych;
							nazwyPlikowDoSciagniecia.add(fileName);
							liczbaPlikowDoPobrania++;
						}
						break;
					}
				}
				// No local file with that base name, so the file is queued with its full size.
				if (!znalezionoIdentycznyPlik) {
					iloscDanychDoPobrania += rozmiarPlikuWDanychPobieranych;
					nazwyPlikowDoSciagniecia.add(fileName);
					liczbaPlikowDoPobrania++;
				}

			}
		}

		return iloscDanychDoPobrania;
	}

	public int getLiczbaPlikowDoPobrania() {
		return liczbaPlikowDoPobrania;
	}

	/**
	 * Keys are transfer objects, so lookups rely on their equals and hashCode.
	 */
	Map<T, List<String>> mapaPlikiDoPobrania = new HashMap<T, List<String>>();

	protected abstract Map<String, Long> getMapaRozmiarowPlikow(Context context, T transfer);

	protected abstract List<T> getTransfers();

	protected abstract List<File> getListaPlikow(Context context, T transfer);

	public Map<T, List<String>> getMapaPlikiDoPobrania() {
		return mapaPlikiDoPobrania;
	}

}
