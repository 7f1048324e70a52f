package games.outgo.service;

/**
 * Zdarzenie EventBus: odtwórz dźwięk w aktywnym ekranie.
 */
public class EventPlay {
}
