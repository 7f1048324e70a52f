/*
 * Stand-in for the game's content server (a plain stand-in). A small HTTP server on
 * 127.0.0.1 that answers the protocol of games.outgo.srv.CmsConnector from the sample data files in
 * stubs/content-server/data (system property serwerTresci.dane overrides the folder):
 *   POST /daneOutgo.qbpage    form body, action=<SrvAction name>, answers JSON or text;
 *   POST /grafikaOutgo.qbpage form body, action=<GrafikaAction name>, answers the file's bytes;
 *   POST /stanGry.qbpage      JSON game state, answers the ids of the recorded state;
 *   GET|POST /grafaNaFb.png   the diploma of a recorded state (id=<idStanu>);
 *   GET /pliki/<name>         pictures the data links to (players' avatars).
 * File sizes are measured from the files, groups, players and game states live in memory while the
 * server runs. JDK only: java -cp <classes> games.outgo.stubs.SerwerTresci [port] (default 8089).
 */
package games.outgo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class SerwerTresci implements AutoCloseable {

    private static final List<String> TLA = List.of("DZWIEK_TLA", "SYMULACJA_DZWONIACEGO");

    private final HttpServer serwer;
    private final String adres;
    private final List<String> typyEkranow = typyEkranow();
    private final Map<String, Path> pliki = new HashMap<>();
    private final List<Object> obszary, trasy, punkty, rankingi, hallOfFame, artykuly;
    // zapisane stany gry: idStanu -> {id, stan (ostatnio przysłany JSON), idPunktow: idPunktu -> id}
    private final Map<String, Map<String, Object>> stany = new LinkedHashMap<>();
    private long ostatnieIdStanu, ostatnieIdPunktuStanu, ostatnieIdGracza;

    private SerwerTresci(int port, Path dane) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dane.resolve("pliki"))) {
            for (Path p : ds) {
                pliki.put(p.getFileName().toString().split("\\.")[0], p);
            }
        }
        obszary = lista(wczytaj(dane, "obszary.json"), "obszaryTransfer");
        trasy = lista(wczytaj(dane, "trasy.json"), "trasy");
        punkty = lista(wczytaj(dane, "punkty.json"), "punkty");
        rankingi = lista(wczytaj(dane, "rankingi.json"), "rankingi");
        hallOfFame = lista(wczytaj(dane, "hall_of_fame.json"), "stanyGry");
        artykuly = lista(wczytaj(dane, "artykuly.json"), "artykuly");
        for (Object g : wszyscyGracze(rankingi)) {
            String u = tekst(g, "uniqueId");
            if (u.matches("\\d+")) ostatnieIdGracza = Math.max(ostatnieIdGracza, Long.parseLong(u));
        }
        serwer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        adres = "http://127.0.0.1:" + serwer.getAddress().getPort();
        serwer.createContext("/", this::obsluz);
        serwer.start();
    }

    public static SerwerTresci start(int port) throws IOException {
        return new SerwerTresci(port, Path.of(System.getProperty("serwerTresci.dane", "stubs/content-server/data")));
    }

    public static void main(String[] args) throws Exception {
        SerwerTresci s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[SerwerTresci] " + s.adres);
        Thread.currentThread().join();
    }

    @Override
    public void close() {
        serwer.stop(0);
    }

    /**
     * Klucze map rozmiarów: nazwy stałych games.outgo.transfer.ScreenType, gdy aplikacja jest na
     * ścieżce klas, inaczej te same nazwy wpisane tu (Gson zamienia nieznany klucz na null).
     */
    private static List<String> typyEkranow() {
        List<String> nazwy = new ArrayList<>();
        try {
            for (Object e : Class.forName("games.outgo.transfer.ScreenType").getEnumConstants()) {
                nazwy.add(((Enum<?>) e).name());
            }
        } catch (ClassNotFoundException e) {
            nazwy.addAll(List.of("LDPI", "MDPI", "HDPI", "XHDPI", "XXHDPI", "XXXHDPI"));
        }
        return nazwy;
    }

    // ---------------------------------------------------------------- HTTP

    private void obsluz(HttpExchange ex) throws IOException {
        String sciezka = ex.getRequestURI().getPath();
        byte[] cialo = ex.getRequestBody().readAllBytes();
        Map<String, String> p = formularz(ex.getRequestURI().getRawQuery());
        if (!sciezka.equals("/stanGry.qbpage")) p.putAll(formularz(new String(cialo, StandardCharsets.UTF_8)));
        String akcja = p.getOrDefault("action", "");
        int kod = 200;
        String typ = "application/json; charset=UTF-8";
        byte[] odp;
        try {
            if (sciezka.equals("/daneOutgo.qbpage")) {
                Object wynik = dane(akcja, p);
                if (wynik instanceof String) typ = "text/plain; charset=UTF-8";
                odp = (wynik instanceof String ? (String) wynik : json(wynik)).getBytes(StandardCharsets.UTF_8);
            } else if (sciezka.equals("/grafikaOutgo.qbpage")) {
                Path plik = grafika(akcja, p);
                typ = plik.toString().endsWith(".png") ? "image/png" : "audio/wav";
                odp = Files.readAllBytes(plik);
            } else if (sciezka.equals("/stanGry.qbpage")) {
                odp = json(zapiszStan(parsuj(new String(cialo, StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
            } else if (sciezka.equals("/grafaNaFb.png")) {
                if (!stany.containsKey(p.getOrDefault("id", ""))) throw new NoSuchElementException("nie ma stanu " + p.get("id"));
                typ = "image/png";
                odp = Files.readAllBytes(plik("dyplom"));
            } else if (sciezka.startsWith("/pliki/")) {
                Path plik = pliki.get(sciezka.substring(7).split("\\.")[0]);
                if (plik == null || !plik.getFileName().toString().equals(sciezka.substring(7))) throw new NoSuchElementException(sciezka);
                typ = "image/png";
                odp = Files.readAllBytes(plik);
            } else {
                throw new NoSuchElementException(sciezka);
            }
        } catch (NoSuchElementException e) {
            kod = 404;
            typ = "text/plain; charset=UTF-8";
            odp = ("Nie znaleziono: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            kod = 400;
            typ = "text/plain; charset=UTF-8";
            odp = ("Błędne zapytanie: " + e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[SerwerTresci] " + ex.getRequestMethod() + " " + sciezka + (akcja.isEmpty() ? "" : " " + akcja) + " -> " + kod + " (" + odp.length + " B)");
        ex.getResponseHeaders().set("Content-Type", typ);
        ex.sendResponseHeaders(kod, odp.length == 0 ? -1 : odp.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(odp);
        }
    }

    /** Treść formularza bez kodowania po stronie aplikacji: dzieli po '&' i pierwszym '=', dekoduje, gdy się da. */
    private static Map<String, String> formularz(String tresc) {
        Map<String, String> p = new LinkedHashMap<>();
        if (tresc == null) return p;
        for (String para : tresc.split("&")) {
            int i = para.indexOf('=');
            if (i <= 0) continue;
            String w = para.substring(i + 1);
            try {
                w = URLDecoder.decode(w, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // wartość z surowym '%': zostaje jak przyszła
            }
            p.putIfAbsent(para.substring(0, i), w);
        }
        return p;
    }

    // ---------------------------------------------------------------- daneOutgo.qbpage

    private Object dane(String akcja, Map<String, String> p) {
        switch (akcja) {
            case "OBSZARY": {
                List<Object> wynik = new ArrayList<>();
                for (Object o : obszary) {
                    Map<String, Object> k = kopia(o);
                    k.put("rozmiaryFoto", naEkrany(rozmiary(k, "idkiPlikowFoto", "idkiPlikowIkon")));
                    wynik.add(k);
                }
                return mapa("obszaryTransfer", wynik);
            }
            case "WSZYSTKIE_SCIEZKI": {
                List<Object> wynik = new ArrayList<>();
                for (Object t : trasy) {
                    Map<String, Object> k = kopia(t);
                    List<Object> pkt = punktyTrasy(liczba(k, "id"));
                    Map<String, Object> pierwszy = null;
                    for (Object o : pkt) {
                        if (!TLA.contains(tekst(o, "typPunktu")) && (pierwszy == null || liczba(o, "idx") < liczba(pierwszy, "idx"))) {
                            pierwszy = kopia(o);
                        }
                    }
                    if (pierwszy != null) k.put("pierwszyPunkt", pierwszy);
                    k.put("hashPunktow", md5(json(pkt)));
                    k.put("rozmiaryFoto", naEkrany(rozmiary(k, "idkiPlikowZdjec", "idkiPlikowAktorow", "idkiPlikowTel")));
                    k.put("rozmiaryAudio", mapa("mapaRozmiarowPlikow", rozmiary(k, "idkiPlikowAudioWstepu", "idkiAudioDoPobrania")));
                    wynik.add(k);
                }
                return mapa("trasy", wynik);
            }
            case "PUNKTY_SCIEZKI": {
                Map<String, Object> trasa = trasa(Long.parseLong(p.get("idTrasy")));
                Map<String, Object> wynik = mapa("trasaId", trasa.get("id"));
                wynik.put("lastChangeDate", trasa.get("lastChangeDate"));
                wynik.put("punkty", punktyTrasy(liczba(trasa, "id")));
                return wynik;
            }
            case "POBIERZ_WSZYSTKIE_AKTYWNE_RANKINGI": {
                LocalDateTime teraz = LocalDateTime.now();
                List<Object> wynik = new ArrayList<>();
                for (Object r : rankingi) {
                    if (teraz.isBefore(czas(pole(r, "dataWidoczneOd"))) || teraz.isAfter(czas(pole(r, "dataWidoczneDo")))) continue;
                    Map<String, Object> k = kopia(r);
                    Map<String, Long> rozmiary = rozmiary(k, "idkiPlikowGrafiki");
                    for (Object g : lista(k, "grupy")) {
                        rozmiary.putAll(rozmiary(g, "idkiPlikowGrafiki"));
                        for (Object gracz : lista(g, "gracze")) {
                            ((Map<String, Object>) gracz).put("zdjecieZFacebooka", adresZdjecia(tekst(gracz, "zdjecieZFacebooka")));
                        }
                    }
                    k.put("rozmiaryFoto", naEkrany(rozmiary));
                    wynik.add(k);
                }
                return mapa("rankingi", wynik);
            }
            case "POBIERZ_HALL_OF_FAME": {
                long idTrasy = Long.parseLong(p.get("idGry"));
                List<Object> wynik = new ArrayList<>();
                for (Object s : hallOfFame) {
                    if (liczba(s, "idTrasy") == idTrasy) wynik.add(wpisHali(s, ""));
                }
                for (Map<String, Object> z : stany.values()) {
                    Object s = z.get("stan");
                    if (liczba(s, "idTrasy") == idTrasy && Boolean.TRUE.equals(pole(s, "sciezkaZakonczona"))
                            && !tekst(s, "wynikZakonczonejSciezki").isEmpty()) {
                        wynik.add(wpisHali(s, "Gracz" + z.get("id")));
                    }
                }
                return mapa("stanyGry", wynik);
            }
            case "POBIERZ_ARTYKUL":
                for (Object a : artykuly) {
                    if (tekst(a, "tag").equals(p.get("tag"))) return a;
                }
                throw new NoSuchElementException("artykuł " + p.get("tag"));
            case "USTAW_GRUPE":
                return ustawGrupe(p);
            case "PRZYPISZ_UZYTKOWNIKA_FB_DO_GRACZA":
                for (Object g : wszyscyGracze(rankingi)) {
                    if (!p.getOrDefault("uniqueId", "").isEmpty() && tekst(g, "uniqueId").equals(p.get("uniqueId"))) {
                        opiszGracza((Map<String, Object>) g, p);
                    }
                }
                return "";
            case "WYSLIJ_EMAIL_Z_DYPLOMEM":
                // Stand-in: nic nie wysyła, zapisuje w dzienniku, co by wysłał.
                System.out.println("[SerwerTresci] e-mail do " + p.get("email") + ": " + p.get("urlDyplomu"));
                return "Dyplom wysłano na adres " + p.get("email") + ".";
            case "ZGLOS_ROZWIAZANIE_PUNKTU":
                for (Object o : punkty) {
                    if (String.valueOf(pole(o, "id")).equals(p.get("rozwiazanyPunkt"))) {
                        System.out.println("[SerwerTresci] rozwiązano punkt " + pole(o, "id") + " " + pole(o, "nazwa"));
                        return "";
                    }
                }
                throw new NoSuchElementException("punkt " + p.get("rozwiazanyPunkt"));
            case "ZGLOS_LOKALIZACJE_GRY":
                for (Map<String, Object> z : stany.values()) {
                    if (String.valueOf(z.get("id")).equals(p.get("stanGryId"))) {
                        System.out.println("[SerwerTresci] stan " + z.get("id") + " na pozycji " + p.get("pozycja"));
                        return "";
                    }
                }
                throw new NoSuchElementException("stan " + p.get("stanGryId"));
            default:
                throw new IllegalArgumentException("nieznana akcja '" + akcja + "'");
        }
    }

    private List<Object> punktyTrasy(long idTrasy) {
        List<Object> wynik = new ArrayList<>();
        for (Object o : punkty) {
            if (liczba(o, "idSciezki") != idTrasy) continue;
            Map<String, Object> k = kopia(o);
            Map<String, Long> graficzne = new TreeMap<>(), standardowe = new TreeMap<>();
            rozmiary(k, "idkiPlikowZdjec", "idkiPlikowZdjecPrzedmiotu", "idkiPlikowAudio", "idkiPlikowAudioPrzedmiotu",
                    "idkiPlikowMapWewnetrznych", "idkiPlikowZawartosciDodatkowej")
                    .forEach((id, r) -> (plik(id).toString().endsWith(".png") ? graficzne : standardowe).put(id, r));
            k.put("rozmiaryPlikowGraficznych", naEkrany(graficzne));
            k.put("rozmiaryPlikowStandardowych", mapa("mapaRozmiarowPlikow", standardowe));
            wynik.add(k);
        }
        return wynik;
    }

    private Map<String, Object> trasa(long id) {
        for (Object t : trasy) {
            if (liczba(t, "id") == id) return (Map<String, Object>) t;
        }
        throw new NoSuchElementException("trasa " + id);
    }

    private Map<String, Object> wpisHali(Object s, String domyslneImie) {
        Map<String, Object> w = mapa("imieINazwisko", tekst(s, "imieINazwisko").isBlank() ? domyslneImie : tekst(s, "imieINazwisko"));
        w.put("pictureUrl", adresZdjecia(tekst(s, "pictureUrl")));
        w.put("wynikZakonczonejSciezki", tekst(s, "wynikZakonczonejSciezki"));
        w.put("dataModyfikacji", pole(s, "dataModyfikacji"));
        return w;
    }

    /** Dołączenie (idGrupy), odłączenie (idGrupy=null) albo wynik końcowy (zakonczyl=true) gracza na trasie idGry. */
    private Map<String, Object> ustawGrupe(Map<String, String> p) {
        long idGry = Long.parseLong(p.get("idGry"));
        String idGrupy = p.getOrDefault("idGrupy", "null");
        String uniqueId = p.getOrDefault("uniqueId", "");
        String email = p.getOrDefault("email", "");
        boolean zakonczyl = "true".equals(p.get("zakonczyl"));
        Map<String, Object> grupa = null, rankingGrupy = null;
        for (Object r : rankingi) {
            if (liczba(r, "idTrasy") != idGry) continue;
            for (Object g : lista(r, "grupy")) {
                if (String.valueOf(pole(g, "id")).equals(idGrupy)) {
                    grupa = (Map<String, Object>) g;
                    rankingGrupy = (Map<String, Object>) r;
                }
            }
        }
        if (!"null".equals(idGrupy) && grupa == null) return wynikGrupy(uniqueId, "Nie ma takiej grupy na tej trasie.", true);
        if (zakonczyl) {
            if (grupa == null) return wynikGrupy(uniqueId, "Nie należysz do grupy: wynik zapisano tylko w hali sław.", true);
            Map<String, Object> gracz = znajdzGracza(grupa, uniqueId, email);
            if (gracz == null) {
                if (uniqueId.isEmpty()) uniqueId = String.valueOf(++ostatnieIdGracza);
                gracz = mapa("uniqueId", uniqueId);
                ((List<Object>) grupa.get("gracze")).add(gracz);
            }
            opiszGracza(gracz, p);
            gracz.put("liczbaZdobytychPunktow", p.getOrDefault("wynik", "0 pkt."));
            gracz.put("czasGry", p.getOrDefault("czasGry", ""));
            gracz.put("zakonczonaGra", true);
            gracz.put("dataZdobyciaPunktow", kalendarz(LocalDate.parse(p.get("dataZdobyciaPunktow"),
                    java.time.format.DateTimeFormatter.ofPattern("y-M-d")).atStartOfDay()));
            return wynikGrupy(uniqueId, "Wynik zapisano w rankingu grupy " + grupa.get("nazwa") + ".", false);
        }
        // odłączenie od grup trasy (przy dołączeniu: od innych grup tego samego rankingu)
        String opuszczona = null;
        for (Object r : rankingi) {
            if (liczba(r, "idTrasy") != idGry || (grupa != null && r != rankingGrupy)) continue;
            for (Object g : lista(r, "grupy")) {
                Map<String, Object> gracz = znajdzGracza(g, uniqueId, email);
                if (g != grupa && gracz != null) {
                    ((List<Object>) pole(g, "gracze")).remove(gracz);
                    opuszczona = tekst(g, "nazwa");
                }
            }
        }
        if (grupa == null) {
            return opuszczona == null ? wynikGrupy(uniqueId, "Nie należysz do żadnej grupy tej trasy.", true)
                    : wynikGrupy(uniqueId, "Opuszczono grupę " + opuszczona + ".", false);
        }
        if (znajdzGracza(grupa, uniqueId, email) != null) return wynikGrupy(uniqueId, "Już należysz do grupy " + grupa.get("nazwa") + ".", false);
        List<Object> gracze = lista(grupa, "gracze");
        if (grupa.get("maksymalnaIloscOsobWGrupie") != null && gracze.size() >= liczba(grupa, "maksymalnaIloscOsobWGrupie")) {
            return wynikGrupy(uniqueId, "Grupa " + grupa.get("nazwa") + " jest już pełna.", true);
        }
        if (uniqueId.isEmpty()) uniqueId = String.valueOf(++ostatnieIdGracza);
        Map<String, Object> gracz = mapa("uniqueId", uniqueId);
        gracz.put("facebookId", "");
        gracz.put("liczbaZdobytychPunktow", "0 pkt.");
        gracz.put("czasGry", "");
        gracz.put("zakonczonaGra", false);
        opiszGracza(gracz, p);
        gracze.add(gracz);
        return wynikGrupy(uniqueId, "Dołączono do grupy " + grupa.get("nazwa") + ".", false);
    }

    private static Map<String, Object> znajdzGracza(Object grupa, String uniqueId, String email) {
        for (Object g : lista(grupa, "gracze")) {
            if ((!uniqueId.isEmpty() && uniqueId.equals(tekst(g, "uniqueId"))) || (!email.isEmpty() && email.equals(tekst(g, "email")))) {
                return (Map<String, Object>) g;
            }
        }
        return null;
    }

    private static void opiszGracza(Map<String, Object> gracz, Map<String, String> p) {
        gracz.put("imieINazwisko", p.getOrDefault("imieINazwisko", "").trim());
        gracz.put("email", p.getOrDefault("email", ""));
        String zdjecie = p.getOrDefault("pictureUrl", "");
        gracz.put("zdjecieZFacebooka", zdjecie.isEmpty() ? "/pliki/awatar.png" : zdjecie);
    }

    private static Map<String, Object> wynikGrupy(String uniqueId, String komunikat, boolean blad) {
        Map<String, Object> w = mapa("uniqueId", uniqueId);
        w.put("message", komunikat);
        w.put("blad", blad);
        return w;
    }

    private static List<Object> wszyscyGracze(List<Object> rankingi) {
        List<Object> wynik = new ArrayList<>();
        for (Object r : rankingi) {
            for (Object g : lista(r, "grupy")) wynik.addAll(lista(g, "gracze"));
        }
        return wynik;
    }

    // ---------------------------------------------------------------- stanGry.qbpage

    /** Zapisuje stan (po id albo idStanu) i zwraca WynikZapisuStanuGry: id stanu i id każdego przysłanego punktu. */
    private Map<String, Object> zapiszStan(Object stan) {
        String idStanu = tekst(stan, "idStanu");
        if (idStanu.isEmpty()) throw new IllegalArgumentException("stan bez idStanu");
        Map<String, Object> zapis = stany.computeIfAbsent(idStanu, k -> mapa("id", ++ostatnieIdStanu));
        zapis.put("stan", stan);
        Map<String, Object> idPunktow = (Map<String, Object>) zapis.computeIfAbsent("idPunktow", k -> new TreeMap<>());
        Map<String, Object> mapa = new LinkedHashMap<>();
        for (Object ps : lista(stan, "punkty")) {
            String idPunktu = String.valueOf(pole(ps, "idPunktu"));
            mapa.put(idPunktu, idPunktow.computeIfAbsent(idPunktu, k -> ++ostatnieIdPunktuStanu));
        }
        Map<String, Object> w = mapa("idStanuGry", zapis.get("id"));
        w.put("mapaIdxPunktuNaId", mapa);
        return w;
    }

    // ---------------------------------------------------------------- grafikaOutgo.qbpage

    /** Plik idPliku, o ile należy do listy, którą akcja wskazuje (trasy idTrasy, jej punktu idPunktu, obszaru, rankingu, grupy). */
    private Path grafika(String akcja, Map<String, String> p) {
        List<Object> wlasciciele = new ArrayList<>();
        String[] listy;
        switch (akcja) {
            case "FOTKA_SCIEZKI": wlasciciele.add(trasa(Long.parseLong(p.get("idTrasy"))));
                listy = new String[]{"idkiPlikowZdjec", "idkiPlikowAktorow", "idkiPlikowTel"}; break;
            case "AUDIO_TRASY": wlasciciele.add(trasa(Long.parseLong(p.get("idTrasy"))));
                listy = new String[]{"idkiPlikowAudioWstepu", "idkiAudioDoPobrania"}; break;
            case "GRAFIKA_OBSZARU": wlasciciele.addAll(obszary); listy = new String[]{"idkiPlikowFoto", "idkiPlikowIkon"}; break;
            case "GRAFIKA_RANKINGU": wlasciciele.addAll(rankingi); listy = new String[]{"idkiPlikowGrafiki"}; break;
            case "GRAFIKA_GRUPY":
                for (Object r : rankingi) wlasciciele.addAll(lista(r, "grupy"));
                listy = new String[]{"idkiPlikowGrafiki"}; break;
            // pozostałe akcje: pliki punktu idPunktu trasy idTrasy
            case "FOTKA_PUNKTU": listy = new String[]{"idkiPlikowZdjec"}; break;
            case "FOTKA_PRZEDMIOTU": listy = new String[]{"idkiPlikowZdjecPrzedmiotu"}; break;
            case "AUDIO_PUNKTU": listy = new String[]{"idkiPlikowAudio"}; break;
            case "AUDIO_PRZEDMIOTU": listy = new String[]{"idkiPlikowAudioPrzedmiotu"}; break;
            case "GRAFIKA_MAPY": listy = new String[]{"idkiPlikowMapWewnetrznych"}; break;
            case "ZAWARTOSC_DODATKOWA_PUNKTU": listy = new String[]{"idkiPlikowZawartosciDodatkowej"}; break;
            default: throw new IllegalArgumentException("nieznana akcja '" + akcja + "'");
        }
        if (wlasciciele.isEmpty()) {
            for (Object o : punkty) {
                if (String.valueOf(pole(o, "id")).equals(p.get("idPunktu")) && String.valueOf(pole(o, "idSciezki")).equals(p.get("idTrasy"))) {
                    wlasciciele.add(o);
                }
            }
        }
        for (Object w : wlasciciele) {
            for (String l : listy) {
                if (lista(w, l).contains(p.get("idPliku"))) return plik(p.get("idPliku"));
            }
        }
        throw new NoSuchElementException(akcja + " " + p.get("idPliku"));
    }

    private Path plik(String id) {
        Path p = pliki.get(id);
        if (p == null) throw new NoSuchElementException("plik " + id);
        return p;
    }

    /** Rozmiary plików z podanych list obiektu, zmierzone na dysku: id -> bajty. */
    private Map<String, Long> rozmiary(Object o, String... listy) {
        Map<String, Long> wynik = new TreeMap<>();
        for (String l : listy) {
            for (Object id : lista(o, l)) {
                try {
                    wynik.put((String) id, Files.size(plik((String) id)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return wynik;
    }

    /** Map<ScreenType, RozmiaryPlikow>: te same pliki dla każdego typu ekranu. */
    private Map<String, Object> naEkrany(Map<String, Long> rozmiary) {
        Map<String, Object> wynik = new LinkedHashMap<>();
        for (String typ : typyEkranow) wynik.put(typ, mapa("mapaRozmiarowPlikow", rozmiary));
        return wynik;
    }

    private String adresZdjecia(String url) {
        if (url.isEmpty()) url = "/pliki/awatar.png";
        return url.startsWith("/") ? adres + url : url;
    }

    // ---------------------------------------------------------------- dane i JSON

    private static Object wczytaj(Path dane, String nazwa) throws IOException {
        return parsuj(Files.readString(dane.resolve(nazwa), StandardCharsets.UTF_8));
    }

    private static Object pole(Object o, String nazwa) {
        return ((Map<?, ?>) o).get(nazwa);
    }

    private static String tekst(Object o, String nazwa) {
        Object w = pole(o, nazwa);
        return w == null ? "" : w.toString();
    }

    private static long liczba(Object o, String nazwa) {
        return ((Number) pole(o, nazwa)).longValue();
    }

    private static List<Object> lista(Object o, String nazwa) {
        Object w = pole(o, nazwa);
        return w == null ? new ArrayList<>() : (List<Object>) w;
    }

    private static Map<String, Object> mapa(String klucz, Object wartosc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(klucz, wartosc);
        return m;
    }

    private static Map<String, Object> kopia(Object o) {
        return (Map<String, Object>) parsuj(json(o));
    }

    /** Calendar w postaci Gsona (miesiąc od 0). */
    private static Map<String, Object> kalendarz(LocalDateTime t) {
        Map<String, Object> k = mapa("year", t.getYear());
        k.put("month", t.getMonthValue() - 1);
        k.put("dayOfMonth", t.getDayOfMonth());
        k.put("hourOfDay", t.getHour());
        k.put("minute", t.getMinute());
        k.put("second", t.getSecond());
        return k;
    }

    private static LocalDateTime czas(Object k) {
        return LocalDateTime.of((int) liczba(k, "year"), (int) liczba(k, "month") + 1, (int) liczba(k, "dayOfMonth"),
                (int) liczba(k, "hourOfDay"), (int) liczba(k, "minute"), (int) liczba(k, "second"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        pisz(o, sb);
        return sb.toString();
    }

    private static void pisz(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                pisz(String.valueOf(e.getKey()), sb);
                sb.append(':');
                pisz(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object e : (List<?>) o) {
                sb.append(sep);
                pisz(e, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(o); // liczba, true/false, null
        }
    }

    static Object parsuj(String s) {
        int[] i = {0};
        Object w = wartosc(s, i);
        if (spacje(s, i) < s.length()) throw new IllegalArgumentException("JSON: nadmiar znaków na " + i[0]);
        return w;
    }

    private static int spacje(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        return i[0];
    }

    private static Object wartosc(String s, int[] i) {
        spacje(s, i);
        if (i[0] >= s.length()) throw new IllegalArgumentException("JSON: koniec tekstu");
        char c = s.charAt(i[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i[0]++;
            if (s.charAt(spacje(s, i)) == '}') { i[0]++; return m; }
            while (true) {
                spacje(s, i);
                String k = (String) wartosc(s, i);
                if (s.charAt(spacje(s, i)) != ':') throw new IllegalArgumentException("JSON: brak ':' na " + i[0]);
                i[0]++;
                m.put(k, wartosc(s, i));
                char z = s.charAt(spacje(s, i));
                i[0]++;
                if (z == '}') return m;
                if (z != ',') throw new IllegalArgumentException("JSON: brak ',' na " + (i[0] - 1));
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i[0]++;
            if (s.charAt(spacje(s, i)) == ']') { i[0]++; return l; }
            while (true) {
                l.add(wartosc(s, i));
                char z = s.charAt(spacje(s, i));
                i[0]++;
                if (z == ']') return l;
                if (z != ',') throw new IllegalArgumentException("JSON: brak ',' na " + (i[0] - 1));
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            i[0]++;
            while (s.charAt(i[0]) != '"') {
                char z = s.charAt(i[0]++);
                if (z == '\\') {
                    char e = s.charAt(i[0]++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(z);
                }
            }
            i[0]++;
            return sb.toString();
        }
        int p = i[0];
        while (i[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
        String t = s.substring(p, i[0]);
        switch (t) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            default:
                return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : new BigDecimal(t);
        }
    }
}
