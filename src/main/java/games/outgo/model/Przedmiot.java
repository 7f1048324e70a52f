package games.outgo.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;

import java.io.File;

/**
 * Przedmiot w plecaku, podniesiony w punkcie trasy. Zapisywany przez Gson razem ze stanem gry;
 * pliki są transient (Gson ich nie zapisuje) i odtwarzane z identyfikatorów przez initFiles.
 */
public class Przedmiot {

    private String idPrzedmiotu;
    private String nazwaPrzedmiotu;
    private String opisPrzedmiotu;
    private Boolean swieci;

    /**
     * Trasa, w której katalogu plików punktów leżą pliki przedmiotu.
     */
    private Long idTrasy;
    private String idPlikuZdjecia;
    private String idPlikuAudio;

    private transient File zdjeciePrzedmiotu;
    private transient File audioPrzedmiotu;

    /**
     * Instances come only from the factory or from Gson, which can use this no-argument
     * constructor.
     */
    private Przedmiot() {
    }

    /**
     * Tworzy przedmiot z aktualnie włączonego punktu trasy.
     *
     * @return przedmiot lub null, gdy punkt nie daje przedmiotu
     */
    public static Przedmiot createFromAktualnieWlaczonyPunkt(Activity ctx) {
        KontrolerSciezki kontroler = KontrolerSciezki.getINSTANCE();
        PunktTrasyTransfer punkt = kontroler.getAktualnieWlaczonyPunkt();
        // A missing point or an empty item id means there is no item to pick up.
        if (punkt == null || TextUtils.isEmpty(punkt.getIdPrzedmiotu())) {
            return null;
        }

        Przedmiot przedmiot = new Przedmiot();
        przedmiot.idPrzedmiotu = punkt.getIdPrzedmiotu();
        przedmiot.nazwaPrzedmiotu = punkt.getNazwaPrzedmiotu();
        przedmiot.opisPrzedmiotu = punkt.getOpisPrzedmiotu();
        przedmiot.swieci = punkt.isPrzedmiotSwieci();
        // pliki punktów są pobierane do katalogu uruchomionej trasy
        przedmiot.idTrasy = kontroler.getTrasa().getId();
        // Only the first photo and audio file are kept. An empty list leaves the id null, so the
        // file is null too.
        if (!punkt.getIdkiPlikowZdjecPrzedmiotu().isEmpty()) {
            przedmiot.idPlikuZdjecia = punkt.getIdkiPlikowZdjecPrzedmiotu().get(0);
        }
        if (!punkt.getIdkiPlikowAudioPrzedmiotu().isEmpty()) {
            przedmiot.idPlikuAudio = punkt.getIdkiPlikowAudioPrzedmiotu().get(0);
        }
        przedmiot.initFiles(ctx);
        return przedmiot;
    }

    /**
     * Ustala pliki zdjęcia i audio przedmiotu (po utworzeniu i po odczycie stanu z dysku).
     */
    public void initFiles(Context ctx) {
        // Must run after the state is read back, because the transient files are then null.
        zdjeciePrzedmiotu = idPlikuZdjecia != null
                ? DataMgr.getInstance().getPlikPunktu(ctx, idTrasy, idPlikuZdjecia) : null;
        audioPrzedmiotu = idPlikuAudio != null
                ? DataMgr.getInstance().getPlikPunktu(ctx, idTrasy, idPlikuAudio) : null;
    }

    public String getIdPrzedmiotu() {
        return idPrzedmiotu;
    }

    public String getNazwaPrzedmiotu() {
        return nazwaPrzedmiotu;
    }

    public String getOpisPrzedmiotu() {
        return opisPrzedmiotu;
    }

    /**
     * Boxed, so it is null when the saved state lacks this field.
     */
    public Boolean isSwieci() {
        return swieci;
    }

    public File getZdjeciePrzedmiotu() {
        return zdjeciePrzedmiotu;
    }

    /**
     * @return plik audio lub null, gdy przedmiot nie ma audio
     */
    public File getAudioPrzedmiotu() {
        return audioPrzedmiotu;
    }
}
