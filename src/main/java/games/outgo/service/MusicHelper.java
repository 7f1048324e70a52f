package games.outgo.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Odtwarzacz dźwięków gry: jeden MediaPlayer na kanał. MAIN - dźwięk pierwszego planu (opisy
 * punktów, dialogi, przedmioty), SECOND - dźwięki tła.
 */
public class MusicHelper {

    public enum SoundChannel {
        MAIN, SECOND
    }

    /**
     * At most one player per channel. A missing entry means the channel is empty.
     */
    private final Map<SoundChannel, MediaPlayer> odtwarzacze = new EnumMap<>(SoundChannel.class);

    /**
     * Nazwa załadowanego w kanale dźwięku, porównywana przez ekrany z własną ścieżką audio.
     */
    private final Map<SoundChannel, String> nazwyPlikow = new EnumMap<>(SoundChannel.class);

    public boolean isPlaying(SoundChannel kanal) {
        MediaPlayer odtwarzacz = odtwarzacze.get(kanal);
        return odtwarzacz != null && odtwarzacz.isPlaying();
    }

    /**
     * Zatrzymuje kanał i zwalnia jego odtwarzacz; kanał nie ma już załadowanego pliku.
     */
    public void stopMusic(SoundChannel kanal) {
        // The name is removed even when the channel had no player.
        nazwyPlikow.remove(kanal);
        MediaPlayer odtwarzacz = odtwarzacze.remove(kanal);
        if (odtwarzacz != null) {
            if (odtwarzacz.isPlaying()) {
                odtwarzacz.stop();
            }
            // A released player cannot be used again, which is why it has already left the map.
            odtwarzacz.release();
        }
    }

    public void pauseMusic(SoundChannel kanal) {
        if (isPlaying(kanal)) {
            // A paused player stays in the map, so restoreMusic can resume it.
            odtwarzacze.get(kanal).pause();
        }
    }

    /**
     * Wznawia wstrzymany dźwięk kanału (zakończony gra od początku).
     */
    public void restoreMusic(SoundChannel kanal) {
        MediaPlayer odtwarzacz = odtwarzacze.get(kanal);
        if (odtwarzacz != null && !odtwarzacz.isPlaying()) {
            odtwarzacz.start();
        }
    }

    /**
     * Odtwarza zasób raw w kanale.
     */
    public void playMusic(Context ctx, SoundChannel kanal, int idZasobu) {
        // Stops the old sound first, so two players never share a channel.
        stopMusic(kanal);
        MediaPlayer odtwarzacz = MediaPlayer.create(ctx, idZasobu);
        // create returns null when the resource cannot be played. The channel then stays empty.
        if (odtwarzacz == null) {
            Log.e(getClass().getName(), "Nie można odtworzyć zasobu " + idZasobu);
            return;
        }
        odtwarzacze.put(kanal, odtwarzacz);
        // The name is a resource URI, so screens can compare it the same way as file paths.
        nazwyPlikow.put(kanal, "android.resource://" + ctx.getPackageName() + "/" + idZasobu);
        odtwarzacz.start();
    }

    /**
     * Odtwarza plik w kanale; nazwą odtwarzanego pliku jest jego ścieżka bezwzględna.
     */
    public void playSound(File plik, SoundChannel kanal) {
        odtworzPlik(plik, plik.getAbsolutePath(), kanal);
    }

    /**
     * Odtwarza pierwszy plik audio punktu. Plik leży w katalogu plików punktów trasy, a nazwą
     * odtwarzanego pliku jest punkt.getAudioPath(ctx, 0) - z tą wartością ekrany porównują
     * getPlayingFileName.
     */
    public void playSoundForPlace(Context ctx, PunktTrasyTransfer punkt, SoundChannel kanal) {
        // A point without audio clears the channel instead of leaving the previous sound playing.
        if (punkt.getIdkiPlikowAudio().isEmpty()) {
            stopMusic(kanal);
            return;
        }
        File plik = DataMgr.getInstance().getPlikPunktu(ctx, punkt.getIdSciezki(),
                punkt.getIdkiPlikowAudio().get(0));
        // The stored name is getAudioPath, not plik's path. Screens compare against that value.
        odtworzPlik(plik, punkt.getAudioPath(ctx, 0), kanal);
    }

    public void setMusicVolume(float glosnosc, SoundChannel kanal) {
        MediaPlayer odtwarzacz = odtwarzacze.get(kanal);
        if (odtwarzacz != null) {
            odtwarzacz.setVolume(glosnosc, glosnosc);
        }
    }

    /**
     * @return nazwa dźwięku załadowanego w kanale lub "" gdy kanał jest pusty
     */
    public String getPlayingFileName(SoundChannel kanal) {
        String nazwa = nazwyPlikow.get(kanal);
        return nazwa != null ? nazwa : "";
    }

    /**
     * Zastępuje dźwięk kanału plikiem. Gdy pliku nie da się odtworzyć (np. nie jest jeszcze
     * pobrany), kanał zostaje pusty, więc kolejne odtworzenie spróbuje ponownie.
     */
    private void odtworzPlik(File plik, String nazwa, SoundChannel kanal) {
        stopMusic(kanal);
        if (plik == null) {
            return;
        }
        MediaPlayer odtwarzacz = new MediaPlayer();
        try {
            odtwarzacz.setDataSource(plik.getAbsolutePath());
            // prepare is synchronous and blocks the calling thread until the file is ready.
            odtwarzacz.prepare();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Nie można odtworzyć pliku " + plik.getAbsolutePath(), e);
            // Releasing here frees the failed player, and the channel was already emptied by
            // stopMusic.
            odtwarzacz.release();
            return;
        }
        // The player is stored only after a successful prepare, so the map never holds an
        // unprepared one.
        odtwarzacze.put(kanal, odtwarzacz);
        nazwyPlikow.put(kanal, nazwa);
        odtwarzacz.start();
    }
}
