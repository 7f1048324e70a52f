package games.outgo.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.model.LatLng;

import games.outgo.R;
import games.outgo.Util;
import games.outgo.activity.AktywnoscDialog_;
import games.outgo.activity.AktywnoscDzwoniTelefon_;
import games.outgo.activity.AktywnoscPunkSciezki_;
import games.outgo.activity.AktywnoscZakonczenieSciezki_;
import games.outgo.activity.CallbackTakNie;
import games.outgo.activity.Okienko;
import games.outgo.activity.OkienkoTakNie;
import games.outgo.activity.OutgoActivity;
import games.outgo.helper.ICallbackSprawdzeniaPoprawnosciKodu;
import games.outgo.helper.ObslugaPotrzebySluchawek;
import games.outgo.model.Plecak;
import games.outgo.model.Przedmiot;
import games.outgo.srv.CmsConnector;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.GrupaTransfer;
import games.outgo.transfer.PunktStan;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.Stan;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TypPunktu;
import games.outgo.transfer.TypRankingu;
import games.outgo.transfer.TypWyzwalacza;
import games.outgo.transfer.WyzwalaczTransfer;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uchwyt do przebiegu trasy gry. Przechowuje informacje i postęp gry.
 */
public class KontrolerSciezki {
  private boolean uprawnieniaDoLatarki = false;

  /**
   * Czy zmieniła się punktacja - flaga kasowana przy odczycie
   */
  private boolean zmianaPkt = false;

  /**
   * Instancja kontrolera tworzona przy pierwszym wywołaniu getINSTANCE(Context)
   */
  private static KontrolerSciezki INSTANCE = null;

  /** kontekst */
  private Context ctx;

  /**
   * Uruchomiona trasa
   */
  private TrasaTransfer trasa;

  /**
   * Stan gry
   */
  private Stan stan = null;

  /**
   * Aktualnie wlaczony punkt, ktory chcemy oglądać
   */
  private PunktTrasyTransfer aktualnieWlaczonyPunkt;

  /**
   * Odtwarzacz dźwięków gry
   */
  private MusicHelper musicHelper = new MusicHelper();

  private Handler mHandler = null;
  float[] wynikTmp = new float[4];

  /**
   * Re-posts itself every 300 ms while the MAIN channel is playing and stops re-posting once it
   * goes quiet. Each start of a sound posts it again, so several chains can run at once until the
   * channel stops.
   */
  private Runnable mAktualizacjaDzwieku = new Runnable() {
    public void run() {
      if (!musicHelper.isPlaying(MusicHelper.SoundChannel.MAIN)) {
        return;
      }
      mHandler.postDelayed(this, 300);
    }
  };

  private List<Long> idkiOdwiedzonychPunktow = new ArrayList<>();
  private Set<Long> idkiSpelnionychPunktow = new HashSet<>();

  private boolean widzialWstep = false;

  /**
   * Plecak z przedmiotami zebranymi przez użytkownika w trakcie trasy
   */
  private Plecak plecakInternal;

  /**
   * Wartosc, jaka ustawilismy jako numer kolejnego punktu.
   */
  private int idxKolejnegoPunktu = 0;

  private CallbackManager mCallbackManager;

  /**
   * Lista punktów tej trasy, które zawierają triggery ustawione pod kątem
   * beaconów.
   */
  private List<PunktTrasyTransfer> punktyWyzwalaneBeaconami = new ArrayList<>();

  /**
   * Punkty, które relizują dzwięk tła, a zawierają triggery ustawione na
   * beacona.
   */
  private List<PunktTrasyTransfer> punktyDzwiekuTlaWyzwalaneBeaconami = new ArrayList<>();

  Set<Activity> wstrzymaneAktywnosci = new HashSet<>();

  /**
   * Przechowuje czas od epoki ostatniego uruchomienia audio tla (w ms).
   */
  long poprzednieUruchomienieDzwiekuTla = 0;

  public KontrolerSciezki(Context appCtx) {
    ctx = appCtx;
    mCallbackManager = CallbackManager.Factory.create();

  }

  public CallbackManager getmCallbackManager() {
    return mCallbackManager;
  }

  public static KontrolerSciezki getINSTANCE(Context appCtx) {
    if (INSTANCE != null) {
      return INSTANCE;
    }
    INSTANCE = new KontrolerSciezki(appCtx);
    INSTANCE.mHandler = new Handler(appCtx.getMainLooper());
    EventBus.getDefault().register(INSTANCE);
    return INSTANCE;
  }

  public static boolean jestKontrolerITrasa() {
    return INSTANCE != null && INSTANCE.getTrasa() != null;
  }

  public String ktoDzwoni(Long idPunktu) {
    PunktTrasyTransfer punkt = getPunktDzwiekuTla(idPunktu);
    return punkt.getNazwa();
  }

  public File pobierzZdjecieDzwoniacego(Long idPktu) {
    PunktTrasyTransfer punkt = getPunktDzwiekuTla(idPktu);
    return DataMgr.getInstance().getPlikPunktu(ctx, getTrasa().getId(),
      punkt.getIdkiPlikowZdjec().get(0));
  }

  /**
   * @return instancja kontrolera lub null gdy go nie uruchomiono
   */
  public static KontrolerSciezki getINSTANCE() {
    return INSTANCE;
  }

  public MusicHelper getMusicHelper() {
    return musicHelper;
  }

  public Plecak getPlecak() {
    if (plecakInternal == null) {
      plecakInternal = new Plecak();
    }
    return plecakInternal;
  }

  public void setWidzialWstep(boolean widzialWstep) {
    this.widzialWstep = widzialWstep;
  }

  public boolean isWidzialWstep() {
    return widzialWstep;
  }

  /**
   * Pobiera kolejny punkt, na jaki powinniśmy pójść - wyznaczany na podstawie
   * indeksu kolejnego punktu.
   *
   * @return kolejny punkt lub null, jesli nie ma punktow, które chcielibyśmy
   * realizować
   */
  public PunktTrasyTransfer pobierzKolejnyPunkt() {
    synchronized (this) {
      if (trasa == null) {
        return null;
      }
      // szukamy pierwszego punktu o indeksie nie mniejszym niż kolejny
      if (idxKolejnegoPunktu == 0) {
        return trasa.getPierwszyPunkt();
      }
      for (PunktTrasyTransfer p : trasa.getPunkty()) {
        if (p.getIdx() >= idxKolejnegoPunktu) {
          return p;
        }
      }
    }
    return null;
  }

  /**
   * @return lista zaliczonych punktów trasy
   */
  public List<PunktTrasyTransfer> pobierzZaliczonePunkty() {
    List<PunktTrasyTransfer> zaliczone = new ArrayList<>();

    if (trasa.getPunkty() != null) {
      for (PunktTrasyTransfer p : trasa.getPunkty()) {
        if (idkiSpelnionychPunktow.contains(p.getId())) {
          zaliczone.add(p);
        }
      }
    }

    return zaliczone;
  }

  /**
   * @return lista punktów trasy, w których jest wyzwalacz iBeacon
   */
  public List<PunktTrasyTransfer> getPunktyWyzwalaneBeaconami() {
    return punktyWyzwalaneBeaconami;
  }

  /**
   * @return punkty tła, w których jest trigger iBeacon
   */
  public List<PunktTrasyTransfer> getPunktyDzwiekuTlaWyzwalaneBeaconami() {
    return punktyDzwiekuTlaWyzwalaneBeaconami;
  }

  /**
   * @return trasa, którą realizuje użytkownik
   */
  public TrasaTransfer getTrasa() {
    return trasa;
  }

  /**
   * Rozpoczęcie lub kontynuowanie trasy
   */
  public void uruchomTrase(Context ctx, TrasaTransfer aktualnaTrasa,
                           boolean kontynuuj) {
    zakonczTrase();
    trasa = aktualnaTrasa;

    if (kontynuuj) {
      wczytajTraseZZapisu(ctx, aktualnaTrasa);
      uzupelnijDaneZFBwStanieGry(ctx, true);
    } else {
      DataMgr.getInstance().usunStanZDysku(ctx, aktualnaTrasa.getId());
      stan = new Stan(aktualnaTrasa.getId(),
        DataMgr.getInstance().getIdUrzadzenia(ctx),
        aktualnaTrasa.getHashPunktow());
      uzupelnijDaneZFBwStanieGry(ctx, false);
      DataMgr.getInstance().saveState(ctx, stan);

      PunktyTrasyPackage punktyTrasy = DataMgr.getInstance()
        .getPunktyTrasyFromDisk(ctx, aktualnaTrasa);
      if (punktyTrasy != null) {
        rozdzielPunktyDoOdpowiednichListTrasy(punktyTrasy);
      }

    }

    // Must run after the points are split into regular and background lists, because the beacon
    // lists are built from both of them.
    aktualizujTypyPunktowWListach();
  }

  /**
   * Uruchamia trase na podstawie wczesniejszych zapisów stanu gry, które
   * będzie kontynuował użytkownik.
   *
   * @param ctx     kontekst
   * @param aktualnaTrasa trasa do zaladowania
   */
  private void wczytajTraseZZapisu(Context ctx, TrasaTransfer aktualnaTrasa) {
    PunktyTrasyPackage punktyTrasy = DataMgr.getInstance()
      .getPunktyTrasyFromDisk(ctx, aktualnaTrasa);
    rozdzielPunktyDoOdpowiednichListTrasy(punktyTrasy);
    getINSTANCE().setWidzialWstep(true);

    // ładujemy stan z dysku
    Stan stanZPliku = DataMgr.getInstance().getStanFromDisk(ctx, aktualnaTrasa);
    if (stanZPliku.getPrzedmioty() == null) {
      stanZPliku.setPrzedmioty(new LinkedList<Przedmiot>());
    }
    if (stanZPliku.getPunkty() == null) {
      stanZPliku.setPunkty(new LinkedList<PunktStan>());
    }
    stan = stanZPliku;

    idkiOdwiedzonychPunktow.clear();
    // odtwarzamy aktualnie wlaczony punkt z zapisanego stanu
    aktualnieWlaczonyPunkt = null;
    if (stanZPliku.getAktualnyPunkt() != null) {
      for (PunktTrasyTransfer p : aktualnaTrasa.getPunkty()) {
        if (stanZPliku.getAktualnyPunkt().getIdPunktu().equals(p.getId())) {
          aktualnieWlaczonyPunkt = p;
        }
      }
    }

    // Every saved point counts as visited. Only the current point is left out of the completed
    // set, and only while it has not been passed.
    for (PunktStan p : stanZPliku.getPunkty()) {
      idkiOdwiedzonychPunktow.add(p.getIdPunktu());
      // aktualny punkt jest spełniony tylko jeśli został zaliczony
      if (p.getIdPunktu().equals(stanZPliku.getAktualnyPunkt().getIdPunktu())
        && !stanZPliku.isAktualnyPunktJestZaliczony()) {
        continue;
      }
      idkiSpelnionychPunktow.add(p.getIdPunktu());
    }

    // wkładamy przedmioty i doładowujemy ich pliki
    getPlecak().getPrzedmioty().clear();
    for (Przedmiot o : stanZPliku.getPrzedmioty()) {
      o.initFiles(ctx);
      getPlecak().dodajPrzedmiotDoPlecaka(o);
    }
    // ustawiamy parametry pobierania
    setIdxKolejnegoPunktuIOgarnijSerwisy(stanZPliku.getIdxKolejnegoPunktu());
  }

  /**
   * Uruchamia punkt gry - zapisuje nowy stan gry i otwiera aktywność punktu.
   *
   * @return zawsze true
   */
  public boolean uruchomPunktGry(boolean zamknijAktywnosc,
                                 PunktTrasyTransfer punkt, Activity ctx) {
    // zapamiętujemy dane dotyczące punktu
    if (stan.getAktualnyPunkt() == null
      || !stan.getAktualnyPunkt().getIdPunktu().equals(punkt.getId())) {
      stan.moveToNextPoint(punkt);
      // zapisujemy nowy punkt gry
      DataMgr.getInstance().saveState(ctx, stan);
    }
    // czy poprzedni punkt był tego samego typu
    boolean sameTyp = (this.aktualnieWlaczonyPunkt != null
      && this.aktualnieWlaczonyPunkt.getTypPunktu() == punkt.getTypPunktu());

    this.aktualnieWlaczonyPunkt = punkt;
    this.idkiOdwiedzonychPunktow.add(punkt.getId());
    getINSTANCE().wylaczDzwiekPrzod();

    if (punkt.getTypPunktu() == TypPunktu.ZAGADKA) {
      ctx.startActivity(new Intent(ctx, AktywnoscPunkSciezki_.class));
    } else if (punkt.getTypPunktu() == TypPunktu.DIALOG) {
      ctx.startActivity(new Intent(ctx, AktywnoscDialog_.class));
    }

    // jesli poprzedni punkt był innego typu, zamykamy aktywność
    if (zamknijAktywnosc && !sameTyp) {
      ctx.finish();
    } else {
      // W przeciwnym razie pamietam sobie ze aktywnosc jest cały czas wlaczona
      this.wstrzymaneAktywnosci.add(ctx);
    }
    ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    return true;
  }

  /**
   * Zużywa podpowiedź i zapisuje stan gry.
   */
  public void skorzystajZPodpowiedzi(Context context) {
    stan.zuzyjPodpowiedz();
    // zapisujemy stan gry
    DataMgr.getInstance().saveState(context, stan);
  }

  /**
   * Poddaje zagadkę i zapisuje stan gry.
   */
  public void poddajZagadke(Context context) {
    stan.poddajSie();
    DataMgr.getInstance().saveState(context, stan);

  }

  /**
   * Obniża punktację za niepoprawną odpowiedź i zapisuje stan gry.
   */
  public void udzielonoNiepoprawnejOdpowiedzi(Context ctx) {
    stan.decreasePunktacja();
    DataMgr.getInstance().saveState(ctx, stan);
  }

  /**
   * Zalicza aktualny punkt i ustawia indeks kolejnego punktu.
   */
  private void zaliczAktualnyPunkt(Context ctx, int idxNastepnego) {
    synchronized (this) {
      PunktTrasyTransfer aktualnyPkt = getAktualnieWlaczonyPunkt();
      // zaliczamy
      idkiSpelnionychPunktow.add(aktualnyPkt.getId());
      stan.setIdxKolejnegoPunktu(idxNastepnego);
      stan.setPrzedmioty(getPlecak().getPrzedmioty());
      stan.setAktualnyPunktJestZaliczony(true);
      setIdxKolejnegoPunktuIOgarnijSerwisy(idxNastepnego);
    }

    // zapis stanu
    DataMgr.getInstance().saveState(ctx, stan);
  }

  /**
   * Pobiera wynik użytkownika z aktualnie zakończonego punktu. Wynik ze
   * stanu.
   */
  public String wezWynikZAktualnegoPunktu() {
    return stan.wezWynikZAktualnegoPunktu();
  }

  /**
   * W pamięci czyścimy postęp oraz wywalamy świadomość o ustawionej trasie,
   * pozostawiając "stan" gry na urządzeniu.
   */
  public void zakonczTrase() {
    widzialWstep = false;
    trasa = null;
    aktualnieWlaczonyPunkt = null;
    idxKolejnegoPunktu = 0;

    // gasimy odtwarzanie
    musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
    musicHelper.stopMusic(MusicHelper.SoundChannel.SECOND);

    // postęp i plecak
    idkiOdwiedzonychPunktow.clear();
    idkiSpelnionychPunktow.clear();
    plecakInternal = new Plecak();

    wylaczSerwisy();
    wylaczWstrzymaneAktywnosci();
  }

  private void wylaczWstrzymaneAktywnosci() {
    for (Activity ctx : wstrzymaneAktywnosci) {
      ctx.finish();
    }
    wstrzymaneAktywnosci.clear();
  }

  /**
   * Wysyła zdarzenie zatrzymania i zatrzymuje serwisy
   */
  private void wylaczSerwisy() {
    EventBus.getDefault().post(new StopServiceEvent());

    for (Class s : new Class[]{
      GPSService.class,
      MonitorBeaconowService.class,
      DownloadService_.class}) {
      ctx.stopService(new Intent(ctx, s));
    }
  }

  /**
   * Realizowany punkt gry - dostępny także w aktywności.
   */
  public PunktTrasyTransfer getAktualnieWlaczonyPunkt() {
    return aktualnieWlaczonyPunkt;
  }

  /**
   * Sprawdza, czy kod z punktu jest tym samym kodem, który wpisał uzytkownik.
   *
   * @param odpPonownie     odpowiedź uzytkownika do sprawdzenia
   */
  public void sprawdzPoprawnoscKodu(String odpPonownie,
                                    ICallbackSprawdzeniaPoprawnosciKodu callbackSprawdzenia) {
    // porównujemy aktualny kod z tym otrzymanym
    PunktTrasyTransfer aktualnyPunkt = getAktualnieWlaczonyPunkt();

    String prawidlowa = aktualnyPunkt.getPrawidlowaOdpowiedz();
    if (prawidlowa == null || prawidlowa.isEmpty()) {
      callbackSprawdzenia.kodNieJestPoprawny();
      return;
    }
    // Runs of two or more spaces collapse to one on both sides. The answer itself is not trimmed,
    // so a leading or trailing space makes it fail to match, while each accepted answer is
    // trimmed.
    prawidlowa = prawidlowa.replaceAll("[ ]{2,}", " ");
    odpPonownie = odpPonownie.replaceAll("[ ]{2,}", " ");

    // haslo poprawne jeśli zgodne z jednym z podanych
    String[] poprawne = prawidlowa.split(";");
    for (String p : poprawne) {
      if (p.trim().equalsIgnoreCase(odpPonownie)) {

        // jeśli poprawna odpowiedź, dodajemy do spełnionych
        idkiSpelnionychPunktow.add(aktualnyPunkt.getId());

        callbackSprawdzenia.kodJestPoprawnyUruchomPunkt();
        return;
      }
    }

    // ... w przeciwnym razie:
    callbackSprawdzenia.kodNieJestPoprawny();
  }

  /**
   * Wywoływane na koniec ścieżki
   */
  private void zapiszStanUkonczeniaSciezki(OutgoActivity ctx) {
    stan.setWynikZakonczonejSciezki(getWynik());
    stan.setCzasPrzejsciaGry(obliczCzasGry());
    stan.setSciezkaZakonczona(true);
    // The score is rounded to 2 decimal places using HALF_DOWN, so 3.125 becomes 3.12.
    stan.setLiczbaPunktow(new BigDecimal(stan.getPunktacja()).setScale(
      2, BigDecimal.ROUND_HALF_DOWN));
    DataMgr.getInstance().saveState(ctx, stan);
  }

  private String obliczCzasGry() {
    long poczatek = stan.getCzasRozpoczeciaTrasy().getTimeInMillis();
    long teraz = Calendar.getInstance().getTimeInMillis();

    // Whole minutes are truncated. For example, 7,500,000 ms gives 125 min, which is shown as "2
    // godz. 5 min.". Under one hour, only the minutes are shown.
    long minuty = (teraz - poczatek) / 60000;
    long godz = minuty / 60;
    minuty = minuty % 60;
    String stringGodz = godz + " godz. ";
    if (godz == 0) {
      stringGodz = "";
    }
    return stringGodz + minuty + " min.";
  }

  /**
   * Zwraca wynik z ukończonej ścieżki
   */
  public String getWynik() {
    return stan != null ? Util.usunZbedneMiejscaPoPrzecinku(stan.getPunktacja())
      + " pkt." : "";
  }

  /**
   * Zwraca czas zakończonej gry
   */
  public String getCzasGry() {
    return stan.getCzasPrzejsciaGry();
  }

  /**
   * Zwraca listę punktów tła dostępnych w tej chwili: punkty bez zachowania
   * kolejności oraz, gdy aktualny punkt jest zaliczony, punkty leżące między
   * aktualnym a kolejnym punktem.
   */
  public List<PunktTrasyTransfer> wezDostepnePunktyTla() {
    if (trasa == null) {
      return new LinkedList<PunktTrasyTransfer>();
    }
    // aktualny indeks wlaczonego punktu
    int idxAktualnego = aktualnieWlaczonyPunkt != null ? aktualnieWlaczonyPunkt.getIdx()
      : 0;

    List<PunktTrasyTransfer> out = new LinkedList<PunktTrasyTransfer>();

    for (PunktTrasyTransfer p : trasa.getPunktyDzwiekuTla()) {
      // punkty z zachowaniem kolejnosci tylko miedzy aktualnym a kolejnym punktem
      if (!p.isZachowajKolejnosc()
        || (stan.isAktualnyPunktJestZaliczony() && Util.numberBetween(idxAktualnego,
        p.getIdx(), idxKolejnegoPunktu))) {
        out.add(p);
      }
    }
    return out;
  }

  /**
   * Czy monitor beaconów musi działać?
   */
  public boolean czyMonitorBeaconowMusiDzialac() {
    // kolejny punkt
    PunktTrasyTransfer kolejny = pobierzKolejnyPunkt();

    boolean jakisBeaconKolejnyPunkt = false;
    if (kolejny != null) {
      for (WyzwalaczTransfer w : kolejny.getWyzwalacze()) {
        jakisBeaconKolejnyPunkt |= w.getTypWyzwalacza() == TypWyzwalacza.IBEACON;
      }
    }
    boolean jakisBeaconNaTle = wezDostepnePunktyTla().size() > 0;

    return jakisBeaconKolejnyPunkt || jakisBeaconNaTle;
  }

  public void setUprawnieniaDoLatarki(boolean uprawnieniaDoLatarki) {
    this.uprawnieniaDoLatarki = uprawnieniaDoLatarki;
  }

  public boolean isUprawnieniaDoLatarki() {
    return uprawnieniaDoLatarki;
  }

  /**
   * Sprawdza ktore punkty nalezy nastepnie odwiedzic i w razie potrzeby
   * uruchamia działanie GPS i Bluetooth lub je wyłącza.
   */
  public void setIdxKolejnegoPunktuIOgarnijSerwisy(int idxKolejnegoPunktu) {
    this.idxKolejnegoPunktu = idxKolejnegoPunktu;

    ustalParametryDzialaniaMonitoraLokalizacji();
  }

  /**
   * When there is no next point, this returns early and leaves both services in whatever state
   * they were already in.
   */
  private void ustalParametryDzialaniaMonitoraLokalizacji() {
    // czy byc nie powinien GPS? - zaczynamy od zalozenia, ze nie
    boolean czyBycGPS = false;
    boolean czyBycMonitorBeaconow = false;
    System.out.println("Rozpatruje parametry dzialania monitora lokalizacji");
    PunktTrasyTransfer kolejny = pobierzKolejnyPunkt();
    if (kolejny == null) {
      return;
    }
    // sprawdzamy przez jego wyzwalacze czy chca skorzystac z GPS lub IBeacon
    if (aktualnieWlaczonyPunkt == null || stan.isAktualnyPunktJestZaliczony()) {
      for (WyzwalaczTransfer w : kolejny.getWyzwalacze()) {
        if (w.getTypWyzwalacza() == TypWyzwalacza.IBEACON) {
          System.out.println("Monitor beaconów bedzie włączony ze względu na "
            + kolejny.getNazwa());
          czyBycMonitorBeaconow = true;
        } else if (w.getTypWyzwalacza() == TypWyzwalacza.GPS) {
          System.out.println("Monitor GPS bedzie włączony ze względu na "
            + kolejny.getNazwa());
          czyBycGPS = true;
        }
      }
    }

    List<PunktTrasyTransfer> punktyDoParsowania = wezDostepnePunktyTla();

    for (PunktTrasyTransfer kolejnyPtk : punktyDoParsowania) {
      // sprawdzamy przez jego wyzwalacze czy chca skorzystac z GPS lub IBeacon
      for (WyzwalaczTransfer w : kolejnyPtk.getWyzwalacze()) {
        if (w.getTypWyzwalacza() == TypWyzwalacza.IBEACON) {
          System.out.println("Tło: Monitor beaconów bedzie włączony ze względu na "
            + kolejnyPtk.getIdx());
          czyBycMonitorBeaconow = true;
        } else if (w.getTypWyzwalacza() == TypWyzwalacza.GPS) {
          System.out.println("Tło: Monitor GPS bedzie włączony ze względu na "
            + kolejnyPtk.getIdx());
          czyBycGPS = true;
        }
      }
    }

    Intent i = new Intent(ctx, GPSService.class);
    if (czyBycGPS) {
      ctx.startService(i);
    } else {
      ctx.stopService(i);
    }
    i = new Intent(ctx, MonitorBeaconowService.class);
    if (czyBycMonitorBeaconow) {
      ctx.startService(i);
    } else {
      ctx.stopService(i);
    }
  }

  public boolean czyTrasaPotrzebujeKodu() {
    // kod jest potrzebny, gdy trwa ranking grupowy lub indywidualny trasy
    if (trasa == null) {
      return false;
    }
    Set<RankingTransfer> ranking = DataMgr.getInstance().getTrwajaceRankingiTrasy(trasa.getId());

    if (ranking == null) {
      return false;
    }
    for (RankingTransfer r : ranking) {
      if (r.getTyp() == TypRankingu.GRUPA) {
        return true;
      } else if (r.getTyp() == TypRankingu.INDYWIDUALNY) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pobiera grupę rankingu aktualnie uruchomionej trasy
   */
  public GrupaTransfer pobierzGrupeRankingu(RankingTransfer r) {
    return pobierzGrupeRankingu(r, trasa);
  }

  /**
   * Pobiera grupę rankingu podanej trasy
   */
  public GrupaTransfer pobierzGrupeRankingu(RankingTransfer rank,
                                            TrasaTransfer trasa) {
    GrupaTransfer grupa = null;
    if (rank == null) {
      return null;
    }
    for (GrupaTransfer g : rank.getGrupy()) {
      if (g.getId().equals(DataMgr.getInstance()
        .pobierzGrupeSciezki(trasa.getId()))) {
        grupa = g;
        break;
      }
    }
    return grupa;
  }

  /**
   * Pobiera ranking o id grupy wybranej w używanej trasie
   */
  public RankingTransfer pobierzRanking() {
    return pobierzRanking(trasa);
  }

  /**
   * Pobiera ranking o id grupy wybranej w podanej trasie
   *
   * @return pierwszy pasujący ranking lub null
   */
  public RankingTransfer pobierzRanking(TrasaTransfer trasa) {
    if (trasa == null) {
      return null;
    }
    for (RankingTransfer r : DataMgr.getInstance().getRankingiTrasy(trasa.getId())) {
      for (GrupaTransfer g : r.getGrupy()) {
        if (g.getId().equals(DataMgr.getInstance().pobierzGrupeSciezki(trasa.getId()))) {
          return r;
        }
      }
    }
    return null;
  }

  /**
   * Zaliczenie zagadki i ustawienie kolejnego punktu o podanym id
   *
   * @param uruchomKolejnyOdRazu - czy od razu uruchomic kolejny punkt zamiast cofac do mapy
   */
  public void zakonczZagadkeIZmienKolejnoscFabuly(
    final AppCompatActivity activity, final Long idKolejnego, boolean uruchomKolejnyOdRazu,
    final ZakonczeniePunktuCallback comLinkCallback) {

    zglosRozwiazaniePunktu(activity);

    // zaliczamy obecny punkt
    int idxKolejnego = getIdxPunktuOId(idKolejnego, 0);
    zaliczAktualnyPunkt(ctx, idxKolejnego);

    // i od razu uruchamiamy jego
    if (uruchomKolejnyOdRazu) {
      PunktTrasyTransfer nastepnyPunkt = getINSTANCE().pobierzKolejnyPunkt();
      uruchomPunktGry(true, nastepnyPunkt, activity);

      comLinkCallback.uruchomionoKolejnyOdRazu();
    } else {
      comLinkCallback.trzebaCofnacDoMapy();
    }
  }

  private void zglosRozwiazaniePunktu(final AppCompatActivity activity) {
    // The report to the server runs on a background thread, for the point current at the call.
    // Errors are only printed.
    final PunktTrasyTransfer punkt = aktualnieWlaczonyPunkt;
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          new CmsConnector().zglosRozwiazaniePunktu(activity, punkt.getId());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private int getIdxPunktuOId(Long id, int domyslny) {
    for (PunktTrasyTransfer p : trasa.getPunkty()) {
      if (p.getId().equals(id)) {
        return p.getIdx();
      }
    }
    return domyslny;
  }

  /**
   * Kończy zagadkę lub dialog: pokazuje tekst na ukończenie punktu (jeśli jest),
   * a potem udaje beacona albo podnosi przedmiot i zalicza punkt.
   */
  public void zakonczZagadkeLubDialog(final AppCompatActivity ctx, final ZakonczeniePunktuCallback comLinkCallback) {

    zglosRozwiazaniePunktu(ctx);

    String tekstNaZakonczenie = aktualnieWlaczonyPunkt.getTekstNaUkonczeniePunktu();
    if (TextUtils.isEmpty(tekstNaZakonczenie)) {
      // bez tekstu od razu przechodzimy dalej
      if (aktualnieWlaczonyPunkt.getMajorBeacon() != null && !aktualnieWlaczonyPunkt.getMajorBeacon().isEmpty()) {
        odpalUdawanieBeacona(ctx, comLinkCallback);
      } else {
        podniesPrzedmiotJezeliIstniejeZaliczIWyjdz(ctx, comLinkCallback);
      }
      return;
    }

    final OkienkoTakNie okienkoTakNie = new OkienkoTakNie(ctx, (ViewGroup) ctx.findViewById(R.id.rlTop));
    boolean zagadka = aktualnieWlaczonyPunkt.getTypPunktu() == TypPunktu.ZAGADKA;
    okienkoTakNie.ustawZawartosc(
      Okienko.TypOkienka.POPRAWNA_ODPOWIEDZ,
      zagadka ? ctx.getString(R.string.poprawna_odpowiedz) : "",
      tekstNaZakonczenie, null,
      ctx.getString(R.string.dalej), new CallbackTakNie() {
        @Override
        public void ok() {
          okienkoTakNie.zamknijOkienko(300);
          if (aktualnieWlaczonyPunkt.getMajorBeacon() != null && !aktualnieWlaczonyPunkt.getMajorBeacon().isEmpty()) {
            odpalUdawanieBeacona(ctx, comLinkCallback);
          } else {
            podniesPrzedmiotJezeliIstniejeZaliczIWyjdz(ctx, comLinkCallback);
          }
        }

        @Override
        public void lewyPrzycisk() {

        }
      });
    okienkoTakNie.pokazOkienko();

  }

  private void odpalUdawanieBeacona(final Activity ctx, final ZakonczeniePunktuCallback comLinkCallback) {

    final UdawaczBeacona udawacz = new UdawaczBeacona();
    // The broadcast is built from the point's major value and the state id.
    udawacz.odpalBeacona(this.ctx, aktualnieWlaczonyPunkt.getMajorBeacon(), stan.getId().toString(),
      new UdawaczBeacona.WynikUdawania() {
        // The faking can report more than once. Only the first result since init() is handled, and
        // it is passed to the main thread because it touches the UI.
        boolean jestJuzWynik = false;  // obsługujemy tylko pierwszy wynik udawania beacona

        @Override
        public void wynik(final boolean udaloSie, int wynikKod) {
          if (jestJuzWynik) {
            return;
          }
          jestJuzWynik = true;

          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              poPowrocieZUdawacza(udaloSie, ctx, udawacz, comLinkCallback);
            }
          });
        }

        @Override
        public void init() {
          jestJuzWynik = false;

        }
      });

  }

  void poPowrocieZUdawacza(final boolean udalo, final Activity ctx, final UdawaczBeacona udawacz, final ZakonczeniePunktuCallback comLinkCallback) {
    final OkienkoTakNie okienkoInfoBeacon = new OkienkoTakNie(ctx, (ViewGroup) ctx.findViewById(R.id.rlTop));
    okienkoInfoBeacon.ustawZawartosc(
      udalo ? Okienko.TypOkienka.POPRAWNA_ODPOWIEDZ : Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
      "",
      udalo ? aktualnieWlaczonyPunkt.getTrescOkienkaBeacon() : aktualnieWlaczonyPunkt.getTrescOkienkaBrakObslugiBeacon(),
      null,
      udalo ? aktualnieWlaczonyPunkt.getTrescPrzyciskuBeacon() : "OK", new CallbackTakNie() {
        @Override
        public void ok() {
          okienkoInfoBeacon.zamknijOkienko(0);
          udawacz.wylaczBeacona();
          podniesPrzedmiotJezeliIstniejeZaliczIWyjdz(ctx, comLinkCallback);
        }

        @Override
        public void lewyPrzycisk() {
        }
      });
    okienkoInfoBeacon.pokazOkienko();
  }

  private void podniesPrzedmiotJezeliIstniejeZaliczIWyjdz(Activity ctx, ZakonczeniePunktuCallback comLinkCallback) {
    // null means the current point gives no item, so the point is passed straight away without the
    // vibration or the message.
    Przedmiot przedmiot = Przedmiot.createFromAktualnieWlaczonyPunkt(ctx);
    if (przedmiot == null) {
      zaliczPunktIUruchomKolejnyWRaziePotrzeby((OutgoActivity) ctx, comLinkCallback);
      return;
    }

    File zdjecie = przedmiot.getZdjeciePrzedmiotu();
    getINSTANCE().getPlecak().dodajPrzedmiotDoPlecaka(przedmiot);
    // wibracja przy podniesieniu przedmiotu
    Vibrator mVibrate;
    mVibrate = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    mVibrate.vibrate(500);

    ((OutgoActivity) ctx).pokazKomunikat(
      ctx.getString(R.string.podnosisz_przedmiot, przedmiot.getNazwaPrzedmiotu())
      , ctx.getString(R.string.obejrzyj_przedmiot), zdjecie, true,
      new OutgoActivity.KomunikatCallback() {
        public void kliknietoOK() {
          zaliczPunktIUruchomKolejnyWRaziePotrzeby((OutgoActivity) ctx, comLinkCallback);
        }
      });
  }

  private void ponowZaliczenie(final OutgoActivity ctx, final ZakonczeniePunktuCallback comLinkCallback) {
    if (ctx.okienkoTakNie == null) {
      ctx.okienkoTakNie = new OkienkoTakNie(ctx, (ViewGroup) ctx.findViewById(R.id.rlTop));
    }
    ctx.okienkoTakNie.ustawZawartosc(
      Okienko.TypOkienka.NIEPOPRAWNA_ODPOWIEDZ,
      "Brak kolejnego etapu gry.",
      "Lista etapów gry nie została jeszcze ściągnięta", null,
      "Ponów próbę", new CallbackTakNie() {
        @Override
        public void ok() {
          zaliczPunktIUruchomKolejnyWRaziePotrzeby(ctx, comLinkCallback);
        }

        @Override
        public void lewyPrzycisk() {

        }
      });
    ctx.okienkoTakNie.pokazOkienko();
  }

  /**
   * Zaliczamy punkt i pobieramy kolejny - sprawdzamy id kolejnego,
   * nastepnie pobieramy jego punkt
   */
  private void zaliczPunktIUruchomKolejnyWRaziePotrzeby(final OutgoActivity ctx, final ZakonczeniePunktuCallback comLinkCallback) {

    int idxNastepnego;
    if (aktualnieWlaczonyPunkt.getIdKolejnegoPunktu() != null && aktualnieWlaczonyPunkt.getIdKolejnegoPunktu() > 0) {
      idxNastepnego = getIdxPunktuOId(aktualnieWlaczonyPunkt.getIdKolejnegoPunktu(), 0);
    } else {
      idxNastepnego = dajKolejnyIdxOd(aktualnieWlaczonyPunkt.getIdx());
      // -2: lista punktów nie została jeszcze pobrana
      if (idxNastepnego == -2) {
        ponowZaliczenie(ctx, comLinkCallback);
        return;
      }
    }

    // czy punkt kończy grę
    boolean zakancza = aktualnieWlaczonyPunkt.isZakanczaGre();

    zaliczAktualnyPunkt(ctx, idxNastepnego);
    // -1: nie ma kolejnego punktu, czyli jest koniec

    if (idxNastepnego == -1 || zakancza) {
      zapiszStanUkonczeniaSciezki(ctx);
      ctx.startActivity(new Intent(ctx, AktywnoscZakonczenieSciezki_.class));
      ctx.finish();
      ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    } else {
      if (aktualnieWlaczonyPunkt.isKolejnyPunktNatychmiast()) {
        PunktTrasyTransfer nastepnyPunkt = INSTANCE.pobierzKolejnyPunkt();
        INSTANCE.uruchomPunktGry(true, nastepnyPunkt, ctx);
        comLinkCallback.uruchomionoKolejnyOdRazu();
      } else {
        comLinkCallback.trzebaCofnacDoMapy();
      }
    }

  }

  /**
   * @return indeks pierwszego punktu po podanym, -1 gdy takiego nie ma,
   * -2 gdy lista punktów jest pusta
   */
  private int dajKolejnyIdxOd(int idxPunktu) {
    if (getTrasa().getPunkty().isEmpty()) {
      return -2;
    }

    for (PunktTrasyTransfer p : getTrasa().getPunkty()) {
      if (p.getIdx() > idxPunktu) {
        return p.getIdx();
      }
    }

    return -1;
  }

  /**
   * ustawia dane o obecnie zalogowanym uzytkowniku dane w stanie gry : imie i
   * nazwisko oraz zdjecie
   *
   * @param zapisz - czy zapisac stan
   */
  private void uzupelnijDaneZFBwStanieGry(Context ctx, boolean zapisz) {
    if (!DataMgr.getInstance().isPolaczonyZFB(ctx)) {
      return;
    }
    // The state is saved only when the name was missing before, so reloads that already have a
    // name are not written again.
    boolean trzebaZapisac = stan.getImieINazwisko() == null;
    stan.setImieINazwisko(DataMgr.getInstance().getFacebookImieINazwisko(ctx));
    stan.setPictureUrl(DataMgr.getInstance().getFacebookPictureUrl(ctx));

    if (zapisz && trzebaZapisac) {
      DataMgr.getInstance().saveState(ctx, stan);
    }
  }

  /**
   * Przy przeladowaniu trasy - ladujemy punkty z wyzwalaczami iBeacon do osobnych list
   */
  public void aktualizujTypyPunktowWListach() {
    punktyWyzwalaneBeaconami.clear();
    for (PunktTrasyTransfer p : trasa.getPunkty()) {
      for (WyzwalaczTransfer wyzwalacz : p.getWyzwalacze()) {
        if (wyzwalacz.getTypWyzwalacza() == TypWyzwalacza.IBEACON) {
          punktyWyzwalaneBeaconami.add(p);
        }
      }
    }

    // dzwieki tła - tez zapamiętujemy punkty z beaconami
    punktyDzwiekuTlaWyzwalaneBeaconami.clear();
    for (PunktTrasyTransfer p : trasa.getPunktyDzwiekuTla()) {
      for (WyzwalaczTransfer wyzwalacz : p.getWyzwalacze()) {
        if (wyzwalacz.getTypWyzwalacza() == TypWyzwalacza.IBEACON) {
          punktyDzwiekuTlaWyzwalaneBeaconami.add(p);
        }
      }
    }
  }

  public void przywrocPoZabiciuAplikacji(long idTrasy, long idPunktu) {
    // po zabiciu aplikacji odtwarzamy obszary i trase z zapisu
    DataMgr.getInstance().przywrocObszaryPoZabiciuAplikacji(ctx, idPunktu);

    TrasaTransfer zapisanaTrasa = DataMgr.getInstance().getTrasyPackage(ctx).getTrasa(idTrasy);
    if (zapisanaTrasa != null) {
      uruchomTrase(ctx, zapisanaTrasa, true);
    }
  }

  /**
   * Pobiera ilość podpowiedzi z aktualnego punktu
   */
  public int getIloscWykorzystywanychPodpowiedziWAktualnymPunkcie() {
    return stan.getIloscWykorzystywanychPodpowiedziWAktualnymPunkcie();
  }

  /**
   * Pobiera karę aktualnego punktu
   */
  public float getKaraAktualnegoPunktu() {
    return stan.getKaraAktualnegoPunktu();
  }

  /**
   * Pobiera aktualnie uzyskany dystans
   */
  public long getPrzebytyDystans() {
    return Math.round(stan.getPrzebytyDystans());
  }

  /**
   * Sprawdza, czy kolejny punkt nadal korzysta z mapy wewnetrznej - gdy nie ma
   * wyzwalacza GPS albo gdy aktualny i nastepny punkt maja mape wewnetrzna i leza
   * w promieniu GPS nastepnego.
   */
  public boolean czyKontynuowacSerieMapWewnetrznych() {
    if (idkiOdwiedzonychPunktow.isEmpty()) {
      return false;
    }
    PunktTrasyTransfer kolejnyObszar = pobierzKolejnyPunkt();
    if (kolejnyObszar != null && punktNieZawieraWyzwalaczaGPS(kolejnyObszar)) {
      // jesli nie posiada wyzwalcza GPS, z definicji musi dzialac na mapie w srodku
      if (kolejnyObszar.isPosiadaMapeWewnetrzna()) {
        return true;
      }
    }

    // jesli nastepny po kolei punkt jest na mapie wewnetrznej i jest w zasiegu jego GPS - kontynuujemy

    List<PunktTrasyTransfer> moje = getTrasa().getPunkty();

    // This sorts the route's own list in place, so the order of trasa.getPunkty() changes for
    // every later reader.
    Collections.sort(moje);
    PunktTrasyTransfer aktualny, nastepny;
    for (int i = 0; i < moje.size(); i++) {
      // aktualnieWlaczonyPunkt must not be null here. Continuing needs the current point and the
      // one after it to both have an internal map with a GPS trigger, and their distance, rounded
      // up, to be within the radius of the next point. For example, 14.2 m counts as 15, which is
      // within a radius of 15.
      if (i < moje.size() - 1 && moje.get(i).getId().equals(aktualnieWlaczonyPunkt.getId())) {
        // dwa kolejne obszary
        nastepny = moje.get(i + 1);
        aktualny = moje.get(i);
        // gps
        WyzwalaczTransfer gpsNastepnego = pobierzWyzwalaczGpsJesliMaMapeWewnetrzna(nastepny);
        WyzwalaczTransfer gpsAktualnego = pobierzWyzwalaczGpsJesliMaMapeWewnetrzna(aktualny);
        // Uses the current point and the next one in sorted order, not the point chosen through
        // idxKolejnegoPunktu.
        if (gpsAktualnego != null && gpsNastepnego != null) {
          float[] wynik = new float[4];
          Location.distanceBetween(nastepny.getLatitude(), nastepny.getLongitude(),
            aktualny.getLatitude(), aktualny.getLongitude(), wynik);
          if (Math.ceil(wynik[0]) <= gpsNastepnego.getPromien().intValue()) {
            // jest sens
            return true;
          }
        }
      }
    }
    return false;

  }

  private boolean punktNieZawieraWyzwalaczaGPS(PunktTrasyTransfer obszar) {
    for (WyzwalaczTransfer w : obszar.getWyzwalacze()) {
      if (w.getTypWyzwalacza() == TypWyzwalacza.GPS) {
        return false;
      }
    }
    return true;
  }

  /**
   * Jeśli punkt ma mape wewnetrzna - zwraca jego wyzwalacz GPS, w przeciwnym razie null
   */
  private WyzwalaczTransfer pobierzWyzwalaczGpsJesliMaMapeWewnetrzna(PunktTrasyTransfer obszar) {
    if (obszar.isPosiadaMapeWewnetrzna()) {
      List<WyzwalaczTransfer> wyzwalacze = obszar.getWyzwalacze();
      for (WyzwalaczTransfer w : wyzwalacze) {
        if (w.getTypWyzwalacza() == TypWyzwalacza.GPS) {
          return w;
        }
      }
    }
    return null;
  }

  /**
   * Dzieli pobrane punkty trasy na punkty dźwięku tła (dźwięk tła i symulacja
   * dzwoniącego) oraz pozostałe punkty.
   */
  public void rozdzielPunktyDoOdpowiednichListTrasy(PunktyTrasyPackage obszaryTrasy) {
    if (obszaryTrasy == null)
      return;  // brak pobranych punktów
    List<PunktTrasyTransfer> dzwTla = new LinkedList<>();
    List<PunktTrasyTransfer> innePunkty = new LinkedList<>();

    for (PunktTrasyTransfer p : obszaryTrasy.getPunkty()) {
      if (p.getTypPunktu() == TypPunktu.DZWIEK_TLA
        || p.getTypPunktu() == TypPunktu.SYMULACJA_DZWONIACEGO) {
        dzwTla.add(p);
      } else {
        innePunkty.add(p);
      }
    }

    // This replaces the route's point lists. DZWIEK_TLA and SYMULACJA_DZWONIACEGO points go to the
    // background list, and every other type becomes a regular point.
    trasa.setPunkty(innePunkty);
    trasa.setPunktyDzwiekuTla(dzwTla);

  }

  /**
   * Sprawdza dostępne punkty tła względem nowej pozycji GPS i w razie potrzeby
   * włącza ich dźwięk.
   */
  public void obslugaZmienionejPozycjiGPS(LatLng changedCoords) {

    float[] wyn = new float[4];
    List<PunktTrasyTransfer> dostepne = wezDostepnePunktyTla();
    // weź wszystkie punkty aby przetestować który mogłby być włączony
    for (PunktTrasyTransfer v : dostepne) {
      Location.distanceBetween(v.getLatitude(),
        v.getLongitude(), changedCoords.latitude, changedCoords.longitude,
        wyn);

      jesliPotrzebaOdpalPunktTla(wyn[0], v, TypWyzwalacza.GPS);

    }
  }

  /**
   * Jeśli odległość mieści się w promieniu wyzwalacza podanego typu,
   * odpala audio punktu tła.
   *
   * @param dist odległość od punktu
   */
  public void jesliPotrzebaOdpalPunktTla(float dist,
                                         PunktTrasyTransfer punktTla, TypWyzwalacza typWyzwalacza) {
    ObslugaPotrzebySluchawek obslugaPotrzebySluchawek = new ObslugaPotrzebySluchawek();
    if (obslugaPotrzebySluchawek.nieMaSluchawekAPotrzebuje(ctx)) {
      return;
    }

    // An ordered background point that lies beyond the next point is skipped, but only while some
    // point is open.
    if (aktualnieWlaczonyPunkt != null && punktTla.isZachowajKolejnosc()
      && punktTla.getIdx() > idxKolejnegoPunktu) {
      return;
    }

    for (WyzwalaczTransfer wyz : punktTla.getWyzwalacze()) {
      // reagujemy tylko na wyzwalacze odpwiedniego typu
      if (dist > wyz.getPromien().intValue()
        || wyz.getTypWyzwalacza() != typWyzwalacza) {
        continue;
      }

      if (odpalPunktDzwiekuTla(punktTla)) {
        break;
      }
    }
  }

  private boolean odpalPunktDzwiekuTla(PunktTrasyTransfer punktTla) {

    long czasSystemowy = Calendar.getInstance().getTimeInMillis();
    // co najmniej 10 s między kolejnymi dźwiękami tła
    if (czasSystemowy - poprzednieUruchomienieDzwiekuTla < 10000L) {
      return false;
    }

    if (dzwiekJuzBylUruchamianyAPowinienBycTylkoRaz(punktTla)) {
      return false;
    }
    poprzednieUruchomienieDzwiekuTla = czasSystemowy;

    if (punktTla.getTypPunktu() == TypPunktu.SYMULACJA_DZWONIACEGO) {
      Intent i = new Intent(ctx, AktywnoscDzwoniTelefon_.class);
      i.putExtra("idPunktuTla", punktTla.getId());
      // aktywnosc dzwonienia nie zostaje w historii
      i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx.startActivity(i);
    } else {
      wlaczAudioPunktuTla(punktTla.getId());
    }
    return true;
  }

  private boolean dzwiekJuzBylUruchamianyAPowinienBycTylkoRaz(
    PunktTrasyTransfer punkt) {
    // Points that are already recorded as played are blocked, unless they allow repeats.
    if (stan.getIdkiSpelnionychPunktowTla().contains(punkt.getId())
      && !punkt.getMozeGracKilkaRazy()) {
      return true;
    }
    return false;
  }

  public void wylaczDzwiekPrzod() {
    musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
  }

  public void wylaczDzwiekTla() {
    musicHelper.stopMusic(MusicHelper.SoundChannel.SECOND);
  }

  /**
   * Uruchamia dzwiek dzwonienia w glownym kanale
   */
  public void odpalDzwiekDzwonienia() {
    musicHelper.stopMusic(MusicHelper.SoundChannel.MAIN);
    musicHelper.playMusic(ctx, MusicHelper.SoundChannel.MAIN, R.raw.ringing_phone);
    mHandler.postDelayed(mAktualizacjaDzwieku, 300);

  }

  /**
   * Wlacza audio punktu tla.
   */
  public void wlaczAudioPunktuTla(Long idPunktu) {
    // The point is recorded and saved before playback, so a repeat ban holds even if the app is
    // killed while the sound plays.
    stan.getIdkiSpelnionychPunktowTla().add(idPunktu);
    DataMgr.getInstance().saveState(ctx, stan);
    PunktTrasyTransfer punkt = getPunktDzwiekuTla(idPunktu);
    // When the same file is already loaded on SECOND, it is resumed rather than restarted.
    // Otherwise the new sound plays at half volume.
    if (czyPasujeKawalek(MusicHelper.SoundChannel.SECOND, punkt)) {
      musicHelper.restoreMusic(MusicHelper.SoundChannel.SECOND);
      mHandler.postDelayed(mAktualizacjaDzwieku, 300);
    } else {
      musicHelper.stopMusic(MusicHelper.SoundChannel.SECOND);
      musicHelper.playSoundForPlace(ctx, punkt, MusicHelper.SoundChannel.SECOND);
      musicHelper.setMusicVolume(0.5f, MusicHelper.SoundChannel.SECOND);
      mHandler.postDelayed(mAktualizacjaDzwieku, 300);
    }
  }

  boolean czyPasujeKawalek(MusicHelper.SoundChannel kanal, PunktTrasyTransfer punkt) {
    if (punkt == null) {
      return false;
    }
    String nazwaPliku = musicHelper.getPlayingFileName(kanal);
    return nazwaPliku != null && nazwaPliku.equals(punkt.getAudioPath(ctx, 0L));
  }

  /**
   * Pobranie punktu dzwieku tla po numerze id punktu
   */
  public PunktTrasyTransfer getPunktDzwiekuTla(Long id) {
    for (PunktTrasyTransfer punkt : this.getTrasa().getPunktyDzwiekuTla()) {
      if (punkt.getId().equals(id)) {
        return punkt;
      }
    }
    return null;
  }

  interface PobranoProfilCallback {
    void pobranoProfil();
  }

  public interface ZakonczeniePunktuCallback {
    void uruchomionoKolejnyOdRazu();

    void trzebaCofnacDoMapy();
  }

  public interface ZapisStanuCallback {

    void afterSave();
  }

  private void udostepnijNaFB(final AppCompatActivity ctx, final PostNaFacebook post) {

    if (!DataMgr.getInstance().isPolaczonyZFB(ctx)) {
      Log.d("Questy", " >> Nie jest polaczony i teraz logowanie");
      laczDoFB(ctx, post, new ZapisStanuCallback() {
        @Override
        public void afterSave() {
          pokazDialogShare(ctx, post);
        }
      });
    } else {
      Log.d("Questy", " >> Jest polaczony i teraz post");
      pokazDialogShare(ctx, post);
    }
  }

  public void udostepnijNaFBZakonczenieSciezki(final AppCompatActivity ctx) {
    String dyplomUrl = getINSTANCE().getDyplomUrl(this.ctx);
    System.out.println(">>> " + dyplomUrl);
    // fb post
    udostepnijNaFB(ctx, new PostNaFacebook(trasa.getName(), trasa.getOpis(),
      Uri.parse(dyplomUrl),
      this.ctx.getString(R.string.linkNaFB)
    ));
  }

  public String pobierzUrlZDyplomem() {
    return Uri.parse(getINSTANCE().getDyplomUrl(this.ctx)).toString();
  }

  // uruchamia dialog
  void pokazDialogShare(final Activity ctx, final PostNaFacebook post) {
    // A background task that only posts to the main thread, 50 ms later. The share dialog itself
    // is always built and shown on the main thread.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              Log.d("Questy", ">> Inside handler");
              SharePhotoContent content;
              SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

              ShareHashtag helloHash = new ShareHashtag.Builder().setHashtag("#Outgo")
                .build();

              // dodanie hashtaga
              builder.setShareHashtag(helloHash);
              // image
              builder.addPhoto(new SharePhoto.Builder().setImageUrl(
                Uri.parse(ctx.getString(R.string.linkDoDyplomu)
                  + "?id=" + stan.getIdStanu() + "&lang=" +
                  DataMgr.getInstance().getLanguage(ctx).toLowerCase())).setUserGenerated(true).build());
              content = builder.build();
              ShareDialog shareDialog = new ShareDialog(ctx);

              shareDialog.setShouldFailOnDataError(false);
              shareDialog.show(content, ShareDialog.Mode.WEB);
            }
          }, 50);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * Logowanie do Facebooka i pobranie profilu użytkownika
   */
  public void laczDoFB(final Activity ctx, final PostNaFacebook post,
                       final ZapisStanuCallback callback) {
    LoginManager.getInstance().registerCallback(mCallbackManager,
      new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
          pobierzProfil(ctx, loginResult, new PobranoProfilCallback() {
            @Override
            public void pobranoProfil() {

              // With no route there is no state to fill in, so the callback runs at once.
              if (getINSTANCE().getTrasa() == null) {
                // jesli nie mamy trasy - nie ma stanu do uzupelnienia
                callback.afterSave();
              } else {
                getINSTANCE().zapiszDaneZFB(ctx, callback);
              }
            }
          });
        }

        @Override
        public void onCancel() {
          Log.d("XX", "Cancel");
        }

        @Override
        public void onError(FacebookException exception) {
          Log.d("XX", "Error");
          exception.printStackTrace();
        }
      });
    LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile"));
  }

  /**
   * Zapisuje bieżące dane o użytkowniku FB do stanu gry.
   */
  public void zapiszDaneZFB(Context ctx, ZapisStanuCallback callback) {
    if (stan == null) {
      return;
    }

    uzupelnijDaneZFBwStanieGry(ctx, false);
    DataMgr.getInstance().saveState(ctx, stan, callback);
  }

  private void pobierzProfil(final Context ctx, LoginResult loginResult, final PobranoProfilCallback callback) {
    GraphRequest request = GraphRequest.newMeRequest(
      loginResult.getAccessToken(),
      new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
          Log.i("LoginActivity", response.toString());
          Bundle bFacebookData = getFacebookData(object);
          DataMgr.getInstance().zapiszDaneZFaceBooka(ctx, bFacebookData);
          DataMgr.getInstance().przypiszUzytkownikaFBDoGracza(ctx);

          callback.pobranoProfil();
        }
      });
    Bundle parameters = new Bundle();
    parameters.putString("fields", "id,first_name,last_name,email");
    request.setParameters(parameters);
    request.executeAsync();
  }

  /**
   * Returns null if the JSON has no "id" or cannot be parsed. The optional fields are copied only
   * when they are present.
   */
  protected Bundle getFacebookData(JSONObject object) {

    try {
      Bundle bundle = new Bundle();
      String id = object.getString("id");

      try {
        URL profile_pic =
          new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=150");
        Log.i("profile_pic", profile_pic + "");
        bundle.putString("profile_pic", profile_pic.toString());

      } catch (MalformedURLException e) {
        e.printStackTrace();
        return null;
      }

      bundle.putString("idFacebook", id);
      if (object.has("first_name"))
        bundle.putString("first_name", object.getString("first_name"));
      if (object.has("last_name"))
        bundle.putString("last_name", object.getString("last_name"));
      if (object.has("email"))
        bundle.putString("email", object.getString("email"));
      if (object.has("gender"))
        bundle.putString("gender", object.getString("gender"));
      if (object.has("birthday"))
        bundle.putString("birthday", object.getString("birthday"));
      if (object.has("location"))
        bundle.putString("location", object.getJSONObject("location").getString("name"));

      return bundle;
    } catch (JSONException e) {
      Log.d("OutgoActivity", "Error parsing JSON");
    }
    return null;
  }

  public String getDyplomUrl(Context ctx) {
    return ctx.getString(R.string.serverHost) + "/grafaNaFb.png?id=" + stan.getIdStanu() +
      "&lang=" + DataMgr.getInstance().getLanguage(ctx);
  }

  public Set<Long> getIdkiSpelnionychPunktow() {
    return idkiSpelnionychPunktow;
  }

  public void setZmianaPkt(boolean zmianaPkt) {
    this.zmianaPkt = zmianaPkt;
  }

  /**
   * Zwraca flagę zmiany i ją kasuje
   */
  public boolean czyZmienilaSiePkt() {
    boolean zmianaPkt = this.zmianaPkt;
    if (zmianaPkt) {
      this.zmianaPkt = false;
      return true;
    }
    return zmianaPkt;
  }

  @Subscribe
  public void pozycjaGps(LatLng latLng) {
    obslugaZmienionejPozycjiGPS(latLng);
  }
}
