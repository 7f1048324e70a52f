package games.outgo.transfer;

import java.io.Serializable;

/**
 * Artykuł (np. licencja) pobierany z serwera i parsowany przez Gson. Żadne pole nie jest
 * odczytywane przez aplikację.
 */
public class ArtykulTransfer implements Serializable {
}
