/*
 * Carries one dialog step as a serializable value: actor name, text, background and actor graphic
 * ids, a main audio id, and three numbered answer slots, each with answer text, reaction text,
 * reaction audio id, point id and a boolean flag. Most members are plain accessors. The four audio
 * methods turn a stored audio id into a file path. That path lies under the language storage
 * directory of the current trasa, which they read from the KontrolerSciezki and DataMgr singletons
 * at call time. A Context is passed in on each call and never held in a field.
 */
package games.outgo.transfer;

import android.content.Context;

import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;

import java.io.File;
import java.io.Serializable;

public class DialogTransfer implements Serializable {
	private Long id;
	/**
	 * Starts at 0 rather than null, so getIdx returns null only after setIdx(null).
	 */
	private Integer idx = 0;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	/**
	 * Graphic id for the background; grafikaAktoraId below is the one for the actor.
	 */
	private Long grafikaTlaId;

	public Long getGrafikaAktoraId() {
		return grafikaAktoraId;
	}

	public void setGrafikaAktoraId(Long grafikaAktoraId) {
		this.grafikaAktoraId = grafikaAktoraId;
	}

	public Long getGrafikaTlaId() {
		return grafikaTlaId;
	}

	public void setGrafikaTlaId(Long grafikaTlaId) {
		this.grafikaTlaId = grafikaTlaId;
	}

	private Long grafikaAktoraId;
	/**
	 * Point ids numbered 1 to 3 like the answer fields; null when unset.
	 */
	private Long idPunktuDlaOdp1;
	private Long idPunktuDlaOdp2;
	private Long idPunktuDlaOdp3;

	public Long getIdPunktuDlaOdp1() {
		return idPunktuDlaOdp1;
	}

	public void setIdPunktuDlaOdp1(Long idPunktuDlaOdp1) {
		this.idPunktuDlaOdp1 = idPunktuDlaOdp1;
	}

	public Long getIdPunktuDlaOdp2() {
		return idPunktuDlaOdp2;
	}

	public void setIdPunktuDlaOdp2(Long idPunktuDlaOdp2) {
		this.idPunktuDlaOdp2 = idPunktuDlaOdp2;
	}

	public Long getIdPunktuDlaOdp3() {
		return idPunktuDlaOdp3;
	}

	public void setIdPunktuDlaOdp3(Long idPunktuDlaOdp3) {
		this.idPunktuDlaOdp3 = idPunktuDlaOdp3;
	}

	public boolean isPunktDlaOdp1OdRazu() {
		return punktDlaOdp1OdRazu;
	}

	public void setPunktDlaOdp1OdRazu(boolean punktDlaOdp1OdRazu) {
		this.punktDlaOdp1OdRazu = punktDlaOdp1OdRazu;
	}

	public boolean isPunktDlaOdp2OdRazu() {
		return punktDlaOdp2OdRazu;
	}

	public void setPunktDlaOdp2OdRazu(boolean punktDlaOdp2OdRazu) {
		this.punktDlaOdp2OdRazu = punktDlaOdp2OdRazu;
	}

	public boolean isPunktDlaOdp3OdRazu() {
		return punktDlaOdp3OdRazu;
	}

	public void setPunktDlaOdp3OdRazu(boolean punktDlaOdp3OdRazu) {
		this.punktDlaOdp3OdRazu = punktDlaOdp3OdRazu;
	}

	/**
	 * Primitive flags, so each is false until its setter is called.
	 */
	private boolean punktDlaOdp1OdRazu;
	private boolean punktDlaOdp2OdRazu;
	private boolean punktDlaOdp3OdRazu;
	private String odpowiedz1;
	private String odpowiedz2;
	private String odpowiedz3;
	private String reakcja1;
	private String reakcja2;
	private String reakcja3;
	/**
	 * Audio ids stay null when a slot has no audio, and the path getters below then return an
	 * empty string.
	 */
	private Long audioGlowneId;
	private Long reakcjaAudio1Id;
	private Long reakcjaAudio2Id;
	private Long reakcjaAudio3Id;
	private String nazwaAktora;
	private String tresc;

	public String getNazwaAktora() {
		return nazwaAktora;
	}

	public void setNazwaAktora(String nazwaAktora) {
		this.nazwaAktora = nazwaAktora;
	}

	public String getTresc() {
		return tresc;
	}

	public void setTresc(String tresc) {
		this.tresc = tresc;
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

	public String getReakcja1() {
		return reakcja1;
	}

	public void setReakcja1(String reakcja1) {
		this.reakcja1 = reakcja1;
	}

	public String getReakcja2() {
		return reakcja2;
	}

	public void setReakcja2(String reakcja2) {
		this.reakcja2 = reakcja2;
	}

	public String getReakcja3() {
		return reakcja3;
	}

	public void setReakcja3(String reakcja3) {
		this.reakcja3 = reakcja3;
	}

	public Long getAudioGlowneId() {
		return audioGlowneId;
	}

	public void setAudioGlowneId(Long audioGlowneId) {
		this.audioGlowneId = audioGlowneId;
	}

	public Long getReakcjaAudio1Id() {
		return reakcjaAudio1Id;
	}

	public void setReakcjaAudio1Id(Long reakcjaAudio1Id) {
		this.reakcjaAudio1Id = reakcjaAudio1Id;
	}

	public Long getReakcjaAudio2Id() {
		return reakcjaAudio2Id;
	}

	public void setReakcjaAudio2Id(Long reakcjaAudio2Id) {
		this.reakcjaAudio2Id = reakcjaAudio2Id;
	}

	public Long getReakcjaAudio3Id() {
		return reakcjaAudio3Id;
	}

	public void setReakcjaAudio3Id(Long reakcjaAudio3Id) {
		this.reakcjaAudio3Id = reakcjaAudio3Id;
	}

	/**
	 * Empty string when no main audio id is set; otherwise, for example, id 17 gives the storage
	 * directory, the platform separator and "17.file".
	 */
	public String getAudioGlownePath(Context context) {
		if (getAudioGlowneId() == null) {
			return "";
		}
		return getLanguageStorageDir(context) + File.separator + getAudioGlowneId() + ".file";
	}


	/**
	 * Looks the directory up on every call from the trasa KontrolerSciezki currently holds,
	 * putting that trasa's id in front of DataMgr.PLIKI_PUNKTOW_DIR. The same audio id can
	 * therefore give a different path once the active trasa changes. A trasa must be set before
	 * any audio path is requested.
	 */
	private File getLanguageStorageDir(Context context) {
		return DataMgr.getInstance().getLanguageStorageDir(context,
				KontrolerSciezki.getINSTANCE().getTrasa().getId() + DataMgr.PLIKI_PUNKTOW_DIR);
	}

	/**
	 * Same scheme as getAudioGlownePath, for reaction 1: empty string for a null id, else
	 * directory/id.file.
	 */
	public String getAudioReakcji1(Context context) {
		if (getReakcjaAudio1Id() == null) {
			return "";
		}
		return getLanguageStorageDir(context) + File.separator + getReakcjaAudio1Id() + ".file";

	}

	/**
	 * Reaction 2 variant of the same null-to-empty path rule.
	 */
	public String getAudioReakcji2(Context context) {
		if (getReakcjaAudio2Id() == null) {
			return "";
		}
		return getLanguageStorageDir(context) + File.separator + getReakcjaAudio2Id() + ".file";
	}

	/**
	 * Reaction 3 variant of the same null-to-empty path rule.
	 */
	public String getAudioReakcji3(Context context) {
		if (getReakcjaAudio3Id() == null) {
			return "";
		}
		return getLanguageStorageDir(context) + File.separator + getReakcjaAudio3Id() + ".file";
	}
}
