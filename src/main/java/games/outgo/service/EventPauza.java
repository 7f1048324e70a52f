package games.outgo.service;

/**
 * Zdarzenie EventBus: wstrzymaj dźwięk w aktywnym ekranie.
 */
public class EventPauza {
}
