/*
 * Wraps the game server's HTTP interface: each public method builds a query-style parameter string
 * and passes it to one of two private POST helpers, which send it to a fixed page under the host
 * from the app's string resources and return the whole response body as bytes. getFromServer
 * serves the text calls, whose results callers decode as UTF-8; getGrafikaFromServer serves image
 * and audio downloads. Both helpers append language, app version and the action's enum name to
 * every request. getDyplomNaFB and wyslijDaneJSONNaSerwer open their own connections: one posts
 * form parameters to an image URL, the other posts a raw JSON body to a service named by the
 * caller.
 */
package games.outgo.srv;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.maps.model.LatLng;

import games.outgo.R;
import games.outgo.transfer.ScreenType;
import games.outgo.transfer.TypZagadki;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CmsConnector {
    public String getSciezkiJSon(Context context) throws Exception {
        // An empty string means no action-specific parameters, so the posted request starts with
        // "&lang=...", a leading empty pair.
        byte[] content = getFromServer(context, SrvAction.WSZYSTKIE_SCIEZKI, "");
        // The response bytes are treated as UTF-8 text, as in every String-returning data call
        // here.
        return new String(content, "UTF-8");
    }

    public String getWszystkieRankingiJSon(Context context) throws Exception {
        byte[] content = getFromServer(context, SrvAction.POBIERZ_WSZYSTKIE_AKTYWNE_RANKINGI, "");
        return new String(content, "UTF-8");
    }

    public String getObszaryJSon(Context context) throws Exception {
        byte[] content = getFromServer(context, SrvAction.OBSZARY, "");
        return new String(content, "UTF-8");
    }

    public String getLicencjaJSon(Context context) throws Exception {
        // The license is fetched through the generic article action, chosen by its tag value.
        byte[] content = getFromServer(context, SrvAction.POBIERZ_ARTYKUL, "tag=LICENCJA");
        return new String(content, "UTF-8");
    }

    public String getHallOfFameJSon(Context context, long idGry) throws Exception {
        // For idGry 42 the parameter string is "idGry=42".
        String parametry = "idGry=" + idGry;
        byte[] content = getFromServer(context, SrvAction.POBIERZ_HALL_OF_FAME, parametry);
        return new String(content, "UTF-8");
    }

    public String getPunktySciezkiJSon(Long idSciezki, Context context) throws Exception {
        // The key is idTrasy although the argument is idSciezki; a null Long is concatenated as
        // the text "null".
        String parametry = "idTrasy=" + idSciezki;
        byte[] content = getFromServer(context, SrvAction.PUNKTY_SCIEZKI, parametry);
        return new String(content, "UTF-8");
    }

    public byte[] getFotkaTrasy(Context context, Long idSciezki, String idPliku, ScreenType screenType) throws Exception {
        // ScreenType is appended through its toString(); e.g. idSciezki 7 and idPliku "a1" give
        // "idTrasy=7&idPliku=a1&screenType=...".
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&screenType=" + screenType;
        return getGrafikaFromServer(context, GrafikaAction.FOTKA_SCIEZKI, parametry);
    }

    public byte[] getFotkaPrzedmiotu(Context context, Long idSciezki, String idPliku, ScreenType screenType, String idPunktu) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&screenType=" + screenType + "&idPunktu=" + idPunktu;
        return getGrafikaFromServer(context, GrafikaAction.FOTKA_PRZEDMIOTU, parametry);
    }

    public byte[] getAudioPrzedmiotu(Context context, Long idSciezki, String idPliku, String idPunktu) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&idPunktu=" + idPunktu;
        return getGrafikaFromServer(context, GrafikaAction.AUDIO_PRZEDMIOTU, parametry);
    }
    public byte[] getAudioTrasy(Context context, Long idSciezki, String idPliku) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku;
        return getGrafikaFromServer(context, GrafikaAction.AUDIO_TRASY, parametry);
    }

    public byte[] getFotkaPunktu(Context context, Long idSciezki, String idPliku, ScreenType screenType, String idPunktu) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&screenType=" + screenType + "&idPunktu=" + idPunktu;
        return getGrafikaFromServer(context, GrafikaAction.FOTKA_PUNKTU, parametry);
    }

    public byte[] getAudioPunktu(Context context, Long idSciezki, String idPliku, String idPunktu) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&idPunktu=" + idPunktu;
        return getGrafikaFromServer(context, GrafikaAction.AUDIO_PUNKTU, parametry);
    }

    public byte[] getZawartoscDodatkowaPunktu(Context context, Long idSciezki, String idPliku, ScreenType screenType, String idPunktu, TypZagadki zagadkaTyp) throws Exception {
        // forcePhoto is true only for PUZZLE and PUZZLE_MULTIANSWER; any other type, including
        // null, sends "false".
        boolean forcePhoto = zagadkaTyp == TypZagadki.PUZZLE || zagadkaTyp == TypZagadki.PUZZLE_MULTIANSWER;
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&idPunktu=" + idPunktu + "&screenType=" + screenType + "&forcePhoto=" + forcePhoto;
        return getGrafikaFromServer(context, GrafikaAction.ZAWARTOSC_DODATKOWA_PUNKTU, parametry);
    }

    public byte[] getGrafikeMapyWewnetrznej(Context context, Long idSciezki, String idPliku, ScreenType screenType, String idPunktu) throws Exception {
        String parametry = "idTrasy=" + idSciezki + "&idPliku=" + idPliku + "&idPunktu=" + idPunktu + "&screenType=" + screenType;
        return getGrafikaFromServer(context, GrafikaAction.GRAFIKA_MAPY, parametry);
    }

    public void wyslijLokalizacje(Context context, LatLng pozycja, String stanGryId) throws Exception {
        // Latitude and longitude use Java's default double formatting and are joined by a comma,
        // e.g. "pozycja=52.23,21.01&stanGryId=...".
        String parametry = "pozycja=" + pozycja.latitude + "," + pozycja.longitude + "&stanGryId=" + stanGryId;
        // The response body is read and then discarded; connection or HTTP failures still
        // propagate as exceptions.
        getFromServer(context, SrvAction.ZGLOS_LOKALIZACJE_GRY, parametry);
    }

    public void zglosRozwiazaniePunktu(Context context, Long idPunktu) throws Exception {
        String parametry = "rozwiazanyPunkt=" + idPunktu;
        getFromServer(context, SrvAction.ZGLOS_ROZWIAZANIE_PUNKTU, parametry);
    }

    public byte[] getGrafikaObszaru(Context context, String idPliku, ScreenType screenType) throws Exception {
        // This call and the next two build the same parameters and differ only in the graphics
        // action sent.
        String parametry = "screenType=" + screenType + "&idPliku=" + idPliku;
        return getGrafikaFromServer(context, GrafikaAction.GRAFIKA_OBSZARU, parametry);
    }

    public byte[] getGrafikaRankingu(Context context, String idPliku, ScreenType screenType) throws Exception {
        String parametry = "screenType=" + screenType + "&idPliku=" + idPliku;
        return getGrafikaFromServer(context, GrafikaAction.GRAFIKA_RANKINGU, parametry);
    }

    public byte[] getGrafikaGrupy(Context context, String idPliku, ScreenType screenType) throws Exception {
        String parametry = "screenType=" + screenType + "&idPliku=" + idPliku;
        return getGrafikaFromServer(context, GrafikaAction.GRAFIKA_GRUPY, parametry);
    }

    public String ustawGrupe(Context context, String kodGrupy) throws Exception {
        // kodGrupy is used as the entire action-specific parameter string; no key name is added
        // before it here.
        byte[] content = getFromServer(context, SrvAction.USTAW_GRUPE, kodGrupy);
        return new String(content, "UTF-8");
    }

    public String wyslijEmailZDyplomem(Context context, String json) throws Exception {
        // The JSON text becomes the start of the form-style body, and the common parameters are
        // appended after it with '&'.
        byte[] content = getFromServer(context, SrvAction.WYSLIJ_EMAIL_Z_DYPLOMEM, json);
        return new String(content, "UTF-8");
    }

    public void przypiszUzytkownikaFBDoGracza(Context context, String json) throws Exception {
        getFromServer(context, SrvAction.PRZYPISZ_UZYTKOWNIKA_FB_DO_GRACZA, json);
    }

    /**
     * Opens a connection to /daneOutgo.qbpage with a 5 s connect and 15 s read timeout;
     * setDoOutput makes the request carry a body, which an HTTP connection sends as POST.
     */
    private byte[] getFromServer(Context context, SrvAction akcja, String dodatkoweParametry) throws Exception {
        URL url = new URL(context.getString(R.string.serverHost) + "/daneOutgo.qbpage");
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        // The writer uses the platform default charset, so the parameter text is encoded with it.
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

        String jezyk = null;
        String version = null;
        if (context != null) {
            // The language comes from DataMgr and the version name from the installed package's
            // PackageInfo.
            jezyk = DataMgr.getInstance().getLanguage(context);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } else {
            jezyk = "EN";
            version = "?";
        }

        // Locale-style codes keep only the part before the first underscore, e.g. "pl_PL" becomes
        // "pl", then "PL" after upper-casing below.
        if (jezyk.contains("_")) {
            jezyk = jezyk.split("_")[0];
        }
        // The same code goes out as both lang and kodJezyka, and the action is the enum constant's
        // name(), not its param string, e.g.
        // "idTrasy=7&lang=PL&kodJezyka=PL&apkVersion=<versionName>&action=PUNKTY_SCIEZKI".
        String request = dodatkoweParametry + "&lang=" + jezyk.toUpperCase() + "&kodJezyka=" + jezyk.toUpperCase() + "&apkVersion=" + version + "&action=" + akcja.name();
        // Logs the target URL and the full request text to standard output.
        System.out.println("HTTP -> " + url.toString() + " " + request);
        wr.write(request);
        wr.flush();
        // Closing the writer completes the request body before the response is requested.
        wr.close();

        // Reading the input stream is what sends the request and waits for the reply; a network or
        // HTTP error status surfaces here as an IOException.
        InputStream is = connection.getInputStream();
        InputStream is1 = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(50);

        int ch;
        // Copies the response one byte at a time through the buffered stream until end of stream;
        // the output array starts at 50 bytes and grows as needed.
        while ((ch = is1.read()) != -1) {
            byte buff = (byte) ch;
            baos.write(buff);
        }
        is1.close();
        return baos.toByteArray();
    }

    /**
     * Same sequence as getFromServer but posts to /grafikaOutgo.qbpage, omits kodJezyka and does
     * not log the request; the returned bytes are the raw media content.
     */
    private byte[] getGrafikaFromServer(Context context, GrafikaAction akcja, String dodatkoweParametry) throws Exception {
        URL url = new URL(context.getString(R.string.serverHost) + "/grafikaOutgo.qbpage");
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

        String jezyk = null;
        String version = null;
        if (context != null) {
            jezyk = DataMgr.getInstance().getLanguage(context);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } else {
            jezyk = "EN";
            version = "?";
        }
        if (jezyk.contains("_")) {
            jezyk = jezyk.split("_")[0];
        }
        // e.g.
        // "idTrasy=7&idPliku=a1&screenType=...&lang=PL&apkVersion=<versionName>&action=FOTKA_SCIEZKI".
        String request = dodatkoweParametry + "&lang=" + jezyk.toUpperCase() + "&apkVersion=" + version + "&action=" + akcja.name();
        wr.write(request);
        wr.flush();
        wr.close();
        InputStream is = connection.getInputStream();
        InputStream is1 = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(50);

        int ch;
        while ((ch = is1.read()) != -1) {
            byte buff = (byte) ch;
            baos.write(buff);
        }
        is1.close();
        return baos.toByteArray();
    }

    /**
     * Posts the player code to /grafaNaFb.png and returns the response bytes; unlike the two
     * helpers it sends no action parameter.
     */
    public byte[] getDyplomNaFB(Context context, String kodGracza) throws Exception {
        URL url = new URL(context.getString(R.string.serverHost) + "/grafaNaFb.png");
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

        String jezyk = null;
        String version = null;
        if (context != null) {
            jezyk = DataMgr.getInstance().getLanguage(context);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } else {
            jezyk = "EN";
            version = "?";
        }
        if (jezyk.contains("_")) {
            jezyk = jezyk.split("_")[0];
        }
        // The language is lower-cased here, e.g. "id=ABC&lang=pl&apkVersion=<versionName>", while
        // the other requests upper-case it.
        String request = "id=" + kodGracza + "&lang=" + jezyk.toLowerCase() + "&apkVersion=" + version;
        wr.write(request);
        wr.flush();
        wr.close();
        InputStream is = connection.getInputStream();
        InputStream is1 = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int ch;
        while ((ch = is1.read()) != -1) {
            byte buff = (byte) ch;
            baos.write(buff);
        }
        is1.close();
        return baos.toByteArray();
    }

    /**
     * Posts the JSON as a UTF-8 request body with JSON Content-Type and Accept headers to the host
     * plus the given service path; no timeouts are set, so the connection's defaults apply.
     */
    public String wyslijDaneJSONNaSerwer(Context context, String service, String json) throws Exception {
        URL url = new URL(context.getString(R.string.serverHost) + "/" + service);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("POST");
        connection.connect();

        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(json);

        writer.close();
        os.close();

        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String inputLine;
        // readLine drops line terminators, so a multi-line response is returned with its lines
        // joined and no newlines.
        while ((inputLine = in.readLine()) != null)
            sb.append(inputLine);
        in.close();
        System.out.println("Odpowiedz -> " + sb.toString());
        return sb.toString();
    }

    /**
     * Actions for getFromServer; requests send the constant's name(), and each constant also holds
     * a param string returned by getParam.
     */
    private enum SrvAction {
        WSZYSTKIE_SCIEZKI("wszystkie_sciezki"),
        SCIEZKA("sciezka"),
        PUNKTY_SCIEZKI("punkty"),
        ZGLOS_LOKALIZACJE_GRY("zglos_lokalizacje_gry"),
        ZGLOS_ROZWIAZANIE_PUNKTU("zglos_rozwiazanie_punktu"),
        OBSZARY("obszary"),
        POBIERZ_ARTYKUL("pobierz_artykul"),
        POBIERZ_HALL_OF_FAME("pobierz_hall_of_fame"),
        POBIERZ_WSZYSTKIE_AKTYWNE_RANKINGI("pobierz_wszystkie_rankingi"),
        USTAW_GRUPE("ustaw_grupe"),
        PRZYPISZ_UZYTKOWNIKA_FB_DO_GRACZA("przypisz użytkownika fb do gracza"),
        WYSLIJ_EMAIL_Z_DYPLOMEM("wyslij email z dyplomem");

        private final String param;

        SrvAction(String param) {
            this.param = param;
        }

        public String getParam() {
            return param;
        }
    }

    /**
     * Actions for getGrafikaFromServer, each pairing a param name with a content-type string;
     * requests send the constant's name().
     */
    private enum GrafikaAction {
        FOTKA_PUNKTU("fotkaPunktu", "image/jpg"),
        AUDIO_PUNKTU("audio", "audio/mpeg3"),
        ZAWARTOSC_DODATKOWA_PUNKTU("zawartoscDodatkowaPunktu", "audio/mpeg3; image/png"),
        FOTKA_PRZEDMIOTU("fotkaPrzedmiotu", "image/png"),
        AUDIO_PRZEDMIOTU("audioPrzedmiotu", "audio/mpeg3"),
        AUDIO_TRASY("audioTrasy", "audio/mpeg3"),
        FOTKA_SCIEZKI("fotkaSciezki", "image/png"),
        GRAFIKA_MAPY("grafikaMapy", "image/jpg"),
        GRAFIKA_OBSZARU("grafikaObszaru", "image/png"),
        GRAFIKA_RANKINGU("grafikaGrupIRankingow", "image/png"),
        GRAFIKA_GRUPY("grafikaGrupy", "image/png");
        private final String ct;
        private final String param;

        GrafikaAction(String param, String ct) {
            this.param = param;
            this.ct = ct;
        }

        public String getParam() {
            return param;
        }

        public String getCt() {
            return ct;
        }
    }

    /**
     * Each constant carries a path segment, returned by getPath.
     */
    public enum EndpointType {
        GRAFIKA("images"),
        TRASY("trasy"),
        MIASTA("miasta");

        private String path;

        EndpointType(String param) {
            this.path = param;
        }

        public String getPath() {
            return path;
        }
    }

    public enum SendResponse {OK, NETWORK_PROBLEM, CMS_PROBLEM}

    /**
     * Non-static inner class, so each instance is tied to an enclosing CmsConnector; it holds a
     * status code and a raw byte body.
     */
    class OdpowiedzSerwera {
        int status;
        byte[] tresc;
    }
}
