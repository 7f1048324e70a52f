package games.outgo.activity;

import games.outgo.R;

/**
 * Dialog contract typed by the callback it reports to.
 */
public abstract class Okienko<T extends CallbackOkienka>
{
    public static enum TypOkienka
    {
        /**
         * Each dialog type carries the drawable used as its icon.
         */
        PODPOWIEDZ(R.drawable.dialog_podpowiedz),
        PLECAK(R.drawable.dialog_plecak),
        POPRAWNA_ODPOWIEDZ(R.drawable.dialog_poprawna_odpowiedz),
        NIEPOPRAWNA_ODPOWIEDZ(R.drawable.dialog_zla_odpowiedz),
        SLUCHAWKI(R.drawable.dialog_sluchawki),
        BLISKO_PUNKTU(R.drawable.dialog_punkt);

        private int ikona;
        TypOkienka(final int ikona)
        {
           this.ikona = ikona;
        }

        public int getIkona()
        {
            return ikona;
        }


    }

    public abstract boolean isVisible();
    /**
     * pokaż okienko
     */
    public abstract void pokazOkienko();
    /**
     * ustaw zawartość okienka
     * @param typOkienka - typ okienka
     * @param naglowek - nagłówek okienka
     * @param tresc - treść okienka
     * @param opisLewegoPrzyciskuPlus - opis lewego przycisku
     * @param opisPrawegoPrzyciskuPlus - opis prawego przycisku
     * @param callbackOkienka - callback okienka
     */
    public abstract void ustawZawartosc(final TypOkienka typOkienka, final String naglowek, final String tresc,
                                        final String opisLewegoPrzyciskuPlus, final String opisPrawegoPrzyciskuPlus,
                                        final T callbackOkienka);
    /**
     * zamknij okienko
     */
    public abstract void zamknijOkienko(final int millis);
    public abstract void klikniecieWstecz();
    abstract void destroy();
}
