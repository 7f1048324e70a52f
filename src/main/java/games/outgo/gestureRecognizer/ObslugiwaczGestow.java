package games.outgo.gestureRecognizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import games.outgo.drag.DragLayer;

import java.util.Random;

/**
 * Obsluga dotyku obrazka przez jego macierz.
 * STANDARDOWY: zdjecie dopasowane do widoku, powiekszane dwoma palcami i przesuwane.
 * PUZZLE_*: puzel to przezroczysty obrazek na calej warstwie {@link DragLayer}; na poczatku lezy w
 * losowym miejscu, chwytany jest tylko za nieprzezroczysta czesc (dotyk obok trafia do puzli
 * pod spodem), a przesuwa go warstwa. PUZZLE_Z_KOLEJNOSCIA zachowuje kolejnosc ulozenia puzli
 * jeden na drugim, PUZZLE_BEZ_KOLEJNOSCI przenosi chwycony puzel na wierzch.
 */
public class ObslugiwaczGestow implements View.OnTouchListener, View.OnLayoutChangeListener {

    public enum RodzajObrazka {
        STANDARDOWY, PUZZLE_Z_KOLEJNOSCIA, PUZZLE_BEZ_KOLEJNOSCI
    }

    /**
     * Najwieksze powiekszenie, liczone wzgledem zdjecia dopasowanego do widoku.
     */
    private static final float MAKSYMALNE_POWIEKSZENIE = 5.0f;
    /**
     * Piksel o mniejszej nieprzezroczystosci nie nalezy do puzla.
     */
    private static final int PROG_PRZEZROCZYSTOSCI = 32;
    /**
     * Co ktory piksel jest sprawdzany przy szukaniu nieprzezroczystej czesci puzla.
     */
    private static final int KROK_SKANOWANIA = 4;
    private static final Random LOSOWANIE = new Random();

    private final ImageView obraz;
    private final RodzajObrazka rodzaj;
    private final ScaleGestureDetector wykrywaczSkali;
    private final Matrix macierz = new Matrix();
    private final Matrix odwrotnosc = new Matrix();
    private float skalaDopasowania = 1.0f;
    private float ostatnieX;
    private float ostatnieY;
    private boolean ulozony = false;

    public ObslugiwaczGestow(Context ctx, ImageView obraz, RodzajObrazka rodzaj) {
        this.obraz = obraz;
        this.rodzaj = rodzaj;
        this.wykrywaczSkali = new ScaleGestureDetector(ctx, new SluchaczSkali());
        obraz.setScaleType(ImageView.ScaleType.MATRIX);
        obraz.setOnTouchListener(this);
        obraz.addOnLayoutChangeListener(this);
        // Widok bez rozmiaru jest ukladany dopiero po pierwszym ulozeniu (onLayoutChange).
        if (obraz.getWidth() > 0 && obraz.getHeight() > 0) {
            ustawPoczatkowaMacierz();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Puzel jest rozkladany raz; zdjecie jest dopasowywane od nowa, gdy widok zmieni rozmiar.
        boolean zmienionyRozmiar = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
        // A piece is positioned randomly only once, so it does not jump on each relayout. A photo
        // is refitted on a size change, which discards the user's zoom.
        if (!ulozony || (zmienionyRozmiar && rodzaj == RodzajObrazka.STANDARDOWY)) {
            ustawPoczatkowaMacierz();
        }
    }

    /**
     * Does nothing until the view has a size and the drawable has a positive intrinsic size. This
     * avoids dividing by zero, and a drawable without an intrinsic size reports -1. Because
     * ulozony stays false, the next layout tries again.
     */
    private void ustawPoczatkowaMacierz() {
        Drawable d = obraz.getDrawable();
        int szerokosc = szerokoscWidoku();
        int wysokosc = wysokoscWidoku();
        if (d == null || szerokosc <= 0 || wysokosc <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float szerokoscObrazka = d.getIntrinsicWidth();
        float wysokoscObrazka = d.getIntrinsicHeight();
        if (rodzaj == RodzajObrazka.STANDARDOWY) {
            // Cale zdjecie widoczne, na srodku.
            skalaDopasowania = Math.min(szerokosc / szerokoscObrazka, wysokosc / wysokoscObrazka);
            macierz.setScale(skalaDopasowania, skalaDopasowania);
            macierz.postTranslate((szerokosc - szerokoscObrazka * skalaDopasowania) / 2,
                    (wysokosc - wysokoscObrazka * skalaDopasowania) / 2);
        } else {
            // Puzel jest tylko zmniejszany, gdy nie miesci sie w warstwie, i kladziony tak, by jego
            // nieprzezroczysta czesc lezala cala w warstwie.
            float skala = Math.min(1.0f, Math.min(szerokosc / szerokoscObrazka, wysokosc / wysokoscObrazka));
            macierz.setScale(skala, skala);
            RectF widocznaCzesc = nieprzezroczystaCzesc(d);
            // Mapped after the scale but before any translation, so the rect starts at the layer
            // origin. Keeping the shift within [-left, width - right] keeps the opaque part fully
            // inside. Example: part 100..300 in a 1080 wide layer gives a shift in [-100, 780].
            macierz.mapRect(widocznaCzesc);
            macierz.postTranslate(losowePrzesuniecie(-widocznaCzesc.left, szerokosc - widocznaCzesc.right),
                    losowePrzesuniecie(-widocznaCzesc.top, wysokosc - widocznaCzesc.bottom));
        }
        ulozony = true;
        obraz.setImageMatrix(macierz);
    }

    /**
     * Losowe przesuniecie z przedzialu; gdy przedzial jest pusty (czesc wieksza od warstwy), srodek.
     */
    private float losowePrzesuniecie(float najmniejsze, float najwieksze) {
        if (najwieksze <= najmniejsze) {
            // An empty range means the opaque part is wider than the layer. Centering makes it
            // overflow equally on both sides.
            return (najmniejsze + najwieksze) / 2;
        }
        return najmniejsze + LOSOWANIE.nextFloat() * (najwieksze - najmniejsze);
    }

    /**
     * Prostokat nieprzezroczystych pikseli obrazka, we wspolrzednych obrazka; caly obrazek, gdy
     * nie jest bitmapa albo nie ma przezroczystosci.
     */
    private RectF nieprzezroczystaCzesc(Drawable d) {
        RectF calosc = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Bitmap bitmapa = bitmapa(d);
        if (bitmapa == null || !bitmapa.hasAlpha()) {
            return calosc;
        }
        int szerokosc = bitmapa.getWidth();
        int wysokosc = bitmapa.getHeight();
        int[] wiersz = new int[szerokosc];
        // The sentinels mean nothing was found; maxX stays -1 when no sample passes the threshold.
        int minX = szerokosc, minY = wysokosc, maxX = -1, maxY = -1;
        // Only every 4th row and column is read, and one row buffer is reused. The left and top
        // edges can therefore be up to 3 px inside the true edge.
        for (int y = 0; y < wysokosc; y += KROK_SKANOWANIA) {
            bitmapa.getPixels(wiersz, 0, szerokosc, 0, y, szerokosc, 1);
            for (int x = 0; x < szerokosc; x += KROK_SKANOWANIA) {
                if (Color.alpha(wiersz[x]) > PROG_PRZEZROCZYSTOSCI) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return calosc;
        }
        // The bitmap's pixel size can differ from the intrinsic size. Example: a 400 px bitmap
        // with intrinsic width 200 gives skalaX 0.5.
        float skalaX = calosc.width() / szerokosc;
        float skalaY = calosc.height() / wysokosc;
        // Adding KROK_SKANOWANIA covers the gap after the last opaque sample; it is clamped to the
        // bitmap size.
        return new RectF(minX * skalaX, minY * skalaY, Math.min(szerokosc, maxX + KROK_SKANOWANIA) * skalaX,
                Math.min(wysokosc, maxY + KROK_SKANOWANIA) * skalaY);
    }

    private static Bitmap bitmapa(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (obraz.getDrawable() == null) {
            return false;
        }
        if (rodzaj == RodzajObrazka.STANDARDOWY) {
            return przesunIPowieksz(event);
        }
        return chwycPuzel(event);
    }

    /**
     * Puzel chwycony za nieprzezroczysta czesc zaczyna byc przeciagany przez swoja warstwe; dotyk w
     * przezroczystym miejscu zwraca false, wiec dostaje go puzel lezacy pod spodem.
     */
    private boolean chwycPuzel(MotionEvent event) {
        // Only ACTION_DOWN decides the grab. The rest of the gesture is consumed here because the
        // layer moves the piece.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        ViewParent rodzic = obraz.getParent();
        if (!(rodzic instanceof DragLayer) || !trafiaWPuzel(event.getX(), event.getY())) {
            return false;
        }
        if (rodzaj == RodzajObrazka.PUZZLE_BEZ_KOLEJNOSCI) {
            // Moves the piece to the end of the child order, so it is drawn on top and gets later
            // touches first.
            obraz.bringToFront();
        }
        return ((DragLayer) rodzic).startDrag(obraz, event);
    }

    private boolean trafiaWPuzel(float x, float y) {
        Drawable d = obraz.getDrawable();
        // Maps the touch into drawable coordinates. Padding is removed first because the image
        // matrix works inside the padding.
        obraz.getImageMatrix().invert(odwrotnosc);
        float[] punkt = {x - obraz.getPaddingLeft(), y - obraz.getPaddingTop()};
        odwrotnosc.mapPoints(punkt);
        if (punkt[0] < 0 || punkt[1] < 0 || punkt[0] >= d.getIntrinsicWidth() || punkt[1] >= d.getIntrinsicHeight()) {
            return false;
        }
        Bitmap bitmapa = bitmapa(d);
        if (bitmapa == null) {
            // A non-bitmap drawable counts its whole rectangle as a hit.
            return true;
        }
        int bx = (int) (punkt[0] * bitmapa.getWidth() / d.getIntrinsicWidth());
        int by = (int) (punkt[1] * bitmapa.getHeight() / d.getIntrinsicHeight());
        return Color.alpha(bitmapa.getPixel(bx, by)) > PROG_PRZEZROCZYSTOSCI;
    }

    /**
     * Przesuwanie za srodek palcow i powiekszanie dwoma palcami; zdjecie nie odslania tla z boku,
     * a mniejsze od widoku stoi na srodku.
     */
    private boolean przesunIPowieksz(MotionEvent event) {
        // Before the first placement there is no matrix, so the touch is not consumed.
        if (!ulozony) {
            return false;
        }
        // The detector sees every event first, so the scale factor and focus stay current.
        wykrywaczSkali.onTouchEvent(event);
        int akcja = event.getActionMasked();
        // Palec, ktory sie wlasnie podnosi, nie liczy sie do srodka palcow.
        int podniesiony = akcja == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumaX = 0, sumaY = 0;
        int palce = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != podniesiony) {
                sumaX += event.getX(i);
                sumaY += event.getY(i);
                palce++;
            }
        }
        // palce is at least 1: POINTER_UP always has another pointer left.
        float x = sumaX / palce;
        float y = sumaY / palce;
        switch (akcja) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // When the number of fingers changes, the anchor is reset, because the center moves
            // without any real drag.
            case MotionEvent.ACTION_POINTER_UP:
                ostatnieX = x;
                ostatnieY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                macierz.postTranslate(x - ostatnieX, y - ostatnieY);
                ograniczIUstaw();
                ostatnieX = x;
                ostatnieY = y;
                break;
        }
        return true;
    }

    private void ograniczIUstaw() {
        Drawable d = obraz.getDrawable();
        RectF granice = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        macierz.mapRect(granice);
        macierz.postTranslate(poprawka(granice.left, granice.right, szerokoscWidoku()),
                poprawka(granice.top, granice.bottom, wysokoscWidoku()));
        obraz.setImageMatrix(macierz);
    }

    private static float poprawka(float poczatek, float koniec, int rozmiar) {
        // Example with rozmiar 1000. An image at 50..650 gets 400 / 2 - 50 = 150, ending at
        // 200..800. An image at 100..1300 gets -100, ending at 0..1200.
        if (koniec - poczatek <= rozmiar) {
            return (rozmiar - (koniec - poczatek)) / 2 - poczatek;
        }
        if (poczatek > 0) {
            return -poczatek;
        }
        if (koniec < rozmiar) {
            return rozmiar - koniec;
        }
        return 0;
    }

    private int szerokoscWidoku() {
        return obraz.getWidth() - obraz.getPaddingLeft() - obraz.getPaddingRight();
    }

    private int wysokoscWidoku() {
        return obraz.getHeight() - obraz.getPaddingTop() - obraz.getPaddingBottom();
    }

    private class SluchaczSkali extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float[] wartosci = new float[9];
            macierz.getValues(wartosci);
            // Scaling is always uniform with no rotation, so MSCALE_X is the whole scale.
            float skala = wartosci[Matrix.MSCALE_X];
            // Clamped between the fitted scale and 5 times it. Example: fit 0.54 allows at most
            // 2.7.
            float nowaSkala = Math.max(skalaDopasowania,
                    Math.min(skalaDopasowania * MAKSYMALNE_POWIEKSZENIE, skala * detector.getScaleFactor()));
            // Scales by the ratio around the focus, converted to content coordinates, so the point
            // under the fingers stays put.
            float wspolczynnik = nowaSkala / skala;
            macierz.postScale(wspolczynnik, wspolczynnik, detector.getFocusX() - obraz.getPaddingLeft(),
                    detector.getFocusY() - obraz.getPaddingTop());
            ograniczIUstaw();
            return true;
        }
    }
}
